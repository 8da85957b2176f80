/*
 * Full-screen dialog that shows up to ten of the user's bookmarks as hexagon tiles, each tile
 * opening its URL in the browser. The favourites panel scales in from a pivot near its
 * bottom-right corner when the view is created. It scales back to that point before any dismissal,
 * whether from the close button, a tap on the panel or a tile. newInstance stores the host in a
 * static field that every instance and each tile's click handler read, so the most recent call
 * decides which host loads URLs.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.miteno.browser.BookmarkUtils;
import com.miteno.browser.BrowserActivity;
import com.miteno.browser.BrowserHost;
import com.miteno.browser.R;
import com.miteno.browser.hs.ScreenUtils;

import java.util.ArrayList;

public class HexaFavDialog extends DialogFragment {

    View view;
    View closeButton;
    static BrowserHost hostController;
    ArrayList<FavoriteEntry> favorites = new ArrayList<FavoriteEntry>();

    public static HexaFavDialog newInstance(BrowserHost hostController) {
        // The field is static, so it outlives the fragment and is replaced by each newInstance
        // call.
        HexaFavDialog.hostController = hostController;
        HexaFavDialog frag = new HexaFavDialog();
        frag.prepare();
        return frag;
    }

    void prepare() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int theme = R.style.UrlSafetyDialogTheme;

        setStyle(DialogFragment.STYLE_NORMAL, theme);
        // Back presses and outside touches do not dismiss the dialog. Only the click handlers
        // below call dismiss.
        this.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();


        int statusBarSize = ScreenUtils.getStatusBarHeight(getContext());
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The window is offset by the status bar height, so the dialog starts just below the
        // status bar, and it is stretched to fill the screen in both directions. This is done in
        // onResume because the dialog's window exists by then.
        params.x = 0;
        params.y = statusBarSize;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hometab_bookmarks_fragment, container);
        final View favs = v.findViewById(R.id.favs);
        closeButton = v.findViewById(R.id.close);

        // The pivot is the fraction of the content area that lies 52 dp short of its far edge,
        // applied relative to the favs view. For example, a 1080 px wide content view at density 3
        // gives (1080 − 156) / 1080 ≈ 0.86. The float returned by dpToPx makes this a float
        // division.
        pivotX = (getContentWidth() - dpToPx(52)) / getContentWidth();
        pivotY = (getContentHeight() - dpToPx(52)) / getContentHeight();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks the panel to nothing in 100 ms and dismisses only when the animation
                // ends, so the shrink is seen before the dialog goes.
                ScaleAnimation s = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
                s.setDuration(100);
                s.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {dismiss();}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                favs.startAnimation(s);
            }
        });

        // A tap anywhere on the panel closes it the same way as the close button. Taps on tiles go
        // to the tiles' own listeners.
        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation s = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
                s.setDuration(100);
                s.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {dismiss();}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                favs.startAnimation(s);
            }
        });

        // The tiles are filled before the opening animation starts, so the panel grows in with its
        // content.
        loadFavorites(v);

        // Mirrors the closing animation: the panel grows from 0 to full size around the same pivot
        // in 100 ms.
        ScaleAnimation a = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        a.setDuration(100);

        favs.startAnimation(a);

        view = v;
            return v;
        }

    /**
     * Collects favourites that have favicons and fills the ten hexafav slots in order, hiding any
     * unused slots.
     */
    void loadFavorites(View v) {
        int favIds[] = {
                R.id.hexafav00,
                R.id.hexafav01,
                R.id.hexafav02,
                R.id.hexafav03,
                R.id.hexafav04,
                R.id.hexafav05,
                R.id.hexafav06,
                R.id.hexafav07,
                R.id.hexafav08,
                R.id.hexafav09
        };

        // A fresh list is made on each call, so reloading does not append to earlier results. Only
        // entries with a favicon are kept, because each tile needs an image.
        favorites = new ArrayList<FavoriteEntry>();
        ArrayList<FavoriteEntry> topBookmarks = BookmarkUtils.getTopBookmarks(getContext());
        for(FavoriteEntry e : topBookmarks) {
            if (e != null && e.favicon != null) {
                favorites.add(e);
            }
        }
        // Top bookmarks come first; the other bookmarks fill in only when fewer than ten have
        // favicons.
        if (favorites.size() < 10) {
            ArrayList<FavoriteEntry> bookmarks = BookmarkUtils.getBookmarks(getContext());
            if (bookmarks != null) {
                for(FavoriteEntry f : bookmarks) {
                    if (f != null && f.favicon != null) {
                        favorites.add(f);
                    }
                }
            }
        }

        // Slot i shows favorites[i]. Favourites beyond ten are ignored, and slots without a
        // favourite are set to GONE. For example, 4 top bookmarks and 12 other bookmarks with
        // favicons give 16 entries: slots 0–3 show the top ones and slots 4–9 show the first six
        // others.
        for(int i = 0; i < favIds.length; i++) {
            final HexaFavItem item = (HexaFavItem) v.findViewById(favIds[i]);

            if (i < favorites.size()) {
                final FavoriteEntry f = favorites.get(i);

                item.setUrl(f.url);
                item.setFavicon(BitmapFactory.decodeByteArray(f.favicon, 0, f.favicon.length));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context c = getContext();
                        // URLs load only when the dialog sits on a BrowserActivity; otherwise the
                        // tap does nothing. The dialog is dismissed first, then the controller is
                        // prepared before loadUrl runs with the URL stored on the tile by setUrl.
                        if (c instanceof  BrowserActivity) {
                            dismiss();
                            hostController.getController().prepareToLoad();
                            hostController.getController().loadUrl(item.url, null);
                        }

                    }
                });
            } else item.setVisibility(View.GONE);

            }

        }

    /**
     * Size of the activity's content view, which is 0 until that view has been laid out.
     */
    int getContentHeight() { return getActivity().getWindow().findViewById(android.R.id.content).getHeight(); }
    int getContentWidth() { return getActivity().getWindow().findViewById(android.R.id.content).getWidth(); }
    float dpToPx(int dp) { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()); }

    /**
     * Set in onCreateView and shared by the opening animation and both closing animations, so they
     * all scale around one point.
     */
    float pivotX, pivotY;

}
