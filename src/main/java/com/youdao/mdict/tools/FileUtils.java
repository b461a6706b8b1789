/*
 * Static file helpers. They walk an asset tree and write one "assetPath rootDir/assetPath" line
 * per file into a text file, copy one asset or file through a 5 KB buffer, and copy every asset
 * listed in htmlResource.txt. They also cache the app's files directory, set by initWithContext.
 * The copy methods report success as a boolean and swallow IOExceptions.
 */
package com.youdao.mdict.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.resourcemanager.core.ResourceManager;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    public static final int COPY_BUFFER_SIZE = 5 * 1024;

    private static String mFilesPath = null;

    /**
     * 初始化化html资源到txt文件
     * @param assets
     * @param fileName
     */
    public static void catchFileOrDir(String assets, String fileName ) {
        AssetManager assetMgr = DictApplication.getInstance().getAssets();
        try {
            String[] files = assetMgr.list(assets);
            // AssetManager.list returns an empty array for a file, so that path is treated as a
            // leaf and written out.
            if (files.length == 0) {
                initHtml(assets, fileName);
            } else {
                for (int i = 0; i < files.length; i++) {
                    // Recurses into each child. Example: "html" containing "a.css" leads to
                    // catchFileOrDir("html/a.css", fileName).
                    catchFileOrDir(assets + "/" + files[i] , fileName);
                }
            }
        } catch (IOException e) {
            YLog.e("Resource Manager", e.toString());
        }
    }

    private static void initHtml(String assets, String fileName) {
        FileWriter out = null;
        try {
            // Opened in append mode so each leaf adds a line. The file is never truncated, so
            // repeated runs add the lines again.
            out = new FileWriter(fileName, true);           // 建立一个txt输出文件流，追加
            out.write(assets);                                         // 写入key
            // Example line: "html/a.css <rootDir>/html/a.css", the same space-separated pair that
            // copyHtmlResourceFromAssets splits.
            out.write(" " + ResourceManager.getInstance().getRootDir() + "/" + assets);              // 写入value
            out.write("\r\n");                                          // 换行
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the writer when a write failed; closing it again after a normal close has no
            // effect.
            IOUtils.closeQuietly(out);
        }
    }

    public static final void initWithContext(Context context){
        // Must run before getFilesPath(), which returns null until then.
        mFilesPath = context.getFilesDir().getAbsolutePath();
    }

    private static final void copyFromStream(final InputStream is, final OutputStream os) throws IOException{
        byte[] buff = new byte[COPY_BUFFER_SIZE];
        int len = 0;
        while ((len = is.read(buff)) > 0){
            os.write(buff, 0, len);
        }
    }

    public static final String getFilesPath(){
        return mFilesPath;
    }

    public static final boolean copyFileFromAssets(String srcFileName, final String desFileName,
                                                   Context ct){
        boolean ret = false;

        // Empty names or a null context return false without touching the disk.
        if (!TextUtils.isEmpty(srcFileName) && !TextUtils.isEmpty(desFileName) && ct != null){
            File file = new File(desFileName);
            if (!file.exists()){
                // Creates missing parent directories; an existing destination is overwritten by
                // FileOutputStream.
                file.getParentFile().mkdirs();
            }

            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = ct.getResources().getAssets().open(srcFileName);

                os = new FileOutputStream(file);
                // 从字节流中读取字节，输送到另外一个字节流
                copyFromStream(is, os);
                // Closing explicitly here means a failed close lands in the catch and ret stays
                // false.
                os.close();
                is.close();
                ret = true;
            } catch (IOException e) {
            } finally {
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }
        }

        return ret;
    }

    public static final boolean copyHtmlResourceFromAssets(final String rootpath, final String htmlFile,
                                                           Context context) {
        BufferedReader reader = null;
        try {
            // The rootpath and htmlFile arguments are not read. The method returns true only when
            // reading the list throws IOException, and false otherwise.
            reader =
                    new BufferedReader(new InputStreamReader(context.getAssets().open(
                            "htmlResource.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split(" ");
                // Splits on a single space: the first token is the asset name and the second the
                // destination path. Each copy's result is ignored, and a line with no space has no
                // f[1] and throws ArrayIndexOutOfBoundsException.
                copyFileFromAssets(f[0], f[1], context);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static final boolean fileExists(final String filePath){
        boolean ret = false;
        if (!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file != null && file.exists()){
                ret = true;
            }
        }
        return ret;
    }

    public static final boolean copyFile(File oldFile, File newFile){
        boolean ret = false;
        // A missing source returns false; an existing destination is overwritten.
        if (oldFile.exists()){
            FileInputStream fin = null;
            FileOutputStream fos = null;
            try {
                fin = new FileInputStream(oldFile);
                fos = new FileOutputStream(newFile);
                copyFromStream(fin, fos);
                fin.close();
                fos.close();
                ret = true;
            } catch (IOException e) {
            } finally {
                IOUtils.closeQuietly(fin);
                IOUtils.closeQuietly(fos);
            }
        }
        return ret;
    }

}
