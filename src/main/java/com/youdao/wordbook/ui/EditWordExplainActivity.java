/*
 * Lets the user edit a wordbook entry's explanation and tag, then saves or discards the edits.
 * onCreate loads the word named by the "name" intent extra from WordbookDataStore and fills the
 * views. It keeps the loaded detail and readable tag as the baseline that checkChange compares
 * against. The tag picker dialog reports back through addSuccess, which updates the shown tag and
 * lastTag. The finish button runs submit, which logs statistics and calls editWord only when
 * something changed; back navigation asks for confirmation through WorkBookAlertDialog when there
 * are unsaved changes.
 */
package com.youdao.wordbook.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.AddWordbookDialog;
import com.youdao.dict.common.wordbook.SetWordbookDialog;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.statistics.Stats;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;

import java.util.List;

public class EditWordExplainActivity extends DictToolBarActivity implements SetWordbookDialog.AddToWordbookListener,AddWordbookDialog.AddWordbookListener, View.OnClickListener {
    /**
     * Used in onCreate as positions in the list returned by WordbookDataStore.getWord.
     */
    public static final int GET_PHONETIC = 0;
    public static final int GET_DETAIL = 1;
    public static final int GET_TAG = 2;

    private String word;
    /**
     * Baseline captured in onCreate for checkChange; tagOriginal holds the human-readable tag
     * name, not the raw tag.
     */
    private String detailOriginal;
    private String tagOriginal;

    private TextView wordTextView;
    private TextView phoneticTextView;
    private EditText detailEditText;
    private TextView tagTextView;
    private LinearLayout toolbar;

