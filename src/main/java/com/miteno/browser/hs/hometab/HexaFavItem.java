/*
 * Hexagon tile that draws a bookmark's favicon at 24 dp over the base hexagon and keeps the URL
 * that its click handler loads. Its border colour can be overridden through customBorderColor,
 * where 0 means the inherited colour is used.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class HexaFavItem extends HexaView {

    public HexaFavItem(Context context) {
        super(context);
    }

    public HexaFavItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final int iconSizeDp = 24; // size in dp of the icon it contains


    BitmapDrawable faviconDrawable;


    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds the paints before the base draw once a favicon is set, so getBorderColor and
        // getContentColor are read again at draw time.
        if (favicon != null)
            {initPaints();}
        super.onDraw(canvas);
        if (faviconDrawable != null) {

            int size = (int) dpToPx(iconSizeDp);

            int hc = getMeasuredWidth() / 2;
            int vc = getMeasuredHeight() / 2;
            faviconDrawable.setBounds(hc - (size / 2), vc - (size / 2), hc + (size / 2), vc +(size / 2));
            faviconDrawable.draw(canvas);
        }
    }



    String url;

    public void setUrl(String url) {
        this.url = url;
    }

    Bitmap favicon;

    public void setFavicon(Bitmap favicon) {
        this.favicon = favicon;
        // invalidate schedules a redraw, so the new favicon appears on the next frame.
        this.faviconDrawable = new BitmapDrawable(favicon);
        this.invalidate();
    }

    int customBorderColor;

    @Override
    int getBorderColor() {
        // 0 means unset, so a fully transparent custom colour cannot be chosen.
        if (customBorderColor == 0) {return super.getBorderColor();}
        return customBorderColor;
    }
}
