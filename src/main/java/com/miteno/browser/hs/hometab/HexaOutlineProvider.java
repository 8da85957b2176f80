/*
 * Supplies the outline of a HexaFab as the same hexagon that HexaView draws. Outline-based effects
 * such as elevation shadows then follow the hexagon rather than the view's rectangle.
 */
package com.miteno.browser.hs.hometab;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
class HexaOutlineProvider extends ViewOutlineProvider {
    final HexaFab fab;
    int width, height;

    HexaOutlineProvider(HexaFab fab, int width, int height) {
        this.fab = fab;
        this.width = width;
        this.height = height;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int horizontalCenter = fab.getMeasuredWidth() / 2;
        int verticalCenter = fab.getMeasuredHeight() / 2;
        // Uses the same radius as HexaView.onDraw: half the hexagon size minus the stroke width.
        // For example, 72 dp and 1 dp at density 2 give 72 − 2 = 70 px.
        int radius = ((int) fab.dpToPx(fab.size) / 2) - ((int) fab.dpToPx(fab.strokeWidthDp));
        float angle = 1.0471976f; // 60 degrees in radians

        Path path = new Path();
        path.reset();
        // There is no canvas translation here, so the centre is added to every vertex. The first
        // vertex lies straight below the centre.
        path.moveTo (horizontalCenter + (float)(radius * Math.sin(0.0f * angle)), verticalCenter + (float)(radius * Math.cos(0.0f * angle)));

        for (int i = 1; i < 6; i++) {
            path.lineTo(horizontalCenter + (float)(radius * Math.sin(i * angle)), verticalCenter + (float)(radius * Math.cos(i * angle)));
        }
        path.close();
        // setConvexPath needs a convex path, which a regular hexagon is.
        outline.setConvexPath(path);
    }
}
