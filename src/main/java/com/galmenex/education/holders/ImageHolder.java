/*
 * Caches the single ImageView of an image row so that binding code can load a picture into it
 * without a new lookup.
 */
package com.galmenex.education.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galmenex.education.R;

/** A row of layout item_image_post. */
public class ImageHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
    }
}
