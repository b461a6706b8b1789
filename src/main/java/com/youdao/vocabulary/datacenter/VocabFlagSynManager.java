/*
 * Syncs per-word flags of one vocabulary book between the local database and the server for the
 * logged-in user. A manager singleton starts a background SynFlagTask, either for the whole book
 * or for one word, cancelling the previous task of the same kind first. The task fetches server
 * changes since the stored update time, merges them with local flags by comparing flag timestamps,
 * posts newer local flags back, writes newer server flags locally, stores the server's time as the
 * new update time and finally posts EventBus events.
 */
package com.youdao.vocabulary.datacenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.youdao.common.network.NetworkTasks;
import com.youdao.common.network.YDUrl;
import com.youdao.dict.common.User;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.vocabulary.event.VocabFinishFlagSynEvent;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.model.VocabFlagData;
import com.youdao.vocabulary.model.VocabFlagUpdateData;
import com.youdao.vocabulary.model.VocabUpdatetime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/*
 * 单词本标记同步的类
 * 开始同步的条件：
 * 1.登录
 * 2.有网络
 *
 * */

public class VocabFlagSynManager {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile VocabFlagSynManager sVocabSynFlagManager;
    /**
     * Application context, so the singleton does not hold an Activity.
     */
    private Context mContext;
    /**
     * Last whole-book sync task; kept apart from mSingleTask so one kind never cancels the other.
     */
    private SynFlagTask mTask;
    private SynFlagTask mSingleTask;

    private VocabFlagSynManager() {
    }

    public VocabFlagSynManager(Context context) {
        this.mContext = context.getApplicationContext();

    }

    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static VocabFlagSynManager getInstance(Context context) {
        if (sVocabSynFlagManager == null) {
            synchronized (VocabFlagSynManager.class) {
                if (sVocabSynFlagManager == null) {
                    sVocabSynFlagManager = new VocabFlagSynManager(context);
                }
            }
        }
        return sVocabSynFlagManager;
    }

    /**
     * startSynFlagTask
     * @param vocabId
     * */
    public void startSynFlagTask(String vocabId) {
        // Nothing runs when logged out or offline, and no task is queued for later.
        if (!User.getInstance().isLogin()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            // A newer whole-book request replaces the running one: the old task is cancelled and
            // dropped before the new one starts.
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new SynFlagTask(mContext, vocabId);
            mTask.execute();
        }
    }


    /**
     *
     * startSynFlagTask
     * 单次同步单个单词的标记
     *
     * @param word
     * @param vocabId
     * */
    public void startSynFlagTask(String word, String vocabId) {
        if (!User.getInstance().isLogin()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            // Single-word syncs replace each other the same way but leave a running whole-book
            // task alone.
            if (mSingleTask != null) {
                mSingleTask.cancel(true);
                mSingleTask = null;
            }
            mSingleTask = new SynFlagTask(mContext, vocabId, word);
            mSingleTask.execute();
        }
    }



    /**
     * Static so it holds no manager reference; the context is held weakly so the task does not
     * keep it alive, and the user id is captured at construction, so a later login change does not
     * affect a running task.
     */
    public static class SynFlagTask extends UserTask<Void, Void, Void> {

        private WeakReference<Context> context;
        /**
         * Set when fetching, merging or posting throws; doInBackground still returns normally.
         */
        private Exception exception;
        private String id;
        private String userid;
        private String word;

