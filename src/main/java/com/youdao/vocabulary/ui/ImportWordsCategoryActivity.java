/*
 * Lets the user pick one of their wordbooks and import its words into a new vocabulary list, which
 * they name in an edit dialog. On init the wordbook list loads asynchronously, and
 * onPostLoadWordbookList either shows the empty view or fills the adapter and enables the toolbar
 * button. Pressing that button checks the selected wordbook, stores its tag and opens the name
 * dialog. The positive button checks the name and starts ImportVocabularyFromNoteTask, whose
 * onFinish either shows a retry toast or posts a VocabUpdateEvent and finishes with RESULT_OK.
 * mType is formatted into every title, toast and button label.
 */
package com.youdao.vocabulary.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.common.network.YDUrl;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.NetworkUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.model.Items;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.vocabulary.event.VocabUpdateEvent;
import com.youdao.vocabulary.tasks.ImportVocabularyFromNoteTask;
import com.youdao.vocabulary.ui.adapter.ImportWordCategoryAdapter;
import com.youdao.vocabulary.widget.VocabBaseDialog;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImportWordsCategoryActivity extends DictToolBarActivity implements View.OnClickListener,WordbookListLoadListener,ImportVocabularyFromNoteTask.ImportFromNoteTaskListener,VocabBaseDialog.VocabLoginDialogListener{

    /**
     * Characters rejected in a new vocabulary name by hasSpecialMarks, covering blanks and both
     * ASCII and full-width punctuation; a name such as "my words" fails because of its space.
     */
    private static char[] marks = new char[]{
            ' ', '\t', '\n',// Blank keys, space, Tab key, line feed (blank characters)
            '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')',
            '{', '}',
            '[', ']',
            ';', '\'',
            ':', '"',
            '<', '>',
            ',', '.', '?', '/',
            '|', '\\',
            '`', '-', '_', '=', '+',
            '～', '·', '！', '◎', '＃', '￥', '％', '…', '※',
            '×', '（', '）', '—', '＋', '－', '＝',
            '『', '』',
            '§', '【', '】',
            '÷',
            '；', '‘',
            '：', '“',
            '《', '》',
            '？',
            '，', '。',
            '、',
    };

    public static final String KEY_DICT_NAME = "dictname";
    public static final String TIP_WORD = "tip_word";

    /**
     * Defaults to TipWord.IMPORT_TYPE and is replaced by the TIP_WORD extra only when that extra
     * is non-empty.
     */
    private String mType = TipWord.IMPORT_TYPE;

    public static void startImportWordsCategoryActivity(@NonNull Activity context,int requestCode){
        Intent intent = new Intent(context, ImportWordsCategoryActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes type as the TIP_WORD extra; the overload above leaves it out, so onReadIntent falls
     * back to IMPORT_TYPE.
     */
    public static void startImportWordsCategoryActivity(@NonNull Activity context, int requestCode, String type){
        Intent intent = new Intent(context, ImportWordsCategoryActivity.class);
        intent.putExtra(TIP_WORD, type);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_import_word_category;
    }

    @Override
    protected void onReadIntent(Bundle arguments) {
        mType = getIntent().getStringExtra(TIP_WORD);
        if (TextUtils.isEmpty(mType)){
            mType = TipWord.IMPORT_TYPE;
        }
    }

    @ViewId(R.id.toolbar_import)
    private TextView mImportView;
    @ViewId(R.id.import_word_category_list)
    private ListView  mCategoryList;
    @ViewId(R.id.vocabulary_import_empty)
    private View mEmptyView;

    private ImportWordCategoryAdapter mAdapter;
    private AlertDialog mDialog;
    private List<Wordbook> mWordBooks;

    @Override
    protected void onInitControls() {
        mImportView.setOnClickListener(this);
        mImportView.setText(mType);
        // The button stays unclickable and greyed until a non-empty wordbook list has loaded.
        disableImportView();
    }

    private void disableImportView(){
        mImportView.setClickable(false);
        mImportView.setTextColor(getResources().getColor(R.color.W3));
    }

    @Override
    protected void onInit() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_import_vocabulary,null,false);
        TextView tips2 = (TextView) footerView.findViewById(R.id.import_word_category_tips2);
        tips2.setText(String.format(Util.getString(R.string.vocabulary_import_advice),mType));
        // The footer is added as not selectable, so tapping the advice text is not a list item
        // click.
        mCategoryList.addFooterView(footerView,null,false);

        loadWordbookList();

        Stats.doPageViewStatistics("set_import_wordbook");
    }

    private void loadWordbookList(){
        new LoadWordbookListTask(this).execute();
    }

    @Override
    public void onPreLoadWordbookList() {

    }

    @Override
    public void onPostLoadWordbookList(List<Wordbook> wordbookList) {
        mWordBooks = wordbookList;
        // Shows the empty view when nothing loaded or the first wordbook's count is 0, and in that
        // case the import button stays disabled.
        if (mWordBooks == null || mWordBooks.size() == 0 || mWordBooks.get(0).count == 0){
            showEmptyView();
            return ;
        }

        mCategoryList.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);

        // the first entry is dropped from the importable list
        mWordBooks.remove(0);
        mAdapter = new ImportWordCategoryAdapter(this,mWordBooks);
        mCategoryList.setAdapter(mAdapter);
        enableImportView();
    }

    private void enableImportView(){
        mImportView.setClickable(true);
        mImportView.setTextColor(getResources().getColor(R.color.W1));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.toolbar_import:
                if (checkSelect()) {
                    // mTag is read later by showVocabEditDialog, doImport and the statistics call
                    // in onFinish, so it must be set before the dialog opens.
                    mTag = mWordBooks.get(mAdapter.getCheckPos()).tag;
                    showVocabEditDialog();
                }
                break;
        }
    }

    private boolean checkSelect() {
        boolean result = false;
        int pos = mAdapter.getCheckPos();

        // A position of -1 from the adapter is treated as no selection and only shows a toast.
        if (pos == -1) {
            DictToast.show(getApplicationContext(),String.format(Util.getString(R.string.vocab_import_select_none_alert),mType));
        } else {
            Wordbook wb = mWordBooks.get(pos);
            // Counts must fall between 1 and 1000: a wordbook with 0 words or 1001 words shows a
            // failure dialog and blocks the import, while exactly 1000 passes.
            if (wb.count == 0) {
                showFailDialog(R.string.vocab_import_no_words);
                result = false;
            } else if (wb.count > 1000) {
                showFailDialog(R.string.vocab_import_over_limit);
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    private void showFailDialog(int id) {
        String text = getString(id);
        dismissDialog();
        mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCancelable(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = getResources().getDimensionPixelSize(R.dimen.vocab_dialog_width);
        window.setAttributes(attrs);
        // setContentView runs only after show(), so the custom layout replaces the default content
        // the dialog sets up when it is shown.
        window.setContentView(R.layout.dialog_vocabulary_simple);

        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.tv_content);
        TextView knowButton = (TextView) window.findViewById(R.id.tv_cancel_1);
        knowButton.setText(R.string.notice_known);
        title.setText(String.format(Util.getString(R.string.import_vocabulary_failed_tip_title),mType));
        content.setText(text);

        knowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void showEmptyView(){
        mCategoryList.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }


    private ImportVocabularyFromNoteTask mImportFromNoteTask = null;

    private void doImport(String vocabName){
        // A non-null task means an import is already running, so repeated confirmations are
        // ignored until onFinish clears the field.
        if (mImportFromNoteTask != null) {
            return;
        }
        // Without a network, only a toast is shown and no task is created.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            DictToast.show(getApplicationContext(), String.format(getString(R.string.vocab_check_network), mType));
        } else{
            mImportFromNoteTask = new ImportVocabularyFromNoteTask(this,mTag,vocabName);
            mImportFromNoteTask.execute();
        }
    }

    @Override
    public void onPreExecute(){
        showLoadingView();
    }

    @Override
    public void onFinish(Items.AddVocabResult result, Exception e) {
        hideLoadingView();
        // This is cleared before the outcome is handled, so a later doImport can start a new task.
        mImportFromNoteTask = null;
        // An exception, a null result or a non-zero code all count as failure; each shows only a
        // retry toast and the activity stays open.
        if (e != null || result == null || result.code != 0){
            DictToast.show(getApplicationContext(),String.format(getString(R.string.vocab_import_try_later),mType));
        } else {
            // On success result.data holds the new list name, which becomes the dictname parameter
            // of a share page URL that is used only in the statistics record.
            YDUrl.Builder urlBuilder = new YDUrl.Builder("http://c.youdao.com/market/word_list/page_share_list.html");
            urlBuilder.addParam(KEY_DICT_NAME, result.data);
            YDUrl ydUrl= urlBuilder.build();
            String s = ydUrl.toUrlString(false);
            Stats.doVocabularyStatistics("set_create",
                    WordbookHelper.getHumanReadableTagName(mTag), s, "import_wordbook", null);

            backToLastPage(result);
        }
    }

    private VocabBaseDialog mVocabEidtDialog;

    private void backToLastPage(Items.AddVocabResult result) {
        Intent intent = new Intent();
        intent.putExtra(KEY_DICT_NAME, result.data);
        // Other subscribers are told to refresh, and the caller receives the new name under
        // KEY_DICT_NAME with RESULT_OK.
        EventBus.getDefault().post(new VocabUpdateEvent());

        setResult(RESULT_OK, intent);
        finish();
    }

    private String mTag;
    private void showVocabEditDialog() {
        // The edit field is prefilled with the readable name of the selected wordbook's tag, and
        // the right button shows mType.
        mVocabEidtDialog = new VocabBaseDialog.DialogInfo(this, "two_view_edit")
                .setContentText(WordbookHelper.getHumanReadableTagName(mTag))
                .setLeftButtonText(getString(R.string.cancel))
                .setRightButtonText(mType)
                .setTitle(String.format(Util.getString(R.string.vocab_edit_dialog_title_tip),mType))
                .creat();
        mVocabEidtDialog.setVocabLoginDialogListener(this);
        mVocabEidtDialog.showDialog();
    }

    private void dissmissEidtDialog() {
        if (mVocabEidtDialog != null) {
            mVocabEidtDialog.dismissDialog();
            mVocabEidtDialog = null;
        }

    }

    @Override
    public void onPositiveBtnClick() {
        String editText = mVocabEidtDialog.getEditText();
        // An empty name shows the non-null toast, and a name with any character from marks shows
        // the bound tips toast; only a non-empty name without such characters reaches doImport.
        if (!TextUtils.isEmpty(editText) && !hasSpecialMarks(editText)) {
            doImport(mVocabEidtDialog.getEditText());
        } else if (!TextUtils.isEmpty(editText) && hasSpecialMarks(editText)) {
            DictToast.show(ImportWordsCategoryActivity.this,
                    getString(R.string.vocab_name_bound_tips));
        } else {
            DictToast.show(ImportWordsCategoryActivity.this,
                    getString(R.string.vocab_name_non_null));
        }
        // The edit dialog is dismissed in every branch, so after an invalid name the user must
        // press the import button again to retry.
        dissmissEidtDialog();
    }

    private boolean hasSpecialMarks(String str) {
        boolean result = false;
        for (char c : marks) {
            // Each mark becomes a one-character string for the search, and the loop stops at the
            // first hit.
            if (str.contains(c + "")) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onNegativeBtnClick() {
    }

    public interface TipWord {
        String IMPORT_TYPE = "导入";
        String SHARE_TYPE = "分享";
    }

}
