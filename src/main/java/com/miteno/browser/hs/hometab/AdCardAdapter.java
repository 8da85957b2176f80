/*
 * Binds a list of ad objects into cards inflated from a caller-chosen layout, with one
 * AdCardViewHolder per card. Each bind copies text and rating values onto the holder's views,
 * loads the icon image with Picasso, and hands the card root to the ad. When a positive card width
 * is supplied, every card gets an equal share of that width so the cards sit side by side.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.duapps.ad.entity.a.a_2;

import java.util.List;

public class AdCardAdapter extends RecyclerView.Adapter<AdCardViewHolder> {

    /**
     * Any value not above zero leaves card sizes to the layout. Only the four-argument constructor
     * sets it.
     */
    int cardWidth = -1;
    Context context;
    List<a_2> ads;
    int layoutRes;


    public AdCardAdapter(Context context, List<a_2> ads, int layoutRes) {
        this.context = context;
        this.ads = ads;
        this.layoutRes = layoutRes;
    }

    public AdCardAdapter(Context context, List<a_2> ads, int layoutRes, int cardWidth) {
        this.context = context;
        this.ads = ads;
        this.layoutRes = layoutRes;
        this.cardWidth = cardWidth;
    }

    @Override
    public AdCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View root = layoutInflater.inflate(layoutRes, null);
        return new AdCardViewHolder(root);
    }

    @Override
    public void onBindViewHolder(AdCardViewHolder adCardViewHolder, int position) {
        a_2 ad = ads.get(position);
        adCardViewHolder.rating.setRating(ad.f());
        adCardViewHolder.button.setText(ad.c());
        adCardViewHolder.name.setText(ad.e());

        // The description view is optional. Layouts without it give null from the holder's lookup.
        if (adCardViewHolder.description != null) {
            adCardViewHolder.description.setText(ad.d());
        }

        Picasso.with(context).load(ad.b()).into(adCardViewHolder.icon);
        ad.a(adCardViewHolder.root);

        if (cardWidth > 0) {
            // Integer division. For example, cardWidth 1080 px with 16 dp = 48 px at density 3
            // gives w = 1032. With 3 ads, each card root and name get 1032 / 3 − 27 = 317 px.
            int sideMargins = DisplayUtils.dpToPx(16);

            int w = cardWidth - sideMargins;
            adCardViewHolder.root.getLayoutParams().width = (w / ads.size()) - DisplayUtils.dpToPx(9);

            adCardViewHolder.name.getLayoutParams().width = (w / ads.size()) - DisplayUtils.dpToPx(9);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind runs and the division by ads.size() above is
        // never reached with zero items.
        return ads == null ? 0 : ads.size();
    }

}
