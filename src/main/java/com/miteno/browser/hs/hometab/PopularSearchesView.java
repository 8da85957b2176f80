/*
 * Lays out popular-search entries as tappable items in two wrapping rows. setData fills the first
 * row until the next entry no longer fits, then continues in the second row from that entry. Each
 * entry opens the API root plus the entry's URL through the controller passed to setController,
 * which must be set before any entry is tapped.
 */
package com.miteno.browser.hs.hometab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miteno.browser.BrowserController;
import com.miteno.browser.R;

import java.util.ArrayList;
import java.util.List;

public class PopularSearchesView extends LinearLayout {

    public PopularSearchesView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PopularSearchesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    BrowserController controller;
    final Context context;
    private LinearLayout line1;
    private LinearLayout line2;
    ArrayList<LinearLayout> lines;
    private View root;

    public void initViews(){
        root = LayoutInflater.from(context).inflate(R.layout.popular_searches, this, true);
        line1 = (LinearLayout) root.findViewById(R.id.populars_line1);
        line2 = (LinearLayout) root.findViewById(R.id.populars_line2);
        lines = new ArrayList<LinearLayout>();
        lines.add(line1);
        lines.add(line2);
    }


    List<PopularSearchItem> items;

    public void setData(List<PopularSearchItem> items){
        line1.removeAllViews();
        line2.removeAllViews();
        this.items = items;

        // Both rows are already cleared, so null or empty data leaves the view blank.
        if (this.items == null || this.items.size() == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        line1.measure(0, 0);

        // Available width in pixels per row, taken from the screen width rather than this view's
        // own width.
        final int w = DisplayUtils.getScreenWidth() - 8;

        int startingIndexForNext = 0;

        // fill each line with as many items as fit, continuing where the previous line stopped
        for(LinearLayout line : lines) {
            // Each row starts with the full width. startingIndexForNext carries the first entry
            // that did not fit over to the next row.
            int remainingWidth = w;
            for(int i = startingIndexForNext; i < items.size(); i++){
                final PopularSearchItem item = items.get(i);
                // Inflating against line1 without attaching gives the entry LinearLayout params.
                // measure(0, 0) then measures it unconstrained to get its natural width.
                LinearLayout popularItem = (LinearLayout) inflater.inflate(R.layout.popular_search_item, line1, false);
                ((TextView)popularItem.findViewById(R.id.title)).setText(item.title);
                popularItem.measure(0,0);
                // For example, with w = 1072 and entry widths 400, 400 and 300, row one takes the
                // first two (272 px left), 300 does not fit, and row two starts at index 2. An
                // entry wider than w fits neither row, so it and everything after it are left out.
                // Entries beyond the two rows are dropped.
                if(remainingWidth < popularItem.getMeasuredWidth()){
                    startingIndexForNext = i;
                    break;
                }
                else {
                    popularItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = context.getString(R.string.hs_api_root) + item.url;
                            controller.getController().loadUrl(url, null);
                        }
                    });
                    line.addView(popularItem);
                    remainingWidth -= popularItem.getMeasuredWidth();
                    startingIndexForNext = i + 1;
                }
            }

        }

    }

    public void setController(BrowserController controller) {
        this.controller = controller;
    }
}
