/*
 * Removes a word from a flagged-word list when its flag changes. onFlagChanged picks the word from
 * mOriginData or mData depending on getOrder. saveInDb then writes a flag record on a background
 * task, and on success the word is dropped from both lists, a sync task is started and a count
 * event is posted. When mData becomes empty, the registered listener is told to show its empty
 * view instead of the list being redrawn.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.widget.DictToast;
import com.youdao.vocabulary.datacenter.VocabFlagSynManager;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.event.VocabFlagCountUpadateEvent;
import com.youdao.vocabulary.model.VocabFlagData;
import com.youdao.vocabulary.model.VocabularyData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VocabFlagAdapter extends VocabViewBaseAdapter {
    private OnShowNoFlagViewListener mListener;
    public VocabFlagAdapter(Context context) {
        super(context);
    }

    @Override
    public void onFlagChanged(final Context context, final int postion) {
        final String userId = User.getInstance().getUserid();
        final String word;
        // Out-of-range positions are ignored, so no record is written.
        if (isPositionValid(postion)){
            // When getOrder returns 2 the position indexes mOriginData, otherwise mData, and the
            // same choice is made again after the write.
            if (getOrder() == 2){
                word = mOriginData.get(postion).word;
            }else {
                word = mData.get(postion).word;
            }
           saveInDb(context, word, userId, postion);
        }
    }

    private void saveInDb(final Context context, final String word, final String userId, final int postion){
        new UserTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... params) {
                // The record carries the current time. The database update runs off the main
                // thread, and its boolean result is passed to onPostExecute.
                VocabFlagData flagData = new VocabFlagData(getVocabId(), word, System.currentTimeMillis(), -1, userId);
                List<VocabFlagData> flagDatas = new ArrayList<>();
                flagDatas.add(flagData);
                boolean sucess = VocabularyDataManager.getInstance(context).updateVocabFlagData(flagDatas, VocabFlagAdapter.this.getVocabId(), userId);
                return sucess;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (!aBoolean){
                    DictToast.show(context, "标记出错了，请稍后再试");
                }else {
                    // Earlier removals may have shifted rows, so the word's current index is used.
                    List<VocabularyData> list = getOrder() == 2 ? mOriginData : mData;
                    int current = -1;
                    for (int j = 0; j < list.size(); j++) {
                        if (TextUtils.equals(list.get(j).word, word)) {
                            current = j;
                            break;
                        }
                    }
                    // If the word is no longer in the list, nothing is removed.
                    if (current >= 0) {
                        processData(current);
                    }
                    // While rows remain, the list is redrawn. Once mData is empty, the listener,
                    // if set, gets showNoFlagView and notifyDataSetChanged is not called.
                    if (mData.size() > 0){
                        notifyDataSetChanged();
                    }else {
                        if (mListener != null){
                            mListener.showNoFlagView();
                        }
                    }
                }
            }
        }.execute();
    }

    private void processData(int position){
        if (getOrder() == 2){
            process(mOriginData, mData, position);
        }else {
            process(mData, mOriginData, position);
        }
        // The event carries mOriginData's size after processing and is posted even when process
        // removed nothing.
        EventBus.getDefault().post(new VocabFlagCountUpadateEvent(mOriginData.size()));
    }

    private void process(final List<VocabularyData> datas, List<VocabularyData> other, int position) {
        int i = 0;
        int size = datas.size();
        // Looks for the same word in the other list, checking only indexes below the size of
        // datas.
        for (; i < size; i++) {
            if (TextUtils.equals(other.get(i).word, datas.get(position).word)) {
                break;
            }
        }
        // Without a match neither list changes and no sync starts. The sync task is started before
        // the removals because it reads the word from datas at position.
        if (i < size) {
            VocabFlagSynManager.getInstance(mContext).startSynFlagTask(datas.get(position).word, getVocabId());
            other.remove(i);
            datas.remove(position);
        }
    }

    public interface OnShowNoFlagViewListener{
        void showNoFlagView();
    }

    public void setOnShowNoFlagViewListener(OnShowNoFlagViewListener listener){
        this.mListener = listener;
    }

}
