/*
 * Toggles a word's mark by writing it to the vocabulary database off the main thread, then updates
 * both adapter lists, starts a sync for that word and broadcasts the new total of marked words.
 * onFlagChanged reads the word and current flag from the list that matches the current order, and
 * saveInDb stores the flipped value. On success, processData mirrors the value into the other list
 * before the whole list is rebound.
 */
package com.youdao.vocabulary.ui.adapter;

import android.content.Context;

import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.widget.DictToast;
import com.youdao.vocabulary.datacenter.VocabFlagSynManager;
import com.youdao.vocabulary.datacenter.VocabularyDataManager;
import com.youdao.vocabulary.event.VocabFlagCountUpadateEvent;
import com.youdao.vocabulary.model.VocabFlagData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Vocabulary List data adapter.
 *
 */
public class VocabularyAdapter extends VocabViewBaseAdapter {

    public VocabularyAdapter(Context context) {
        super(context);
    }

    @Override
    public void onFlagChanged(final Context context, final int index) {
        String userid = User.getInstance().getUserid();

        if (!isPositionValid(index)) {
            return;
        }

        String key = "";
        int flag = 0;
        // The index is read from mOriginData under ORDER_DEFAULT and from mData otherwise,
        // matching how rows were bound.
        if (getOrder() == ORDER_DEFAULT) {
            flag = mOriginData.get(index).getFlag();
            key = mOriginData.get(index).word;
        } else {
            flag = mData.get(index).getFlag();
            key = mData.get(index).word;
        }

        // 根据当前值，进行取反操作
        int newFlag = flag == 1 ? -1 : 1;
        // A flag of 1 becomes -1; any other value, including 0, becomes 1.
        saveInDb(context, key, userid, newFlag, index);
    }

    /**
     * 数据存储在database里面
     * @param context ~
     * @param word 查询的单词
     * @param userid 当前用户的ID
     * @param flag 标记以后的数值
     * @param postion 需要更新的位置
     */
    private void saveInDb(final Context context, final String word,
                            final String userid, final int flag, final int postion) {

        // doInBackground writes one VocabFlagData stamped with the current time and returns the
        // database result. onPostExecute then shows an error toast on failure, or applies the flag
        // and rebinds the list on success.
        new UserTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... arg0) {
                // 增加至数据库
                VocabFlagData p = new VocabFlagData(getVocabId(), word, System.currentTimeMillis(),
                        flag, userid);

                List<VocabFlagData> vocabList = new ArrayList<VocabFlagData>();
                vocabList.add(p);

                return VocabularyDataManager.getInstance(context).updateVocabFlagData(vocabList,
                        getVocabId(), userid);
            }

            @Override
            public void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // 重新展示当前的选择
                if (!result) { // 针对插入数据失败的情况
                    DictToast.show(context, "标记出错了，请稍后再试");
                } else {
                    processData(postion, flag);
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * 当前在数据库里面的数据需要更新的时候。
     * @param position 更新后的单词位置
     * @param flag 更新的状态值
     */
    private void processData(int position, int flag) {
        // The entry at position in the active list is updated and synced first, then the first
        // entry in the other list that equals it gets the same flag, so both lists agree whichever
        // order is shown later.
        if (getOrder() == ORDER_DEFAULT) {
            mOriginData.get(position).setFlag(flag);
            VocabFlagSynManager.getInstance(mContext).startSynFlagTask(
                    mOriginData.get(position).word, getVocabId());
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).equals(mOriginData.get(position))) {
                    mData.get(i).setFlag(flag);
                    break;
                }
            }
        } else {
            mData.get(position).setFlag(flag);
            VocabFlagSynManager.getInstance(mContext).startSynFlagTask(mData.get(position).word,
                    getVocabId());
            for (int i = 0; i < mOriginData.size(); i++) {
                if (mOriginData.get(i).equals(mData.get(position))) {
                    mOriginData.get(i).setFlag(flag);
                    break;
                }
            }
        }
        // Counts entries with flag 1 in mOriginData; for example, three marked words post an event
        // carrying 3.
        int num = 0;
        for (int i = 0; i < mOriginData.size(); i++) {
            if (mOriginData.get(i).getFlag() == 1) {
                num++;
            }
        }
        EventBus.getDefault().post(new VocabFlagCountUpadateEvent(num));
    }
}
