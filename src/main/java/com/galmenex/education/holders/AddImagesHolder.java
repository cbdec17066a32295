/*
 * Lists the picked image uris for a new request and reports taps back to its owner. Each row's
 * ImageViewHolder registers itself as the row's click listener and forwards the adapter position
 * to the RecyclerViewClickListener set on the adapter, so the owner decides what a tap on the
 * first entry or on a picked image does.
 */
package com.galmenex.education.holders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmenex.education.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Adapter over the image uris picked for a new request; the first entry is the "add image" entry. */
public class AddImagesHolder extends RecyclerView.Adapter<AddImagesHolder.ImageViewHolder> {
    private List<String> images;
    private RecyclerViewClickListener clickListener;

    public AddImagesHolder(List<String> images) {
        // Keeps the caller's list itself, not a copy; after the caller adds an uri it must notify
        // the adapter for the new row to appear.
        this.images = images;
    }

    public void setClickListener(RecyclerViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        Picasso.get().load(images.get(position)).placeholder(R.drawable.man).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, so the listener must check it before indexing the list.
                clickListener.onClick(v, getAdapterPosition());
            }
        }
    }
}
