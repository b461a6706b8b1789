/*
 * Decides, per resource type and file name, whether data is read from the assets bundled in the
 * APK under "updatable/<type>/" or from a downloaded copy under external storage at
 * "Youdao/Dict/updatable/<type>/". A file comes from external storage only when the "updates_info"
 * JSON in this class's own preferences has a key for the type and the file exists there. One
 * instance is built when the class loads, so Env.context() must already be available then. The
 * first construction, while its preference flag is unset, deletes the four update directories.
 * getBaseURL, open and getString all decide their source through needGetFromAssets.
 */
package com.youdao.dict.updator;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.youdao.dict.common.utils.Util;
import com.youdao.dict.env.Env;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Assets管理器。所有upatable数据均由此管理器管平管理.
 */
public class UpdatableAssetsManager {
    /**
     * Type keys that name the subdirectory in both locations; files of the built-in type are
     * looked up directly under the assets root and never on external storage.
     */
    public final static String TYPE_BUILT_IN_ASSETS = "built_in_assets";
    public final static String TYPE_UPDATABLE_WEBFRONT = "webfront";
    public final static String TYPE_UPDATABLE_DICT_ESSENTIALS = "dict_essentials";
    public final static String TYPE_UPDATABLE_BASIC_PATCH = "basic_patch";
    public final static String TYPE_UPDATABLE_OFFLINE_DICT = "offline_dict";
    private final static String ASSETS_ROOT_DIR = "updatable";
    /**
     * Computed once when the class loads and ends with "/", so a type name is appended directly.
     */
    public final static String SDCARD_ROOT_DIR = Environment.
            getExternalStorageDirectory().
            getAbsolutePath().toString() + "/Youdao/Dict/updatable/";
    // created after SDCARD_ROOT_DIR, which the constructor uses
    private static UpdatableAssetsManager instance = new UpdatableAssetsManager();
    
    private SharedPreferences mPreferences;
    
    /**
     * Returns the instance made during class loading; the null branch is not synchronized.
     */
    public static UpdatableAssetsManager getInstance() {
        if (instance == null) {
            instance = new UpdatableAssetsManager();
        }
        return instance;
    }
    
    public UpdatableAssetsManager() {
        // Mode 0 is MODE_PRIVATE, so this preference file belongs to the app only.
        mPreferences = Env.context().getSharedPreferences("com.youdao.dict.updator.assets", 0);
        // Because of isFirstTime, the directory wipe runs only on the first construction per
        // preference file.
        if(isFirstTime("FirstTimeStartYoudaoDict_Key")){
        	String basicPatchPath = SDCARD_ROOT_DIR + File.separator + TYPE_UPDATABLE_BASIC_PATCH;
        	String dictEssentialsPath = SDCARD_ROOT_DIR + File.separator + TYPE_UPDATABLE_DICT_ESSENTIALS;
        	String offlineDictPath = SDCARD_ROOT_DIR + File.separator + TYPE_UPDATABLE_OFFLINE_DICT;
        	String webfrontPath = SDCARD_ROOT_DIR + File.separator + TYPE_UPDATABLE_WEBFRONT;
        	Util.deleteSDCardFolderRecursively(new File(basicPatchPath));
        	Util.deleteSDCardFolderRecursively(new File(dictEssentialsPath));
        	Util.deleteSDCardFolderRecursively(new File(offlineDictPath));
        	Util.deleteSDCardFolderRecursively(new File(webfrontPath));
        }
    }
    