        public SynFlagTask(Context context, String vocavId) {
            this.context = new WeakReference<>(context);
            this.id = vocavId;
            this.userid = User.getInstance().getUserid();

        }
        public SynFlagTask(Context context, String vocavId, String word) {
            this.context = new WeakReference<>(context);
            this.userid = User.getInstance().getUserid();
            this.word = word;
            this.id = vocavId;
        }
        @Override
        public Void doInBackground(Void... params) {
            // Stays -1 unless the server answers, and nothing is merged or stored while it is not
            // positive.
            long time = -1;// 更新时间
            List<VocabFlagData> webData = null;// 网络数据
            // 准备进行同步
            try {
                // Without a user id the fetch is skipped, time stays -1 and no merge happens.
                if (!TextUtils.isEmpty(userid)) {
                    // 获取更新数据及更新时间
                    NetworkTasks.GetStringTask task = new NetworkTasks.GetStringTask(getUrl());
                    String result = task.execute();
                    // update data
                    VocabFlagUpdateData vocabFlagUpdateData = null;
                    if (result == null || TextUtils.isEmpty(result)){
                        // 获取同步数据为空
                    } else {
                        Gson gson = new Gson();
                        vocabFlagUpdateData  = gson.fromJson(result, VocabFlagUpdateData.class);
                        if (vocabFlagUpdateData == null) { // 数据为空，不进行同步
                            return null;
                        }
                        time = vocabFlagUpdateData.getTime();
                        // Flags in getFlagDatas are taken only when msg is "success", while
                        // getFlagOther entries below are appended whatever msg says.
                        if (TextUtils.equals(vocabFlagUpdateData.getMsg(), "success")) {
                            if (vocabFlagUpdateData.getData() != null) {
                                if (vocabFlagUpdateData.getData().getFlagDatas() != null && vocabFlagUpdateData.getData().getFlagDatas().size() != 0) {
                                    webData = new ArrayList<>();
                                    webData.addAll(vocabFlagUpdateData.getData().getFlagDatas());
                                }
                            }
                        }
                        // 获取其它单词的数据
                        if (vocabFlagUpdateData.getData() != null && vocabFlagUpdateData.getData().getFlagOther() != null && vocabFlagUpdateData.getData().getFlagOther().size() != 0) {
                            if (webData == null) {
                                webData = new ArrayList<>();
                            }
                            webData.addAll(vocabFlagUpdateData.getData().getFlagOther());
                        }

                    }

                }
                // Local flags are read only while the context is still alive, and the merge also
                // needs a server time above zero.
                if (context != null && context.get() != null) {
                    List<VocabFlagData> localData = getFlagDatasFromLocal();
                    // Example: the server returns time 1500 with two flags; they are merged and
                    // 1500 is stored as the new update time for the next getUrl. A positive time
                    // with no flags still stores it.
                    if (time > 0) {
                        processSysOperation(webData, localData, time);
                    }

                }
            } catch (Exception e) {
                exception = e;
            }

            return null;
        }

        /**
         * An empty word reads every flag of this book for the user; otherwise only that word's
         * flags.
         */
        private List<VocabFlagData> getFlagDatasFromLocal() {
            List<VocabFlagData> localData = null;
            if (TextUtils.isEmpty(word)) {
                localData = VocabularyDataManager.getInstance(context.get()).getVocabFlagData(id, userid);
            } else {
                localData = VocabularyDataManager.getInstance(context.get()).getVocabFlagData(id, userid, word);
            }

            return localData;
        }

        /**
         * 同步逻辑处理
         * @param webData 网络返回数据
         * @param localData 本地数据
         * @param time 更新时间
         * */
        private void processSysOperation(List<VocabFlagData> webData, List<VocabFlagData> localData, long time) {
            // Four cases: both empty does nothing, only server data saves it locally, only local
            // data posts all of it, and both present goes through compareAndCommit.
            if (localData == null || localData.size() == 0) {
                // local is null, webdata store locally
                if (webData == null) {
                    // 本地和网络都为空
                } else {
                    VocabularyDataManager.getInstance(context.get()).updateVocabFlagData(webData, id, userid);
                }
            } else { // local is not null
                if (webData == null) {
                    // web is null, pass up locadata
                    commitLocalData(localData, time);
                } else{
                    compareAndCommit(webData, localData, time);
                }
            }

            // 最后才更新时间
            VocabUpdatetime vocabUpdatetime = new VocabUpdatetime(id, userid, time);
            // Written last, so if an earlier step throws, the old time stays and the next sync
            // fetches the same changes again.
            VocabularyDataManager.getInstance(context.get()).updateVocabUpdatetime(vocabUpdatetime);

        }

