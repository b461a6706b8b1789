/*
 * Shows the user's wordbook groups in one of two modes. ADD_GROUP moves a cached list of words
 * into a tapped group, a new group or the ungrouped row, and closes when the move finishes.
 * EDIT_GROUP lets the user create, delete, rename and drag-reorder groups. The group list is
 * loaded asynchronously by LoadWordbookListTask. Its callback takes the first two entries as the
 * all-words and ungrouped header counts and gives the rest to the adapter. Dialogs report back
 * through onPositiveBtnClick by request code. Each change sets a bit in the operators mask, which
 * onBackPressed returns to the caller, and may set the static sync flag read through needToSync.
 */
package com.youdao.wordbook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.common.log.YLog;
import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.wordbook.WordbookDataStore;
import com.youdao.dict.common.wordbook.WordbookHelper;
import com.youdao.dict.queryserver.notes.QueryNotesDB;
import com.youdao.dict.services.BackupWordbookService;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.DictToast;
import com.youdao.dict.widget.draggablelistview.DragSortListView;
import com.youdao.mdict.annotation.ViewId;
import com.youdao.wordbook.action.GroupAction;
import com.youdao.wordbook.action.IGroupAction;
import com.youdao.wordbook.dialog.IDialogFragmentListener;
import com.youdao.wordbook.dialog.SimpleEditDialog;
import com.youdao.wordbook.dialog.WorkBookAlertDialog;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.model.WordbookSortedList;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import java.util.ArrayList;
import java.util.List;

public class WordbookGroupActivity extends DictToolBarActivity implements DragSortListView.DropListener, View.OnClickListener, IDialogFragmentListener, WordbookListLoadListener
{
    /**
     * Intent extra keys. WB_MOVE_WORDS carries a key into the application's cached data, not the
     * words themselves; onReadIntent looks the words up by that key.
     */
    public static final String WB_GROUP_MODE = "_group_mode";
    public static final String WB_PROCESSING_TAG = "_processing_tag";
    public static final String WB_MOVE_WORDS = "_move_words";
    public static final String RESULT_OPERATOR = "result_operator";
    /**
     * Request codes handed to the dialogs and matched again in onPositiveBtnClick.
     */
    public static final int DIALOG_NEW_GROUP = 0;
    public static final int DIALOG_DEL_GROUP = 1;
    public static final int DIALOG_RENAME_GROUP = 2;
    /**
     * Count format, e.g. a count of 12 is shown as "(12)".
     */
    private static final String NUM_PATTEN = "(%d)";
    /**
     * Bit flags for the changes made in this screen. Each is a distinct power of two (1, 2, 4, 8),
     * so they can be ORed together into one int.
     */
    public static class Operator
    {
        public final static int ADD_GROUP = 1;
        public final static int DELETE_GROUP = 1 << 1;
        public final static int RENAME_GROUP = 1 << 2;
        public final static int ADD_WORD_TO_GROUP = 1 << 3;
        /**
         * 检测操作是否存在，除去exceptOperators中定义的操作
         * @param operators 操作的组合
         * @param exceptOperators 可变参数，可以忽略的操作
         */
        public static boolean hasOperator(int operators, @Nullable int... exceptOperators)
        {
            // Clears every excepted bit, and any bit still set counts. E.g. operators =
            // ADD_GROUP|ADD_WORD_TO_GROUP = 9, excepting ADD_WORD_TO_GROUP (8), leaves 1, so the
            // result is true. A null varargs array skips the masking.
            if (exceptOperators != null)
                for (final int opt : exceptOperators)
                    operators &= ~opt;
            return operators != 0;
        }
    }

