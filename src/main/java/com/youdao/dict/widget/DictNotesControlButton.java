/*
 * An image button that adds the current word to a wordbook or removes it, drawing its icon and an
 * optional in-note status image from its state. A DictNotesController, built in each constructor
 * and replaceable through setNoteController, says whether there is a word, whether it is in notes
 * and whether it can be added. notifyBtnStateChange turns those answers into a mode through
 * changeBtnMode. A tap in the add state starts an AddToWordBookTask whose addSuccess callback, or
 * a tag picked in SetWordbookDialog, stores the word; a tap in the delete state removes it.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.common.wordbook.SetWordbookDialog;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.statistics.Stats;
import com.youdao.mdict.widgets.SingleToast;
import com.youdao.wordbook.task.AddToWordBookTask;
import com.youdao.wordbook.task.AddToWordBookTaskListener;

public class DictNotesControlButton extends ImageView implements SetWordbookDialog.AddToWordbookListener, AddToWordBookTaskListener
{

    /**
     * Holds a BTN_STATE value, except that addSuccess stores BTN_MODE_DEL_NOTE (6), which the
     * click handler treats like BTN_STATE_DEL_ENABLE.
     */
    private int mCurrentState = BTN_STATE_ADD_ENABLE;
    /**
     * Taps do nothing while this is false, and only changeBtnMode sets it, so a new button ignores
     * taps until a mode is applied.
     */
    private boolean isEnable = false;
    private DictNotesController control = null;
    private Context ct;
    private ImageView inNoteStatus;
    private AddToWordBookTask mAddToWordBookTask;
    public static final int BTN_MODE_ADD_NOTE = 5;
    public static final int BTN_MODE_DEL_NOTE = 6;
    public static final int BTN_STATE_ADD_ENABLE = 1;
    public static final int BTN_STATE_ADD_DISABLE = 2;
    public static final int BTN_STATE_DEL_ENABLE = 3;

    private FROM from = FROM.DEFAULT;

    public enum FROM {
        FROM_CLIPBOARD,//由剪切板词典入口加入生词本
        FROM_SEARCH_RESULT,//由查询界面结果页加入生词本
        DEFAULT;
    }

    public DictNotesControlButton(Context context) {
        super(context);
        ct = context;
        initialListener();
    }

    public DictNotesControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ct = context;
        initialListener();
    }

    public DictNotesControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ct = context;
        initialListener();
    }

    public void setNoteController(DictNotesController control) {
        this.control = control;
    }

    public void setFrom(FROM from) {
        this.from = from;
    }

    /**
     * Delete mode ignores isEnable for the state but still stores it, so
     * changeBtnMode(BTN_MODE_DEL_NOTE, false) shows the delete icon yet blocks taps. An unknown
     * mode leaves mCurrentState unchanged and just redraws it.
     */
    public void changeBtnMode(int mode, boolean isEnable) {
        this.isEnable = isEnable;
        switch (mode) {
            case BTN_MODE_ADD_NOTE:
                if (isEnable) {
                    mCurrentState = BTN_STATE_ADD_ENABLE;
                } else {
                    mCurrentState = BTN_STATE_ADD_DISABLE;
                }
                break;
            case BTN_MODE_DEL_NOTE:
                mCurrentState = BTN_STATE_DEL_ENABLE;
                break;
        }
        setBtnImage(mCurrentState);
    }

    public void notifyBtnStateChange() {
        if (control != null) {
            // With no word, or while a sync is running, the button is forced into the disabled add
            // state, which hides it. Otherwise, being in notes takes priority over being addable.
            if (!this.control.hasWord() || DictApplication.getInstance().isSync()) {
                this.changeBtnMode(BTN_MODE_ADD_NOTE, false);
            } else {
                if (this.control.inNotes()) {
                    this.changeBtnMode(BTN_MODE_DEL_NOTE, true);
                } else if (this.control.enableAddToNotes()) {
                    this.changeBtnMode(BTN_MODE_ADD_NOTE, true);
                } else {
                    this.changeBtnMode(BTN_MODE_ADD_NOTE, false);
                }

            }
        }
    }

    /**
     * The disabled add state hides the button itself instead of changing its image; the status
     * image is visible only in the delete state.
     */
    void setBtnImage(int state) {
        switch (state) {
            case BTN_STATE_ADD_ENABLE:
                setImageResource(R.drawable.ic_collect_border_red);
                if (inNoteStatus != null)
                    inNoteStatus.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
                break;
            case BTN_STATE_ADD_DISABLE:
                if (inNoteStatus != null)
                    inNoteStatus.setVisibility(View.GONE);
                this.setVisibility(View.GONE);
                break;
            case BTN_STATE_DEL_ENABLE:
                setImageResource(R.drawable.ic_collect_solid_red);
                if (inNoteStatus != null) {
                    inNoteStatus.setVisibility(View.VISIBLE);
                    inNoteStatus.setImageResource(R.drawable.dict_result_in_note_true);
                }
                this.setVisibility(View.VISIBLE);
                break;
        }
    }

    void initialListener() {
        mAddToWordBookTask = new AddToWordBookTask(this);
        // Each constructor assigns ct before calling this, so the controller gets the view's
        // context.
        control = new DictNotesController(ct);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnable) {
                    if (mCurrentState == BTN_STATE_ADD_ENABLE) {//请求添加生词
                        mAddToWordBookTask.addToWordbook();
                    } else if (mCurrentState == BTN_STATE_DEL_ENABLE || mCurrentState == BTN_MODE_DEL_NOTE) {
                        if (control.removeFromNote())
                            Toast.makeText(ct, R.string.delete_from_note_success, Toast.LENGTH_SHORT).show();
                        // After removal the button returns to the add state only if the controller
                        // allows adding. Otherwise its image is cleared, though the view stays
                        // visible.
                        if (control.enableAddToNotes()) {
                            mCurrentState = BTN_STATE_ADD_ENABLE;
                            setImageResource(R.drawable.ic_collect_border_red);
                            if (inNoteStatus != null)
                                inNoteStatus.setVisibility(View.GONE);
                        } else {
                            mCurrentState = BTN_STATE_ADD_DISABLE;
                            setImageResource(0);
                            if (inNoteStatus != null)
                                inNoteStatus.setVisibility(View.GONE);
                        }
                        // from.name() tags the statistic with the entry point, which is DEFAULT
                        // unless setFrom was called.
                        Stats.doNoteStats("dict", "dict_add_wordbook", "delete", control.getWord(), from.name());
                    }
                }
            }
        });
    }

    public void setInNoteStatus(ImageView status) {
        inNoteStatus = status;
    }

    @Override
    public void addSuccess(String tag, boolean isNew) {
        this.control.addToNote(tag);
        WordbookHelper.addToPriorityList(tag);
        this.setImageResource(R.drawable.ic_collect_solid_red);
        if (inNoteStatus != null) {
            inNoteStatus.setVisibility(View.VISIBLE);
            inNoteStatus.setImageResource(R.drawable.dict_result_in_note_true);
        }
        this.mCurrentState = BTN_MODE_DEL_NOTE;
        PreferenceUtil.putString("wordbook.last_tag", tag);
        Stats.doNoteStats("dict", "dict_add_wordbook", "add", this.control.getWord(), from.name());
        SingleToast.show(ct, ct.getResources().getText(R.string.add_to_group_success));
        if (isNew) {
            WordbookDataStore.getInstance().addNewWordbook(tag);
        }
    }

    @Override
    public void addCancel() {

    }

    @Override
    public void onAddToWordbook(String tag) {
        addSuccess(tag, false);
    }

    @Override
    public void onShowWordbookList() {
        // Registering this button as the listener routes the chosen tag back through
        // onAddToWordbook.
        SetWordbookDialog dialog = new SetWordbookDialog(ct, null);
        dialog.setAddToWordbookListener(this);
        dialog.show();
    }
}
