/*
 * Renders one dictionary tab's JSON in a web view. initViews prepares the view and loads its base
 * HTML once. updateViews then clears the previous result, passes the tab's id, name and JSON text,
 * and starts rendering. When updateData arrives before the view exists, initViews applies the
 * stored tab.
 */
package com.youdao.dict.fragment.revision;

import android.os.Bundle;

import com.youdao.dict.R;
import com.youdao.dict.databinding.FragmentDictWebViewBinding;
import com.youdao.dict.dictresult.utils.DictResultUtils;
import com.youdao.dict.model.revision.DictTabModel;

public class DictWebViewFragment extends BaseDictFragment<FragmentDictWebViewBinding, DictTabModel> {

    private DictTabModel mDictTabModel;

    public static DictWebViewFragment newInstance() {
        return new DictWebViewFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dict_web_view;
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public void updateData(DictTabModel tabModel) {
        mDictTabModel = tabModel;
        updateViews();
    }

    private void initViews() {
        mBinding.webView.setIsSimpleRenderFinished(true);
        mBinding.webView.initDefaultSetting();
        mBinding.webView.loadHTML();
        updateViews();
    }

    private void updateViews() {
        if (!mViewCreated || mDictTabModel == null) {
            return;
        }

        // Clearing first keeps the previous tab's result from mixing with the new one.
        DictResultUtils.clearResultData(mBinding.webView);
        mBinding.webView.setData(mDictTabModel.getDictId(), mDictTabModel.getDictId(), mDictTabModel.getDictName(),
                mDictTabModel.getDictJsonObject().toString(), true);
        mBinding.webView.renderResult();
    }
}
