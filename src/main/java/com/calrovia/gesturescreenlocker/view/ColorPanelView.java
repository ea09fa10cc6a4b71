package com.calrovia.gesturescreenlocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrovia.gesturescreenlocker.util.AlphaCheckerDrawable;

/**
 * Color swatch with a border, drawn over an alpha checkerboard so that translucent colors show the
 * pattern through them.
 */
public class ColorPanelView extends View {

    private static final float borderWidth = 1.0f;
    /**
     * Static, so every instance shares it; each construction overwrites it.
     */
    private static float density = 1.0f;
    private RectF innerRect;
    private RectF outerRect;
    private int borderColor = 0xff6E6E6E;
    private Paint borderPaint;
    /**
     * 0xFF000000, opaque black.
     */
    private int color = -16777216;
    private AlphaCheckerDrawable alphaCheckerDrawable;
    private Paint fillPaint;

    public ColorPanelView(Context paramContext) {
        this(paramContext, null);
    }

    public ColorPanelView(Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public ColorPanelView(Context paramContext, AttributeSet paramAttributeSet,
                          int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        fillPaint = new Paint();
        density = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * The inner rect is inset 1 px per side, not scaled by density. A 100x50 outer rect gives
     * 98x48. Checker squares are 5 dp, so 15 px at density 3.0.
     */
    private void layoutInnerRect() {
        RectF localRectF = outerRect;
        float f1 = localRectF.left + borderWidth;
        float f2 = localRectF.top + borderWidth;
        float f3 = localRectF.bottom - borderWidth;
        float f4 = localRectF.right - borderWidth;
        innerRect = new RectF(f1, f2, f4, f3);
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

    /**
     * Paint order matters. The whole outer rect is filled with the border color, then the
     * checkerboard and the color cover the inner rect, leaving a 1 px border.
     */
    @Override
    protected void onDraw(Canvas paramCanvas) {
        RectF localRectF = innerRect;
        borderPaint.setColor(borderColor);
        paramCanvas.drawRect(outerRect, borderPaint);
        if (alphaCheckerDrawable != null)
            alphaCheckerDrawable.draw(paramCanvas);
        fillPaint.setColor(color);
        paramCanvas.drawRect(localRectF, fillPaint);
    }

    /**
     * Takes both spec sizes as they are and ignores the mode, so wrap_content fills the available
     * space.
     */
    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        int i = MeasureSpec.getSize(paramInt1);
        setMeasuredDimension(i, MeasureSpec.getSize(paramInt2));
    }

    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        outerRect = new RectF();
        outerRect.left = getPaddingLeft();
        outerRect.right = (paramInt1 - getPaddingRight());
        outerRect.top = getPaddingTop();
        outerRect.bottom = (paramInt2 - getPaddingBottom());
        layoutInnerRect();
    }

    public void setBorderColor(int paramInt) {
        borderColor = paramInt;
        invalidate();
    }

    public void setColor(int paramInt) {
        color = paramInt;
        invalidate();
    }
}
