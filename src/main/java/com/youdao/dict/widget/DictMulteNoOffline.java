/*
 * A frame layout that, once inflated from XML, adds its own child layout and wires a download
 * button for a target offline dictionary. setDestOfflineDict picks the dictionary and clears
 * openSuccess; a tap either toasts an invalid-dictionary message or asks the download-manage
 * activity to pop its dialog, recording the result for isOpenSuccess.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;

public class DictMulteNoOffline extends FrameLayout {
    private TextView downloadBt;
    /**
     * -1 is the "no target" sentinel the click handler checks before any download attempt.
     */
    private int offlineDict = -1;
    private boolean openSuccess;

    public DictMulteNoOffline(Context context) {
        super(context);
    }

    public DictMulteNoOffline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DictMulteNoOffline(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaching to this frame lets findViewById below find the button.
        LayoutInflater.from(getContext()).inflate(R.layout.dict_multe_no_offline, this, true);
        downloadBt = (TextView) findViewById(R.id.tv_download);
        downloadBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offlineDict == -1) {
                    DictToast.show(getContext(), getContext().getString(R.string.invalid_dict_download));
                } else {
                    openSuccess = OfflineDictDownloadManageListActivity.tryPopDownloadDialog(getContext(), offlineDict);
                }
            }
        });
    }

    public void setDestOfflineDict(int _offlineDict) {
        this.offlineDict = _offlineDict;
        openSuccess = false;
    }

    public boolean isOpenSuccess() {
        return openSuccess;
    }

    public void setOpenSuccess(boolean _openSuccess) {
        this.openSuccess = _openSuccess;
    }
}
