package com.youdao.qanda.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.youdao.qanda.Config;
import com.youdao.qanda.Qanda;
import com.youdao.qanda.R;
import com.youdao.qanda.databinding.ActivityReplyQuestionBinding;
import com.youdao.qanda.utils.MapBuilder;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.utils.UploadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes an answer to the question in the "postId" extra and publishes it as a reply to that
 * post. On success the result carries the answer's "content", its new "id" and the "postId".
 */
public class ReplyQuestionActivity extends BaseActivity<ActivityReplyQuestionBinding> {
    private String mPostId;
    private int mFrom;
    private PublishTask mPublishTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reply_question;
    }

    @Override
    protected int getToolBarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPostId = getIntent().getStringExtra("postId");
        mFrom = getIntent().getIntExtra("from", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reply_question, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish) {
            publish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void publish() {
        if (QandaUtil.isFastClick() || mPublishTask != null) {
            return;
        }
        String content = binding.replyQuestion.editContent.getHtml();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, "您还没有输入回答", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!QandaUtil.checkLogin(this)) {
            return;
        }
        Qanda.getInstance().sendLog(new MapBuilder()
                .put("action", "publish_answer")
                .put("questionId", mPostId)
                .put("from", mFrom)
                .build());
        mPublishTask = new PublishTask(content);
        mPublishTask.execute();
    }

    private class PublishTask extends AsyncTask<Void, Void, UploadUtils.Result> {
        private final Map<String, String> mContent = new HashMap<>();

        PublishTask(String content) {
            mContent.put("content", content);
            mContent.put("postId", mPostId);
        }

        @Override
        protected UploadUtils.Result doInBackground(Void... params) {
            try {
                return UploadUtils.uploadContent(Qanda.getInstance().getOkHttpClient(), Config.ADD_REPLY, mContent, null);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(UploadUtils.Result result) {
            mPublishTask = null;
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isOk()) {
                Intent data = new Intent();
                data.putExtra("content", mContent.get("content"));
                data.putExtra("id", result.id);
                data.putExtra("postId", mPostId);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                Toast.makeText(ReplyQuestionActivity.this, R.string.qanda_publish_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @param fromType where the answer is started from, sent with the publish log
     */
    public static void nav2(Activity from, int fromType, String postId) {
        from.startActivity(intent(from, fromType, postId));
    }

    public static void nav2ForResult(Fragment from, int fromType, String postId, int requestCode) {
        from.startActivityForResult(intent(from.getActivity(), fromType, postId), requestCode);
    }

    private static Intent intent(Activity from, int fromType, String postId) {
        Intent intent = new Intent(from, ReplyQuestionActivity.class);
        intent.putExtra("from", fromType);
        intent.putExtra("postId", postId);
        return intent;
    }
}
