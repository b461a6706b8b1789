/*
 * Stores one Java-serialized object per file path and reads it back, reporting failure with a
 * false or null result instead of throwing. readObject checks that the file exists first, and
 * deletes a file whose stored class no longer matches; isReadDataCache relies on a full read,
 * while isExistDataCache only checks the path.
 */
package com.youdao.dict.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableHelper {

    /**
     * Returns true only after writeObject and flush both complete; any exception yields false. Any
     * existing file at the path is overwritten from the start.
     */
    public static boolean saveObject(Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSucess = false;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSucess = true;
        } catch (Exception e) {
            isSucess = false;
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the object stream still lets the
            // file stream close.
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
        return isSucess;
    }

    public static Serializable readObject(String file) {
        if (!isExistDataCache(file)) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // A stored null also comes back as null, so it cannot be told apart from a failed
            // read.
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = new File(file);
                data.delete();
            }
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean isReadDataCache(String cachefile) {
        // Deserializes the whole file just to test it, so it costs as much as readObject and can
        // also delete an incompatible file.
        return readObject(cachefile) != null;
    }

    public static boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = new File(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    public static void clearObject(String file) {
        if (isExistDataCache(file)) {
            File data = new File(file);
            data.delete();
        }
    }
}
