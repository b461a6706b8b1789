/*
 * Shows the signed-in account's nickname and the number of wordbook entries already synced, and
 * handles logout. The synced count is read by a background task started from onCreate. That task
 * and the logout checks both use the wordbook database operator created in the constructor. Logout
 * is refused while a sync runs. If some words are unsynced, the user must confirm first. In every
 * completed path the account is unbound, the stored last sync time is removed, a statistics event
 * is logged, and the activity finishes with RESULT_OK.
 */
package com.youdao.dict.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictNewBaseActivity;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.statistics.Stats;

/**
 * 帐号信息页面
 *
 */
public class AccountInfoActivity extends DictNewBaseActivity implements View.OnClickListener {
    private TextView nickname;
    private TextView synchronizedWords;

    /**
     * Created in the constructor so that it exists before onCreate starts AsyncUITask and before
     * any logout click reads it.
     */
    private DictNoteSyncServerDataBaseOperator wordbookDbOperator;

    public AccountInfoActivity() {
        wordbookDbOperator = new DictNoteSyncServerDataBaseOperator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_info);

        nickname = (TextView) findViewById(R.id.nickname);
        synchronizedWords = (TextView) findViewById(R.id.synchronized_words);
        // The nickname is parsed as HTML, so markup or entities in it are rendered rather than
        // shown literally.
        nickname.setText(Html.fromHtml(User.getInstance().getNickname()));

        findViewById(R.id.btn_logout).setOnClickListener(this);
        // Counting synced words touches the database, so the count is loaded off the UI thread and
        // written into synchronizedWords afterwards.
        new AsyncUITask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_logout:
            // The order of checks matters: a running sync blocks logout outright, even when no
            // words are unsynced.
            if (DictApplication.getInstance().isSync()) {
                showSyncingDialog();
            } else if (wordbookDbOperator.getNumberOfWordsUnSynced() > 0) {
                showNeedSyncDialog();
            } else {
                // The account is unbound before the last sync time is removed, so neither the
                // account nor the sync timestamp remains for the next login.
                User.getInstance().logoutAndUnbindAccount(this);
                PreferenceUtil.remove("wordbook.last_sync_time");
                Stats.doEventStatistics("login", "logout_immediately", null);
                // RESULT_OK tells the caller that the user logged out; the dialog path sets the
                // same result.
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }

    /**
     * Only informs the user; its single button dismisses the dialog without logging out.
     */
    private void showSyncingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit_login).setMessage(R.string.dialog_sync_notify_exit_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Confirm repeats the immediate logout steps but records the event as logout_unsync; cancel
     * keeps the user signed in.
     */
    private void showNeedSyncDialog() {
        new AlertDialog.Builder(this)
        .setTitle(R.string.exit_login).setMessage(R.string.dialog_not_sync_notify_exit_tip)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                User.getInstance().logoutAndUnbindAccount(AccountInfoActivity.this);
                PreferenceUtil.remove("wordbook.last_sync_time");
                Stats.doEventStatistics("login", "logout_unsync", null);
                setResult(RESULT_OK);
                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public String getControllerId() {
        return "AccountInfoActivity";
    }

    /**
     * Yields -1 when the wordbook.asked preference is absent or when reading the count throws.
     * onPostExecute treats both cases alike and shows the not-synced text. Any other value is
     * shown as the count followed by 个, for example 12 becomes "12个".
     */
    class AsyncUITask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (PreferenceUtil.contains("wordbook.asked")) {
                    return wordbookDbOperator.getNumberOfWordsSynced();
                }
            } catch (Exception e) {
            }
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == -1) {
                synchronizedWords.setText(R.string.dialog_not_sync_notify);
            } else {
                synchronizedWords.setText(String.valueOf(result) + "个");
            }
        }
    }
}