        /**
         * 解决冲突，提交数据
         * 目前是改变的标记时间戳提交
         * @param webDatas 网络返回数据
         * @param locaDatas 本地数据
         * @param time 更新时间
         * */
        private void compareAndCommit(List<VocabFlagData> webDatas, List<VocabFlagData> locaDatas, long time) {
            // Matches entries with VocabFlagData.equals and lets the larger flagtime win. Example:
            // local A at 5 and B at 3, server A at 7 and C at 2: server A is newer so it goes to
            // localDataChanges, B is missing on the server so it is posted, C is missing locally
            // so it is saved; equal times change nothing.
            boolean find;
            // 记录需要更新的数据，以标记时间戳为标准
            List<VocabFlagData> webDataChanges = new ArrayList<>();
            List<VocabFlagData> localDataChanges = new ArrayList<>();
            int webDataSize = webDatas.size();
            int localDataSize = locaDatas.size();
            // 向服务端提交数据
            for (int i = 0; i < localDataSize; i++) {
                find = false;
                VocabFlagData localFlagData =  locaDatas.get(i);
                for (int j = 0; j < webDataSize; j++) {
                    VocabFlagData webFlagData = webDatas.get(j);
                    if (webFlagData.equals(localFlagData)) {
                        find = true;
                        if (webFlagData.getFlagtime() < localFlagData.getFlagtime()) {
                            // 以flag时间戳为标准
                            webDataChanges.add(localFlagData);
                        } else if(webFlagData.getFlagtime() > localFlagData.getFlagtime()){
                            // 以网络的为准，更新本地
                            localDataChanges.add(webFlagData);
                        }
                    }
                   }
                if (!find) {
                    // 网络没有对应的单词标记
                    webDataChanges.add(localFlagData);
                }
            }
            // 更新本地数据
            for (int i = 0; i < webDataSize; i++) {
                find = false;
                VocabFlagData webFlagData = webDatas.get(i);
                for (int j = 0; j < localDataSize; j++) {
                    VocabFlagData localFlagData = locaDatas.get(j);
                    if (webFlagData.equals(localFlagData)) {
                        find = true;
                    }

                }
                if (!find) {
                    // 本地没有对应的单词标记
                    localDataChanges.add(webFlagData);
                }
            }

            // Local winners are posted before server winners are written, with the fetch time sent
            // along; updateVocabFlagData runs even when its list is empty.
            commitLocalData(webDataChanges, time);
            if (context != null && context.get() != null) {
                VocabularyDataManager.getInstance(context.get()).updateVocabFlagData(localDataChanges, id, userid);

            }

        }

        /**
         * 将标记提交到服务端
         * @param afterCompareData 需要提交的标记
         * @param time 提交的时间，用于获取更新数据
         * */
        private void commitLocalData(List<VocabFlagData> afterCompareData, long time) {
            if (afterCompareData == null || afterCompareData.size() == 0) {
                // 没有需要提交的标记
            } else {
                JSONArray jsonArray = new JSONArray();
                // j counts only the kept entries, so skipped ones leave no gaps in the JSON array.
                int i = 0, j = 0;
                for (i = 0; i < afterCompareData.size(); i++) {
                    if (afterCompareData.get(i).getFlagtime() > 0) { // 如果同步时间小于等于零不能提交服务端
                        try {
                            // An entry whose JSON conversion fails is logged and left out; the
                            // rest are still posted.
                            jsonArray.put(j++, afterCompareData.get(i).toJsonObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // 如果jsonArray为空，且不执行提交
                if (jsonArray.length() == 0) {
                    return;
                }
                String url = "http://dict.example/wordbook/vocab?method=flagcommit";
                // Form fields: dictname is the book id, flagtime the server time from the fetch,
                // data the JSON array of flags.
                RequestBody formBody =  new FormEncodingBuilder()
                        .add("dictname", id)
                        .add("flagtime", String.valueOf(time))
                        .add("data", jsonArray.toString())
                        .build();
                NetworkTasks.PostTask committask = new NetworkTasks.PostTask(url, formBody);
                try {
                    // A failed post is stored in exception and not rethrown, so
                    // processSysOperation still goes on to save the update time.
                    committask.execute();
                } catch (Exception e) {
                    exception = e;
                }
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Events are posted whenever the context is alive, even if the sync failed or was
            // skipped; VocabUpdateEvent only for single-word syncs.
            if (context != null && context.get() != null) {
                EventBus.getDefault().post(new VocabFinishFlagSynEvent());
                if (!TextUtils.isEmpty(word)) {
                    EventBus.getDefault().post(new VocabUpdateEvent());
                }
            }
        }

        /**
         * 获取更新数据url 参数：
         * 1.数据集ID
         * 2.上次更新时间戳
         * */
        private String getUrl() {
            // The stored update time for this book and user is sent as flagtime;
            // processSysOperation replaces it after each merge.
            long updatetime = VocabularyDataManager.getInstance(context.get()).getVocabUpdatetime(id, userid);
            YDUrl url = new YDUrl.Builder("http://dict.example/wordbook/vocab?method=flagupdate")
                    .addParam("dictname", id)
                    .addParam("flagtime", String.valueOf(updatetime))
                    .build();

            return url.toUrlString(false);
        }

    }





}
