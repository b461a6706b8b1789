/*
 * Shows a list of strings in a focusable popup under an anchor view and reports picks and closes
 * to one listener. The constructor builds the ListView and the PopupWindow once, and every show,
 * hide and toggle method then works on that same popup. A caller-set tag is handed back with each
 * item click, so one listener can serve several dropdowns. After a pick, the listener's item
 * callback runs first and its dismiss callback follows as the popup closes.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.youdao.dict.R;
import com.youdao.dict.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class DropdownWindow {

    /**
     * Callbacks for a pick in the list and for the popup closing by any route: a pick, an outside
     * touch, the back key or hide.
     */
    public interface OnDropDownListener {
        void onDismiss();
        void onItemClick(Object tag, AdapterView<?> parent, View view, int position, long id);
    }

    private Context context;
    private PopupWindow dropdownDialog;
    private ListView listView;
    /**
     * Own copy of the caller's strings; the adapter reads this list, so later adds or removes on
     * the caller's list do not reach the dropdown.
     */
    private ArrayList<String> dropDownData = new ArrayList<String>();
    private View mAnchor;
    private OnDropDownListener mListener;
    /**
     * Returned as the first argument of onItemClick; null until setTag is called.
     */
    private Object mTag;
    private View mTagView;
    private int mWidth;

    public DropdownWindow(Context context, List<String> content) {
        this.context = context;
        initPopupWindow(content);
    }

    public void setOnDropDownListener(OnDropDownListener l) {
        mListener = l;
    }

    private void initPopupWindow(List<String> content) {
        if(dropdownDialog == null) {
            // The list is built first because the popup takes it as its content view.
            initListView(content);
            mWidth = context.getResources().getDimensionPixelSize(R.dimen.popup_default_width);
            dropdownDialog = new PopupWindow(listView, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With outside-touchable and focusable set, a touch outside or the back key closes the
            // popup; a background drawable is set because PopupWindow needs one on older platform
            // releases to handle these.
            dropdownDialog.setBackgroundDrawable(new ColorDrawable());
            dropdownDialog.setOutsideTouchable(true);
            dropdownDialog.setFocusable(true);
            
            dropdownDialog.setAnimationStyle(R.style.sprinner_popwindow_above_anim_style);
            
            // Relays every close, including the one that follows an item click, to the listener if
            // one is set.
            dropdownDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(null != mListener) {
                        mListener.onDismiss();
                    }
                }
            });
        }
    }

    public int getPopupAnimationDuration() {
        // Fixed value; it is not read from the animation style set on the popup.
        return 80;
    }

    private void initListView(List<String> dataContent) {
        dropDownData.addAll(dataContent);
        CategoryAdapter adapter = new CategoryAdapter(context, dropDownData);
        listView = new ListView(context, null, android.R.attr.dropDownListViewStyle);
        listView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        listView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.line_small));
        listView.setDivider(context.getResources().getDrawable(R.color.list_divider_grey));
        listView.setAdapter(adapter);

        listView.requestFocus();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(null != mListener) {
                    // The caller's tag goes back with the click, then the popup is closed, which
                    // in turn fires onDismiss.
                    mListener.onItemClick(mTag, parent, view, position, id);
                }
                dropdownDialog.dismiss();
            }
        });
    }
    
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public View getListView() {
        return this.listView;
    }

    public View getAnchorView() {
        return mAnchor;
    }
    
    public void setTagView(View tv) {
        this.mTagView = tv;
    }

    public View getTagView() {
        return mTagView;
    }

    public void showOrHide(View anchor, int offsetX, int offsetY) {
        // Toggles: a call while the popup is open closes it instead of showing it again. The
        // anchor is recorded either way, so getAnchorView reports the last view passed.
        mAnchor = anchor;
        if(dropdownDialog.isShowing()) {
            dropdownDialog.dismiss();
        } else {
            dropdownDialog.showAsDropDown(anchor, offsetX, offsetY);
        }
    }
    public void show(View anchor) {
        mAnchor = anchor;
        dropdownDialog.showAsDropDown(anchor);
    }
    
    public void showAtLocation(View parent, int gravity, int x, int y) {
        dropdownDialog.showAtLocation(parent, gravity, x, y);
    }
    
    public int getWidth() {
        return mWidth;
    }

    public boolean isShowing() {
        // Reports false when no popup has been built.
        return (null == dropdownDialog) ? false : dropdownDialog.isShowing();
    }

    public void hide() {
        dropdownDialog.dismiss();
    }
    
    public void setInputMethodMode(int inputMethodMode) {
        dropdownDialog.setInputMethodMode(inputMethodMode);
    }
    
    public void hideImm() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the list's window token, which is null while the list is not attached to a shown
        // popup.
        imm.hideSoftInputFromWindow(listView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
