/*
 * Backs a pager of dictionary tabs, one for each DictTabModel in the list it is given. The first
 * position gets a detail fragment and every other position a web view fragment. Fragments are
 * looked up by a tag built from the tab's dict id and name, so an existing fragment is reused and
 * refreshed with its model rather than recreated. After the shared list changes,
 * notifyDataSetChanged pushes the new models into fragments that already exist before the pager
 * itself is told.
 */
package com.youdao.dict.docker;

import android.support.v4.app.FragmentManager;

import com.youdao.dict.fragment.revision.BaseDictFragment;
import com.youdao.dict.fragment.revision.DictDetailFragment;
import com.youdao.dict.fragment.revision.DictWebViewFragment;
import com.youdao.dict.model.revision.DictTabModel;
import com.youdao.dict.widget.revision.FragmentTagPagerAdapter;

import java.util.List;

public class DictFragmentAdapter extends FragmentTagPagerAdapter {
    private FragmentManager mFragmentManager;
    /**
     * Held by reference, so changes callers make to the list show up in getCount and in fragment
     * lookups.
     */
    private List<DictTabModel> mDictTabModels;

    public DictFragmentAdapter(FragmentManager fm, List<DictTabModel> dictTabModels) {
        super(fm);
        mFragmentManager = fm;
        mDictTabModels = dictTabModels;
    }

    @Override
    public BaseDictFragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public String makeFragmentName(int position) {
        // Built from the tab's data rather than its position, so a tab keeps its fragment when it
        // moves. Example: dictId "ec" with dictName "x" gives "android:switcher:ecx".
        return "android:switcher:" + mDictTabModels.get(position).getDictId() + mDictTabModels.get(position).getDictName();
    }


    @Override
    public int getCount() {
        return mDictTabModels.size();
    }

    @Override
    public void notifyDataSetChanged() {
        updateFragment();
        super.notifyDataSetChanged();
    }

    private void updateFragment() {
        // Fragments that do not exist yet are skipped; they receive their model in createFragment.
        for (int i = 0; i < mDictTabModels.size(); i++) {
            BaseDictFragment fragment = (BaseDictFragment) mFragmentManager.findFragmentByTag(makeFragmentName(i));
            if (fragment != null) {
                fragment.updateData(mDictTabModels.get(i));
            }
        }
    }

    private BaseDictFragment createFragment(int position) {
        BaseDictFragment fragment = (BaseDictFragment) mFragmentManager
                .findFragmentByTag(makeFragmentName(position));
        if (fragment == null) {
            // Only a newly created fragment at position 0 is a DictDetailFragment; a fragment
            // found by tag keeps its class whatever its position now is.
            if (position == 0) {
                fragment = DictDetailFragment.newInstance();
            } else {
                fragment = DictWebViewFragment.newInstance();
            }
        }
        // Runs for reused fragments too, so a fragment restored by the manager gets the current
        // model.
        fragment.updateData(mDictTabModels.get(position));
        return fragment;
    }
}
