/*
 * Runs a recommendation survey: the user picks one row from a single-choice list, and the Send
 * menu item turns the row position into a score of 10 minus the position. The score is posted to
 * the survey URL on a background task while a wait dialog is shown. On success the feedback screen
 * opens and this one finishes; otherwise a toast shows the failure message. The list's checked
 * position is the only source of the score, and lastRadioButton keeps the row radio buttons
 * visually in step with it.
 */
package com.youdao.dict.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.bisheng.utils.HttpClientUtils;
import com.youdao.dict.common.utils.UserTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *  推荐用户调查
 */
public class NPSActivity extends DictToolBarActivity implements AdapterView.OnItemClickListener {

    /** 调查URL*/
    private static final String NPS_URL = "http://m.dict.example/requestlog?c=MOBILE_DICT_NPS&nps=%s";

    /** 等待对话框*/
    protected static final int DLG_WAIT = 1;

    /** apn*/
    private HttpClientUtils.HttpApnSetting apnSetting;

    /** 列表*/
    ListView listView;

    /** 每次按下记录最后RadioButton*/
    private RadioButton lastRadioButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.list);
        ArrayAdapter<String> arrayAdpter = new ArrayAdapter<String>(this,
                R.layout.dict_pref_nps_item, R.id.title,
                getResources().getStringArray(R.array.investigation_entries));
        listView.setAdapter(arrayAdpter);
        // Single-choice mode makes getCheckedItemPosition return the one selected row, or a
        // negative value when nothing is selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        apnSetting = new HttpClientUtils.HttpApnSetting(this);
        setTitle(R.string.nps_survey);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dict_pref_nps_list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        RadioButton currentBotton = (RadioButton) view.findViewById(R.id.radio_button);
        // 恢复上次的选择
        if (lastRadioButton != null
                && lastRadioButton != currentBotton) {
            // Radio buttons in separate rows are not grouped, so the previously checked one is
            // cleared by hand to keep a single visible selection.
            lastRadioButton.setChecked(false);
        }
        // 设置当前选项的选中状态
        currentBotton.setChecked(true);
        // 记录最后选择项
        lastRadioButton = currentBotton;
        // 记录最后选择项索引
        listView.setItemChecked(position, true);
    }

    /**
     * 发送调查
     * @param choice
     */
    void sendNPS(int choice) {
        // The task is started before the wait dialog is shown; hideWait in onPostExecute dismisses
        // it.
        new SendNPSTask().execute(choice);
        showWait();
    }

    /**
     * 发送调查TASK
     */
    class SendNPSTask extends UserTask<Integer, Void, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            // Defaults to failure, so any exception, which the catch below swallows, yields
            // nps_failed; a missing connectivity service or no available network yields nps_error
            // instead.
            int ret = R.string.nps_failed;
            try {
                ConnectivityManager cnmgr = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
                if (cnmgr == null) {
                    // 设备不支持网络服务
                    ret = R.string.nps_error;
                } else if (cnmgr.getActiveNetworkInfo() != null && cnmgr.getActiveNetworkInfo().isAvailable()) {
                    // params[0] is the already converted score, e.g. a top-row choice becomes
                    // nps=10.
                    String url = String.format(NPS_URL, params[0]);
                    url = new YDUrl.Builder(url).build().toUrlString(true);
                    HttpClient httpClient;
                    httpClient = new DefaultHttpClient();
                    HttpPost post = new HttpPost(url);
                    // The APN settings are applied to the client before the request is sent.
                    apnSetting.setApn(httpClient);
                    try {
                        httpClient.execute(post);
                        // Success is set as soon as execute returns without throwing; the response
                        // itself is not examined.
                        ret = R.string.nps_succeed;
                    } finally {
                        // Runs whether or not execute throws, releasing the client's connections.
                        httpClient.getConnectionManager().shutdown();
                    }
                } else {
                    // 无可用网络
                    ret = R.string.nps_error;
                }
            } catch (Exception e) {
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            hideWait();
            // The result is a string resource id; on failure that same id is passed straight to
            // Toast.makeText as the message.
            if (result == R.string.nps_succeed) {
                // 调查成功，頁面跳轉到意見反饋
                Intent intent = new Intent();
                intent.setClass(NPSActivity.this, FeedbackActivity.class);
                startActivity(intent);
                // 发送成功之后退出
                NPSActivity.this.finish();
            } else {
                // 提示错误信息
                Toast.makeText(NPSActivity.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = null;

        switch (id) {
            case DLG_WAIT:
                // Built only for DLG_WAIT; Android's managed dialogs cache it, so later showDialog
                // calls reuse this instance.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.wait_dlg_msg2));
                dialog.setIndeterminate(true);

                ret = dialog;
                break;

            default:
                ret = super.onCreateDialog(id);
                break;
        }

        return ret;
    }

    /** 显示等待对话框 */
    protected void showWait() {
        showDialog(DLG_WAIT);
    }

    /** 隐藏等待对话框 */
    protected void hideWait() {
        try {
            // dismissDialog throws if the dialog was never shown, and that exception is ignored
            // here.
            dismissDialog(DLG_WAIT);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nps_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                int choice = listView.getCheckedItemPosition();
                // A negative position means no row is checked; the prompt is shown and true is
                // returned so nothing is sent.
                if (choice < 0) {
                    Toast.makeText(this, getString(R.string.nps_check_msg), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // index从0开始
                // 推荐程度从高到低0~10
                choice = 10 - choice;
                sendNPS(choice);
                break;
        }
        // After a send, handling still falls through to the base class.
        return super.onOptionsItemSelected(item);
    }
}
