/*
 * Shows the books recorded as last opened and reopens one on click. Each onResume rebuilds the
 * list's adapter and reads the stored paths from ManagerBook. It drops paths whose files no longer
 * exist, also removing them from the store, and shows the rest. Clicking an existing file hands
 * its path to onDoImport, which picks the PDF viewer or the reader, and records it again as last
 * opened.
 */
package com.netease.prisbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.pdf.BSPDFActivity;
import com.netease.pris.util.ManagerBook;
import com.youdao.dict.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FileImportTab2 extends Fragment implements
        AdapterView.OnItemClickListener,FileItem1.OnDoImportListener {

    /** 历史记录列表*/
    private ListView historyListView;
    /** 历史记录文件适配器*/
    private FileAdapter mFileAdapterForHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View contextView =  inflater.inflate(R.layout.reading_local_file_tab2, container, false);
        // The list is only looked up here; init configures it from onResume, which runs after
        // this.
        historyListView = (ListView) contextView.findViewById(R.id.history_opened_booklist);
        return contextView;
    }

    /**初始化历史记录列表*/
    private void init()
    {
        //历史打开的书籍列表
        historyListView.setDivider(null);
        historyListView.setDividerHeight(0);
        historyListView.setOnItemClickListener(this);
        // A new adapter is made on every resume, so rows are rebuilt from the store each time.
        mFileAdapterForHistory = new FileAdapter(getActivity());
        mFileAdapterForHistory.setOnDoImportListener(this);
        mFileAdapterForHistory.initPaths();
        historyListView.setAdapter(mFileAdapterForHistory);
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
        //获取存储的上一次打开的书籍列表
        List<String> recordList = ManagerBook.getLastOpenedFiles();
        // The list is made visible only when history exists; with no records its visibility is
        // left unchanged.
        if(recordList.size() > 0) {
                setHistoryRecord(recordList);
                historyListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

	@Override
	public void onDoImport(String path) {
        // A path ending in ".pdf", in any letter case, opens in the PDF viewer, the same as in
        // FileImportTab1; others go to the reader.
        if (path.toLowerCase().endsWith(".pdf")) {
            Uri uri = Uri.parse(path);
            Intent intent2 = new Intent(getActivity(),BSPDFActivity.class);
            intent2.setAction(Intent.ACTION_VIEW);
            intent2.setData(uri);
            startActivity(intent2);
        }else {
            ReadBookActivity.startReadBookActivity(getActivity(), path, null);
        }
	}

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // There is no up-level item here, and a path that exists but is not a file does nothing.
        FileItem1 file = (FileItem1)v;
        String path = file.getPath();
        File f = new File(path);
        if (!f.exists()) {
            Toast.makeText(getActivity(), R.string.file_already_not_exist_text, Toast.LENGTH_SHORT).show();
        } else if (f.isFile()) {
            file.toImportBook();
            // Storing the path again after opening keeps a reopened book in the history.
            ManagerBook.storeLastOpenedFile(f.getAbsolutePath());
        }
    }

    private void setHistoryRecord(List<String> mHistoryRecord) {
        Vector<File> allFiles = new Vector<File>();
        for (int i = 0; i < mHistoryRecord.size(); i++) {
            File file = new File(mHistoryRecord.get(i));
            // A missing file is removed from the stored history as well as the shown list, so it
            // does not come back on the next resume.
            if (file.exists()) {
                allFiles.add(file);

            } else {
                ManagerBook.deleteLastOpenedFile(mHistoryRecord.get(i));

            }
        }
        // The adapter's list is reused when present and created otherwise, then refilled and
        // refreshed.
        if (mFileAdapterForHistory.mPaths != null) {
            mFileAdapterForHistory.mPaths.clear();
        } else {
            mFileAdapterForHistory.mPaths = new ArrayList<File>();
        }
        mFileAdapterForHistory.mPaths.addAll(allFiles);
        mFileAdapterForHistory.notifyDataSetChanged();
    }
}
