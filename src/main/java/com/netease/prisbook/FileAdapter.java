/*
 * List adapter that shows each File in mPaths as a FileItem1 row, using one type for the
 * filesystem root, one for plain files and one for every other path, which is treated as a
 * directory. Rows are recycled when the list passes back an earlier view, and the import listener
 * is attached only to rows created here.
 */
package com.netease.prisbook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Public and read on every getCount and getView. A copy-on-write list copies its array on each
     * change, so a reader is not disturbed by writes from elsewhere.
     */
    public List<File> mPaths = new CopyOnWriteArrayList<File>();

    private FileItem1.OnDoImportListener mOnDoImportListener;

    public FileAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void initPaths() {
        if (mPaths != null) {
            mPaths.clear();
            mPaths = null;
        } else {
            mPaths = new ArrayList<File>();
        }
    }

    /**
     * Must be set before the list first draws, because getView gives the listener only to rows it
     * creates.
     */
    public void setOnDoImportListener(FileItem1.OnDoImportListener l) {
        mOnDoImportListener = l;
    }

    public int getCount() {
        return (mPaths != null) ? mPaths.size() : 0;
    }

    public Object getItem(int position) {
        return (mPaths != null) ? mPaths.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem1 item = null;
        if (convertView == null) {
            item = new FileItem1(mContext);
            item.setOnDoImportListener(mOnDoImportListener);
        } else {
            item = ((FileItem1)convertView);
        }
        if (mPaths != null) {
            // position must be within mPaths; get is called without a bounds check.
            File file = mPaths.get(position);

            // item types: 3 = root entry, 1 = file, 0 = directory
            if (file == null) {
                // A null entry hides its row but keeps the slot, so positions still match mPaths.
                item.setVisibility(View.GONE);
            } else if (file.getPath().equals(File.separator)) {
                item.setType(3, file);
            } else {
                if (file.isFile()) {
                    item.setType(1, file);
                } else {
                    item.setType(0, file);
                }
            }
        }
        return item;
    }

}
