/*
 * Lets the user choose and order exam dictionary types using two drag-sort lists. The selected
 * list can be reordered by dragging and loses an entry when its remove control is tapped. The
 * unselected list has an add button on each row that moves the entry to the end of the selected
 * list. Both lists are seeded from a JSON array of names stored in preferences; the unselected
 * list is every type from Utils.loadExamTypes not in that stored selection. The toolbar confirm
 * button writes the selected names back in order, returns RESULT_OK and reports each type's
 * position to statistics.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.env.PreferenceSetting;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.widget.draggablelistview.DragSortController;
import com.youdao.dict.widget.draggablelistview.DragSortListView;
import com.youdao.dict.widget.pref.CheckboxPreferenceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StudyDictSelectActivity extends DictToolBarActivity {

    private static final String TAG = "SelectStudyDictActivity";

    /**
     * Intent extra key whose value is read as a JSON array of type names.
     */
    public static final String ALL_STUDY_DICT_TYPES = "allStudyDictTypes";
    private SelectedAdapter mSelectedAdapter;
    private UnselectedAdapter mUnselectedAdapter;
    private DragSortListView mUnselectedListView;
    private DragSortListView mSelectedListView;
    private CheckboxPreferenceView mAutoCollectSetting;//自动收录词条开关
    private View mSelectListSeparator;

    /**
     * Read-only copy of the full catalogue; its order is the order the unselected list is put back
     * into when an item is removed from the selected list, and name lookups search it.
     */
    private List<ExamDictType> mUnmodifiableExamTypes = new ArrayList<>();
    private List<ExamDictType> mExistStudyDictTypes = new ArrayList<>();
    /**
     * Full catalogue from Utils.loadExamTypes; getUnselectedItems filters it against the stored
     * selection, so the unselected list follows its order.
     */
    private List<ExamDictType> mAllStudyDictTypes = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_study_dict;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        final String allStudyDictTypes = getIntent().getStringExtra(ALL_STUDY_DICT_TYPES);
        mAllStudyDictTypes = Utils.loadExamTypes();

        // Each name from the extra becomes an ExamDictType through getExamDictTypeByName, which
        // always returns an object, so one entry is added per array element.
        mExistStudyDictTypes.addAll(makeStringToList(allStudyDictTypes));
        mExistStudyDictTypes = Collections.unmodifiableList(mExistStudyDictTypes);

        mUnmodifiableExamTypes.addAll(mAllStudyDictTypes);
        mUnmodifiableExamTypes = Collections.unmodifiableList(mUnmodifiableExamTypes);
    }

    @Override
    protected void onInitControls() {
        setTitle(getString(R.string.exam_type));
        setupConfirm(getString(R.string.finish));

        PreferenceSetting ps = PreferenceSetting.getInstance();
        mAutoCollectSetting = (CheckboxPreferenceView) findViewById(R.id.auto_collect_study_word);
        // Binds the checkbox to the "red_book_auto_add" preference key.
        mAutoCollectSetting.setSetting(ps.getSetting("red_book_auto_add"));
        mSelectListSeparator = findViewById(R.id.select_list_separator);
    }

    @Override
    protected void onInit() {
        setupSelectedListView();
        setupUnselectedListView();

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        final ScrollView finalScrollView = scrollView;
        // Posting defers the scroll until the lists have been attached and laid out, so the page
        // is meant to start at its top.
        mUnselectedListView.post(new Runnable() {
            @Override
            public void run() {
                finalScrollView.scrollTo(0, 0);
            }
        });
    }

    private void setupUnselectedListView() {
        mUnselectedListView = (DragSortListView) findViewById(R.id.unselected_list);
        mUnselectedAdapter = new UnselectedAdapter(getUnselectedItems());
        mUnselectedListView.setAdapter(mUnselectedAdapter);

        // The unselected list gets the same controller setup as the selected one, but no drop or
        // remove listener is attached to it here.
        mUnselectedListView.setDragEnabled(true);
        DragSortController controller = buildController(mUnselectedListView);
        mUnselectedListView.setFloatViewManager(controller);
        mUnselectedListView.setOnTouchListener(controller);
    }

    private void setupSelectedListView() {
        mSelectedListView = (DragSortListView) findViewById(R.id.selected_list);
        // Dropping reorders entries within this list; removing moves the entry back to the
        // unselected list, see onSelectedDrop and onSelectedRemove.
        mSelectedListView.setDropListener(onSelectedDrop);
        mSelectedListView.setRemoveListener(onSelectedRemove);
        mSelectedAdapter = new SelectedAdapter(getSelectedItems());
        mSelectedListView.setAdapter(mSelectedAdapter);

        mSelectedListView.setDragEnabled(true);
        DragSortController controller = buildController(mSelectedListView);
        mSelectedListView.setFloatViewManager(controller);
        mSelectedListView.setOnTouchListener(controller);
    }

    /**
     * If the base class provides no toolbar, no confirm view is bound and nothing is saved from
     * this screen.
     */
    private void setupConfirm(String text) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            TextView confirmView = (TextView) toolbar.findViewById(R.id.toolbar_confirm);
            confirmView.setText(text);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSelectedStudyDict();
                }
            });
        }
    }

    /**
     * Saves the names in the selected adapter's current on-screen order, e.g. rows Z then X store
     * ["Z","X"], under the same key getSelectedItems reads. Statistics run after finish() and
     * still read the adapter, which stays in memory.
     */
    private void saveSelectedStudyDict() {
        int count = mSelectedAdapter.getCount();
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            final String item =  ((ExamDictType) mSelectedAdapter.getItem(i)).name;
            array.put(item);
        }
        PreferenceUtil.putString("study_dict_selected_items", array.toString());

        setResult(RESULT_OK);
        finish();
        doStatistics();
    }

    /**
     * Every catalogue type with a logName starts at "0", then each selected one is overwritten
     * with its 1-based position. Example: catalogue X, Y, Z with selection [Z, X] reports X=2,
     * Y=0, Z=1. Types without a logName are left out of the map.
     */
    private void doStatistics() {
        Map<String, String> types = new HashMap<String, String>();
        for (ExamDictType type : mUnmodifiableExamTypes) {
            if (type.logName != null) {
                types.put(type.logName, "0");
            }
        }
        int count = mSelectedAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ExamDictType item = (ExamDictType) mSelectedAdapter.getItem(i);
            if (item.logName != null) {
                types.put(item.logName, (i + 1) + "");
            }
        }
        // Put last, so these two keys win over any logName equal to "category" or "action".
        types.put("category", "exam_dict");
        types.put("action", "dict_study_setting_done");
        Stats.doStatistics(types);
    }

    /**
     * A null or empty string gives an empty list. On malformed JSON the warning is logged and any
     * entries read before the failure are kept.
     */
    private ArrayList<ExamDictType> makeStringToList(String s) {
        ArrayList<ExamDictType> list = new ArrayList<ExamDictType>();

        if (!TextUtils.isEmpty(s)) {
            try {
                JSONArray array = new JSONArray(s);
                for (int i = 0, len = array.length(); i < len; i++) {
                    final String name = array.getString(i);
                    list.add(getExamDictTypeByName(name));
                }
            } catch (JSONException e) {
                YLog.w(TAG, e.toString() + "");
            }
        }
        return list;
    }

    /**
     * Returns a new copy of the first catalogue entry whose name matches, so callers can change it
     * without touching the catalogue. A name not in the catalogue still gets an entry with null
     * logName and code.
     */
    private ExamDictType getExamDictTypeByName(String name) {
        ExamDictType examDictType = null;
        for (ExamDictType type : mUnmodifiableExamTypes) {
            if (name.equals(type.name)) {
                examDictType = new ExamDictType(type.name, type.logName, type.code);
                break;
            }
        }

        // It's always not null.
        if (examDictType == null) {
            examDictType = new ExamDictType(name, null, null);
        }
        return examDictType;
    }

    private ArrayList<ExamDictType> getSelectedItems() {
        // Keep the order.
        String selectedItems = PreferenceUtil.getString("study_dict_selected_items", null);
        return makeStringToList(selectedItems);
    }

    /**
     * contains uses ExamDictType.equals, which compares names only, so a selected entry hides its
     * catalogue entry even though they are different objects.
     */
    private ArrayList<ExamDictType> getUnselectedItems() {
        ArrayList<ExamDictType> selecteds = getSelectedItems(); // 选中的
        ArrayList<ExamDictType> unselecteds = new ArrayList<StudyDictSelectActivity.ExamDictType>(); // 未选的
        for (int i = 0, len = mAllStudyDictTypes.size(); i < len; i++) {
            ExamDictType item = mAllStudyDictTypes.get(i);
            if (!selecteds.contains(item)) {
                unselecteds.add(item);
            }
        }
        return unselecteds;
    }

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    /**
     * One exam dictionary entry: display name, statistics key (logName) and code. Equality and
     * hash use name only, so list contains and retainAll match entries by name.
     */
    public static class ExamDictType {
        public ExamDictType(String name, String logName, String code) {
            this.name = name;
            this.logName = logName;
            this.code = code;
        }

        public String name;
        public String logName;
        public String code;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ExamDictType dictType = (ExamDictType) o;
            // Two entries with null names count as equal.
            return !(name != null ? !name.equals(dictType.name) : dictType.name != null);
        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById. In the
     * unselected layout, ivDelete holds the add button.
     */
    static class ViewHolder {
        TextView tvTitle;
        ImageView ivDragHandle;
        ImageView ivDelete;
    }

    /**
     * Backs the unselected list. mItems is the list passed in and is changed in place by remove,
     * insert and fill.
     */
    class UnselectedAdapter extends BaseAdapter {

        private List<ExamDictType> mItems;

        public UnselectedAdapter(List<ExamDictType> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position; // Need valid ids for built-in DragSortListView functionality
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ExamDictType item = (ExamDictType) getItem(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_unselected_study_dict, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.add_books);
                viewHolder.ivDragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The current position is stored on the button because recycled rows are rebound, and
            // the click handler reads the position back at click time.
            viewHolder.ivDelete.setTag(position);
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    final ExamDictType item = (ExamDictType) getItem(position);
                    // Appends to the end of the selected list; the separator is shown because the
                    // selected list now has at least one entry.
                    mSelectedAdapter.insert(item, mSelectedAdapter.getCount());
                    mSelectListSeparator.setVisibility(View.VISIBLE);
                    // The item was already taken before this removal, so the shift in positions
                    // does not affect what was moved.
                    remove(position);
                }
            });
            viewHolder.tvTitle.setText(item.name);

            return convertView;
        }

        // remove the item from adapter.
        public void remove(int position) {
            mItems.remove(position);
            notifyDataSetChanged();
        }

        public void insert(ExamDictType item, int position) {
            mItems.add(position, item);
            notifyDataSetChanged();
        }

        /**
         * Replaces the contents in place, keeping the same list object the adapter was built with.
         */
        public void fill(List<ExamDictType> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

    }

    /**
     * Backs the selected list. No click listener is set on its remove view; removal comes from the
     * controller's click-remove id, which matches R.id.click_remove in this row layout.
     */
    class SelectedAdapter extends BaseAdapter {

        private List<ExamDictType> mItems;

        public SelectedAdapter(List<ExamDictType> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position; // Need valid ids for built-in DragSortListView functionality
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ExamDictType item = (ExamDictType) getItem(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_selected_study_dict, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.click_remove);
                viewHolder.ivDragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvTitle.setText(item.name);
            return convertView;
        }

        // remove the item from adapter.
        public void remove(int position) {
            mItems.remove(position);
            notifyDataSetChanged();
        }

        public void insert(ExamDictType item, int position) {
            mItems.add(position, item);
            notifyDataSetChanged();
        }

    }

    /**
     * Moves an entry from index from to index to by removing then inserting. Example: [A,B,C] with
     * drop(0,2) becomes [B,C] then [B,C,A].
     */
    private DragSortListView.DropListener onSelectedDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from == to) {
                        return;
                    }

                    ExamDictType item = (ExamDictType) mSelectedAdapter.getItem(from);
                    mSelectedAdapter.remove(from);
                    mSelectedAdapter.insert(item, to);
                }
            };

    /**
     * Adds the removed entry to the unselected ones, then keeps only the catalogue entries present
     * in that set, so the unselected list returns to catalogue order. Example: catalogue
     * [A,B,C,D], unselected [D,B], removing C gives [B,C,D]. Names not in the catalogue drop out
     * of the unselected list.
     */
    private DragSortListView.RemoveListener onSelectedRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    ExamDictType item = (ExamDictType) mSelectedAdapter.getItem(which);
                    ArrayList<ExamDictType> unSortList = new ArrayList<ExamDictType>();
                    unSortList.addAll(mUnselectedAdapter.mItems);
                    unSortList.add(item);
                    ArrayList<ExamDictType> originalList = new ArrayList<ExamDictType>();
                    originalList.addAll(mUnmodifiableExamTypes);
                    originalList.retainAll(unSortList);
                    mUnselectedAdapter.fill(originalList);
                    mSelectedAdapter.remove(which);
                    // Hides the separator once the selected list is empty, matching the add path
                    // that shows it.
                    if (mSelectedAdapter.getCount() == 0) {
                        mSelectListSeparator.setVisibility(View.GONE);
                    }
                }
            };

    /**
     * Dragging starts from the view with id drag_handle, and tapping the view with id click_remove
     * triggers the list's remove listener.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setRemoveMode(0);
        return controller;
    }
}
