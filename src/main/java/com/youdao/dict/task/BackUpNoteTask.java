/*
 * Copies the notes database over an existing backup file on external storage, at most once a day
 * and only once the review plan holds enough notes. The context is held weakly and checked before
 * each use. The time of the last copy is kept in the default shared preferences for the next run
 * to compare against.
 */
package com.youdao.dict.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youdao.dict.common.consts.Configs;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

public class BackUpNoteTask extends UserTask<Void, Void, Void> {
    /**
     * Minimum note count for a copy: 49 notes copy nothing, while 50 allow a copy.
     */
    private static final int BACKUP_MIN_COUNT = 50;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long BACKUP_INTERVAL = 24 * 60 * 60 * 1000;

    private WeakReference<Context> contextWeakReference;

    public BackUpNoteTask(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public Void doInBackground(Void... params) {
        if (contextWeakReference.get() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextWeakReference.get());
            int num = ReviewPlanDataBaseOperator.getInstance().getNoteCount();
            // Defaults to 0 when no copy was ever recorded, so the interval test below passes on
            // the first run.
            long lastBackupTime = prefs.getLong("lastBackupTime", 0);
            long now = System.currentTimeMillis();

            try {
                String backupDBPath = "notes_backup_v7.db";
                File backupDB = new File(Configs.externalDir() + backupDBPath);

                if (contextWeakReference.get() != null) {
                    File currentDB = contextWeakReference.get().getDatabasePath("notes.db");

                    // The backup file is only overwritten here, never created, so nothing is
                    // copied until it already exists.
                    if (backupDB.exists() && currentDB.exists()) {
                        if (num >= BACKUP_MIN_COUNT && lastBackupTime + BACKUP_INTERVAL < now) {
                            FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = null;
                            try {
                                dst = new FileOutputStream(backupDB).getChannel();
                                dst.transferFrom(src, 0, src.size());
                            } finally {
                                // The nested finally closes the source first and still closes the
                                // destination if closing the source throws.
                                try {
                                    src.close();
                                } finally {
                                    if (dst != null) {
                                        dst.close();
                                    }
                                }
                            }
                            // Written only after the copy finishes; an exception during the copy
                            // skips it, so the next run tries again.
                            prefs.edit().putLong("lastBackupTime", now).commit();
                        } else if (num < 1) {
                            if (backupDB.length() > currentDB.length()) {
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
}
