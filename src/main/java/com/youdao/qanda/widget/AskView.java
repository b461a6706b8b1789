/*
 * Shows a message and an ask button. Tapping the button opens AskQuestionActivity straight away
 * when logged in; otherwise it starts login and opens the activity only if the login listener gets
 * a non-null user. setNoResultText builds an HTML message in the same msg view, showing the
 * searched keywords in red.
 */
package com.youdao.qanda.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.qanda.Qanda;
import com.youdao.qanda.QandaInterface;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ViewAskBinding;
import com.youdao.qanda.entity.User;
import com.youdao.qanda.ui.activity.AskQuestionActivity;

public class AskView extends BindableLinearLayout<ViewAskBinding> {

    /**
     * Each constructor calls init itself, so the ask listener is set once whichever one runs.
     */
    public AskView(Context context) {
        super(context);
        init();
    }

    public AskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        binding.ask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Qanda.getInstance().isLogin()) {
                    AskQuestionActivity.nav2(v.getContext());
                } else {
                    Qanda.getInstance().login(v.getContext(), new QandaInterface.LoginListener() {
                        @Override
                        public void onResult(User userInfo) {
                            // A null user means login gave no user, so nothing opens.
                            if (userInfo != null) {
                                AskQuestionActivity.nav2(v.getContext());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shares the msg view with setNoResultText, so whichever is called last is what shows.
     */
    public void setMessage(String message) {
        binding.msg.setText(message);
    }

    public void setNoResultText(String keywords) {
        // Angle brackets are escaped so the keywords show as literal text inside the HTML, e.g.
        // "a<b" becomes "a&lt;b". keywords must not be null.
        keywords = keywords.replace("<", "&lt;").replace(">", "&gt;");
        // String.format fills %s, then Html.fromHtml renders the font tag; e.g. keywords "java"
        // show as 没有找到"java"的相关问题 with java in red.
        String s = "没有找到\"<font color='#ff0000'>%s</font>\"的相关问题";
        binding.msg.setText(Html.fromHtml(String.format(s, keywords)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ask;
    }

}
