package com.youdao.dict.column;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One ColumnFragment a column id, attached to the column list. Each page is made once and kept,
 * so that getItem answers with the page the pager shows.
 */
public class ColumnListAdapter extends FragmentStatePagerAdapter {
    private final List<String> mColumns;
    private final String mFrom;
    private final String mBeginFrom;
    private final Fragment[] mFragments;

    public ColumnListAdapter(FragmentManager fm, List<String> columns, String from, String beginFrom) {
        super(fm);
        mColumns = columns;
        mFrom = from;
        mBeginFrom = beginFrom;
        mFragments = new Fragment[getCount()];
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            mFragments[position] = ColumnFragment.createInstance(mColumns.get(position), false,
                    ColumnsListFragment.ATTACH_TO, mFrom, mBeginFrom);
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mColumns == null ? 0 : mColumns.size();
    }
}
