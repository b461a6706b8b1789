/*
 * A RadioButton whose text is painted with a horizontal linear gradient, set as the shader of its
 * text paint. The gradient covers linearRange pixels from the left edge, or up to the right edge,
 * depending on orientation. It is rebuilt on every size change and every setColor call, so it
 * follows the current width and colors. onTouchEvent reports false for every event.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.youdao.common.log.YLog;
import com.youdao.dict.R;

public class LinearGradientRadioButton extends RadioButton {

    private LinearGradient linearGradient; //线性渐变
    /**
     * Width of the gradient band in pixels; it defaults to 20 dp converted with the display
     * density.
     */
    private float linearRange; //渐变范围
    private int startColor; //开始颜色
    private int endColor; //结束颜色
    private TextPaint paint;
    private int middleColor;

    /**
     * ALIGN_LEFT anchors the band at the left edge, and any other value anchors it at the right
     * edge.
     */
    private int orientation; // 方向


    public final static int ALIGN_LEFT = 1; //线性渐变起始方向
    public final static int ALIGN_RIGHT = 2; //线性渐变结束方向


    public LinearGradientRadioButton(Context context) {
        this(context, null);
    }

    public LinearGradientRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientRadioButton);
        linearRange = typedArray.getDimension(R.styleable.LinearGradientRadioButton_linearRange
                , TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        startColor = typedArray.getColor(R.styleable.LinearGradientRadioButton_startColor, 0xFF000000);
        middleColor = typedArray.getColor(R.styleable.LinearGradientRadioButton_startColor, 0xFFFFFFFF);
        endColor = typedArray.getColor(R.styleable.LinearGradientRadioButton_endColor, 0xFFFFFFFF);

        orientation = typedArray.getInt(R.styleable.LinearGradientRadioButton_orientation, ALIGN_LEFT);
        // The TypedArray must be recycled once it has been read.
        typedArray.recycle();
    }

    public int getOrientation() {
        return orientation;
    }

    public float getLinearRange() {
        return linearRange;
    }

    public void setColor(int _startColor, int _endColor) {
        this.startColor = _startColor;
        this.endColor = _endColor;

        // Rebuilds the shader at once so the new colors show without waiting for a resize.
        setupLinearGradientShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A right-anchored band depends on the measured width, so it must be rebuilt when the size
        // changes.
        setupLinearGradientShader();
    }

    private void setupLinearGradientShader() {
        if (orientation == ALIGN_LEFT) {
            // CLAMP keeps the end color past the band: with a 60 px range, every glyph beyond x =
            // 60 uses endColor.
            linearGradient = new LinearGradient(0F, 0F, linearRange, 0, startColor, endColor, Shader.TileMode.CLAMP);
        } else {
            // For a 300 px wide button and a 60 px range, the band runs from x = 240 to 300, with
            // startColor to its left.
            linearGradient = new LinearGradient(getMeasuredWidth() - linearRange, 0F, getMeasuredWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
        }
        paint = getPaint();
        paint.setShader(linearGradient);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b;
        // Unchecked buttons still pass the event to the superclass, and checked ones skip it. Both
        // return false, so after ACTION_DOWN the view gets no more events of that gesture.
        if (!this.isChecked()) {
             b = super.onTouchEvent(event);
            YLog.d("wll", "radioButton : onTouchEvent()  b = " + b + ", action = " + event.getAction());
            //禁止切换未选中的
            return false;
        }
        return false;
    }

}
