/*
 * Renders one dictionary's content in a web view card. onBindViewHolder takes the first id in
 * "dict_card_ids", looks up that id's object in the card JSON and, unlike the hash-checked cards,
 * rebinds on every call. bindWebViewHolder passes the JSON string to the web view, sets the titles
 * and wires a "more" link that opens DictDetailActivity. For exam_dict the "more" link is replaced
 * by an add-exam button, which sends an RxBus event and keeps one subscription that reloads the
 * web view when a choose event arrives; clearSubscription keeps at most one alive and onDestroy
 * releases it.
 */
package com.youdao.dict.docker.type;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.activity.DictDetailActivity;
import com.youdao.dict.databinding.LayoutDictWebViewBinding;
import com.youdao.dict.docker.DockerViewHolder;
import com.youdao.dict.listeners.OnYDKResponseListener;
import com.youdao.dict.rx.RxBus;
import com.youdao.dict.rx.event.ExamDictAddEvent;
import com.youdao.dict.rx.event.ExamDictChooseEvent;
import com.youdao.dict.statistics.Stats;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * description:Card rendering dictionary content in a web view.
 */
public class WebViewDictDocker extends BaseDictDocker<WebViewDictDocker.ViewHolder> {

    private String mDictTitle;
    private String mInput;
    private Subscription mExamDictSubscription;

    @Override
    public int viewType() {
        return 113;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dict_web_view, parent, false));
        // Web view setup runs once per holder; the layout params fill the width and wrap the
        // height so the card grows with its content.
        viewHolder.binding.webView.setIsSimpleRenderFinished(true);
        viewHolder.binding.webView.initDefaultSetting();
        viewHolder.binding.webView.loadHTML();
        viewHolder.binding.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull JSONObject dataJSON, int position) {
        JSONArray dictIds = dataJSON.optJSONArray("dict_card_ids");
        // Only the first id is used, and the card's content object is stored under that id as its
        // key.
        final String dictId = (String) dictIds.opt(0);
        JSONObject jsonObject = dataJSON.optJSONObject(dictId);
        if (jsonObject == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // There is no change check here, so every bind reloads the web view.
        mInput = dataJSON.optString("input");
        mDictTitle = dataJSON.optString("dict_card_title");
        bindWebViewHolder(holder, jsonObject, dictId);
    }

    private void bindWebViewHolder(final ViewHolder holder, JSONObject jsonObject, final String dictId) {
        final String jsonString = jsonObject.toString();
        // A one-element array lets the click listener read the title after the switch reassigns
        // it, because a captured local must be effectively final.
        final String[] name = new String[1];
        // The "more" link and the add-exam button are reset on each bind, since the holder may
        // keep state from another dictionary id.
        holder.binding.layoutMore.getRoot().setVisibility(View.VISIBLE);
        // For "longman" no listener is set, so the "more" link stays visible; for other ids it
        // shows only when a reported response is non-empty.
        if (!"longman".equals(dictId)) {
            holder.binding.webView.setYDKResponseListener(new OnYDKResponseListener() {
                @Override
                public void onGetMore(String res, String data) {
                    showMoreView(holder, !TextUtils.isEmpty(res));
                }
            });
        } else {
            holder.binding.webView.setYDKResponseListener(null);
        }
        holder.binding.layoutAddExam.setVisibility(View.GONE);
        holder.binding.webView.setData(dictId, dictId, "", jsonString, false);
        name[0] = mDictTitle;
        switch (dictId) {
            // The card title gets mDictTitle and the extra title view is shown, while the detail
            // activity receives the fixed label set next.
            case "newcj_sents": {
                holder.binding.tvTitle.setVisibility(View.VISIBLE);
                holder.binding.layoutCardTitle.tvTitle.setText(name[0]);
                name[0] = "双语例句";
                break;
            }
            // After the add-exam button replaces the "more" link, control continues into default
            // so the title is set as for any other id.
            case "exam_dict": {
                bindExamDict(holder, dictId, jsonObject, jsonString);
                // falls through to the default title setup
            }
            default: {
                holder.binding.tvTitle.setVisibility(View.GONE);
                holder.binding.layoutCardTitle.tvTitle.setText(name[0]);
                break;
            }
        }
        holder.binding.layoutMore.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stats.doActionStatistics("dict_card", dictId);
                startDetailActivity(v.getContext(), dictId, name[0], jsonString);
            }
        });
    }

    private void bindExamDict(final ViewHolder holder, final String dictId, final JSONObject jsonObject, final String jsonString) {
        holder.binding.layoutMore.getRoot().setVisibility(View.GONE);
        holder.binding.layoutAddExam.setVisibility(View.VISIBLE);
        holder.binding.layoutAddExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends the "exam_type" array as a JSON string with the click context.
                    RxBus.send(new ExamDictAddEvent(v.getContext(), jsonObject.optJSONArray("exam_type").toString()));
                    // Drops any earlier subscription so repeated taps do not stack reloads.
                    clearSubscription();
                    mExamDictSubscription = RxBus.filter(ExamDictChooseEvent.class)
                            .subscribe(new Action1<ExamDictChooseEvent>() {
                                @Override
                                public void call(ExamDictChooseEvent event) {
                                    // Reloads the same stored JSON; the event's own content is not
                                    // read.
                                    holder.binding.webView.setData(dictId, dictId, "", jsonString, false);
                                }
                            });
                } catch (Exception e) {
                }
            }
        });
    }

    private static void showMoreView(final ViewHolder viewHolder, final boolean show) {
        // Visibility is changed through the UI thread helper, which is handed the holder and
        // checks it for null before use.
        Utils.runOnUiThread(new Utils.UIRunnable<ViewHolder>(viewHolder) {
            @Override
            protected void runInternal(ViewHolder viewHolder, Object... helper) {
                if (viewHolder != null) {
                    viewHolder.binding.layoutMore.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Safe to call repeatedly; the field is nulled so a second call does nothing.
     */
    private void clearSubscription() {
        if (mExamDictSubscription != null) {
            mExamDictSubscription.unsubscribe();
            mExamDictSubscription = null;
        }
    }

    private void startDetailActivity(Context context, String dictId, String dictName, String definition) {
        Intent intent = new Intent(context, DictDetailActivity.class);
        // The detail screen receives the input word, the dictionary id and name, the "card" source
        // and the full JSON content.
        intent.putExtra("word", mInput);
        intent.putExtra("dictId", dictId);
        intent.putExtra("dictName", dictName);
        intent.putExtra("from", "card");
        intent.putExtra("definition", definition);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Ends any pending exam subscription when the docker is destroyed.
        clearSubscription();
    }

    static class ViewHolder extends DockerViewHolder {
        LayoutDictWebViewBinding binding;

        ViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
