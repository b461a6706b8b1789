/*
 * Shows one user's timeline inside a TimelineFragment, with a NoNetworkTouchView overlay that
 * shows empty-result or failure states. onReadIntent stores the user id, the param and the gender
 * from the extras. onInit uses them to create the fragment and build the title, and it relies on
 * onInitControls having already set noNetworkView. The refresh listener reacts only to pull-down
 * refreshes. It hides the overlay when data arrives and otherwise shows a hint chosen by param.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.fragment.TimelineFragment;
import com.youdao.dict.model.Gender;
import com.youdao.dict.widget.NoNetworkTouchView;

/**
 * 时间线
 * 包括：动态、文章、评论
 */

public class TimelineActivity extends DictToolBarActivity {
  /**
   * Stays null until onInit creates it, so the reload callback checks it before refreshing.
   */
  private TimelineFragment timelineFragment;
  private String userId;
  private String param;
  private String gender;
  private String titlePrefix;

  private NoNetworkTouchView noNetworkView;


  /**
   * Extra key shared by startActivity and onReadIntent.
   */
  public static final String PARAM_GENDER = "param_user_gender";

  @Override
  public int getLayoutId() {
    return R.layout.activity_timeline;
  }

  @Override
  protected void onReadIntent(Bundle savedInstanceState) {
    Bundle bundle = getIntent().getExtras();
    // Without extras all three fields stay null. A null param falls into the feed branches for
    // both the title and the empty hint.
    if (bundle != null) {
      userId = bundle.getString("userid");
      param = bundle.getString("param");
      gender = bundle.getString(PARAM_GENDER);
    }

  }

  @Override
  protected void onInitControls() {
    super.onInitControls();
    noNetworkView = (NoNetworkTouchView) findViewById(R.id.no_network_view);
    noNetworkView.setReloadCallback(new NoNetworkTouchView.ReloadCallback() {
      @Override
      public void onReloadClick() {
        if (timelineFragment != null) {
          // Hides the overlay before refreshing, so a pull-down that fails will show it again.
          noNetworkView.hide();
          timelineFragment.onRefresh();
        }
      }
    });
  }

  @Override
  protected void onInit() {
    timelineFragment = TimelineFragment.newInstance(userId, param);
    timelineFragment.setOnRefreshListener(new TimelineFragment.RefreshListener() {
      @Override
      public void onRefreshStart(boolean pulldown) {
        // Non-pull-down refreshes leave the overlay alone.
        if (pulldown) {
          noNetworkView.hide();
        }
      }

      @Override
      public void onRefreshFinished(boolean pulldown, boolean succeed, boolean hasData) {
        if (pulldown) {
          if (hasData) {
            noNetworkView.hide();
          } else {
            // Success with no data shows an empty hint, while a failure goes to the else branch
            // and calls resetData instead.
            if (succeed) {
              int messageRes = R.string.no_data_hint;
              // Zero is passed as-is to setImage for any param other than "/comment" or "/post".
              int imageRes = 0;
              if ("/comment".equals(param)) {
                messageRes = R.string.no_comment_hint;
                imageRes = R.drawable.pic_no_publish;
              } else if ("/post".equals(param)) {
                messageRes = R.string.no_publish_hint;
                imageRes = R.drawable.pic_no_publish;
              }
              noNetworkView.setText(messageRes);
              noNetworkView.setImage(imageRes);
              // Raises the overlay above its sibling views so it is not hidden behind the
              // fragment.
              noNetworkView.bringToFront();
              noNetworkView.show();
            } else {
              noNetworkView.bringToFront();
              noNetworkView.resetData();
              noNetworkView.show();
            }
          }
        }
      }
    });
    getSupportFragmentManager().beginTransaction().add(R.id.container, timelineFragment).commit();

    // Runs after the transaction is queued, but it reads only the fields and the logged-in user.
    initTitleAndResource();
  }

  private void initTitleAndResource() {
    // For example, a logged-in user "42" who opens userId "42" with "/post" gets the "my" string
    // followed by the post_article string.
    if (User.getInstance().isLogin() && TextUtils.equals(User.getInstance().getUserid(), userId)) {
      titlePrefix = getString(R.string.my);
    } else {
      titlePrefix = Gender.parse(gender).getAdjectivalPossessivePronoun();
    }
    String titleSuffix;
    if ("/comment".equals(param)) {
      titleSuffix = getString(R.string.comment);
      // Presets the hint before the first refresh, and onRefreshFinished sets the same values
      // again when the result is empty.
      noNetworkView.setText(R.string.no_comment_hint);
      noNetworkView.setImage(R.drawable.pic_no_publish);
    } else if ("/post".equals(param)) {
      titleSuffix = getString(R.string.post_article);
      noNetworkView.setText(R.string.no_publish_hint);
      noNetworkView.setImage(R.drawable.pic_no_publish);
    } else {
      titleSuffix = getString(R.string.feed);
    }
    setTitle(titlePrefix + titleSuffix);
  }

  /**
   * The param "/comment" selects comments, "/post" selects articles, and any other value selects
   * the feed.
   */
  public static void startActivity(Context context, String userId, String gender, String param) {
    Intent intent = new Intent(context, TimelineActivity.class);
    intent.putExtra("userid", userId);
    intent.putExtra("param", param);
    intent.putExtra(PARAM_GENDER, gender);
    context.startActivity(intent);
  }
}
