/*
 * Wraps one tab's view together with the behavior that animates it. A click on the view notifies
 * an optional listener with the tab's tag, then asks the owning host to select this tab. The host
 * drives focus changes back through onFocusHit and onFocusLost, which pass straight to the
 * behavior.
 */
package com.youdao.dict.widget.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youdao.dict.R;

public class ArtTab implements View.OnClickListener {

    private TabHolder tabHolder;
    private Object tag;
    private OnTabClickListener listener;
    private Context context;
    private ArtTabHost tabHost;

    public void onFocusHit(float factor, float dx)
    {
        tabHolder.behavior.onFocusHit(factor, dx);
    }

    public void onFocusLost(float factor, float dx)
    {
        tabHolder.behavior.onFocusLost(factor, dx);
    }

    /**
     * context must be set before getDefaultTabHolder, which inflates with it; the host reference
     * is only needed once clicks arrive.
     */
    public ArtTab(ArtTabHost artTabHost) {
        context = artTabHost.getContext();
        tabHolder = getDefaultTabHolder();
        tabHolder.view.setOnClickListener(this);
        tabHost = artTabHost;
    }

    public View getTabView() {
        return tabHolder.view;
    }

    public TabChangeBehavior getTabChangeBehavior() {
        return tabHolder.behavior;
    }

    public void setOnTabListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setTextContent(String textContent) {
        tabHolder.behavior.setTextContent(textContent);
    }

    public void setImageContent(Bitmap bitmap) {
        tabHolder.behavior.setImageContent(bitmap);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Replaces the default view and behavior; the host's row shows the new view only after its
     * next notifyTabChange.
     */
    public void setCustomTab(@NonNull View tabView, @NonNull TabChangeBehavior tabChangeBehavior)  {
        TabHolder tabHolder = new TabHolder(tabView, tabChangeBehavior);
        tabView.setOnClickListener(this);
        this.tabHolder = tabHolder;
    }

    private TabHolder getDefaultTabHolder() {
        // Inflated without a parent; the host adds it to its row with its own layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tab_default, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        TabHolder tabHolder = new TabHolder(view, new TextLinearChangeBehavior(textView));
        return tabHolder;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before selection, so it still sees the host's previous selected
        // position.
        if ( listener != null )
            listener.onTabClick(tag);
        tabHost.setTabSelect(this);
    }


    /**
     * Keeps the view and its behavior paired so a custom tab swaps both at once.
     */
    protected class TabHolder {
        public TabHolder(View view, TabChangeBehavior behavior) {
            this.view = view;
            this.behavior = behavior;
        }
        private View view;
        private TabChangeBehavior behavior;
    }

    public interface OnTabClickListener {
        void onTabClick(Object tag);
    }
}
