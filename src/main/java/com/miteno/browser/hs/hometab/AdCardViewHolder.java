/*
 * Keeps references to the views of one ad card, found once by id so that binds do not search the
 * view tree again.
 */
package com.miteno.browser.hs.hometab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miteno.browser.R;

public class AdCardViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout root;
    public ImageView icon;
    public TextView name;
    public TextView description;
    public RatingBar rating;
    public TextView button;


    public AdCardViewHolder(View view) {
        super(view);
        // The cast requires ad_card_root to be a RelativeLayout in every card layout used with
        // this holder.
        root = (RelativeLayout) view.findViewById(R.id.ad_card_root);
        icon = (ImageView) view.findViewById(R.id.icon);
        name = (TextView) view.findViewById(R.id.name);
        rating = (RatingBar) view.findViewById(R.id.rating);
        button = (TextView) view.findViewById(R.id.btn);
        // Gives null when the layout has no description view. AdCardAdapter checks for that before
        // setting text.
        description = (TextView) view.findViewById(R.id.description);
    }


}
