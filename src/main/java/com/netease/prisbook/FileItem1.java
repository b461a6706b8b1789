/*
 * A list row that inflates one layout holding three alternative parts: a folder, a book with name,
 * type and size, and a back-to-parent view. setType shows one part and hides the others. It also
 * keeps the File and the type, which later drive isUpLevelItem, getPath and toImportBook.
 * toImportBook passes the file's path to the listener given through setOnDoImportListener.
 */
package com.netease.prisbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.R;

import java.io.File;

/**
 * 本地文件项目
 * */
public class FileItem1 extends LinearLayout {

    /**文件夹图标*/
    RelativeLayout mRelativeLayoutFolder;
    /**文件夹名*/
    TextView mTextViewFolderName;

    /**书籍图标*/
    RelativeLayout mRelativeLayoutFile;
    /**书籍名*/
    TextView mTextViewFileName;
    /**书籍类型*/
    TextView mTextViewFileType;
    /**书籍大小*/
    TextView mTextViewFileSize;
    /**书籍路径*/
    TextView mTextViewFilePath;

    /**上一层文件夹*/
    private View mUpLevelView;

    /**
     * Set only by setType; getPath and toImportBook need setType to have been called with a
     * non-null file first.
     */
    File mFile;
    /**
     * Defaults to TYPE_FILE, so a row never given a type is not taken for the up-level item.
     */
    private int mItemType = TYPE_FILE;

    OnDoImportListener mOnDoImportListener;

	/**
	 * Row kinds for setType. TYPE_SEARCH_FILE differs from TYPE_FILE only by also showing the
	 * file's path.
	 */
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_SEARCH_FILE = 2;
	public static final int TYPE_UP_LEVEL = 3;

