/*
 * Turns a list of JSON objects into InfolineElement cards with Gson and shows them in a
 * single-view-type list adapter, each row inflated from video_recommend_card as an InfolineCard.
 * setItems replaces the whole list and refreshes. A tap on a row passes that row's position and
 * element to the listener set through setOnItemClickListener.
 */
package com.youdao.dict.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.fragment.VideoRecommendFragment;
import com.youdao.dict.widget.BorderTextView;
import com.youdao.mdict.infoline.interfaces.InfolineCard;
import com.youdao.mdict.models.InfolineElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoRecommendAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<InfolineElement> mData;
    private Gson mGson = new Gson();
    private VideoRecommendFragment.OnItemClickListener mOnItemClickListener;

    public VideoRecommendAdapter(Context context) {
        mData = new ArrayList<InfolineElement>();
        mInflater = LayoutInflater.from(context);
    }

    /** A tap on a card tells the listener the card's position and item. */
    public void setOnItemClickListener(VideoRecommendFragment.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setItems(List<JSONObject> items) {
        // A null list is ignored and the current cards stay. A non-null list, even an empty one,
        // clears the data and refreshes.
        if (items != null) {
            mData.clear();
            ArrayList<InfolineElement> data = convertData(items);
            // convertData returns null for an empty list, hence the null check before copying.
            if (data != null && data.size() > 0) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    private ArrayList<InfolineElement> convertData(List<JSONObject> list){
        ArrayList<InfolineElement> data = null;
        // Each object is turned back into a JSON string and parsed by Gson, giving one element per
        // object in the same order.
        if (!Utils.isEmptyList(list)) {
            data = new ArrayList<InfolineElement>();
            for (JSONObject object : list) {
                InfolineElement card = parseObject(object);
                data.add(card);
            }
        }
        return data;
    }

    private InfolineElement parseObject(JSONObject object) {
        return mGson.fromJson(object.toString(), InfolineElement.class);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public InfolineElement getItem(int pos) {
        // An out-of-range position gives null instead of throwing, and getView then leaves the
        // card unbound.
        return (pos >= 0 && pos < mData.size()) ? mData.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfolineCard view;
        // A convertView is reused only if it is an InfolineCard. The inflate cast assumes the
        // layout root implements InfolineCard.
        if (convertView instanceof InfolineCard) {
            view = (InfolineCard) convertView;
        } else {
            view = (InfolineCard) mInflater.inflate(R.layout.video_recommend_card, parent, false);
        }
        final InfolineElement data = getItem(position);
        if (data != null) {
        	view.setData(data,position);
            // The listener is reset on each bind and captures this row's position and element. If
            // no listener is set at tap time, the tap does nothing.
            final int pos = position;
            ((View) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(pos, data);
                    }
                }
            });
        }
        return (View) view;
    }

    private void updateBorderTag(BorderTextView tv, String data) {
        // A null view is ignored. Empty text hides the tag, and any other text is set and shown.
        if (tv != null) {
            if (TextUtils.isEmpty(data)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setData(data);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isLastPosition(int pos) {
        // True only for index size - 1; with 4 cards only index 3 matches, and with none no index
        // 0 or above matches.
        return pos == mData.size() - 1;
    }
}
