/*
 * Copies every file under the app's "local_dict" assets folder into "/Youdao/localdict/" on
 * external storage. The directory is created if missing, and each file is overwritten through
 * writeToFile. I/O errors are printed and not rethrown. An exception partway through the list
 * stops the copy, leaving later files uncopied.
 */
package com.youdao.dict.queryserver.localtemp;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.youdao.dict.env.Env;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZanHanInit {

    public static final String TAG = "ZanHanInit";


    public static void copyDataFromAssets() {
        AssetManager asset = Env.context().getAssets();
        try {
            String[] assetsFileNames = asset.list("local_dict");
            String destDirInSD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Youdao/localdict/";
            File destDir = new File(destDirInSD);
            if (!destDir.exists()) {
                // The mkdirs result is not checked; a missing directory surfaces later as a failed
                // write.
                destDir.mkdirs();
            }
            for (String filename : assetsFileNames) {
                File file = new File(destDirInSD, filename);
                InputStream asset_is = asset.open("local_dict" + File.separator + filename);
                writeToFile(file, asset_is);
                asset_is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the file with the stream's bytes, copied in 1 KB chunks. The stream is left open
     * for the caller to close. Write errors are printed, which can leave a partial file.
     */
    public static void writeToFile(File file, InputStream is) {
        if (file.exists()) {
            file.delete();
        }
        Log.d(TAG, "writeToFile :\u3000" + file);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
