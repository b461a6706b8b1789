/*
 * Base list adapter that lays out a single position space from optional header views, the data
 * items, an empty-state view, a load-more (append) view and a footer view. Subclasses inflate and
 * bind ordinary rows through newView, getReusableViewId and bindView. getCount adds up whichever
 * parts are switched on, and the private position helpers map an adapter position either to one of
 * those parts or to an index in items. getView checks header, append, footer and empty positions
 * in that order before building a row. Rendering the append row can start a load through doAppend,
 * and endAppend or setShowAppendView resets the button afterwards. None of the list mutators here
 * call notifyDataSetChanged themselves.
 */
package com.youdao.bisheng.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.youdao.bisheng.activity.base.AppendableActivity;
import com.youdao.bisheng.view.AppendView;
import com.youdao.common.log.YLog;
import com.youdao.dict.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有适配器的基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The adapter owns this list. setItems and appendItems copy elements into it rather than
     * keeping the caller's list, and it starts empty, so getItemCount is 0 until data arrives.
     */
    protected List<T> items;
    /**
     * getAppendView inflates this once and then reuses it for the append position. appendButton is
     * the AppendView found inside it, so both stay null until the append row is first rendered.
     */
    protected View appendView;
    protected AppendView appendButton;
    protected View emptyView;
    protected View footerView;


    /**
     * When true, getCount reports 0 and the list shows nothing, while items and every other flag
     * are kept.
     */
    private boolean isHidden;
    private AppendListener appendListener;
    /**
     * Defaults to true, so rendering the append row starts a load without a click.
     */
    private boolean isAutoAppend;

    /**
     * This is only a request. The empty view shows when isShowEmptyView() also finds zero items
     * and a non-null empty view.
     */
    private boolean isShowEmptyView;
    private boolean isShowHeaderView;
    private boolean isShowAppendView;
    private boolean isShowFooterView;
    /**
     * Header views in insertion order; they occupy positions 0 to size-1 while isShowHeaderView is
     * true.
     */
    protected List<View> mHeaderViews;

    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<T>();
        isAutoAppend = true;
        mHeaderViews = new ArrayList<View>();
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public void setAppendListener(AppendListener appendListener) {
        this.appendListener = appendListener;
    }

    /**
     * Returns null for an empty list instead of throwing.
     */
    public T getLastItem() {
        return items == null || items.size() == 0 ? null : items
                .get(items.size() - 1);
    }

    public boolean isAutoAppend() {
        return isAutoAppend;
    }

    public void setAutoAppend(boolean isAutoAppend) {
        this.isAutoAppend = isAutoAppend;
    }

    public void setShowEmptyView(boolean isShowEmptyView) {
        this.isShowEmptyView = isShowEmptyView;
    }

    protected boolean isShowEmptyView() {
        return isShowEmptyView && getItemCount() == 0 && getEmptyView() != null;
    }

    public boolean isShowHeaderView() {
        return isShowHeaderView;
    }

    public void setShowHeaderView(boolean isShowHeaderView) {
        this.isShowHeaderView = isShowHeaderView;
    }

    public boolean isShowAppendView() {
        return isShowAppendView;
    }

    /**
     * Also passes the flag to endAppend, which resets the button and shows or hides the append
     * view; before that view is inflated, only the flag changes.
     */
    public void setShowAppendView(boolean isShowAppendView) {
        this.isShowAppendView = isShowAppendView;
        endAppend(this.isShowAppendView);
    }

    public boolean isShowFooterView() {
        return isShowFooterView;
    }

    public void setShowFooterView(boolean isShowFooterView) {
        this.isShowFooterView = isShowFooterView;
    }

    /**
     * Passing the list already held does nothing. Otherwise the current contents are cleared and
     * the new elements copied in, so setItems(null) just empties the list.
     */
    public void setItems(List<T> items) {
        if (this.items != items) {
            if (this.items != null) {
                this.items.clear();
            }
            appendItems(items);
        }
    }

    public void appendItems(List<T> items) {
        if (items != null) {
            appendItems(items, 0, items.size());
        }
    }

    /**
     * Append items from [begin, end) in <em>items</em>.
     *
     * @param items
     *            the source array
     * @param begin
     *            begin position in the source
     * @param end
     *            end position in the source
     */
    public void appendItems(List<T> items, int begin, int end) {
        if (items != null) {
            // Out-of-range bounds are clamped rather than rejected, so (-2, 50) over a 5-element
            // source copies elements 0 to 4. If begin does not end up below end, nothing is added.
            if (begin < 0) {
                begin = 0;
            }
            if (end > items.size()) {
                end = items.size();
            }

            // Recreates the backing list if it has been set to null, sized for the source.
            if (this.items == null) {
                this.items = new ArrayList<T>(items.size());
            }

            for (int pos = begin; pos < end; ++pos) {
                this.items.add(items.get(pos));
            }
        }
    }

    /**
     * When the source holds at least requestNumber elements, only the first requestNumber - 1 are
     * appended and the append view stays shown. For example, requestNumber 10 with 10 elements
     * appends 9 and shows it, while 7 elements are all appended and the append view is hidden.
     */
    public void appendItems(List<T> items, int requestNumber) {
        if (items.size() >= requestNumber) {
            appendItems(items, 0, requestNumber - 1);
        } else {
            appendItems(items);
        }
        setShowAppendView(items.size() >= requestNumber);
    }

    /**
     * Never returns null. When a list is held, the live backing list itself is returned, so
     * changing it changes the adapter.
     */
    public List<T> getItems() {
        return items == null ? Collections.<T>emptyList() : items;
    }

    /**
     * Unlike insertItem, a null element is accepted here.
     */
    public void appendItem(T item) {
        if (items == null) {
            items = new ArrayList<T>();
        }

        items.add(item);
    }

    /**
     * pos is an index into items, not an adapter position. An index outside 0..size-1 appends at
     * the end, and a null item is ignored.
     */
    public void insertItem(T item, int pos) {
        if (item != null) {
            if (items == null) {
                items = new ArrayList<T>();
            }

            if (pos >= 0 && pos < items.size()) {
                items.add(pos, item);
            } else {
                items.add(item);
            }
        }
    }

    public void removeItem(T item) {
        if (items != null) {
            items.remove(item);
        }
    }

    /**
     * Takes an adapter position and subtracts the header offset to get a list index; positions
     * that fall outside the list are ignored.
     */
    public void removeItem(int position) {
        position = getRealPosition(position);
        if (items != null && items.size() > position && position >= 0) {
            items.remove(position);
        }
    }

    /**
     * setItems(null) empties the list, and then the append view is hidden.
     */
    public void clearItems() {
        setItems(null);
        setShowAppendView(false);
    }

    /**
     * Header positions count only while headers are shown.
     */
    private boolean isHeaderView(int position) {
        return isShowHeaderView && (position >= 0 && position < mHeaderViews.size());
    }


    public boolean isAppendableView(int position) {
        return position == getAppendableViewPosition();
    }

    /**
     * -1 stands for "no such position"; adapter positions start at 0, so no real position matches
     * it.
     */
    private int getStartPosition() {
        return -1;
    }

    private View getHeaderView(int position) {
        return isHeaderView(position) ? mHeaderViews.get(position) : null;
    }

    /**
     * The append view sits last, or just before the footer when the footer is shown. For example,
     * 2 headers, 3 items, append and footer shown give a count of 7, with the append view at 5 and
     * the footer at 6.
     */
    private int getAppendableViewPosition() {
        int position;

        if (!isShowAppendView) {
            position = getStartPosition();
        } else {
            position = getCount() - 1 ;

            if (isShowFooterView) {
                --position;
            }
        }

        return position;
    }

    private int getFooterViewPosition() {
        return isShowFooterView ? getCount() - 1 : getStartPosition();
    }

    /**
     * The empty view takes the first slot after any headers. It only shows when there are zero
     * items, so it never shares a position with an item.
     */
    private int getEmptyViewPosition() {
        return isShowEmptyView() ? (isShowHeaderView ? mHeaderViews.size() : 0) : getStartPosition();
    }

    /**
     * Returns null for any position that maps outside the list; for example, a header position
     * gives a negative index.
     */
    private T getListItem(int position) {
        position = getRealPosition(position);
        return position >= 0 && items != null
                && position < items.size() ? getListItemWithRealPosition(position)
                : null;
    }

    /**
     * Subclasses may override this to supply the element for an index already checked to be in
     * range.
     */
    protected T getListItemWithRealPosition(int position) {
        return items.get(position);
    }

    /**
     * Only headers come before items, so subtracting their count gives the list index; with 2
     * headers shown, adapter position 2 is items[0].
     */
    protected int getRealPosition(int position) {
        return isShowHeaderView ? position - mHeaderViews.size() : position;
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public int getCount() {
        int count = 0;

        // Hiding overrides every other flag.
        if (isHidden) {
            count = 0;
        } else {
            if (isShowHeaderView) {
                count += mHeaderViews.size();
            }

            if (isShowAppendView) {
                ++count; // append view
            }

            if (isShowFooterView) {
                ++count; // footer view
            }

            if (isShowEmptyView()) {
                ++count; // empty view
            }

            count += getItemCount();
        }

        return count;
    }

    /**
     * Special rows, and positions whose item is null, cannot be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isSpecialView(position) && getItem(position) != null;
    }

    @Override
    public T getItem(int position) {
        return isSpecialView(position) ? null : getListItem(position);
    }

    /**
     * The id is the position itself, so ids do not stay with an item when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Special views are returned directly, without the reuse check or bindView, so they are never
     * rebound as rows.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View specialView = getHeaderView(position);
        if (specialView != null) {
            return specialView;
        }

        // getAppendView runs first, so appendButton exists before isAppending is read. Auto-append
        // fires only while the button is not already appending, so redrawing the append row during
        // a load requests nothing more.
        if (isShowAppendView && position == getAppendableViewPosition()) {
            specialView = getAppendView(parent);
            if (isAutoAppend && !appendButton.isAppending()) {
                doAppend();
            }
            return specialView;
        }

        if (isShowFooterView && position == getFooterViewPosition()) {
            return getFooterView(parent);
        }

        if (isShowEmptyView() && position == getEmptyViewPosition()) {
            return getEmptyView();
        }

        View v = null;

        // A recycled view is reused only when its id equals getReusableViewId, so a header,
        // append, footer or empty view handed back as convertView is not bound as a row.
        if (view != null && view.getId() == getReusableViewId()) {
            v = view;
        } else {
            try {
                v = newView(parent);
            } catch (Exception e) {
                YLog.d(this, "", e);
                throw new RuntimeException(e);
            }
        }

        // A failure in newView is rethrown, as there is no view to return. A failure in bindView
        // is logged and the view is returned as far as it was bound.
        try {
            v = bindView(position, v);
        } catch (Exception e) {
            YLog.d(this, "", e);
        }

        return v;
    }

    /**
     * Covers out-of-range positions as well as header, append, footer and empty slots; getItem and
     * isEnabled rely on it so these slots are never treated as items.
     */
    private boolean isSpecialView(int position) {
        return position < 0 || position >= getCount() || isHeaderView(position)
                || isShowAppendView && position == getAppendableViewPosition()
                || isShowFooterView && position == getFooterViewPosition() || isShowEmptyView
                && position == getEmptyViewPosition();
    }

    protected void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    protected View getEmptyView() {
        return emptyView;
    }

    protected void setAppendView(View appendView) {
        this.appendView = appendView;
    }

    /**
     * 添加headerview
     */
    public void addHeaderView(View headerView){
        // Headers show in the order they are added, and only while isShowHeaderView is true.
        // Adding one does not notify observers.
        mHeaderViews.add(headerView);
    }

    public void cleanHeaderView(){
        mHeaderViews.clear();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Returns the view given to setFooterView; subclasses may override it to build the footer from
     * parent.
     */
    protected View getFooterView(ViewGroup parent) {
        return footerView;
    }

    /**
     * Inflates the append layout once and caches it. adjustAppendView runs before the button
     * lookup, and the layout must contain an AppendView with id append_view_load_more. A click on
     * that button starts a load through doAppend.
     */
    protected View getAppendView(ViewGroup parent) {
        if (appendView == null) {
            appendView = inflater
                    .inflate(getAppendLayout(), parent, false);
            adjustAppendView(appendView);

            appendButton = (AppendView) appendView
                    .findViewById(R.id.append_view_load_more);

            appendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAppend();
                }
            });

            appendButton.setText(getAppendText());
            appendButton.prepareAppend();
        }

        return appendView;
    }

    /**
     * Asks the AppendListener for more items, falling back to the hosting activity when it
     * implements AppendableActivity. If neither is available, it logs and returns before
     * startAppend, so the button never enters its loading state.
     */
    private void doAppend() {
        if (appendListener != null) {
            appendListener.append();
        } else  {
            if (!(context instanceof AppendableActivity)) {
                YLog.d(this, "Warning. The activity does not implement append interface");
                return;
            }
            ((AppendableActivity) context).append();
        }
        appendButton.startAppend();
    }

    protected int getAppendLayout() {
        return R.layout.adapter_append;
    }

    protected void adjustAppendView(View appendView) {
    }

    /**
     * Resets the button through prepareAppend, then shows the append view when more can be loaded
     * or sets it to GONE otherwise. Does nothing until the append view has been inflated.
     */
    public void endAppend(boolean appendable) {
        if (appendView == null) {
            return;
        }

        appendButton.prepareAppend();
        if (appendable) {
            appendView.setVisibility(View.VISIBLE);
        } else {
            appendView.setVisibility(View.GONE);
        }
    }

    protected String getAppendText() {
        return context.getString(R.string.bisheng_appendable_hint);
    }

    /**
     * Builds a fresh row; its root view id must equal getReusableViewId for getView to reuse it
     * later.
     */
    protected abstract View newView(ViewGroup parent);

    protected abstract int getReusableViewId();

    /**
     * position is the adapter position, so a subclass calling getItem(position) gets the element
     * after the header offset has been removed.
     */
    protected abstract View bindView(int position, View view);

    /**
     * Listener to observer the current adapter. If an adapter want to trigger
     * the operation to append more items to the list, this interface should be
     * implemented.
     */
    public interface AppendListener {

        /**
         * Append more items to the list.
         */
        void append();
    }
}
