/*
 * Custom view that draws a regular hexagon with a fill and a border, centred in a square whose
 * side is size dp. Colours come from the HexaView style attributes, or from getDefaultContentColor
 * and white when those are absent. Subclasses change them by overriding getDefaultContentColor,
 * getBorderColor or getContentColor. HexaFab and HexaFavItem draw their icons after calling onDraw
 * here.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.miteno.browser.Styleables;

public class HexaView extends View {

    public HexaView(Context context) {
        super(context);
        // The one-argument constructor leaves contentColor and borderColor at 0, so the paints
        // start with colour 0.
        initPaints();
    }

    private Paint fillPaint;
    private Paint strokePaint;
    private Path path;


    protected int size = 72; // hexagon size in dp
    protected int strokeWidthDp = 1;
    protected int contentColor;
  protected int borderColor;

    public HexaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.HexaView, 0, 0);
        int contentResId = a.getResourceId(0, 0);
        // getDefaultContentColor is called during construction, before a subclass's own fields are
        // initialised, so overrides must not depend on those fields.
        contentColor = contentResId == 0 ? getDefaultContentColor() : getResources().getColor(contentResId);
        int borderResId = a.getResourceId(1, 0);
        borderColor = borderResId == 0 ? Color.WHITE : getResources().getColor(borderResId);
        a.recycle();
        initPaints();
    }

    /**
     * Colours are read through the overridable getters, so calling this again picks up a
     * subclass's changed colours.
     */
    void initPaints(){
        path = new Path();
        fillPaint = new Paint();
        fillPaint.setColor(getContentColor());
        fillPaint.setStrokeWidth(dpToPx(strokeWidthDp));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(getBorderColor());
        strokePaint.setStrokeWidth(dpToPx(strokeWidthDp));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas){
        int horizontalCenter = getMeasuredWidth() / 2;
        int verticalCenter = getMeasuredHeight() / 2;
        int radius = ((int) dpToPx(size) / 2) - ((int) dpToPx(strokeWidthDp));
        float angle = 1.0471976f; // 60 degrees in radians

        path.reset();
        // The first vertex is (0, radius), which equals (sin 0 · r, cos 0 · r). Each further
        // vertex is 60° on, giving six points around the origin, which the translate below moves
        // to the view centre.
        path.moveTo (0, radius);

        for (int i = 1; i < 6; i++) {
            path.lineTo((float)(radius * Math.sin(i * angle)), (float)(radius * Math.cos(i * angle)));
        }
        path.close();

        canvas.save();

        canvas.translate(horizontalCenter, verticalCenter);
        // The stroke is drawn before the fill, so the fill covers the inner half of the border
        // line.
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);

        canvas.restore();

        super.onDraw(canvas);
    }


    float dpToPx(int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dpToPx(this.size);
        // The parent's measure specs are ignored: both sides come from size in pixels, for example
        // 72 dp at density 2 gives 144 px.
        setMeasuredDimension(size | View.MeasureSpec.EXACTLY,
                size | View.MeasureSpec.EXACTLY);
    }

    int getDefaultContentColor() {
        return Color.WHITE;
    }

    int getBorderColor() { return borderColor; }

    int getContentColor() { return contentColor; }

}
