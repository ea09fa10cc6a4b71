/*
 * Draws a colour swatch: a border rectangle over the padded area, a checkerboard inside it, and
 * the chosen colour filled on top, so a translucent colour shows the checker through.
 * onSizeChanged builds both rectangles and the checker drawable, and it has to run before onDraw,
 * which uses them. The setters store a colour and request a redraw.
 */
package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrovia.gesturescreenlocker.util.AlphaCheckerDrawable;

public class ColorPanelView extends View {

    private static final float borderWidth = 1.0f;
    /**
     * Static, so every instance overwrites it with its own display density when constructed; it
     * only sizes the checker squares.
     */
    private static float density = 1.0f;
    private RectF innerRect;
    private RectF outerRect;
    private int borderColor = 0xff6E6E6E;
    private Paint borderPaint;
    private int color = Color.BLACK;
    private AlphaCheckerDrawable alphaCheckerDrawable;
    private Paint fillPaint;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPanelView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        fillPaint = new Paint();
        density = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Shrinks outerRect by borderWidth on each side, a 1 px inset that is not scaled by density.
     * Example: a 100x50 view without padding gives outer (0,0,100,50) and inner (1,1,99,49), with
     * checker squares of 5 * density, 10 px at density 2.
     */
    private void layoutInnerRect() {
        innerRect = new RectF(outerRect.left + borderWidth, outerRect.top + borderWidth,
                outerRect.right - borderWidth, outerRect.bottom - borderWidth);
        alphaCheckerDrawable = new AlphaCheckerDrawable((int) (5.0F * density));
        alphaCheckerDrawable.setBounds(Math.round(innerRect.left),
                Math.round(innerRect.top), Math.round(innerRect.right), Math.round(innerRect.bottom));
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setColor(borderColor);
        canvas.drawRect(outerRect, borderPaint);
        if (alphaCheckerDrawable != null)
            alphaCheckerDrawable.draw(canvas);
        fillPaint.setColor(color);
        canvas.drawRect(innerRect, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        outerRect = new RectF();
        outerRect.left = getPaddingLeft();
        outerRect.right = (width - getPaddingRight());
        outerRect.top = getPaddingTop();
        outerRect.bottom = (height - getPaddingBottom());
        layoutInnerRect();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /**
     * Only redraws; the rectangles depend on size and padding, not on colour.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
