/*
 * Checkbox that turns push notifications for one column on or off through a server request. The
 * view's tag must hold the column's InfolineStyle, which supplies the style sent to the server and
 * receives the final push flag. A user toggle starts a background GET. On a success code the box
 * stays as toggled and a toast confirms it; on any failure the box is set back and a failure toast
 * is shown. The mResetting flag keeps that set-back from starting another request.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.databinding.ViewColumnPushSwitchBinding;
import com.youdao.mdict.models.InfolineStyle;
import com.youdao.qanda.utils.QandaUtil;
import com.youdao.qanda.widget.BindableFrameLayout;

import org.json.JSONObject;

public class ColumnPushSwitchView extends BindableFrameLayout<ViewColumnPushSwitchBinding>{
    public ColumnPushSwitchView(Context context) {
        super(context);
        init();
    }

    public ColumnPushSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColumnPushSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        binding.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A request is sent only when the change is not a reset after a failed request, is
                // not a rapid repeat, the user is logged in and the tag holds an InfolineStyle.
                if (!mResetting && !QandaUtil.isFastClick() && QandaUtil.checkLogin(getContext())) {
                    Object styleObj = getTag();
                    if (styleObj instanceof InfolineStyle) {
                        setPush(((InfolineStyle)styleObj).getStyle(), isChecked);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_column_push_switch;
    }

    /**
     * showSwitch makes pushSwitchForFocus visible and hides pushSwitchForNotFocus, and hideSwitch
     * does the opposite, so after either call exactly one of the two is shown.
     */
    public void showSwitch(){
        binding.pushSwitchForFocus.setVisibility(VISIBLE);
        binding.pushSwitchForNotFocus.setVisibility(GONE);
    }

    public void hideSwitch(){
        binding.pushSwitchForFocus.setVisibility(GONE);
        binding.pushSwitchForNotFocus.setVisibility(VISIBLE);
    }

    private UserTask mPushTask;

    /**
     * True only while onPostExecute reverts a failed change, so the listener ignores the checkbox
     * change that the revert causes.
     */
    private boolean mResetting;

    private void setPush(final String columnType, final boolean on){
        mPushTask = new UserTask() {
            // These initializers run when the task object is created, on the caller's thread. The
            // URL therefore carries the style and push value in effect at the moment of the tap.
            String base = DictSetting.COLUMN_COLUMN_PUSH_SETTING;
            String url = new YDUrl.Builder(base)
                    .addEncodedParam("style", columnType)
                    .addEncodedParam("push", on ? "true" : "false")
                    .build()
                    .toUrlString(true);

            NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(url);
            @Override
            public Object doInBackground(Object[] objects) {
                JSONObject result = null;
                try {
                    // Any failure, whether in the network call, an empty response or unparsable
                    // JSON, is caught and becomes a null result, which onPostExecute treats as a
                    // failure.
                    result = new JSONObject(task.execute());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (o != null) {
                    JSONObject result = (JSONObject)o;
                    // Only a code field equal to 200 counts as success. A missing code, a
                    // different code or a null result all fall through to the revert below.
                    if (result.has("code") && result.optInt("code") == 200) {
                        if (on) {
                            Toast.makeText(getContext(), "打开栏目推送", Toast.LENGTH_SHORT).show();
                            // The checkbox already shows this state, so setChecked here mainly
                            // stores the flag in the InfolineStyle. CompoundButton does not call
                            // its listener when the state is unchanged, so no second request
                            // follows.
                            setChecked(true);
                        }else {
                            Toast.makeText(getContext(), "取消栏目推送", Toast.LENGTH_SHORT).show();
                            setChecked(false);
                        }
                        return;
                    }
                }

                // The revert does change the checkbox state and so fires the listener; this flag
                // makes the listener skip the request. It can be cleared right after because the
                // listener runs synchronously inside setChecked.
                mResetting = true;
                if (on) {
                    Toast.makeText(getContext(), "打开栏目推送失败", Toast.LENGTH_SHORT).show();
                    setChecked(false);
                } else {
                    Toast.makeText(getContext(), "取消栏目推送失败", Toast.LENGTH_SHORT).show();
                    setChecked(true);
                }
                mResetting = false;
            }

            @Override
            public void onCancelled() {
                // Cancelling the task also cancels the network call in progress.
                if (task != null) {
                    task.cancel();
                }
                super.onCancelled();
            }
        };
        mPushTask.execute();
    }

    /**
     * Keeps the InfolineStyle's push flag and the checkbox in step. A call that changes the state
     * goes through the same checkbox listener and can start a request unless mResetting is set.
     */
    public void setChecked(boolean checked){
        Object styleObj = getTag();
        if (styleObj instanceof InfolineStyle) {
            ((InfolineStyle)styleObj).setPush(checked);
        }
        binding.checkbox.setChecked(checked);
    }
}
