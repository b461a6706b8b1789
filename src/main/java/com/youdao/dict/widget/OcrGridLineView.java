/*
 * Draws a three-by-three grid, with two horizontal and two vertical lines across the whole view,
 * plus an optional caption centred just above the top line. Line and text styles come from styled
 * attributes read once in the constructor. Two methods turn the view size into tip positions for
 * OcrGridLineViewGroup: getLocationOfTipText gives the caption position, and getLocationsOfTipText
 * gives four anchor points around the middle cell. The four anchor points are stored in PointF
 * fields that are reused on every call.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.youdao.dict.R;

import java.util.HashMap;

public class OcrGridLineView extends View {
    public static final String TAG = "OcrGridLineView";
    public static final int TOP_TOP = 1;//上
    public static final int BOTTOM_TOP = 4;//下
    public static final int RIGHT_TOP = 3;//右
    public static final int LEFT_TOP = 2;//左

    public OcrGridLineView(Context context) {
        this(context, null);
    }

    public OcrGridLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private CharSequence text = "";
    public OcrGridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read by their position in the styleable array. The defaults are a 0
        // dp line, 10 dp text, an 11.75 dp gap, and white text and lines. getText returns null
        // when no text is given, which onDraw checks.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OcrGridLineView);
        lineWidth = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()));
        textSize = a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
        textMarinBottom = a.getDimension(2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.75f, context.getResources().getDisplayMetrics()));
        textColor = a.getColor(4, Color.WHITE);
        lineColor = a.getColor(5, Color.WHITE);
        text = a.getText(3);
        a.recycle();
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        textRect = new Rect();
    }

    private Paint linePaint;
    private Paint textPaint;
    private Rect textRect;

    private float lineWidth;//分割线宽度
    private float textSize;//字体大小
    private int textColor;//字体颜色
    private int lineColor;//分割线颜色
    private float textMarinBottom;//文字内边距底部距离
    public Point getLocationOfTipText() {
        int width = getWidth();
        int height = getHeight();

        float deltaY = height * 1f / 3;

        // textRect is filled only by onDraw when there is text, so before the first draw its width
        // is 0 and startX is simply half the width. For example, for 900 x 1200 px, a 35 px gap
        // and a 200 px wide caption, startX = 350 and startY = 400 - 35 = 365, the text baseline.
        int startX = (int) ((width - textRect.width()) * 1f / 2);
        int startY = (int)(deltaY - textMarinBottom);//以文字的左下角为坐标系原点

        return new Point(startX, startY);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The result is dropped; the call only refreshes the four shared points for the new size.
        getLocationsOfTipText();
    }
    public HashMap<Integer,PointF> getLocationsOfTipText(){
        int width = getWidth();
        int height = getHeight();

        float deltaX_left = width * 1f / 3;//左分割线距离布局左边的距离
        float deltaX_right = width * 2f / 3;//右分割线距离布局左边的距离
        float deltaY_top = height * 1f / 3;//上分割线距离布局顶边的距离
        float deltaY_bottom = height * 2f / 3;//下分割线距离布局顶边的距离

        float middleStartX = width * 1f / 2;//中间提示文字位于水平中间X坐标
        float middleStartY = height * 1f / 2;//中间提示文字位于垂直中间Y坐标

        float topStartY = deltaY_top - textMarinBottom;//topTip文字Y坐标，此Y坐标代表 TOP布局 下边缘的坐标
        float bottomStarY = deltaY_bottom + textMarinBottom;//bottomTip文字Y坐标，此Y坐标为 BOTTOM布局 上边缘的坐标
        float leftStartX = deltaX_left - textMarinBottom;//leftTip文字X坐标，此X坐标代表 LEFT布局 右边缘的坐标
        float rightStartX = deltaX_right + textMarinBottom;//rightTip文字X坐标，此X坐标代表 RIGHT布局 左边缘的坐标

        // For example, for 900 x 1200 px with a 35 px gap: top (450, 365), bottom (450, 835),
        // right (635, 600) and left (265, 600). set overwrites the same objects each call, so any
        // point a caller changed is reset here, and every earlier returned map sees the new
        // values.
        pTopTop.set(middleStartX,topStartY);
        pBottomTop.set(middleStartX,bottomStarY);
        pRightTop.set(rightStartX,middleStartY);
        pLeftTop.set(leftStartX,middleStartY);

        HashMap<Integer,PointF> map = new HashMap<Integer,PointF>();
        map.put(TOP_TOP, pTopTop);
        map.put(BOTTOM_TOP, pBottomTop);

        map.put(RIGHT_TOP, pRightTop);
        map.put(LEFT_TOP, pLeftTop);

        Log.d(TAG, "pTopTop = " + pTopTop + ",pBottomTop = " + pBottomTop
                + ",pRightTop = " + pRightTop + ",pLeftTop = " + pLeftTop);
        return map;
    }
    private PointF pTopTop = new PointF();//中间提示文字位于水平中间X坐标
    private PointF pBottomTop = new PointF();//中间提示文字位于水平中间X坐标，它是上面的对称点
    private PointF pRightTop = new PointF();//中间提示文字位于垂直中间Y坐标
    private PointF pLeftTop = new PointF();//中间提示文字位于垂直中间Y坐标，它是上面的对称点


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        float deltaX = width * 1f / 3;
        float deltaY = height * 1f / 3;

        //两条横线和两条竖线分割成九宫格
        for (int i = 0; i < 2; i++) {
            // A stroke width of 0, the default, draws one-pixel hairlines.
            canvas.drawLine(0, deltaY * (i + 1), width, deltaY * (i + 1), linePaint);
            canvas.drawLine(deltaX * (i + 1), 0, deltaX * (i + 1), height, linePaint);
        }

        if (text != null) {
            textPaint.getTextBounds(text.toString(), 0, text.length(), textRect);
            float startX = (width - textRect.width()) * 1f / 2;
            float startY = deltaY - textMarinBottom;
            // The caption baseline sits textMarinBottom above the top line, which matches
            // getLocationOfTipText.
            canvas.drawText(text, 0, text.length(), startX, startY, textPaint);
        }
    }
}
