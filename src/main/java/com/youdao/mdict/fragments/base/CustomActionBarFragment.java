/*
 * Holds the comments icon and count views passed in through setActionBarItems so subclasses can
 * read them; both getters return null until that call.
 */
package com.youdao.mdict.fragments.base;

import android.view.View;
import android.widget.TextView;

public abstract class CustomActionBarFragment extends LoadingViewFragment {
    private TextView mCommentsNum;
    private View mCommentsView;

    public void setActionBarItems(View commentsIcon,
                                  TextView commentsNum) {
        mCommentsNum = commentsNum;
        mCommentsView = commentsIcon;
    }

    protected View getCommentsView() {
        return mCommentsView;
    }

    protected TextView getCommentsNumView() {
        return mCommentsNum;
    }
}
