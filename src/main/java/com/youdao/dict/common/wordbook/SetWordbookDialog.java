/*
 * Lets the user pick an existing wordbook or type a new tag, and reports the choice through
 * AddToWordbookListener. The list is filled asynchronously: onCreate starts LoadWordbookListTask
 * with this dialog as its listener, and onPostLoadWordbookList passes the result to the inner
 * adapter. A list tap and the confirm button both go through addTag. addTag uses the adapter's
 * current data to decide whether the tag is new, and only new tags are validated by the data
 * store. The previously selected tag, oldTag, is pre-checked in the list when its row is bound.
 */
package com.youdao.dict.common.wordbook;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.PreferenceUtil;
import com.youdao.wordbook.model.Wordbook;
import com.youdao.wordbook.task.LoadWordbookListTask;
import com.youdao.wordbook.task.WordbookListLoadListener;

import java.util.ArrayList;
import java.util.List;

public class SetWordbookDialog extends AlertDialog implements
        WordbookListLoadListener {
    private ListView list;
    private View sparator;
    private TextView cancelButton;
    private WordbookListAdapter adapter;
    private AddToWordbookListener addToWordbookListener;
    private Context context;
    private EditText editText;
    private TextView confirmButton;
    /**
     * Row bound for oldTag, remembered so addTag can uncheck it when another choice succeeds.
     */
    private CheckedTextView oldCheckedView;
    private String oldTag;

    public static interface AddToWordbookListener {
        public void addCancel();

        public void addSuccess(String tag, boolean isNewWord);
    }

    public void setAddToWordbookListener(AddToWordbookListener listener) {
        addToWordbookListener = listener;
    }

    public SetWordbookDialog(Context context, String oldTag) {
        super(context);
        this.context = context;
        this.oldTag = oldTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_wordbook);

        // A transparent background, so only the inflated layout's own visuals show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Let the dialog take focus so the soft keyboard can show for the input field
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        sparator = findViewById(R.id.sparator);
        editText = (EditText) findViewById(R.id.add_text);
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The confirm button is enabled only while the field has text; clearing it
                // disables the button again.
                boolean enable = text.length() > 0;
                if (confirmButton.isEnabled() != enable) {
                    confirmButton.setEnabled(enable);
                }
            }
        });

        list = (ListView) findViewById(R.id.wordbook_list);
        adapter = new WordbookListAdapter(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Wordbook dataItem = adapter.getItem(position);
                // Positions outside the adapter's data return null from getItem and are ignored.
                if (dataItem != null) {
                    ((CheckedTextView) view).setChecked(true);
                    addTag(dataItem.tag);
                }
            }
        });
        // Rows appear only after the task calls back onPostLoadWordbookList; until then the list
        // is empty, and every typed tag counts as new.
        new LoadWordbookListTask(this).execute();

        cancelButton = (TextView) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // addCancel is called without a null check, so a listener must be set before the
                // user can cancel.
                dismiss();
                addToWordbookListener.addCancel();
            }
        });

        confirmButton = (TextView) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tag = editText.getText().toString();
                addTag(tag);
            }
        });

        findViewById(R.id.add_new_wordbook).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activateInput();
                    }
                });
    }

    /**
     * A null tag or a missing listener leads to the "please input tag" toast. Otherwise a tag
     * already in the list is accepted as is. A new tag must also pass checkValidTag; if it fails,
     * nothing happens here and the dialog stays open. For example, tapping a row whose tag is
     * already loaded gives isNewWord false and skips validation.
     */
    private void addTag(String tag) {
        if (tag != null && addToWordbookListener != null) {
            boolean isNewWord = !adapter.hasTag(tag);
            if (!isNewWord
                    || WordbookDataStore.getInstance()
                            .checkValidTag(tag, context)) {
                if (oldCheckedView != null) {
                    oldCheckedView.setChecked(false);
                }
                // Records that an add has happened at least once; the key is written only the
                // first time.
                if (!PreferenceUtil.contains("firstTimeADD")) {
                    PreferenceUtil.putBoolean("firstTimeADD", true);
                }
                addToWordbookListener.addSuccess(tag, isNewWord);
                dismiss();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.please_input_tag),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the separator, the input field and the confirm button, then moves focus to the field
     * so a new tag can be typed.
     */
    private void activateInput() {
        sparator.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.requestFocus();
    }

    public void onPreLoadWordbookList() {

    }

    public void onPostLoadWordbookList(List<Wordbook> data) {
        // The first loaded entry is dropped before the rest becomes the list shown here.
        data.remove(0);
        adapter.setData(data);
    }

    class WordbookListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * The adapter owns this list; setData replaces its contents rather than keeping the
         * caller's list.
         */
        private List<Wordbook> data = new ArrayList<Wordbook>();

        public WordbookListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setData(List<Wordbook> wordbook) {
            data.clear();
            data.addAll(wordbook);
            // Redraws the rows; clearData below does not notify, so the view keeps showing old
            // rows until the next refresh.
            notifyDataSetChanged();
        }

        public void clearData() {
            data.clear();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Wordbook getItem(int position) {
            if (position >= 0 && position < data.size()) {
                return data.get(position);
            }
            return null;
        }

        /**
         * Exact, case-sensitive match against the loaded tags; null is never found.
         */
        public boolean hasTag(String tag) {
            if (tag != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (tag.equals(data.get(i).tag)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckedTextView view;
            // Recycled rows are reused, which is why the checked state is set explicitly on every
            // bind below.
            if (convertView == null) {
                view = (CheckedTextView) mInflater.inflate(
                        R.layout.dict_pref_dialog_popup_item, parent, false);
            } else {
                view = (CheckedTextView) convertView;
            }

            Wordbook wordbook = getItem(position);
            // An empty or null tag is the ungrouped book, labelled from a string resource; for
            // example, with count 5 it reads that label followed by "(5)".
            if (TextUtils.isEmpty(wordbook.tag)) {
                view.setText(mContext.getString(R.string.un_group_tag) + "("
                        + wordbook.count + ")");
            } else {
                view.setText(wordbook.tag + "(" + wordbook.count + ")");
            }

            // Only the row matching oldTag is checked and stored; every other row is forced
            // unchecked, so reused views never keep a stale check.
            if (oldTag != null && TextUtils.equals(wordbook.tag, oldTag)) {
                oldCheckedView = view;
                oldCheckedView.setChecked(true);
            } else {
                view.setChecked(false);
            }
            return view;
        }
    }

}
