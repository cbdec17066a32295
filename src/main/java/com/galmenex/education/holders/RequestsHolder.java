/*
 * Caches the views of one request row: the sender's image and name, date, subject, content, the
 * status text, two buttons and a nested RecyclerView. The lookups run once per holder; since
 * RecyclerView reuses holders across requests, binding code has to set every view each time, and
 * the nested list's adapter has to be replaced or updated for the new request.
 */
package com.galmenex.education.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenex.education.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** A row of layout item_requst. */
public class RequestsHolder extends RecyclerView.ViewHolder {
    public CircleImageView user_image;
    public ImageView threedots;
    public TextView name, date, Subject, Content, statue;
    public Button okForOffer, CommentBu;
    public RecyclerView recyclerView;

    public RequestsHolder(View itemView) {
        super(itemView);
        user_image = itemView.findViewById(R.id.user_image);
        threedots = itemView.findViewById(R.id.threedots);
        name = itemView.findViewById(R.id.name);
        date = itemView.findViewById(R.id.date);
        Subject = itemView.findViewById(R.id.Subject);
        Content = itemView.findViewById(R.id.Content);
        statue = itemView.findViewById(R.id.statue);
        okForOffer = itemView.findViewById(R.id.okForOffer);
        CommentBu = itemView.findViewById(R.id.CommentBu);
        recyclerView = itemView.findViewById(R.id.recyclerView);
    }
}