    private String phonetic;
    private String tag;
    /**
     * Raw tag currently chosen; it is passed to SetWordbookDialog and replaced in addSuccess.
     */
    private String lastTag;
    private LinearLayout tagGroup;
    private ImageView arrow;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.edit_detail));
        word = getIntent().getExtras().getString("name");
        // Values come back as a list that is read by position using the GET_ constants.
        List<String> details = WordbookDataStore.getInstance().getWord(word, new String[]{"phonetic", "detail"}, true);

        wordTextView = (TextView) findViewById(R.id.edit_word_name);
        detailEditText = (EditText) findViewById(R.id.edit_word_detail);
        tagTextView = (TextView) findViewById(R.id.edit_word_category);
        tagGroup = (LinearLayout) findViewById(R.id.tag_group);
        phoneticTextView = (TextView) findViewById(R.id.edit_word_phonetic);
        arrow = (ImageView) findViewById(R.id.edit_word_arrow);
        toolbar =  (LinearLayout) findViewById(R.id.edit_word_toolbar);

        wordTextView.setText(word);

        detailOriginal = details.get(GET_DETAIL);
        lastTag = details.get(GET_TAG);
        tagOriginal = WordbookHelper.getHumanReadableTagName(lastTag);
        phonetic= details.get(GET_PHONETIC);
        // Brackets are added only to a non-empty phonetic, so "abc" shows as "[abc]" while null or
        // "" is shown unchanged.
        if (phonetic != null && !phonetic.equals("")) {
            phonetic = "[" + phonetic + "]";
        }

        detailEditText.setText(detailOriginal);
        tagTextView.setText(tagOriginal);
        phoneticTextView.setText(phonetic);

        mContext = this;

        // Show the part-of-speech toolbar and keyboard only while the detail field is focused
        detailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    toolbar.setVisibility(View.VISIBLE);
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }else {
                    toolbar.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Requesting focus after the listener is set makes it fire, so the toolbar and keyboard
        // show when the screen opens.
        detailEditText.requestFocus();

        tagGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 YLog.e("system_focus", "clear");
                 // Clearing focus from the root view runs the focus listener, hiding the toolbar
                 // and keyboard before the tag dialog appears.
                 findViewById(R.id.edit_word_view).clearFocus();

                 YLog.e("system_focus", "cleared");
                PreferenceUtil.getString("wordbook.default", null);
                // The dialog reports its result through addSuccess or addCancel on this activity.
                SetWordbookDialog dialog = new SetWordbookDialog(mContext, lastTag);
                dialog.setAddToWordbookListener(EditWordExplainActivity.this);
                dialog.show();
            }
        });

        wordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.edit_word_view).clearFocus();
            }
        });

        phoneticTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailEditText.clearFocus();
            }
        });

        // The six part-of-speech buttons and both toolbar buttons all go to onClick below.
        findViewById(R.id.add_n).setOnClickListener(this);
        findViewById(R.id.add_adj).setOnClickListener(this);
        findViewById(R.id.add_adv).setOnClickListener(this);
        findViewById(R.id.add_conj).setOnClickListener(this);
        findViewById(R.id.add_v).setOnClickListener(this);
        findViewById(R.id.add_prep).setOnClickListener(this);
        findViewById(R.id.toolbar_finish).setOnClickListener(this);
        findViewById(R.id.toolbar_navigation).setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_word_explain;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing focus here runs the focus listener, which hides the keyboard.
        detailEditText.clearFocus();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Labels are inserted at the selection start, so selected text is kept and the label goes
        // before it; with the cursor after "run ", pressing the verb button gives "run v.".
        Editable et = detailEditText.getEditableText();
        switch (id) {
            case R.id.toolbar_navigation:
                onBackPressed();
                break;
            case R.id.add_n:
                et.insert(detailEditText.getSelectionStart(), "n.");
                break;
            case R.id.add_adj:
                et.insert(detailEditText.getSelectionStart(), "adj.");
                break;
            case R.id.add_adv:
                et.insert(detailEditText.getSelectionStart(), "adv.");
                break;
            case R.id.add_conj:
                et.insert(detailEditText.getSelectionStart(), "conj.");
                break;
            case R.id.add_v:
                et.insert(detailEditText.getSelectionStart(), "v.");
                break;
            case R.id.add_prep:
                et.insert(detailEditText.getSelectionStart(), "prep.");
                break;
            case R.id.toolbar_finish:
                submit();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Logs a show event each time the options menu is created.
        Stats.doShowStatistics("word_edit", null, null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
        default:
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void submit() {
        // Appending "" turns the CharSequence into a String for the equals checks below.
        String detail_now = detailEditText.getText() + "";
        String cate_now = tagTextView.getText() + "";
        detailEditText.clearFocus();
        // The untagged label is saved as an empty tag, so choosing it stores "" rather than the
        // display text.
        if(cate_now.equals(DictApplication.getInstance().getResources().getString(R.string.un_group_tag))){
            cate_now = "";
        }

        // Only a real change is written; the separate detail and tag events record which part was
        // edited.
        if(checkChange(detail_now, cate_now)) {
            if (!detail_now.equals(detailOriginal)) {
                Stats.doEventStatistics("wordbook", "word_edit_editwords", null);
            }
            if (!cate_now.equals(tagOriginal)) {
                Stats.doEventStatistics("wordbook","word_edit_edittag", null);
            }
            // The tag is passed to WordbookHelper.addToPriorityList before the word is saved with
            // its new detail and tag.
            WordbookHelper.addToPriorityList(cate_now);
            WordbookDataStore.getInstance().editWord(word, detail_now, cate_now);
            Stats.doEventStatistics("wordbook", "wordbook_word_edit_done", "modified");
        }else{
            Stats.doEventStatistics("wordbook", "wordbook_word_edit_done", "unmodified");
        }

        Stats.doEventStatistics("wordbook","word_edit_submit", null);

        // The activity closes whether or not anything was saved.
        finish();
    }


    @Override
    public void onBackPressed() {
        String detail_now = detailEditText.getText() + "";
        String cate_now = tagTextView.getText() + "";

        // Any difference from the baseline asks before leaving; otherwise the default back
        // handling closes the screen.
        if(checkChange(detail_now, cate_now)) {
            showCancelAlertDialog();
        } else {
            super.onBackPressed();
    }

}

    private void showCancelAlertDialog() {
        // Only the positive button acts: it logs and closes without saving through backButton,
        // while the negative button keeps the user on the screen.
        WorkBookAlertDialog dialog = WorkBookAlertDialog.newInstance(0, 0);
        dialog.setListener(new IDialogFragmentListener() {
            @Override
            public void onPositiveBtnClick(int requestCode, String string, int flag) {
                Stats.doEventStatistics("wordbook","topback_to_wordbooklist", null);
                backButton();
            }

            @Override
            public void onNegativeBtnClick(int requestCode, String string) {

            }
        });
            dialog.setContent(getResources().getString(R.string.confirm_not_save));
            dialog.show(getSupportFragmentManager(), "DEL_GROUP");
    }

    /**
     * Clears focus first so the focus listener hides the keyboard, then closes without saving.
     */
    public void backButton() {
        detailEditText.clearFocus();
        finish();
    }

    /**
     * True if either the detail or the tag text differs from the onCreate values; an unchanged
     * detail with tag "A" against an original "B" returns true.
     */
    public boolean checkChange(String detail_now, String cate_now) {
        if(!detail_now.equals(detailOriginal) || !cate_now.equals(tagOriginal)) {
            return true;
        }
        return false;
    }

    @Override
    public void addSuccess(String tag, boolean isNew) {
        lastTag = tag;
        tagTextView.setText(WordbookHelper.getHumanReadableTagName(tag));
        PreferenceUtil.putString("wordbook.last_tag", tag);

        if (isNew) {
            WordbookDataStore.getInstance().addNewWordbook(tag);
        }

    }

    @Override
    public void addCancel() {

    }

    @Override
    public void addWordbookSuccess(String tag) {
        tagTextView.setText(WordbookHelper.getHumanReadableTagName(tag));
        PreferenceUtil.putString("wordbook.last_tag", tag);
    }
}
