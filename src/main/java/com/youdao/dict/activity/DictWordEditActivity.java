/*
 * Lets the user edit a word-book entry's detail text and its tag, and saves only when either
 * differs from what was loaded. onCreate reads the entry's fields from WordbookDataStore, shows
 * them, and keeps the detail and readable tag as the originals that checkChange compares against.
 * Focus on the detail box shows a toolbar whose buttons insert part-of-speech abbreviations at the
 * cursor. Tapping the tag row opens SetWordbookDialog, whose callbacks replace the shown tag and
 * record it as wordbook.last_tag. Submit writes changes through editWord and closes; going back
 * with unsaved changes first asks for confirmation.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictBaseFragmentActivity;
import com.youdao.dict.activity.wordbook.WordbookListActivity;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.AddWordbookDialog;
import com.youdao.dict.common.wordbook.SetWordbookDialog;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.statistics.Stats;

import java.util.List;

public class DictWordEditActivity extends DictBaseFragmentActivity
        implements SetWordbookDialog.AddToWordbookListener,
        AddWordbookDialog.AddWordbookListener, View.OnClickListener {
    private String word;
    private EditText detailEditText;
    private LinearLayout tagGroup;
    private TextView wordTextView, tagTextView, phoneticTextView;
    /**
     * detailOriginal and tagOriginal are the values shown at load time; tagOriginal holds the
     * human-readable tag name, not the stored tag.
     */
    private String detailOriginal, tagOriginal, tag, phonetic;
    private LinearLayout toolbar;
    private Context mContext;
    private ImageView arrow;
    private Menu menu;

    private WordbookListActivity.WordbookListAdapter wordbookListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dict_word_edit);

        setTitle(getString(R.string.edit_detail));

        Bundle mBundle = getIntent().getExtras();
        // The launching intent must carry extras; its name entry is the word being edited.
        word = mBundle.getString("name");
        List<String> details = WordbookDataStore.getInstance().getWord(
                word,
                new String[] {
                        "phonetic",
                        "detail"
                },
                true);

        wordTextView = (TextView) findViewById(R.id.edit_word_name);
        detailEditText = (EditText) findViewById(R.id.edit_word_detail);
        tagTextView = (TextView) findViewById(R.id.edit_word_category);
        tagGroup = (LinearLayout) findViewById(R.id.tag_group);
        phoneticTextView = (TextView) findViewById(R.id.edit_word_phonetic);
        arrow = (ImageView) findViewById(R.id.edit_word_arrow);
        toolbar = (LinearLayout) findViewById(R.id.edit_word_toolbar);

        wordTextView.setText(word);
        // Fields are read by position: 0 is the phonetic, 1 the detail and 2 the tag, matching the
        // GET_ constants at the end of the class.
        detailOriginal = details.get(1);
        tagOriginal = WordbookHelper.getHumanReadableTagName(details.get(2));
        phonetic = details.get(0);
        // A non-empty phonetic is wrapped in brackets for display, e.g. "abc" becomes "[abc]";
        // null or empty is shown unchanged.
        if (phonetic != null && !phonetic.equals("")) {
            phonetic = "[" + phonetic + "]";
        }
        detailEditText.setText(detailOriginal);
        tagTextView.setText(tagOriginal);
        phoneticTextView.setText(phonetic);
        mContext = this;

        // Gaining focus shows the abbreviation toolbar and asks for the soft keyboard; losing it
        // hides both, so clearing this box's focus elsewhere also closes the keyboard.
        detailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (b) {
                    toolbar.setVisibility(View.VISIBLE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    toolbar.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Requested after the listener is set, so the initial focus goes through it and shows the
        // toolbar.
        detailEditText.requestFocus();
        tagGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("system_focus", "clear");
                // Focus is cleared before the dialog opens so the keyboard and toolbar are not
                // left showing under it.
                findViewById(R.id.edit_word_view).clearFocus();
                Log.e("system_focus", "cleared");
                PreferenceUtil.getString("wordbook.default", null);
                SetWordbookDialog dialog = new SetWordbookDialog(mContext, null);
                dialog.setAddToWordbookListener(DictWordEditActivity.this);
                dialog.show();
            }
        });
        wordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.edit_word_view).clearFocus();
            }
        });

        phoneticTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailEditText.clearFocus();
            }
        });

        findViewById(R.id.add_n).setOnClickListener(this);
        findViewById(R.id.add_adj).setOnClickListener(this);
        findViewById(R.id.add_adv).setOnClickListener(this);
        findViewById(R.id.add_conj).setOnClickListener(this);
        findViewById(R.id.add_v).setOnClickListener(this);
        findViewById(R.id.add_prep).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing focus runs the focus listener once more, which asks the input method manager to
        // hide the soft keyboard.
        detailEditText.clearFocus();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Editable editable = detailEditText.getEditableText();
        switch (id) {
            case R.id.add_n:
                editable.insert(detailEditText.getSelectionStart(), "n.");
                break;
            case R.id.add_v:
                editable.insert(detailEditText.getSelectionStart(), "v.");
                break;
            case R.id.add_adj:
                editable.insert(detailEditText.getSelectionStart(), "adj.");
                break;
            case R.id.add_adv:
                editable.insert(detailEditText.getSelectionStart(), "adv.");
                break;
            case R.id.add_prep:
                editable.insert(detailEditText.getSelectionStart(), "prep.");
                break;
            case R.id.add_conj:
                editable.insert(detailEditText.getSelectionStart(), "conj.");
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_wordbook_edit, menu);
        this.menu = menu;
        Stats.makeLog().logShow("word_edit").commit();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        String detail_now = "" + detailEditText.getText(); // need '"" + '
        String cate_now = "" + tagTextView.getText();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.submit:
                detailEditText.clearFocus();
                // The ungrouped label is display text, so it becomes an empty tag before the
                // comparison and the save.
                if (cate_now.equals(DictApplication.getInstance().getResources()
                        .getString(R.string.un_group_tag))) {
                    cate_now = "";
                }

                // When neither value changed nothing is written, but the submit is still logged
                // and the screen still closes.
                if (checkChange(detail_now, cate_now)) {
                    if (!detail_now.equals(detailOriginal)) {
                        Stats.makeLog().logAction("word_edit_editwords").commit();
                    }
                    if (!cate_now.equals(tagOriginal)) {
                        Stats.makeLog().logAction("word_edit_edittag").commit();
                    }
                    // The chosen tag is added to the priority list before the edited word is
                    // stored.
                    WordbookHelper.addToPriorityList(cate_now);
                    WordbookDataStore.getInstance().editWord(word,
                            detail_now, cate_now);
                }
                Stats.makeLog().logAction("word_edit_submit").commit();
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        String detail_now = "" + detailEditText.getText(); // need '"" + '
        String cate_now = "" + tagTextView.getText();
        // Compares the tag text exactly as shown; only a change opens the confirmation dialog, and
        // its cancel button leaves the user on the screen.
        if (checkChange(detail_now, cate_now)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.confirm_not_save));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Stats.makeLog()
                                    .logAction("topback_to_wordbooklist").commit();
                            // Confirming drops the edits and closes through backButton, which
                            // clears focus before finishing.
                            backButton();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    null);
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    public void backButton() {
        detailEditText.clearFocus();
        finish();
    }

    /**
     * True when the detail or the shown tag differs from the values captured in onCreate; the
     * comparison is exact, e.g. one added trailing space counts as a change.
     */
    public boolean checkChange(String detail_now, String cate_now) {
        return !detail_now.equals(detailOriginal) || !cate_now.equals(tagOriginal);
    }

    @Override
    public void addCancel() {
    }

    @Override
    public void addSuccess(String tag, boolean isNew) {
        tagTextView.setText(WordbookHelper.getHumanReadableTagName(tag));
        PreferenceUtil.putString("wordbook.last_tag", tag);
        if (isNew) {
            WordbookDataStore.getInstance().addNewWordbook(tag);
        }
    }

    @Override
    public void addWordbookSuccess(String tag) {
        tagTextView.setText(WordbookHelper.getHumanReadableTagName(tag));
        PreferenceUtil.putString("wordbook.last_tag", tag);
    }

    /**
     * These values match the positions read from the field list in onCreate.
     */
    public static final int GET_PHONETIC = 0;
    public static final int GET_DETAIL = 1;
    public static final int GET_TAG = 2;
}
