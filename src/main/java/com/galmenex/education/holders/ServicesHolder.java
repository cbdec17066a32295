/*
 * Caches a service row's name and price views and turns a tap on the row into an ItemClickLis call
 * with the adapter position.
 */
package com.galmenex.education.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmenex.education.R;

/** A row of layout servier_item; a click on the row goes to the ItemClickLis. */
public class ServicesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameService, priceService;
    private ItemClickLis itemClickLis;

    public ServicesHolder(View itemView) {
        super(itemView);
        nameService = itemView.findViewById(R.id.nameService);
        priceService = itemView.findViewById(R.id.priceService);
        itemView.setOnClickListener(this);
    }

    public void setItemClickLis(ItemClickLis itemClickLis) {
        this.itemClickLis = itemClickLis;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are dropped, so the owner must call setItemClickLis when
        // binding.
        if (itemClickLis != null) {
            // Only plain clicks are registered here, hence false for the long-click flag.
            itemClickLis.onClick(v, getAdapterPosition(), false);
        }
    }
}
