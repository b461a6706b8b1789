/*
 * Base for per-tab visuals: holds the tab view and declares the content setters and focus hooks
 * that ArtTab forwards to.
 */
package com.youdao.dict.widget.tab;

import android.graphics.Bitmap;
import android.view.View;

// Describe tab behavior, bind with tab content and view
public abstract class TabChangeBehavior {

    private View tabView;

    public TabChangeBehavior(View tabView) {
        this.tabView = tabView;
    }

    public View getTabView() {
        return tabView;
    }

    /**
     * These abstract methods are package-private, so subclasses must live in this package.
     */
    abstract void setTextContent(String textContent);

    abstract void setImageContent(Bitmap bitmap);

    abstract void onFocusHit(float factor, float dx);

    abstract void onFocusLost(float factor, float dx);

}
