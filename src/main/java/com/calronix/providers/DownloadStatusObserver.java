/*
 * Reports download state changes to listeners registered by token. register() opens a cursor of
 * downloads shown in the downloads UI and attaches two observers to it. A content change makes
 * MyContentObserver requery the cursor, and the requery fires MyDataSetObserver, which walks the
 * rows and calls the listener whose token equals the row's "description" column. unRegister()
 * detaches both observers and closes the cursor.
 */
package com.calronix.providers;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;

import java.util.HashMap;

/**
 * 下载状态观察者，使用该观察者来处理下载过程中的下载状态，如暂停，下载完成等
 */
public class DownloadStatusObserver {
    /**
     * Callbacks fired by MyDataSetObserver; token is the row's "description" value that the
     * listener was registered under, and title is the row's "title" column.
     */
    public interface Downloadlistener {
        void onDownloadPause(String title,String token);
        void onDownloadPending(String title,String token);

        /**
         * prog comes from the "bytes_so_far" column and total from "total_size", both read from
         * the same row.
         */
        void onDownloadProgress(String title,long prog,long total,String token);

        void onDownloadFinish(String title,String token);

        void onDownloadFailed(String title,String token);
    }

    /**
     * Callbacks keyed by download id, handed to DownloadManager.enqueue; the string is the local
     * file uri, or an error message on failure.
     */
    public interface DownloadListener {
        void onDownloadPending(long id, String tag);

        void onDownloadPause(long id, String tag);

        void onDownloadFailed(long id, String errMsg);

        void onDownloadProgress(long id, long sofar, long total, String tag);

        void onDownloadFinish(long id, String tag);
    }

    private DownloadManager mDownloadManager;
    /**
     * Created with the object, so its Handler binds to the looper of the constructing thread,
     * which must have one.
     */
    private MyContentObserver mContentObserver = new MyContentObserver();
    private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();
    /**
     * Null until register() runs; both observers read this cursor, so neither may fire before
     * register().
     */
    private Cursor mDateSortedCursor;

    /**
     * Created on the first addDownloadListener call; while it is null, onChanged dispatches
     * nothing.
     */
    private HashMap<Object, Downloadlistener> mListeners;

    private class MyContentObserver extends ContentObserver {
        public MyContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Requerying notifies the registered DataSetObserver, which drives all listener
            // dispatch.
            mDateSortedCursor.requery();
        }
    }

    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Advances from the cursor's current position and visits each remaining row once.
            for(;mDateSortedCursor.moveToNext();){
                String token=mDateSortedCursor.getString(mDateSortedCursor.getColumnIndexOrThrow("description"));

                if(mListeners==null){
                    // Returns rather than continues, so no row is dispatched while no listener has
                    // been added.
                    return;
                }

                Downloadlistener listener=mListeners.get(token);
                if(listener==null){
                    // Rows whose token has no listener are skipped; other rows are still handled.
                    continue;
                }

                String title=mDateSortedCursor.getString(mDateSortedCursor.getColumnIndexOrThrow("title"));

                final int status = mDateSortedCursor.getInt(mDateSortedCursor.getColumnIndexOrThrow("status"));
                switch (status) {
                    // paused
                    case 4:
                        listener.onDownloadPause(title,token);
                        break;

                    // pending
                    case 1:
                        listener.onDownloadPending(title,token);
                        break;

                    // running
                    case 2:
                        long prog = mDateSortedCursor.getLong(mDateSortedCursor.getColumnIndexOrThrow("bytes_so_far"));
                        long total = mDateSortedCursor.getLong(mDateSortedCursor.getColumnIndexOrThrow("total_size"));
                        listener.onDownloadProgress(title,prog, total,token);
                        break;

                    // successful
                    case 8:
                        listener.onDownloadFinish(title,token);
                        break;

                    // failed
                    case 16:
                        listener.onDownloadFailed(title,token);
                        break;

                    // Any other status value calls no callback.
                    default:
                        break;
                }
            }
        }
    }

    public void addDownloadListener(String token,Downloadlistener listener){
        if(mListeners==null){
            mListeners=new HashMap<Object, Downloadlistener>();
        }

        // A second listener for the same token replaces the first.
        mListeners.put(token,listener);
    }

    public void register(Context context) {
        mDownloadManager = new DownloadManager(context.getApplicationContext().getContentResolver(),
                context.getApplicationContext().getPackageName());
        // Set before the query is built, so it applies to the cursor created below.
        mDownloadManager.setAccessAllDownloads(true);
        DownloadManager.Query baseQuery = new DownloadManager.Query()
                .setOnlyIncludeVisibleInDownloadsUi(true);
        mDateSortedCursor = mDownloadManager.query(baseQuery);

        mDateSortedCursor.registerContentObserver(mContentObserver);
        mDateSortedCursor.registerDataSetObserver(mDataSetObserver);
    }

    public void unRegister(){
        // Guards calls made before register(); the field still holds the closed cursor afterwards.
        if(mDateSortedCursor!=null) {
            mDateSortedCursor.unregisterContentObserver(mContentObserver);
            mDateSortedCursor.unregisterDataSetObserver(mDataSetObserver);
            mDateSortedCursor.close();
        }
    }

}
