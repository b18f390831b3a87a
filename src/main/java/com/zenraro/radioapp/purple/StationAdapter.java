/*
 * Decides for each position whether the item is an ad, meaning anything that is not a Station, or
 * a station drawn with the grid or list layout that gridMode selects. Only station items are
 * bound, with their name and the day or night colours. Ad views are inflated and left as the
 * layout has them. The adapter reads the list it is given directly. setItems and release only swap
 * the reference, so the caller must notify the adapter for the screen to follow.
 */
package com.zenraro.radioapp.purple;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.radioapp.purple.Turkey.R;

import java.util.ArrayList;

/**
 * Shows stations as grid items (gridMode 0) or list rows (1), in day (nightMode 0) or night (1)
 * colours, and a native ad as an "Ad" item.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ItemHolder> {

    private static final int TYPE_GRID = 0;
    private static final int TYPE_LIST = 1;
    private static final int TYPE_AD = 2;
    private final Context context;
    private ArrayList<Object> items;
    private final int gridMode;
    private final int nightMode;

    public StationAdapter(Context context, ArrayList<Object> items, int gridMode, int nightMode) {
        this.context = context;
        this.items = items;
        this.gridMode = gridMode;
        this.nightMode = nightMode;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    public void release() {
        // A fresh empty list leaves the list passed in earlier untouched.
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!(items.get(position) instanceof Station))
            return TYPE_AD;
        // gridMode 0 gives grid items; any other value gives list rows.
        return gridMode == 0 ? TYPE_GRID : TYPE_LIST;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_AD ? R.layout.item_ad
                : viewType == TYPE_GRID ? R.layout.item_station_grid : R.layout.item_station_list;
        return new ItemHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Object item = items.get(position);
        if (!(item instanceof Station))
            return;
        holder.itemView.setBackgroundResource(nightMode == 0 ? R.color.item_day_background
                : R.color.item_night_background);
        holder.nameText.setTextColor(context.getResources().getColor(nightMode == 0 ? R.color.item_day_text
                : R.color.item_night_text));
        holder.nameText.setText(((Station) item).name);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        ItemHolder(View itemView) {
            super(itemView);
            // Holders are created for ad items too, but nameText is used only for station items.
            nameText = itemView.findViewById(R.id.txt_name);
        }
    }
}
