package com.youdao.dict.ijkplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.github.pedrovgs.DraggableView;
import com.youdao.dict.R;

/**
 * The video panel of the feed: the library's draggable panel, whose inner draggable view the
 * manager listens to and whose dragging it turns off while the seek bar is held.
 */
public class DraggablePanel extends com.github.pedrovgs.DraggablePanel {

    public DraggablePanel(Context context) {
        super(context);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null until initializeView has inflated the panel's content. */
    public DraggableView getDraggableView() {
        return (DraggableView) findViewById(R.id.draggable_view);
    }

    public void setDraggable(boolean draggable) {
        DraggableView draggableView = getDraggableView();
        if (draggableView != null) {
            draggableView.setTouchEnabled(draggable);
        }
    }
}
