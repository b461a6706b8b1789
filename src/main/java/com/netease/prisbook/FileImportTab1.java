/*
 * Browses the device's directories as a list that shows only non-hidden folders and files whose
 * names end in a supported book suffix, and opens a chosen book. At creation it picks a start
 * directory. goToFile then records the path in mPaths, a stack of directories used for going up,
 * and setListData refills the adapter. A click either pops that stack, pushes a folder onto it, or
 * hands a file to onDoImport and records it with ManagerBook as last opened.
 */
package com.netease.prisbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.pdf.BSPDFActivity;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.util.ManagerBook;
import com.youdao.dict.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
* 本地书籍列表
*/
public class FileImportTab1 extends Fragment implements
        AdapterView.OnItemClickListener,FileItem1.OnDoImportListener{


    /**sd卡根路径*/
    public static final String DIRECTORY_MNT = "/mnt";
    /**手机内存路径*/
	public static final String DIRECTORY_ROOT = "/";

    /**当前目录*/
    private String mCurrentPath;
    /**路径列表*/
    private List<String> mPaths;

    /**列表视图*/
    private ListView mListView;
    /**当前目录显示*/
    private TextView mTextViewPath;
    /**文件显示适配器*/
    private FileAdapter mFileAdapter;

    /**不需要过滤的文件类型*/
    private String[] mUnFilterFileSuffixs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The list and path label must be found before initLocalFileTab, which configures and
        // fills them.
        View contextView =  inflater.inflate(R.layout.reading_local_file_tab1, container, false);
        mListView = (ListView) contextView.findViewById(R.id.listView_file);
        mTextViewPath = (TextView) contextView.findViewById(R.id.textView_path);
        initLocalFileTab();
        return contextView;
    }

    /**初始化本地文件目录*/
    private void initLocalFileTab()
    {
        mPaths = new ArrayList<String>();
        //设置文件列表
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(this);

        mFileAdapter = new FileAdapter(getActivity());
        mFileAdapter.setOnDoImportListener(this);
        mFileAdapter.initPaths();
        mListView.setAdapter(mFileAdapter);
        mFileAdapter.initPaths();
        // The number of writable directories under /mnt decides the start. With none, browsing
        // starts at external storage if it is mounted, otherwise at "/". With one, it starts at
        // external storage. With more than one, it starts at /mnt so the user can choose.
        List<String> sdRoots = getSDCardRoots();
        File fileInit;
        if (sdRoots == null || sdRoots.isEmpty()) {//找不到外置SD卡
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
            if (!sdCardExist) {
                fileInit = new File(DIRECTORY_ROOT);
            } else {
                fileInit = Environment.getExternalStorageDirectory();
            }
        } else {
            if (sdRoots.size() > 1) {//多个外置SD卡，显示mnt
                fileInit = new File(DIRECTORY_MNT);
            } else {//单个外置SD卡，直接显示SD卡内容
                fileInit = Environment.getExternalStorageDirectory().getAbsoluteFile();
            }
        }
        goToFile(fileInit, true);
    }

    /**跳转到当前文件目录
     * @param file 当前文件目录
     * @param includeParentPath 是否包括父路径
     **/
    private void goToFile(File file, boolean includeParentPath) {
        // Pushes "/" and then every ancestor prefix before the directory itself. For
        // /mnt/sdcard/test the loop finds separators at 4 and 11, giving [/, /mnt, /mnt/sdcard,
        // /mnt/sdcard/test]. Searching from previousIndex + 1 skips the leading separator. For "/"
        // only the final add runs, so the stack holds one entry.
        if (includeParentPath && !file.getPath().equals(DIRECTORY_ROOT)) {//不是根目录
            mPaths.add(File.separator);
            String absolutePath = file.getAbsolutePath();
            int previousIndex = 0;
            int nextIndex = 0;
            while ((nextIndex = absolutePath.indexOf(File.separator, previousIndex + 1)) != -1) {
                String tmpChildPath = absolutePath.substring(0, nextIndex);
                mPaths.add(tmpChildPath);//比如说/mnt/sdcard/test, 添加/mnt; /mnt/sdcard
                previousIndex = nextIndex;
            }
        }
        // Always pushed, so a folder entered with includeParentPath false simply stacks on top of
        // the current one.
        mCurrentPath = file.toString();
        mPaths.add(mCurrentPath);//绝对路径
        setListData(file);
    }

    /**设置列表数据*/
    private void setListData(File file)
    {
        mTextViewPath.setText("当前目录:"+mCurrentPath);
        File[] files = listFile(file, true);
        mFileAdapter.mPaths.clear();
        for(int i = 0; i < files.length;i++) {
            mFileAdapter.mPaths.add(files[i]);
        }
        // A directory with a parent gets an extra File for the bare separator at position 0. At
        // "/" getParent is null, so none is added.
        if(file.getParent() != null)//上一级目录
            mFileAdapter.mPaths.add(0, new File(File.separator));
        mFileAdapter.notifyDataSetChanged();
    }

    /**列出文件夹
     * @param parent 列出parent文件夹的文件
     * @param showOnlyBook 是否只显示书籍
     * */
    private File[] listFile(File parent, boolean showOnlyBook)
    {
        File[] files;
        if(showOnlyBook)//是否显示某类型文件
        {
            //过滤文件
            FileFilter filter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    //非隐藏的文件夹直接显示
                    if (file.isDirectory() && file.getName() != null && !file.getName().startsWith(".")) {
                        return true;
                    }

                    //判断过滤的文件 .ydfzip .pdf .epub .doc .umd .txt
                    String filename = file.getName().toLowerCase();
                    // The suffix table is built on first use and then reused for later listings.
                    if (mUnFilterFileSuffixs == null) {
                        mUnFilterFileSuffixs = getUnFilterFileSuffixs();
                    }
                    int length = mUnFilterFileSuffixs.length;
                    // The test is a plain endsWith on the lowercased name, so case in the file
                    // name does not matter as long as the suffix is lowercase.
                    for (int i = 0; i < length; i++) {
                        if (filename.endsWith(mUnFilterFileSuffixs[i])) {
                            return true;
                        }
                    }
                    return false;
                }
            };

            //列出所有目录
            File[] childFiles = parent.listFiles(filter);
            // listFiles gives null when parent is not a readable directory; an empty array stands
            // in so callers can still loop.
            if (childFiles == null) {
                files = new File[]{};
            } else {
                List<File> dirList = new ArrayList<File>();
                List<File> fileList = new ArrayList<File>();
                List<File> totalList = new ArrayList<File>();
                for (File file : childFiles) {
                    if (file.isDirectory())
                        dirList.add(file);
                    else
                        fileList.add(file);
                }
                // Files come before folders, each group in the order listFiles returned it;
                // nothing here sorts them.
                totalList.addAll(fileList);//文件-》路径
                totalList.addAll(dirList);
                files = totalList.toArray(new File[totalList.size()]);
            }
        }else
        {
            File[] childFiles = parent.listFiles();
            if (childFiles == null) {
                files = new File[]{};
            } else {
                files = childFiles;
            }
        }
        return files;
    }

    /**获取不需要过滤的文件类型*/
    private String[] getUnFilterFileSuffixs()
    {
        //支持阅读应用储存的本地文件类型
        MimeType[] supportLocalBookMimeTypes = getSupportLocalBookMimeType();
        String[] types = new String[supportLocalBookMimeTypes.length];
        for (int i = 0; i < supportLocalBookMimeTypes.length; i++) {
            types[i] = MimeType.getSuffixByMime(supportLocalBookMimeTypes[i]);
        }
        return types;
    }

    /**获取支持的文件类型*/
    public static MimeType[] getSupportLocalBookMimeType() {
        // Besides non-hidden folders, only files of these six types pass the browser's filter.
        return new MimeType[]{MimeType.APP_YDFZIP, MimeType.APP_EPUB, MimeType.APP_PDF, MimeType.APP_UMD,
                MimeType.APP_DOC, MimeType.TEXT_PLAIN};
    }

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onDoImport(String path) {
        // A path ending in ".pdf", in any letter case, opens in the PDF viewer; others go to the
        // reader.
        if (path.toLowerCase().endsWith(".pdf")) {
            Uri uri = Uri.parse(path);
            Intent intent2 = new Intent(getActivity(), BSPDFActivity.class);
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setData(uri);
            startActivity(intent2);
        }else {
            ReadBookActivity.startReadBookActivity(getActivity(), path, null);
        }
	}

	@Override
    /**文件点击处理*/
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        // The cast assumes the adapter supplies FileItem1 rows. The up-level row is recognised by
        // its item type, not by its path.
        FileItem1 file = (FileItem1)v;
        if(file.isUpLevelItem())
        {
            //往上一层
            onHandleUpLevel();
        }else
        {
            String path = file.getPath();
            File f = new File(path);
            if (!f.exists()) {
                Toast.makeText(getActivity(), R.string.file_already_not_exist_text, Toast.LENGTH_SHORT).show();
            } else if (f.isFile()) {
                // The book is opened through onDoImport before its absolute path is stored as last
                // opened.
                file.toImportBook();
                ManagerBook.storeLastOpenedFile(f.getAbsolutePath());
            } else {
                // Entering a folder pushes only its own path, since its parent is already on the
                // stack.
                goToFile(f, false);
            }
        }
    }

    /**获取SD卡列表*/
    public static List<String> getSDCardRoots() {
        // Only directories this process can write to are counted. The result is empty, never null,
        // when /mnt is missing, unreadable or has none.
        List<String> roots = new LinkedList<String>();
        //添加外置SD卡
        File mnt = new File(DIRECTORY_MNT);
        if (mnt.exists()) {
            File[] mntFiles = mnt.listFiles();
            if (mntFiles != null && mntFiles.length > 0) {
                for (File file : mntFiles) {
                    String path = file.getPath();
                    if (file.isDirectory() && file.canWrite()) {
                        roots.add(path);
                    }
                }
            }
        }
        return roots;
    }

    /**处理上一层目录*/
    private void onHandleUpLevel()
    {
        int pathSize = mPaths.size();
        // One entry means only the start point is left, for example after starting at "/".
        if(pathSize == 1)
        {
            Toast.makeText(getActivity(), R.string.already_top_level_toast_text, Toast.LENGTH_SHORT).show();
        }
        else
        {
            boolean isFind = false;
            // Pops the current directory and keeps popping while the newly exposed entry no longer
            // exists; the bottom entry is never removed. With [/, /a, /a/b, /a/b/c] and /a/b
            // deleted, going up removes /a/b/c and /a/b, then lists /a.
            while(!isFind && (mPaths.size()>1) )
            {
                mPaths.remove(mPaths.size() - 1);
                String upPath = mPaths.get(mPaths.size() - 1);
                File file = new File(upPath);
                if(file.exists())
                {
                    isFind = true;
                    mCurrentPath = upPath;
                    setListData(file);
                }
            }

            // Reached when every entry down to the bottom one is missing; the stack is left
            // holding that single entry.
            if(!isFind)
            {
                Toast.makeText(getActivity(), R.string.uplevel_not_exist_text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