    public enum WBGroupMode
    {
        ADD_GROUP, EDIT_GROUP
    }
    /**
     * Set from the intent in onReadIntent and consulted by nearly every handler to choose between
     * moving words and editing groups.
     */
    private WBGroupMode mMode;
    private String mProcessingTag;
    @ViewId(R.id.toolbar_right) private TextView mToolbarRight;
    @ViewId(R.id.toolbar_add) private ImageButton mToolbarAdd;
    @ViewId(R.id.layout_all_group) private LinearLayout mAllGroupLayout;
    @ViewId(R.id.layout_ungroup) private LinearLayout mUnGroupLayout;
    @ViewId(R.id.tv_wb_all_name) private TextView mAllGroupName;
    @ViewId(R.id.tv_word_all_number) private TextView mAllWordNum;
    @ViewId(R.id.tv_wb_ng_name) private TextView mUnGroupName;
    @ViewId(R.id.tv_word_ng_number) private TextView mUnGroupNum;
    private DragSortListView mDragSortListView;
    private GroupAdapter mAdapter;
    /**
     * Empty list given to the adapter at construction; onPostLoadWordbookList later reassigns it
     * to the loaded list, which MoveWordsTask passes to checkOldTags.
     */
    private List<Wordbook> mWordBooks = new ArrayList<Wordbook>();
    /**
     * Only filled in ADD_GROUP mode.
     */
    private List<String> mMoveWords = null;
    /**
     * Static, so its value outlives this activity instance and can be read through needToSync.
     * onInit resets it to false for each new screen.
     */
    private static boolean mIsNeedSync = false;
    private IGroupAction mGroupAction = null;

    /**
     * Accumulated Operator bits, returned in the result intent by onBackPressed.
     */
    private int operators = 0;

    @Override
    protected boolean showBottomAd()
    {
        return false;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_word_book_group;
    }

    @Override
    protected void onReadIntent(Bundle bundle)
    {
        Intent intent = getIntent();
        // The mode travels as an enum ordinal. A missing extra defaults to 0, which is ADD_GROUP.
        int mode = intent.getIntExtra(WB_GROUP_MODE, 0);
        mMode = WBGroupMode.values()[mode];
        if (mMode == WBGroupMode.ADD_GROUP)
        {
            String moveWordsKey = intent.getStringExtra(WB_MOVE_WORDS);
            // The words are looked up in the application cache by the key from the intent. The
            // entry is removed right after, so the key can be used only once.
            List<String> moveWords = (List<String>) DictApplication.getInstance().getCachedData(moveWordsKey);
            mMoveWords = moveWords;
            if (null == mMoveWords)
            {
                onBackPressed();
            }
            DictApplication.getInstance().removeCachedData(moveWordsKey);
            mProcessingTag = intent.getStringExtra(WB_PROCESSING_TAG);
        }
    }

    private void toolbarConfig()
    {
        String title;
        // Both right-button labels lead to onBackPressed in onClick; only the text differs by
        // mode.
        if (mMode == WBGroupMode.ADD_GROUP)
        {
            title = "添加到分组";
        }
        else
        {
            title = "编辑分组";
        }
        setTitle(title);
        mToolbarAdd.setOnClickListener(this);
        String rightString;
        if (mMode == WBGroupMode.ADD_GROUP)
        {
            rightString = "取消";
        }
        else
        {
            rightString = "确定";
        }
        mToolbarRight.setText(rightString);
        mToolbarRight.setOnClickListener(this);
    }

