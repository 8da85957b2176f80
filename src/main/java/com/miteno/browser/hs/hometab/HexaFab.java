/*
 * Hexagon button that draws an optional icon, read from its HexaFab style attribute, centred over
 * the hexagon that HexaView draws, with black as the default fill. On API 21 and later it installs
 * a HexaOutlineProvider whenever its size changes, so the view's outline matches the hexagon.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.miteno.browser.Styleables;

public class HexaFab extends HexaView {

    final int iconSizeDp = 24; // size in dp of the icon it contains
    int iconRes;


    public HexaFab(Context context) {
        // This constructor leaves iconRes at 0, so no icon is drawn.
        super(context);
    }

    public HexaFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.HexaFab, 0, 0);
        iconRes = a.getResourceId(0, 0);
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (iconRes != 0) {
            Drawable icon = getResources().getDrawable(iconRes);
            int size = (int) dpToPx(iconSizeDp);
            if (icon != null) {
                int hc = getMeasuredWidth() / 2;
                int vc = getMeasuredHeight() / 2;
                // The bounds are a square of iconSizeDp centred in the view. For example, 24 dp at
                // density 2 gives 48 px, so in a 144 px view the icon spans 48 to 96 on both axes.
                icon.setBounds(hc - (size / 2), vc - (size / 2), hc + (size / 2), vc +(size / 2));
                icon.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new HexaOutlineProvider(this, w, h));
        }
    }

    @Override
    int getDefaultContentColor() {
        return Color.BLACK;
    }

}
