/*
 * Shows a pager of column pages for a list of column ids, with a drag-down gesture over the pager.
 * newInstance packs the list and the two origin tags into the arguments, onCreate unpacks them,
 * and onCreateView builds the adapter through init. A drag may start only if the current page
 * allows it. When the drag rate grows, the drag callback tells the current page.
 */
package com.youdao.dict.column;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.dict.R;
import com.youdao.dict.databinding.FragmentColumnListBinding;
import com.youdao.dict.widget.ViewPagerDragger;
import com.youdao.qanda.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ColumnsListFragment extends BaseFragment<FragmentColumnListBinding> {
    private static String PARAMS_DATA = "_data";
    private static String PARAMS_FROM = "_from";
    private static String PARAMS_BEGIN_FROM = "_begin_from";
    /**
     * These are filled from the arguments in onCreate, which runs before onCreateView and so
     * before init uses them.
     */
    private List<String> mData;
    private String mFrom;
    private String mBeginFrom;

    private ColumnListAdapter mAdatper;

    /**
     * Starting at 100 means a first rate at or below 100 is not counted as a rise.
     */
    private float mLastRate = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mData = arguments.getStringArrayList(PARAMS_DATA);
        mFrom = arguments.getString(PARAMS_FROM);
        mBeginFrom = arguments.getString(PARAMS_BEGIN_FROM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        init();
        return rootView;
    }

    private void init() {
        mAdatper = new ColumnListAdapter(getChildFragmentManager(), mData,mFrom,mBeginFrom);
        // Keeps up to two pages on each side of the current one alive, so their scroll state
        // survives swiping.
        binding.viewPager.setOffscreenPageLimit(2);
        binding.viewPager.setAdapter(mAdatper);
        binding.dragger.setDragCallback(new ViewPagerDragger.DragCallback() {
            @Override
            public boolean canDragDown() {
                int currentItem = binding.viewPager.getCurrentItem();
                Fragment fragment = mAdatper.getItem(currentItem);
                // A ColumnFragment must be scrolled to its top before a drag may start; any other
                // page allows dragging freely.
                return fragment instanceof ColumnFragment ? ((ColumnFragment) fragment).isScrolledToTop() : true;
            }

            @Override
            public void onOffsetChanged(float rate) {
                // Only a rising rate calls onDragDown: for example, 40 then 55 triggers it, but 55
                // then 50 does not.
                if (rate > mLastRate) {
                    int currentItem = binding.viewPager.getCurrentItem();
                    Fragment fragment = mAdatper.getItem(currentItem);
                    if (fragment instanceof ColumnFragment) {
                        ((ColumnFragment) fragment).onDragDown();
                    }
                }
                // The rate is stored on every call, so each step is compared only with the step
                // before it.
                mLastRate = rate;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_column_list;
    }

    public static final int ATTACH_TO = 20001;

    public static ColumnsListFragment newInstance(ArrayList<String> data, String from, String beginFrom) {
        ColumnsListFragment fragment = new ColumnsListFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(PARAMS_DATA, data);
        bundle.putString(PARAMS_FROM, from);
        bundle.putString(PARAMS_BEGIN_FROM, beginFrom);
        fragment.setArguments(bundle);
        return fragment;
    }


}
