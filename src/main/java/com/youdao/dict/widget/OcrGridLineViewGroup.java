/*
 * Inflates a grid view and a tip TextView into this frame and keeps the tip placed by the grid's
 * geometry. onLayout centres the tip horizontally and rests its bottom edge on the caption
 * baseline given by the grid view. getLocationsOfTipText shifts the grid's four anchor points
 * outward by half the tip's height.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.dict.R;

import java.util.HashMap;

public class OcrGridLineViewGroup extends FrameLayout {

    private OcrGridLineView gridLineView;
    private TextView gridLineTipText;
    public OcrGridLineViewGroup(@NonNull Context context) {
        super(context);
        init(context);
    }

    public OcrGridLineViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OcrGridLineViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.grid_line_for_ocr, this, true);
        gridLineView = (OcrGridLineView) findViewById(R.id.ocr_grid_line);
        gridLineTipText = (TextView) findViewById(R.id.ocr_grid_line_tip_text);

    }
    public TextView getGridLineTipTextView(){
        return gridLineTipText;
    }
    public OcrGridLineView getGridLineView(){
        return gridLineView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only p.y is used: the tip is centred against this group's width, and the TextView keeps
        // the size it got from the normal layout.
        Point p = gridLineView.getLocationOfTipText();
        int lt = (int) ((getWidth() - gridLineTipText.getWidth()) * 1f / 2);
        gridLineTipText.layout(lt, p.y - gridLineTipText.getHeight(), lt+ gridLineTipText.getWidth(), p.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     *
     * @return 该坐标点为TipTextView左下角的坐标
     */
    public HashMap<Integer,PointF> getLocationsOfTipText(){
        // The map holds the grid view's shared PointF objects, so the shifts below change them in
        // place. They do not pile up over calls, because the grid view resets each point first.
        // For example, a 60 px tall tip moves the top point from y = 365 to 335 and the left point
        // from x = 265 to 235.
        HashMap<Integer,PointF> map = gridLineView.getLocationsOfTipText();
        PointF pTopTop = map.get(OcrGridLineView.TOP_TOP);
        PointF pRightTop = map.get(OcrGridLineView.RIGHT_TOP);
        PointF pBottomTop = map.get(OcrGridLineView.BOTTOM_TOP);
        PointF pLeftTop = map.get(OcrGridLineView.LEFT_TOP);
        pTopTop.y -= gridLineTipText.getHeight()* 1f / 2;//up text 坐标为其左下角坐标，因此其Y坐标需要减去view自身高度的一半
        pRightTop.x += gridLineTipText.getHeight()* 1f / 2;//right text 坐标为其左下角坐标，因此其X坐标需要加上view自身高度的一半
        pBottomTop.y += gridLineTipText.getHeight()* 1f / 2;//down text 坐标为其左下角坐标，因此其Y坐标需要加上view自身高度的一半
        pLeftTop.x -= gridLineTipText.getHeight()* 1f / 2;//left text 坐标为其左下角坐标，因此其X坐标需要减去view自身高度的一半
        return map;
    }
}
