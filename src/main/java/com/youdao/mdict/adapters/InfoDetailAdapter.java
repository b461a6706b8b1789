/*
 * Pager adapter that turns a list of InfolineElement into PageFragment pages and hands each new
 * list to MusicManager when the source is replaced. Listeners stored on the adapter are copied
 * into each fragment only when getItem creates it, so they must be set before pages are built.
 * mFragmentRef maps positions to live fragments: getItem adds an entry, and destroyItem blanks
 * that page and removes it. This lets callers reach a currently built page through getFragment.
 */
package com.youdao.mdict.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.youdao.dict.fragment.PageFragment;
import com.youdao.dict.player.audio.MusicManager;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoDetailAdapter extends FragmentStatePagerAdapter {
    private List<InfolineElement> mDatas = null;
    /**
     * -1 means no target is set, in which case every page is created as if it were the target.
     */
    private int mCurrentIndex = -1;
    private Map<Integer,Fragment> mFragmentRef = new HashMap<>();
    private PageFragment.CommentInputListener mCommentInputListener;
    private PageFragment.OnFragmentInteractionListener mOnFragmentInteractionListener;
    private PageFragment.OnWebDragListener mOnWebDragListener;
    
    public InfoDetailAdapter(FragmentManager fm) {
        super(fm);
    }
    
    /**
     * 判断给定的数组下标是否合法
     * @param position
     * @return
     */
    private boolean legalPosition(int position) {
        // With no data getCount is 0, so every position is illegal and getItem returns null.
        return position >= 0 && position < getCount();
    }
    
    /**
     * 设置数据源
     * @param datas
     * @return: void
     */
    public void setDatas(List<InfolineElement> datas) {
        MusicManager.setInfoDetailElements(datas);
        mDatas = datas;
        notifyDataSetChanged();
    }
    
    /**
     * Appends one page at the end of the data source (the list MusicManager shares).
     */
    public void addData(InfolineElement data) {
        // A null source is first replaced through setDatas, so MusicManager also learns of the new
        // empty list before the element is appended.
        if (mDatas == null) {
            setDatas(new ArrayList<InfolineElement>());
        }
        mDatas.add(data);
        notifyDataSetChanged();
    }

    /**
     * 设置初始定位
     * @param index
     * @return: void
     */
    public void setTargetIndex(int index) {
        mCurrentIndex = index;
    }
    
    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (!legalPosition(position))
            return null;
        InfolineElement data = mDatas.get(position);
        // The flag is true for the target page only, or for every page when no target is set. For
        // example, with target 2, position 2 gets true and positions 1 and 3 get false.
        PageFragment fragment = PageFragment.newInstance(data, mCurrentIndex == -1 || mCurrentIndex == position);
        fragment.setCommentInputListener(mCommentInputListener);
        fragment.setOnFragmentInteractionListener(mOnFragmentInteractionListener);
        fragment.setOnWebDragListener(mOnWebDragListener);
        mFragmentRef.put(position, fragment);
        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The lookup runs after the superclass has removed the fragment; loadBlank clears the
        // page's content before its reference is dropped.
        Fragment fragment = mFragmentRef.get(position);
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).loadBlank();
        }
        mFragmentRef.remove(position);
    }
    
    /**
     * 根据position获得fragment的引用
     * @param position
     * @return
     */
    public Fragment getFragment(int position) {
        return mFragmentRef.get(position);
    }
    
    /**
     * [获得当前数据源]
     * @return: List<InfolineElement>
     */
    public List<InfolineElement> getDatas() {
        return mDatas;
    }
    
    /**
     * 设置评论输入监听
     * @param listener
     * @return: void
     */
    public void setCommentInputListener(PageFragment.CommentInputListener listener) {
        this.mCommentInputListener = listener;
    }

    public void setOnFragmentInteractionListener(PageFragment.OnFragmentInteractionListener listener) {
        this.mOnFragmentInteractionListener = listener;
    }

    public void setOnWebDragListener(PageFragment.OnWebDragListener listener) {
        this.mOnWebDragListener = listener;
    }


}