    public FileItem1(Context context) {
        super(context);
        LayoutInflater inflate = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        //文件布局
        RelativeLayout tempView = (RelativeLayout) inflate.inflate(R.layout.file_item1, null);
        //文件项布局
        mUpLevelView = tempView.findViewById(R.id.back_layout);
        //文件夹图标
        mRelativeLayoutFolder = (RelativeLayout) tempView.findViewById(R.id.relativeLayout_folder);
        //文件夹名字
        mTextViewFolderName = (TextView) tempView.findViewById(R.id.textView_folder_name);
        //书籍图标
        mRelativeLayoutFile = (RelativeLayout) tempView.findViewById(R.id.relativeLayout_file);
        //书籍名字
        mTextViewFileName = (TextView) tempView.findViewById(R.id.textView_file_name);
        //书籍类型
        mTextViewFileType = (TextView) tempView.findViewById(R.id.textView_file_type);
        //书籍大小
        mTextViewFileSize = (TextView) tempView.findViewById(R.id.textView_file_size);
        //书籍路径
        mTextViewFilePath = (TextView) tempView.findViewById(R.id.textView_file_path);
        //设置布局参数
        int fileItemHeight = (int)getResources().getDimension(R.dimen.file_item_height);
        // The layout was inflated without a parent, so its own root layout params are dropped and
        // replaced here. This gives every row full width and the file_item_height height.
        LinearLayout.LayoutParams paramsFile = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fileItemHeight);
        addView(tempView, paramsFile);
    }

	public boolean isUpLevelItem() {
		return mItemType == TYPE_UP_LEVEL;
	}

    public void setType(int type, File f) {
        mFile = f;
        mItemType = type;
        // Each case sets visibility for every part it relies on, since a row may later get another
        // type. A value outside the four constants changes no views but is still stored.
        switch (type) {
            case TYPE_FOLDER:
                //上一级
                mUpLevelView.setVisibility(View.GONE);
                //文件夹图标
                mRelativeLayoutFolder.setVisibility(View.VISIBLE);
                //书籍图标
                mRelativeLayoutFile.setVisibility(View.GONE);
                //文件名字
                String folderName = f.getName();
                mTextViewFolderName.setText(folderName);
                break;
            case TYPE_FILE:
                //上一级
                mUpLevelView.setVisibility(View.GONE);
                //文件夹图标
                mRelativeLayoutFolder.setVisibility(View.GONE);
                //书籍图标
                mRelativeLayoutFile.setVisibility(View.VISIBLE);
                //文件路径
                mTextViewFilePath.setVisibility(View.GONE);
                //文件描述
                setFileDescribe(type, f);
                break;
            case TYPE_SEARCH_FILE:
                //上一级
                mUpLevelView.setVisibility(View.GONE);
                //文件夹图标
                mRelativeLayoutFolder.setVisibility(View.GONE);
                //书籍图标
                mRelativeLayoutFile.setVisibility(View.VISIBLE);
                //文件路径
                mTextViewFilePath.setVisibility(View.VISIBLE);
                //文件描述
                setFileDescribe(type, f);
                break;
            case TYPE_UP_LEVEL:
                mUpLevelView.setVisibility(View.VISIBLE);
                mRelativeLayoutFolder.setVisibility(View.GONE);
                mRelativeLayoutFile.setVisibility(View.GONE);
                mTextViewFilePath.setVisibility(View.GONE);
                break;
        }
    }
    
    /**设置文件描述*/
    private void setFileDescribe(int type, File f)
    {
        //文件名字
        String fileType = "";
        String fileName = f.getName();
        int index = -1;
        // Splits at the last dot only when one exists and is not the final character.
        // "Book.v2.epub" gives name "Book.v2" and type "EPUB". "notes." stays whole with an empty
        // type. ".txt" gives an empty name and type "TXT".
        if ((index = fileName.lastIndexOf(".")) != -1 && index < (fileName.length() - 1)) {
            String realName = fileName.substring(0, index);
            fileType = fileName.substring(index + 1).toUpperCase();
            fileName = realName;
        }
        //文件名字
        mTextViewFileName.setText(fileName);
        //文件类型
        mTextViewFileType.setText(fileType);
        //文件大小
        long fileSize = f.length();
        mTextViewFileSize.setText(getFileSizeString(fileSize));
        // The path text is filled only for search rows, matching setType, which hides it for plain
        // files.
        if (type == TYPE_SEARCH_FILE) {
            mTextViewFilePath.setText(f.getPath());
        }
    }

    /**包含小数点的 返回的String*/
    public static String getFileSizeString(long len) {
        // Uses binary units with one decimal digit, truncated rather than rounded, and dropped
        // when it is 0. 512 gives "512B"; 1536 gives "1.5KB" (15360 / 1024 = 15, last digit 5);
        // 2047 gives "1.9KB"; 2048 gives "2KB". Zero alone is written "0.0B".
        String s = "";
        if (len == 0) {
            s = "0.0B";
        } else if (len < 1024) {
            s = len + "B";
        } else if (len >= 1024 && len < 1024 * 1024) {
            int v = (int) (len / 1024);
            int radix = (int) (len * 10 / 1024 % 10);
            if (radix > 0) {
                s = v + "." + radix + "KB";
            } else {
                s = v + "KB";
            }
        } else if (len >= 1024 * 1024 && len < 1024 * 1024 * 1024) {
            int v = (int) (len / (1024 * 1024));
            int radix = (int) (len * 10 / (1024 * 1024) % 10);
            if (radix > 0) {
                s = v + "." + radix + "MB";
            } else {
                s = v + "MB";
            }
        } else {
            // Everything from 1024^3 bytes up lands here; that divisor still fits in an int, and
            // len * 10 is computed as a long.
            int v = (int) (len / (1024 * 1024 * 1024));
            int radix = (int) ((len * 10 / (1024 * 1024 * 1024)) % 10);
            if (radix > 0) {
                s = v + "." + radix + "GB";
            } else {
                s = v + "GB";
            }
        }
        return s;
    }

    public void setOnDoImportListener(OnDoImportListener onDoImportListener) {
    	mOnDoImportListener = onDoImportListener;
    }

    public interface OnDoImportListener {
        void onDoImport(String path);
    }

    public String getPath() {
        return mFile.getPath();
    }
    
    public void toImportBook() {
        // Without a listener, a click on a book does nothing.
        if (mOnDoImportListener != null) {
            mOnDoImportListener.onDoImport(mFile.getPath());
        }
    }
}
