/*
 * Shows a multi-choice grid of exam study types from Utils.loadExamTypes below a header that
 * cannot be selected, and stores the chosen type names as a JSON array string under the preference
 * key "study_dict_selected_items". Saved names are checked again lazily, as the adapter binds each
 * cell, and the go button's checked state and label follow the grid's checked count. Tapping the
 * button while it is checked starts StudyDictActivity with the incoming word and study types, then
 * saves the selection, sets RESULT_OK and finishes. If no types load, it starts StudyDictActivity
 * and finishes.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.common.Utils;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;
import com.youdao.dict.activity.base.DictToolBarActivity;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.dict.widget.CheckableLinearLayout;
import com.youdao.dict.widget.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StudyDictFirstSelectActivity extends DictToolBarActivity {

    private HeaderGridView mHeaderGridView;
    private SelectedAdapter mAdapter;
    private CheckableLinearLayout mGoContainer;
    /**
     * Read once, when the activity object is constructed; checkSelectedItems treats a null or
     * empty value as nothing saved.
     */
    private String selectedItems =
            PreferenceUtil.getString("study_dict_selected_items", null);

    private TextView mTvGo;

    private String mWord;

    private String mStudyTypes;

    @Override
    protected boolean showBottomAd() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_study_dict_first;
    }

    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        // Both extras are only handed on unchanged to StudyDictActivity in gotoDictStudyActivity.
        mWord = getIntent().getStringExtra("word");
        mStudyTypes = getIntent().getStringExtra("study_types");
    }

    @Override
    protected void onInitControls() {
        setTitle(R.string.select_study_type);
        mHeaderGridView = (HeaderGridView) findViewById(R.id.grid_study_type);
        mGoContainer = (CheckableLinearLayout) findViewById(R.id.btn_study_select_go);
        mTvGo = (TextView) findViewById(R.id.tv_study_select_go);

        View headerView = LayoutInflater.from(this).inflate(
                R.layout.view_select_study_dict_first_header, mHeaderGridView, false);
        // The header is added as not selectable, so it can never be checked, but it still takes
        // grid positions, which is why adapter positions are shifted by getAdjust.
        mHeaderGridView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void onInit() {
        ArrayList<StudyDictSelectActivity.ExamDictType> mAllExamTypes = Utils.loadExamTypes();
        if (mAllExamTypes.size() == 0) {
            YLog.w(this, "load resources exam_type.json fail");
            gotoDictStudyActivity();//进入学习页面
            finish();
        }
        mAdapter = new SelectedAdapter(mAllExamTypes);
        mHeaderGridView.setAdapter(mAdapter);
        // The grid keeps the checked positions itself in multiple mode, so the click listener
        // below only reads the count.
        mHeaderGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

        mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time the listener runs, the grid has already toggled the tapped cell, so
                // this count includes the click.
                int selectCount = mHeaderGridView.getCheckedItemCount();
                if (selectCount != 0) {
                    mGoContainer.setChecked(true);
                    mTvGo.setText(R.string.go_study_type_tv);
                } else {
                    mGoContainer.setChecked(false);
                    mTvGo.setText(R.string.select_study_type_tv);
                }
            }
        });

        mGoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container's checked flag works as the enabled state, so taps with nothing
                // selected do nothing.
                if (mGoContainer.isChecked()) {
                    gotoDictStudyActivity();
                    // This saves, sets the result and finishes, so it must follow the start call.
                    saveSelectedStudyDict();
                }
            }
        });
    }

    private void gotoDictStudyActivity() {
        Intent intent = new Intent(this, StudyDictActivity.class);
        intent.putExtra("word", mWord);
        intent.putExtra("study_types", mStudyTypes);
        startActivity(intent);
    }

    /**
     * Parses the saved JSON on every call, and on the first entry equal to name it checks the
     * matching grid cell and marks the button ready; malformed JSON is printed and leaves the cell
     * unchecked.
     */
    private void checkSelectedItems(String name, int position) {
        if (!TextUtils.isEmpty(selectedItems)) {
            try {
                JSONArray jsonArray = new JSONArray(selectedItems);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String typeName = jsonArray.optString(i);
                    if (typeName.equals(name)) {
                        mHeaderGridView.setItemChecked(getAdjust() + position, true);
                        mGoContainer.setChecked(true);
                        mTvGo.setText(R.string.go_study_type_tv);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Grid positions include the header row cells, so adapter positions are offset by this amount.
    private int getAdjust() {
        // Example: one header in a 3-column grid gives 3, so adapter item 0 sits at grid position
        // 3.
        return mHeaderGridView.getHeaderViewCount() * mHeaderGridView.getNumColumns();
    }

    private void saveSelectedStudyDict() {
        //save the selected
        SparseBooleanArray checkedItems = mHeaderGridView.getCheckedItemPositions();
        JSONArray array = new JSONArray();
        for (int i = 0; i < checkedItems.size(); i++) {
            // Unchecked positions can remain in the array with a false value, so only true entries
            // are saved.
            if (checkedItems.valueAt(i)) {
                String item =
                        ((StudyDictSelectActivity.ExamDictType) mAdapter.getItem(checkedItems.keyAt(i) - getAdjust())).name;
                array.put(item);
            }
        }
        // Replaces the whole saved list with the names checked right now.
        PreferenceUtil.putString("study_dict_selected_items", array.toString());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Caches the title view on a recycled cell through its tag, so findViewById runs only when a
     * cell is inflated.
     */
    private static class ViewHolder {
        TextView tvTitle;
    }

    private class SelectedAdapter extends BaseAdapter {

        private List<StudyDictSelectActivity.ExamDictType> mItems;

        /**
         * Adapter positions whose saved choice has already been applied.
         */
        private final SparseBooleanArray mRestoredPositions = new SparseBooleanArray();

        public SelectedAdapter(List<StudyDictSelectActivity.ExamDictType> items) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final StudyDictSelectActivity.ExamDictType item = (StudyDictSelectActivity.ExamDictType) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.grid_item_study_type, null, false);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Restores the saved choice only on the first bind of each position, so later
            // changes by the user are kept.
            if (!mRestoredPositions.get(position)) {
                mRestoredPositions.put(position, true);
                checkSelectedItems(item.name, position);
            }

            String name = item.name;
            // Names that Utils.isEnglish does not accept by their first character get a line break
            // after the second character if longer than two, so a four-character name shows as two
            // lines of two; others are shown as they are.
            if (name != null && !Utils.isEnglish(name.charAt(0))) {
                if(name.length()>2){
                    name = new StringBuilder(name).insert(2, "\n").toString();
                }
            }
            viewHolder.tvTitle.setText(name);
            return convertView;
        }

    }
}
