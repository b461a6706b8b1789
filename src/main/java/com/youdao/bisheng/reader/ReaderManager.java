/*
 * Opens a downloaded book from its folder in the local book store, and provides helpers that find,
 * check and delete stored books. readBook may first decrypt a Base64 key, using a key built from
 * the current user id. It then uses getNativeBookPath to pick one file from the book folder by
 * extension priority. PDF, web, video and other files are handed to another activity and the
 * calling ReaderActivity is finished. A folder with none of the recognised files is parsed as an
 * unpacked EPUB through EpubReader. Each book folder is the store directory from ReaderConfig
 * followed by the book id.
 */
package com.youdao.bisheng.reader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.youdao.bisheng.activity.ReaderActivity;
import com.youdao.bisheng.activity.WebAppActivity;
import com.youdao.bisheng.reader.book.BookInfo;
import com.youdao.bisheng.reader.constant.ReaderConfig;
import com.youdao.bisheng.service.StatisticAgent;
import com.youdao.bisheng.utils.AESTool;
import com.youdao.bisheng.utils.ActivityUtils;
import com.youdao.bisheng.utils.FileUtils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PackageUtil;
import com.youdao.dict.widget.DictToast;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;

import java.io.File;

public class ReaderManager {

    private static final String TAG = "ReaderManager";

    public static String getBookPath(String bookId) {

        // Id "123" maps to the store directory followed by "/123".
        return getBookStorePath() + "/" + bookId;
    }

    public static String getBookStorePath() {

        return ReaderConfig.getBookStoreDir();
    }

    public static String getBookDownloadDir() {

        return ReaderConfig.getBookDownloadDir();
    }