    /**
     * 从update_info决定本次升级的文件路径，决定assets还是sdcard的asset.
     */
    public boolean needGetFromAssets(String type, String fileName) {
        // Starts as true; only the one case that proves a downloaded copy exists switches it to
        // false.
        boolean result = true;
        if (!TYPE_BUILT_IN_ASSETS.equals(type)) {
            // A missing key yields "{}", an empty object, so the length check keeps the assets
            // copy.
            String updateInfo = mPreferences.getString("updates_info", "{}");
            if (!TextUtils.isEmpty(updateInfo)) {
                try {
                    JSONObject updateJsonObject = new JSONObject(updateInfo);
                    if(updateJsonObject.length() > 0 && updateJsonObject.has(type)) {
                    	File file = new File(getFilePathInSDCard(type, fileName));
                    	if (file.exists()) {
                    		result = false;
                    	}
                    }
                    
                } catch (JSONException e) {
                    // Malformed JSON leaves result true, so the bundled asset is used.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 用于控制首次安装后，清理之前的所有升级sdcard目录
     */
     private boolean isFirstTime(String key) {
        // Reads the flag, defaulting to true, and then always stores false, so only the first call
        // per key returns true.
        boolean isFirstTime = mPreferences.getBoolean(key, true);
        mPreferences.edit().putBoolean(key, false).commit();
        return isFirstTime;
    }
    
    /**
     * For example, type "webfront" and file "index.html" give SDCARD_ROOT_DIR +
     * "webfront/index.html".
     */
    private String getFilePathInSDCard(String type, String fileName) {
        String curVersionFile = SDCARD_ROOT_DIR
                + type + File.separator + fileName;
        return curVersionFile;
    }

    /**
     * For example, type "webfront" and file "index.html" give "updatable/webfront/index.html",
     * while the built-in type returns "index.html" unchanged.
     */
    private String getFilePathInAssets(String type, String fileName) {
        String curVersionFile = type.equals(TYPE_BUILT_IN_ASSETS) ? fileName :
            ASSETS_ROOT_DIR + File.separator + type + File.separator + fileName;
        return curVersionFile;
    }

    private void copyAssetsIntoSDCardRecursively(String assetsDir,
            String sdcardDir) throws IOException {
        // Lists the entries of the assets directory, relative to the assets root.
        String[] fileList = Env.context().getAssets().list(assetsDir);
        
        //删除原来的sdcard目录
        File sdcardDirFile = new File(sdcardDir);
        // The existing external directory is deleted first, so after the copy it holds only what
        // the assets provide.
        Util.deleteSDCardFolderRecursively(sdcardDirFile);
        
        sdcardDirFile.mkdirs();

        for (String fileName : fileList) {
            String filePath = assetsDir + File.separator + fileName;
            String sdcardPath = sdcardDir + File.separator + fileName;
            File file = new File(filePath);
            if (file.isDirectory()) {
                copyAssetsIntoSDCardRecursively(filePath, sdcardPath);
            } else {
                copyAssetsIntoSDCard(filePath, sdcardPath);
            }
        }
    }

    /**
     * @param assetsPath  assets文件路径
     * @param sdcardPath  sdcard文件路径
     * @throws IOException
     */
    private void copyAssetsIntoSDCard(String assetsPath, String sdcardPath)
            throws IOException {
        // Copies the asset byte for byte in 1024-byte chunks, replacing any existing file at
        // sdcardPath.
        BufferedInputStream bis = new BufferedInputStream(Env.context()
                .getAssets().open(assetsPath));

        File file = new File(sdcardPath);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                file));
        byte buffer[] = new byte[1024];
        int read = bis.read(buffer);
        while (read != -1) {
            bos.write(buffer, 0, read);
            read = bis.read(buffer);
        }
        bis.close();
        bos.flush();
        bos.close();
    }

    /**
     * Copies a whole type's assets directory into its external storage directory.
     */
    private void copyAssetsIntoSDCard(String type) throws IOException {
        String assetsDir = ASSETS_ROOT_DIR + File.separator + type;
        String sdcardDir = SDCARD_ROOT_DIR + type;
        copyAssetsIntoSDCardRecursively(assetsDir, sdcardDir);
    }

    public String getBaseURL(String type, String fileName) {
        boolean needGetFromAssets = needGetFromAssets(type, fileName);
        return needGetFromAssets ? "file:///android_asset/" + ASSETS_ROOT_DIR + File.separator
                + type + File.separator : "file:///sdcard/Youdao/Dict/updatable/" + type + "/";
    }
    
    /**
     * The caller owns the returned stream and must close it.
     */
    public InputStream open(String type, String fileName) throws IOException {
        String filePathInAssets = getFilePathInAssets(type, fileName);
    	InputStream is;
        if (needGetFromAssets(type, fileName)) {
        	is = Env.context().getAssets().open(filePathInAssets);
        } else {
            File file = new File(getFilePathInSDCard(type, fileName));
            // Checks again that the file exists and falls back to the bundled asset if it has
            // vanished since needGetFromAssets ran.
            if (file.exists()) {
            	is = new FileInputStream(file);
            } else {
            	is = Env.context().getAssets().open(filePathInAssets);
            }
        }
        return is;
    }
    
    /**
     * Returns null if opening or reading throws. The bytes are decoded with the platform default
     * charset.
     */
    public String getString(String type, String fileName) {
    	String result = null;
    	try {
    		InputStream is = open(type, fileName);
			// The buffer size comes from available(), and a single read fills it.
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			result = new String(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return result;
    }
}
