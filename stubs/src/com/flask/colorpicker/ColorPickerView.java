/*
 * Lays out a preview panel above a five-column grid of density+1 swatches: the initial colour,
 * then hues spread evenly at full saturation and brightness. A tap on a swatch updates the
 * preview, getSelectedColor() and the listener.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.calrovia.gesturescreenlocker.view.ColorPanelView;

/**
 * Stand-in for the colour picker library (not served here): the given colour and density hues
 * round the wheel as swatches, with a wide panel above showing the picked one.
 */
public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final ColorPanelView preview;
    private int selectedColor;

    public ColorPickerView(Context context, int density, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setPadding(size / 3, size / 3, size / 3, 0);
        preview = new ColorPanelView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        addView(grid);
        for (int i = 0; i <= density; i++) {
            final int color = i == 0 ? initialColor : Color.HSVToColor(new float[]{360f * (i - 1) / density, 1f, 1f});
            ColorPanelView swatch = new ColorPanelView(context);
            swatch.setColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(color);
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
        }
        select(initialColor);
    }

    private void select(int color) {
        selectedColor = color;
        preview.setColor(color);
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