    public static BookInfo readBook(final String bookId, final Context context, final ReaderActivity activity, String localKey) {

        final String bookPath = getBookPath(bookId);
        // Decryption runs only for a non-empty key; a null or empty key is passed on unchanged.
        if (localKey != null && localKey.length() > 0) {
            User user = User.getInstance();
            byte[] input = null;
            try {
                input = Base64.decode(localKey, Base64.DEFAULT);
                int[] in = AESTool.toIntArray(input);//把key内容转化成int[]
                String uid = user.getUserid();
                // the user id is repeated until it is at least 16 characters long
                while (uid.length() < 16) {
                    uid = uid + uid;
                }
                byte[] uidBytes = uid.getBytes();
                int[] key = AESTool.init1(uidBytes, uidBytes.length);
                // The decrypted result replaces localKey, which is later sent to WebAppActivity as
                // the "key" extra for web books.
                int[] byte1 = AESTool.init2(key, in, in.length);//解密后的int数组
                localKey = AESTool.toString(byte1);//解密后的key
            } catch (Exception e) {
                StatisticAgent.addAction("decodeError", bookId, null);
                return null;
            }
        }

        // A non-null file means the folder holds a recognised standalone file; only when none is
        // found is the folder read as an unpacked EPUB below.
        File file = getNativeBookPath(bookPath);
        BookInfo bi = null;
        if (file != null) {
            if (file.getName().endsWith(".pdf")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/pdf");
                try {
                    context.startActivity(intent);
                    StatisticAgent.addAction("openNativeBookPDF", bookId, null);
                    activity.finish();
                } catch (final ActivityNotFoundException e) {
                    // The dialog is posted with runOnUiThread so it appears on the UI thread
                    // whichever thread calls readBook; the activity stays open until a dialog
                    // button finishes it.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showDialog(activity);
                        }
                    });
                }
            } else if (file.getName().endsWith(".ydfHtml")) {
                Intent intent = new Intent(context, WebAppActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // Only the file name, not its full path, is sent as the url extra.
                intent.putExtra("url", file.getName());
                intent.putExtra("key", localKey);
                StatisticAgent.addAction("openNativeBookWEB", bookId, null);
                context.startActivity(intent);
                activity.finish();
            } else if (file.getName().endsWith(".ydfWebApp")) {
                Intent intent = new Intent(context, WebAppActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // The first line of the .ydfWebApp file is read and passed as the extendUrl extra.
                String resultUrl = FileUtils.readFirstLineFromAbPath(file.getAbsolutePath());
                intent.putExtra("extendUrl", resultUrl);
                intent.putExtra("key", localKey);
                StatisticAgent.addAction("openNativeBookWEB", bookId, null);
                context.startActivity(intent);
                activity.finish();
            } else if (file.getName().endsWith(".vydf")) {
                String videoUrl = file.getAbsolutePath();
                String videoDescPath = getBookVideoDescPath(bookId);
                // The video is opened from its absolute path, with the book folder's index.html as
                // the description page.
                ActivityUtils.viewBookVideo(context, videoUrl, videoDescPath, "");
                activity.finish();
            } else {
                String bookName = file.getName();
                // Except for an apk, the extension becomes the MIME subtype, so "notes.doc" is
                // offered as "application/doc".
                String mediaType = bookName.substring(bookName.lastIndexOf(".") + 1);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, bookName.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/" + mediaType);
                // When no installed app handles the intent, a toast naming the extension is shown
                // and the activity is still finished.
                if (PackageUtil.isIntentAvailable(activity, intent)) {
                    context.startActivity(intent);
                    activity.finish();
                } else {
                    DictToast.show(activity, activity.getString(R.string.reader_tips, mediaType));
                    activity.finish();
                }
            }
            // Each branch that hands the file to another screen returns this empty BookInfo, so
            // callers get null only after a key decryption failure or an EPUB read error.
            bi = new BookInfo("", "");
        } else {
            try {
                bi = EpubReader.readEpub(bookId, bookPath);
            } catch (Exception e) {
                // Errors are only logged, which leaves bi null, as happens when the book folder
                // does not exist.
                YLog.e(TAG, bookId + " " + e);
            }
        }
        return bi;
    }

    private static void showDialog(final Activity activity) {

        // The dialog cannot be cancelled with back or an outside touch, so the user must pick a
        // button, and either button dismisses it and finishes the activity. The cast below needs
        // the activity to be an AppCompatActivity.
        final WorkBookAlertDialog reviewDianlog = WorkBookAlertDialog.newInstance();
        reviewDianlog.setTitle(activity.getString(R.string.read_tips));
        reviewDianlog.setContent(activity.getString(R.string.read_msg));
        reviewDianlog.setListener(new IDialogFragmentListener() {

            @Override
            public void onPositiveBtnClick(int requestCode, String param1, int param2) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the app market page for a PDF reader; if no market app is installed, a
                    // toast asks the user to download a reader instead.
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DictToast.show(activity, activity.getString(R.string.download_pdf_reader_tips));
                }
                reviewDianlog.dismiss();
                activity.finish();
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String param1) {
                reviewDianlog.dismiss();
                activity.finish();
            }
        });
        reviewDianlog.setCancelable(false);
        reviewDianlog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "QuitDialog");
    }

    public static String getBookVideoPath(String bookId) {

        String path = getBookPath(bookId);
        path = getNativeBookVideoPath(path);
        if (path == null) {
            path = null;
        }

        return path;
    }

    public static String getBookVideoDescPath(String bookId) {

        String path = getBookPath(bookId);
        // The path is built without checking that index.html exists.
        return path + "/index.html";
    }

    /**
     * Picks one file by extension, in this priority: apk, .vydf, pdf, epub, .ydfWebApp, .ydfHtml,
     * doc, then txt. If two files share an extension, the later one in the listing wins.
     * Subfolders and other extensions are ignored, and null is returned when the folder is missing
     * or holds no matching file.
     */
    public static File getNativeBookPath(String bookPath) {
        File path = new File(bookPath);
        if (!path.exists()) {
            return null;
        }
        File[] files = path.listFiles();
        File epub = null;
        File txt = null;
        File doc = null;
        File pdf = null;
        File html = null;
        File webapp = null;
        File video = null;
        File apk = null;
        for (File f : files) {
            if (f.isFile()) {
                if (f.getName().endsWith(".epub")) {
                    epub = f;
                } else if (f.getName().endsWith(".txt")) {
                    txt = f;
                } else if (f.getName().endsWith(".doc")) {
                    doc = f;
                } else if (f.getName().endsWith(".pdf")) {
                    pdf = f;
                } else if (f.getName().endsWith(".ydfHtml")) {
                    html = f;
                } else if (f.getName().endsWith(".ydfWebApp")) {
                    webapp = f;
                } else if (f.getName().endsWith(".vydf")) {
                    video = f;
                } else if (f.getName().endsWith(".apk")) {
                    apk = f;
                }
            }
        }
        return apk != null ? apk : (video != null ? video : (pdf != null ? pdf : (epub != null ? epub : (webapp != null ? webapp : (html != null ? html : (doc != null ? doc : txt))))));
    }

    /**
     * Returns the first .apk in listing order, or null when the folder is missing or has none.
     */
    public static File getNativeAppBookPath(String bookPath) {
        File path = new File(bookPath);
        if (!path.exists()) {
            return null;
        }
        File[] files = path.listFiles();
        File apk = null;
        for (File f : files) {
            if (f.isFile()) {
                if (f.getName().endsWith(".apk")) {
                    apk = f;
                    return apk;
                }
            }
        }
        return null;
    }

    /**
     * Returns the absolute path of the first .vydf file found, or null; getBookVideoPath returns
     * this result as it is.
     */
    public static String getNativeBookVideoPath(String bookVideoPath) {

        File path = new File(bookVideoPath);
        if (!path.exists()) {
            return null;
        }
        File[] files = path.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                if (f.getName().endsWith(".vydf")) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public static void deleteBookStore() {

        String bookStorePath = getBookStorePath();
        // Removes the whole store directory, including every downloaded book in it.
        FileUtils.delete(new File(bookStorePath));
    }

    public static void deleteBook(String bookId) {

        YLog.d(TAG, "delete book " + bookId);
        String bookStorePath = getBookStorePath();
        System.currentTimeMillis();
        FileUtils.delete(new File(bookStorePath, bookId));
    }

    public static boolean isBookExist(String bookId) {

        // Only checks that an entry named after the id exists in the store, not that a readable
        // book file is inside it.
        File file = new File(getBookStorePath(), bookId);
        YLog.d(TAG, "is book exist " + file);
        return file.exists();
    }

    public static String getBookName(String inputFile) {

        // lastIndexOf returns -1 when there is no slash, so start becomes 0 and the whole input is
        // returned; "books/a/b.pdf" gives "b.pdf".
        int start = inputFile.lastIndexOf("/") + 1;

        return inputFile.substring(start, inputFile.length());

    }

}
