/*
 * Builds one plain-text block from an EcCeEntity and shows it in the tv_result TextView, which is
 * looked up in onFinishInflate, so the view must be inflated from XML with that child before
 * setData runs. setData clears three per-word string lists, processData fills them from each
 * word's translations, word forms and similar words, and updateView merges them by index into the
 * TextView and picks the visibility. getResult reads back whatever text is shown.
 */
package com.youdao.dict.dictresult.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.dict.R;
import com.youdao.dict.dictresult.model.EcCeEntity;
import com.youdao.dict.dictresult.utils.DictResultUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 英汉详解和汉英详解及相关搜索词展示
 */
public class EcCeView extends FrameLayout {
    private static final String TAG = "EcCeView";

    /**
     * Assigned in onFinishInflate; null until then.
     */
    private TextView mTvResult;

    /**
     * One entry per word that has trs: the first tr of each trs, joined by newlines.
     */
    private List<StringBuilder> mTransResults;

    /**
     * One "[ name:value ... ]" entry per word that has word forms.
     */
    private List<StringBuilder> mWfsResults;
    /**
     * One entry per word with similar words, each as "相似词:word ".
     */
    private List<StringBuilder> mSimilarWordResults;

    public EcCeView(Context context) {
        super(context);
        init();
    }

    public EcCeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EcCeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTransResults = new ArrayList<StringBuilder>();
        mWfsResults = new ArrayList<StringBuilder>();
        mSimilarWordResults = new ArrayList<StringBuilder>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvResult = (TextView) findViewById(R.id.tv_result);
    }

    /**
     * Null clears the text, hides the view and returns false; otherwise returns whatever
     * updateView reports, true only when some text was written.
     */
    public boolean setData(EcCeEntity data) {
        boolean result = false;
        if (data == null) {
            mTvResult.setText("");
            setVisibility(View.GONE);
        } else {
            // Clearing first keeps words from an earlier call out of the new text.
            mTransResults.clear();
            mWfsResults.clear();
            mSimilarWordResults.clear();
            processData(data);
            result = updateView();
        }
        return result;
    }

    private void processData(EcCeEntity data) {

        List<EcCeEntity.WordEntity> wordEntities = data.getWord();

        // With no words the lists stay empty and updateView hides the view.
        if (Utils.isEmptyList(wordEntities)) {
            return;
        }

        for (EcCeEntity.WordEntity wordEntity : wordEntities) {

            List<EcCeEntity.WordEntity.TrsEntity> trsEntities = wordEntity.getTrs();

            if (!Utils.isEmptyList(trsEntities)) {

                StringBuilder tmp = new StringBuilder();

                // An index loop so newlines go only between groups: three trs give "a\nb\nc". A
                // trs without a usable first tr still adds its newline, leaving a blank line.
                for (int i = 0; i < trsEntities.size(); i++) {

                    EcCeEntity.WordEntity.TrsEntity trsEntity = trsEntities.get(i);

                    List<EcCeEntity.WordEntity.TrsEntity.TrEntity> trEntities = trsEntity.getTr();

                    // 取tr的第一个
                    if (!Utils.isEmptyList(trEntities) && trEntities.get(0).getL() != null) {
                        List<Object> ii = trEntities.get(0).getL().getI();
                        String result = DictResultUtils.extractFromLi(ii);
                        tmp.append(result);
                    }

                    if (i != trsEntities.size() - 1) {
                        tmp.append("\n");
                    }
                }

                mTransResults.add(tmp);
            }

            List<EcCeEntity.WordEntity.WfsEntity> wfsEntities = wordEntity.getWfs();
            if (!Utils.isEmptyList(wfsEntities)) {

                StringBuilder sb = new StringBuilder();
                // Example: forms past=ed and plural=s give "[ past:ed plural:s ]". Entries with a
                // null wf, name or value are skipped, so if none are valid the entry is "[ ]".
                sb.append("[ ");
                for (EcCeEntity.WordEntity.WfsEntity wfsEntity : wfsEntities) {
                    if (wfsEntity.getWf() != null && wfsEntity.getWf().getName() != null && wfsEntity.getWf().getValue() != null) {
                        sb.append(String.format("%s:%s ", wfsEntity.getWf().getName().trim(), wfsEntity.getWf().getValue().trim()));
                    }
                }
                sb.append("]");
                mWfsResults.add(sb);
            }

            List<EcCeEntity.WordEntity.SimilarWordsEntity> similarWordsEntities = wordEntity.getSimilarWords();
            if (!Utils.isEmptyList(similarWordsEntities)) {

                StringBuilder sb = new StringBuilder();
                for (EcCeEntity.WordEntity.SimilarWordsEntity similarWordsEntity : similarWordsEntities) {
                    if (similarWordsEntity.getSimilar() != null) {
                        // Null similar words are skipped; if all are null an empty builder is
                        // still added, which updateView drops through its isEmpty check.
                        sb.append(String.format("相似词:%s ",  similarWordsEntity.getSimilar().trim()));
                    }
                }
                mSimilarWordResults.add(sb);
            }
        }
    }

    /**
     * For each index of mTransResults, joins its translation, word-form and similar-word entries
     * with newlines and appends the block, with a newline between blocks. Loops only to
     * mTransResults.size(), so with no translations nothing is shown even if other lists have
     * entries.
     */
    private boolean updateView() {
        boolean flag = false;
        // Reset first because append adds to existing text.
        mTvResult.setText("");
        for (int i = 0; i < mTransResults.size(); i++) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(mTransResults.get(i))) {
                sb.append(mTransResults.get(i));
            }
            if (i < mWfsResults.size() && !TextUtils.isEmpty(mWfsResults.get(i))) {
                sb.append("\n").append(mWfsResults.get(i));
            }
            if (i < mSimilarWordResults.size() && !TextUtils.isEmpty(mSimilarWordResults.get(i))) {
                sb.append("\n").append(mSimilarWordResults.get(i));
            }
            if (!TextUtils.isEmpty(sb)) {
                mTvResult.append(sb);
                // The separator is tested against the list end, not the last non-empty block, so
                // it may leave a trailing newline that getResult trims.
                if (i < mTransResults.size() - 1) {
                    mTvResult.append("\n");
                }
                flag = true;
            }
        }
        if (flag) { // 有数据
            setVisibility(View.VISIBLE);
            return true;
        } else {
            setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Returns the trimmed shown text; null only if reading it throws, e.g. before onFinishInflate
     * set mTvResult.
     */
    public String getResult() {
        String result = null;
        try {
            result = mTvResult.getText().toString().trim();
        } catch (Throwable e) {
            // ignore
        }
        return result;
    }
}
