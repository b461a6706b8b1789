/*
 * Routes a push notification tap: reads an int "where" extra, runs the matching handler, then
 * always finishes, so it shows no screen of its own. The three codes are consecutive values from 1
 * << 12 (4096, 4097, 4098). A missing extra (default -1) or an unknown code just finishes. Each
 * handler needs a non-empty "url" extra, logs two push click events with the push-origin extra and
 * opens the URL. The community handler also needs UrlUtils.isCommunityUrl to accept the URL and
 * logs a page view. The handlers' boolean results are not used.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.youdao.community.context.CommunityContext;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.push.PushManager;
import com.youdao.mdict.push.msg.PushMessageFactory;
import com.youdao.mdict.tools.UrlUtils;

public class TransitActivity extends Activity {

    public static final String WHERE = "where";
    public static final int PUSH_TO_COMMUNITY = 1 << 12;
    public static final int PUSH_TO_MSG_CENTER = PUSH_TO_COMMUNITY + 1;
    public static final int PUSH_TO_MSG_OTHER = PUSH_TO_MSG_CENTER + 1;

    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getIntExtra(WHERE, -1);
        startNextActivity();
    }

    private void startNextActivity() {
        switch (from) {
            case PUSH_TO_COMMUNITY: {
                openCommunityFromPush();
                break;
            }

            case PUSH_TO_MSG_CENTER: {
                openMsgCenter();
                break;
            }

            case PUSH_TO_MSG_OTHER:{
                openOther();
                break;
            }

            default:
                break;
        }
        // Reached after every case, including when the handler did nothing, so this activity never
        // stays open.
        finish();
    }

    private boolean openCommunityFromPush() {
        String url = getIntent().getStringExtra("url");
        String pushFrom = getIntent().getStringExtra(PushMessageFactory.PushMessage.PUSH_FROM);
        boolean done = false;
        // An empty or non-community URL logs nothing and opens nothing, returning false.
        if(!TextUtils.isEmpty(url) && UrlUtils.isCommunityUrl(url)) {
            // The first event carries PushManager.getPushFromWhere(); the second passes null in
            // that slot and names the community destination.
            Stats.doPushEventStatistics("push", "push_recommendation_click", PushManager.getPushFromWhere(), url, null, null,pushFrom);
            Stats.doPushEventStatistics("push", "push_community_click", null, url, null, null,pushFrom);
            Stats.doSwPageViewStatistics(url, "push",null,null,null,0L);
            CommunityContext.getInstance().startCommunity(this, "from_push", url);
            done = true;
        }

        return done;
    }

    private boolean openMsgCenter(){
        String url = getIntent().getStringExtra("url");
        String pushFrom = getIntent().getStringExtra(PushMessageFactory.PushMessage.PUSH_FROM);
        boolean done = false;

        // Unlike the community handler, any non-empty URL is accepted and passed to
        // UrlUtils.openUrl.
        if(!TextUtils.isEmpty(url)) {
            Stats.doPushEventStatistics("push", "push_recommendation_click", PushManager.getPushFromWhere(), url, null, null,pushFrom);
            Stats.doPushEventStatistics("push", "push_msg_center_click", null, url, null, null,pushFrom);
            UrlUtils.openUrl(this, url);
            done = true;
        }

        return done;
    }


    /**
     * Same flow as openMsgCenter, differing only in the second event name.
     */
    private boolean openOther(){
        String url = getIntent().getStringExtra("url");
        String pushFrom = getIntent().getStringExtra(PushMessageFactory.PushMessage.PUSH_FROM);
        boolean done = false;

        if(!TextUtils.isEmpty(url)) {
            Stats.doPushEventStatistics("push", "push_recommendation_click", PushManager.getPushFromWhere(), url, null, null,pushFrom);
            Stats.doPushEventStatistics("push", "push_msg_other_click", null, url, null, null,pushFrom);
            UrlUtils.openUrl(this, url);
            done = true;
        }

        return done;
    }
}