    @Override
    protected void onInitControls()
    {
        // The ungrouped row acts only in ADD_GROUP mode, where it moves the words to the empty
        // tag.
        mUnGroupLayout.setOnClickListener(this);
        mDragSortListView = (DragSortListView) findViewById(R.id.drag_sort_listview);
        mAdapter = new GroupAdapter(getApplicationContext(), mWordBooks);
        mDragSortListView.setAdapter(mAdapter);
        mDragSortListView.setDropListener(this);
        mDragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In ADD_GROUP, tapping a row moves the words to that group's tag. In EDIT_GROUP,
                // it opens the rename dialog, which carries the position back to renameGroup.
                if (mMode == WBGroupMode.ADD_GROUP)
                    moveToGroup(mMoveWords, mAdapter.getItem(position).tag);
                else if (mMode == WBGroupMode.EDIT_GROUP)
                    showRenameGroupDialog(position);
            }
        });
        // The all-words header row is hidden in ADD_GROUP mode.
        if (mMode == WBGroupMode.ADD_GROUP)
            mAllGroupLayout.setVisibility(View.GONE);
        toolbarConfig();
    }

    @Override
    protected void onInit()
    {
        // The group action must exist before any dialog callback uses it. The list load result
        // arrives later in onPostLoadWordbookList.
        mGroupAction = new GroupAction(getApplicationContext());
        mIsNeedSync = false;
        loadWordbookList();
    }

    @Override
    public void drop(int from, int to)
    {
        // Moves the item within the adapter, then replays the same move in WordbookSortedList so
        // the stored order matches the shown one. E.g. with A, B, C and from = 0, to = 2, A is
        // removed and reinserted at index 2, giving B, C, A.
        if (null != mAdapter)
        {
            Wordbook group = mAdapter.getItem(from);
            mAdapter.remove(group);
            mAdapter.insert(group, to);
            WordbookSortedList.getInstance().drop(from, to, group.tag);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_ungroup:
                if (mMode == WBGroupMode.ADD_GROUP)
                    moveToGroup(mMoveWords, "");
                break;
            case R.id.toolbar_right:
                onBackPressed();
                break;
            case R.id.toolbar_add:
                showNewGroupDialog();
                break;
        }
    }

    @Override
    public void onPositiveBtnClick(int requestCode, String userInput, int result)
    {
        // DIALOG_NEW_GROUP uses only the typed text. DIALOG_DEL_GROUP uses the result as the row
        // position. DIALOG_RENAME_GROUP uses both.
        switch (requestCode)
        {
            case DIALOG_NEW_GROUP:
                addWBGroup(userInput);
                break;
            case DIALOG_DEL_GROUP:
                delWBGroup(result);
                break;
            case DIALOG_RENAME_GROUP:
                renameGroup(result, userInput);
                break;
        }
    }

    @Override
    public void onNegativeBtnClick(int requestCode, String userInput)
    {

    }

    /**
     * Launcher for either mode; it passes only the mode ordinal.
     */
    public static void goToWordbookGroupActivity(Activity activity, WBGroupMode mode, int requestCode)
    {
        Intent intent = new Intent(activity, WordbookGroupActivity.class);
        intent.putExtra(WB_GROUP_MODE, mode.ordinal());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launcher for ADD_GROUP. Here words is the cache key that onReadIntent resolves, not the word
     * text.
     */
    public static void goToWordbookGroupActivity(Activity activity, String processingTag, String words, int requestCode)
    {
        Intent intent = new Intent(activity, WordbookGroupActivity.class);
        intent.putExtra(WB_GROUP_MODE, WBGroupMode.ADD_GROUP.ordinal());
        intent.putExtra(WB_PROCESSING_TAG, processingTag);
        intent.putExtra(WB_MOVE_WORDS, words);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showNewGroupDialog()
    {
        // The activity is the listener, so the confirmed input comes back to onPositiveBtnClick.
        SimpleEditDialog dialog = SimpleEditDialog.newInstance(DIALOG_NEW_GROUP);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "NEW_GROUP");
    }

    private void showDelGroupDialog(int position)
    {
        // The row position goes into the dialog and comes back as the result argument.
        WorkBookAlertDialog dialog = WorkBookAlertDialog.newInstance(DIALOG_DEL_GROUP, position);
        dialog.setListener(this);
        dialog.setContent(getResources().getString(R.string.wordbook_group_del_alert));
        dialog.show(getSupportFragmentManager(), "DEL_GROUP");
    }

    private void showRenameGroupDialog(int position)
    {
        SimpleEditDialog dialog = SimpleEditDialog.newInstance(DIALOG_RENAME_GROUP, position);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "RENAME_GROUP");
    }

    private void addWBGroup(String groupTag)
    {
        // Empty names are ignored. If addNewGroup returns false, nothing else happens: no adapter
        // change, stats or operator bit.
        if (!TextUtils.isEmpty(groupTag))
        {
            if (mGroupAction.addNewGroup(groupTag))
            {
                // In EDIT_GROUP, the new group is appended with zero counts without reloading the
                // list. In ADD_GROUP, the words go straight into the new group, and the move task
                // closes the screen when done.
                if (null != mAdapter && mMode == WBGroupMode.EDIT_GROUP)
                {
                    Wordbook group = new Wordbook(groupTag, 0, 0, 0);
                    mAdapter.add(group);
                }
                if (mMode == WBGroupMode.ADD_GROUP)
                {
                    moveToGroup(mMoveWords, groupTag);
                }
                // Registers the tag in the stored sort order so later reorders can find it.
                WordbookSortedList.getInstance().addTag(groupTag);
                Stats.doGroupEventStatistics("wordbook", "wordbook_group_new", WordbookHelper.getHumanReadableTagName(groupTag));
                addOperator(Operator.ADD_GROUP);
            }
        }
    }

    private void delWBGroup(int position)
    {
        if (null != mAdapter)
        {
            // A position at or beyond the current row count is ignored.
            if (position < mAdapter.getCount())
            {
                Wordbook deleteWB = mAdapter.getItem(position);
                mAdapter.remove(deleteWB);
                // Deleting a group that holds words marks a sync as needed; deleting an empty
                // group does not.
                if (deleteWB.count != 0)
                {
                    mIsNeedSync = true;
                }
                mGroupAction.delGroup(deleteWB.tag);
                WordbookSortedList.getInstance().deleteTag(deleteWB.tag);
                //重新拉列表
                loadWordbookList();
                Stats.doGroupEventStatistics("wordbook", "wordbook_group_remove", WordbookHelper.getHumanReadableTagName(deleteWB.tag));
                addOperator(Operator.DELETE_GROUP);
            }
        }
    }

    private void renameGroup(int position, String newTag)
    {
        // Rejects positions outside the adapter, e.g. a stale position after the list changed.
        if (position < 0 || position >= mAdapter.getCount())
        {
            return;
        }
        // Invalid names stop here, before any store or sort-order change.
        if (!WordbookDataStore.getInstance().checkValidTag(newTag, this))
        {
            // Input is invalid
            return;
        }
        String oldTag = mAdapter.getItem(position).tag;
        // As with delete, only a group that holds words marks a sync as needed.
        if (mAdapter.getItem(position).count != 0)
        {
            mIsNeedSync = true;
        }
        mGroupAction.renameGroup(oldTag, newTag);
        WordbookSortedList.getInstance().renameTag(oldTag, newTag);
        // The list is reloaded instead of editing the adapter row, so the renamed group is shown
        // as reloaded from the store.
        loadWordbookList();
        addOperator(Operator.RENAME_GROUP);
    }

    private void loadWordbookList()
    {
        // Each call starts a new task; the loaded list arrives in onPostLoadWordbookList, and
        // onPreLoadWordbookList is a no-op.
        LoadWordbookListTask task = new LoadWordbookListTask(this);
        task.execute();
    }

    @Override
    public void onPostLoadWordbookList(List<Wordbook> wordbookList)
    {
        mWordBooks = wordbookList;
        // Index 0 is the all-words total and index 1 the ungrouped count. Both are removed so the
        // adapter gets only named groups. mWordBooks and wordbookList are the same list, so after
        // the first remove, get(0) is the ungrouped entry. E.g. [All(30), Ungrouped(5), A(10),
        // B(15)] shows "(30)" and "(5)" and leaves [A, B]. With fewer than two entries, nothing is
        // updated.
        if (null != mWordBooks && mWordBooks.size() >= 2)
        {
            mAllWordNum.setText(String.format(NUM_PATTEN, mWordBooks.get(0).count));
            wordbookList.remove(0);
            mUnGroupNum.setText(String.format(NUM_PATTEN, mWordBooks.get(0).count));
            wordbookList.remove(0);
            // The adapter keeps the list it was built with; setData empties and refills that list.
            mAdapter.setData(wordbookList);
        }
    }

    @Override
    public void onPreLoadWordbookList()
    {

    }

    private void moveToGroup(List<String> words, String targetTag)
    {
        // The stats event, sync flag and operator bit are recorded as soon as the task starts, not
        // when the move completes.
        MoveWordsTask moveWordsTask = new MoveWordsTask(words, targetTag);
        moveWordsTask.execute();
        Stats.doGroupEventStatistics("wordbook", "wordbook_group", WordbookHelper.getHumanReadableTagName(targetTag));
        mIsNeedSync = true;
        addOperator(Operator.ADD_WORD_TO_GROUP);
    }

    /**
     * Shows a waiting view, moves the words off the UI thread, then reports success and closes the
     * screen.
     */
    public class MoveWordsTask extends UserTask<Void, Void, Void>
    {
        private List<String> words;
        private String toTag;

        public MoveWordsTask(List<String> words, String toTag)
        {
            this.words = words;
            this.toTag = toTag;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            showWaitingView();
        }

        @Override
        public Void doInBackground(Void... params)
        {
            // The target tag is added to the priority list before the move itself.
            WordbookHelper.addToPriorityList(toTag);
            long startTime = System.currentTimeMillis();
            WordbookDataStore.getInstance().moveWords(words, toTag);
            // Receives the group list as last loaded, which no longer holds the two header
            // entries.
            WordbookDataStore.getInstance().checkOldTags(mWordBooks);
            YLog.d("WordbookDataStore", "move cost" + (System.currentTimeMillis() - startTime));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // On completion: hide the wait view, show a toast, mark notes data as expired, start
            // the backup service, then leave through onBackPressed so the operator bits reach the
            // caller.
            hideWaitingView();
            DictToast.show(getApplicationContext(), R.string.add_to_group_success);

            //标记笔记数据已过期
            QueryNotesDB.isSetExpired = true;

            //启动单词本备份服务
            startService(new Intent(WordbookGroupActivity.this, BackupWordbookService.class));

            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The result code is always RESULT_CANCELED, so callers read what changed from the
        // RESULT_OPERATOR extra via parseOperator.
        Intent data = new Intent();
        data.putExtra(RESULT_OPERATOR, this.operators);
        setResult(Activity.RESULT_CANCELED, data);
        super.onBackPressed();
    }

    public void addOperator(final int operator)
    {
        // ORing makes repeated calls with the same flag harmless.
        this.operators |= operator;
    }

    public static int parseOperator(final Bundle bundle)
    {
        // A null bundle gives 0, and so does a bundle without the key, since getInt defaults to 0.
        return bundle != null ? bundle.getInt(RESULT_OPERATOR) : 0;
    }

    /**
     * Caches a row's child views, stored as the row view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        ImageView iv_del_group;
        ImageView drag_handle;
        TextView tv_group_name;
        TextView tv_word_number;
    }

    class GroupAdapter extends ArrayAdapter<Wordbook>
    {
        private static final int ITEM_LAYOUT_ID = R.layout.item_wordbook_group;
        private LayoutInflater mInflater;

        public GroupAdapter(Context context, List<Wordbook> objects)
        {
            super(context, ITEM_LAYOUT_ID, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflates only when no recycled row is offered.
            if (convertView == null)
            {
                convertView = mInflater.inflate(ITEM_LAYOUT_ID, parent, false);
                holder = new ViewHolder();
                holder.iv_del_group = (ImageView) convertView.findViewById(R.id.iv_del_group);
                holder.drag_handle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                holder.tv_word_number = (TextView) convertView.findViewById(R.id.tv_word_number);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            (holder.iv_del_group).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDelGroupDialog(position);
                }
            });
            (holder.tv_group_name).setText((getItem(position)).tag);
            (holder.tv_word_number).setText(String.format(NUM_PATTEN, (getItem(position)).count));
            // INVISIBLE hides the delete and drag controls in ADD_GROUP mode but keeps their
            // space, so row layout is the same in both modes.
            if (mMode == WBGroupMode.ADD_GROUP)
            {
                holder.iv_del_group.setVisibility(View.INVISIBLE);
                holder.drag_handle.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.iv_del_group.setVisibility(View.VISIBLE);
                holder.drag_handle.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public void setData(List<Wordbook> wordbooks)
        {
            // Clears the current rows, then adds each group in the given order.
            clear();
            for (Wordbook wordbook : wordbooks)
            {
                add(wordbook);
            }
        }
    }

    /**
     * Reports whether any change in the last screen touched words, read statically after this
     * activity returns.
     */
    public static boolean needToSync()
    {
        return mIsNeedSync;
    }
}
