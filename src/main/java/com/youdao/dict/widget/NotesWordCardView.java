/*
 * Renders one word card from a YDLocalDictEntity: the word, its translations as HTML, and UK/US or
 * general phonetics whose labels play audio when tapped. The definition can start hidden behind a
 * show-detail button, which the user reveals by tapping or which a delayed handler message reveals
 * after one second. Phonetics are written into two parallel label sets, and setData keeps only one
 * visible after measuring the label text against the card width. The pronounce strings chosen
 * while filling the labels are stored in speech1 and speech2, and onClick reads them later.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictQueryActivity;
import com.youdao.dict.common.pronoucer.Pronouncer;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.model.YDLocalDictEntity;
import com.youdao.dict.statistics.Stats;

public class NotesWordCardView extends LinearLayout implements View.OnClickListener {
    /**
     * Message code the handler uses to reveal the definition and hide the show-detail button.
     */
    static final int SHOW_DETAIL_MSG = 1;
    YDLocalDictEntity data;

    private TextView mTvWord;
    private TextView mTvDefinition;
    View showDetailBtn;

    View separator;
    private TextView phonetic1;
    private TextView phonetic2;
    private View phoneticContainer;
    private String speech1;

    View separator_2;
    private TextView phonetic1_2;
    private TextView phonetic2_2;
    private View phoneticContainer_2;
    private String speech2;

    Typeface phoneticTypeface;


    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the view.
     */
    Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DETAIL_MSG:
                    showDetailBtn.setVisibility(View.GONE);
                    mTvDefinition.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

    };

    {
        // Instance initializers run after the LinearLayout constructor, so getContext() is already
        // available here. The font asset is loaded again for each card.
        phoneticTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/segoeui.ttf");
    }

    public NotesWordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesWordCardView(Context context) {
        super(context);
    }

    /**
     * The layout must contain every id looked up here; the phonetic labels get the custom typeface
     * only after they are found.
     */
    @Override
    protected void onFinishInflate() {
        mTvWord = (TextView) findViewById(R.id.word);
        mTvDefinition = (TextView) findViewById(R.id.definition);
        mTvDefinition.setMovementMethod(ScrollingMovementMethod.getInstance());
        showDetailBtn = findViewById(R.id.show_detail);
        showDetailBtn.setOnClickListener(this);

        findViewById(R.id.arrow).setOnClickListener(this);

        separator = findViewById(R.id.separator);
        phonetic1 = (TextView) findViewById(R.id.phonetic1);
        phonetic2 = (TextView) findViewById(R.id.phonetic2);
        phoneticContainer = findViewById(R.id.phonetic_container);
        phonetic1.setOnClickListener(this);
        phonetic2.setOnClickListener(this);

        separator_2 = findViewById(R.id.separator_2);
        phonetic1_2 = (TextView) findViewById(R.id.phonetic1_2);
        phonetic2_2 = (TextView) findViewById(R.id.phonetic2_2);
        phoneticContainer_2 = findViewById(R.id.phonetic_container_2);
        phonetic1_2.setOnClickListener(this);
        phonetic2_2.setOnClickListener(this);

        phonetic1.setTypeface(phoneticTypeface);
        phonetic2.setTypeface(phoneticTypeface);
        phonetic1_2.setTypeface(phoneticTypeface);
        phonetic2_2.setTypeface(phoneticTypeface);
    }

    public void setData(YDLocalDictEntity data, boolean showDetail, boolean forcePlay) {
        // A null entity or an empty word leaves the card exactly as it was, including any pending
        // reveal.
        if (data == null)
            return;
        if (TextUtils.isEmpty(data.word)) {
            return;
        }
        this.data = data;
        mTvWord.setText(data.word);
        StringBuffer defbuf = new StringBuffer();
        // Each translation is followed by "<br>", and embedded newlines become "<br>" too, because
        // Html.fromHtml would otherwise fold them into spaces. For example, ["n. apple", "v. x"]
        // becomes "n. apple<br>v. x<br>".
        for (int i=0;i<data.translations.size();i++) {
            defbuf.append(data.translations.get(i) + "<br>");
        }
        mTvDefinition.setText(Html.fromHtml(defbuf.toString().replaceAll("\n", "<br>")));
        mTvDefinition.scrollTo(0, 1);
        if (showDetail) {
            mTvDefinition.setVisibility(View.VISIBLE);
            showDetailBtn.setVisibility(View.GONE);
        } else {
            mTvDefinition.setVisibility(View.GONE);
            showDetailBtn.setVisibility(View.VISIBLE);
        }

        // Removing the message first means at most one reveal is pending, so a delayed reveal from
        // earlier data cannot fire on this word.
        this.mainHandler.removeMessages(NotesWordCardView.SHOW_DETAIL_MSG);
        if (forcePlay) {
            this.mainHandler.sendEmptyMessageDelayed(NotesWordCardView.SHOW_DETAIL_MSG, 1000);
        }

        String pho = data.phoneticUK;
        String pho_2 = data.phoneticUS;
        String speechPhonetic = data.phonetic;
        String speech = null;
        String speech_2 = null;
        String speech_3 = null;
        // A type value of -100 counts as no audio for that accent. Otherwise the pronounce string
        // is the word plus a type query, e.g. "apple&type=1".
        if (YDLocalDictEntity.getUKtype(data.phoneticType) != -100) {
            speech = data.word + "&type=" + YDLocalDictEntity.getUKtype(data.phoneticType);
        }
        if (YDLocalDictEntity.getUStype(data.phoneticType) != -100) {
            speech_2 = data.word + "&type=" + YDLocalDictEntity.getUStype(data.phoneticType);
        }
        if (YDLocalDictEntity.getTTStype(data.phoneticType) != -100) {
            speech_3 = data.word + "&type=" + YDLocalDictEntity.getTTStype(data.phoneticType);
        }

        float w = setPhonetic(pho, pho_2, speechPhonetic, speech, speech_2, speech_3);
        // A negative w means there are no phonetics and both containers are already hidden. If the
        // view has not been laid out yet, getWidth() is 0, so any measured width selects the
        // second container.
        if (w >= 0) {
            int screenW = getWidth();
            // The second container is used when the label text is wider than the card width less
            // 175dp.
            if (w > screenW - Util.dip2px(getContext(), 175)) {
                phoneticContainer.setVisibility(View.GONE);
                phoneticContainer_2.setVisibility(View.VISIBLE);
            } else {
                phoneticContainer.setVisibility(View.VISIBLE);
                phoneticContainer_2.setVisibility(View.GONE);
            }
        }
    }

    public boolean getDetailVisible() {
        return mTvDefinition.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // The arrow opens a full dictionary query for the word, so setData must have stored an
        // entity before it is tapped.
        if (v.getId() == R.id.arrow) {
            Intent intent = new Intent(getContext(), DictQueryActivity.class);
            intent.putExtra("query", data.word);
            getContext().startActivity(intent);
            Stats.doEventStatistics("wordbook", "wordbook_show_defination_click ", null);
        } else if (v == phonetic1 || v == phonetic1_2) {
            Pronouncer.getInstance().asyncPronounceWord(this.speech1);
        } else if (v == phonetic2|| v == phonetic2_2) {
            Pronouncer.getInstance().asyncPronounceWord(this.speech2);
        } else if (v == showDetailBtn) {
            showDetailBtn.setVisibility(View.GONE);
            mTvDefinition.setVisibility(View.VISIBLE);
        }
    }


    /**
     * First makes every phonetic view visible, then hides what the data cannot fill. Only US, only
     * UK, or neither-but-general data fills just the first label of each set. The general case
     * uses an empty accent tag and the TTS string. The result is the summed measured width of the
     * first set's labels only, or -1 when nothing is shown. The second set is filled the same way
     * but not measured.
     */
    private float setPhonetic(String pho, String pho_2, String speechPhonetic, String speech, String speech_2, String speech_3) {

        phoneticContainer.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        phonetic2.setVisibility(View.VISIBLE);
        phoneticContainer_2.setVisibility(View.VISIBLE);
        separator_2.setVisibility(View.VISIBLE);
        phonetic2_2.setVisibility(View.VISIBLE);
        float w = 0;


        if (TextUtils.isEmpty(pho) && TextUtils.isEmpty(pho_2) && TextUtils.isEmpty(speech) && TextUtils.isEmpty(speech_2)) {
            if (!TextUtils.isEmpty(speechPhonetic) || !TextUtils.isEmpty(speech_3)) {
                this.speech1 = speech_3;
                phonetic2.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                w += setPhonetic(phonetic1, "", speechPhonetic, speech_3);

                phonetic2_2.setVisibility(View.GONE);
                separator_2.setVisibility(View.GONE);
                setPhonetic(phonetic1_2, "", speechPhonetic, speech_3);

            } else {
                phoneticContainer.setVisibility(View.GONE);
                phoneticContainer_2.setVisibility(View.GONE);
                w = -1;
            }
        } else if (TextUtils.isEmpty(pho) && TextUtils.isEmpty(speech) && (!TextUtils.isEmpty(pho_2) || !TextUtils.isEmpty(speech_2))) {
            this.speech1 = speech_2;
            phonetic2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            w += setPhonetic(phonetic1, " 美 ", pho_2, speech_2);

            phonetic2_2.setVisibility(View.GONE);
            separator_2.setVisibility(View.GONE);
            setPhonetic(phonetic1_2, " 美 ", pho_2, speech_2);
        } else if (TextUtils.isEmpty(pho_2) && TextUtils.isEmpty(speech_2) && (!TextUtils.isEmpty(pho) || !TextUtils.isEmpty(speech))) {
            this.speech1 = speech;
            phonetic2.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            w += setPhonetic(phonetic1, " 英 ", pho, speech);

            phonetic2_2.setVisibility(View.GONE);
            separator_2.setVisibility(View.GONE);
            setPhonetic(phonetic1_2, " 英 ", pho, speech);
        } else {
            // With both accents, or with mixed partial data, the UK label goes first and US
            // second, each possibly empty.
            this.speech1 = speech;
            this.speech2 = speech_2;
            w += setPhonetic(phonetic1, " 英 ", pho, speech);
            w += setPhonetic(phonetic2, " 美 ", pho_2, speech_2);

            setPhonetic(phonetic1_2, " 英 ", pho, speech);
            setPhonetic(phonetic2_2, " 美 ", pho_2, speech_2);
        }
        return w;
    }

    /**
     * With no phonetic, the label shows only the accent tag. Without a pronounce string, the label
     * is disabled and loses its speaker icon. The width is always measured on the bracketed form
     * using the label's own paint, and the icon is not part of the measure.
     */
    private float setPhonetic(TextView phonetic, String type, String pho, String speech) {
        if (TextUtils.isEmpty(pho)) {
            phonetic.setText(type + " ");
        } else {
            phonetic.setText(type + "[" + pho + "]");
        }

        if (TextUtils.isEmpty(speech)) {
            phonetic.setEnabled(false);
            phonetic.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            phonetic.setEnabled(true);
            phonetic.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
                    R.drawable.dict_pronounce_icon_selector), null, null, null);
        }
        float w = phonetic.getPaint().measureText(type + "[" + pho + "]");
        return w;
    }

}
