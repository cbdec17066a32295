/*
 * Caches the views of one offer row: the sender's logo, name, text, price and dates, the
 * three-dots image and three buttons, so the list's binding code sets them directly. Every lookup
 * runs once per holder, and RecyclerView reuses the holder for other offers, so binding must set
 * each view's text and visibility again rather than assume a fresh row.
 */
package com.galmenex.education.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenex.education.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** A row of layout item_comment: one offer on a request. */
public class CommentViewHolderReq extends RecyclerView.ViewHolder {
    public CircleImageView Logo;
    public ImageView threedots;
    public TextView Name, bodyOfComment, Date, DateLine, Price;
    public Button ConnectForMe, accept, show;

    public CommentViewHolderReq(View itemView) {
        super(itemView);
        Logo = itemView.findViewById(R.id.Logo);
        threedots = itemView.findViewById(R.id.threedots);
        Name = itemView.findViewById(R.id.Name);
        bodyOfComment = itemView.findViewById(R.id.bodyOfComment);
        Date = itemView.findViewById(R.id.Date);
        DateLine = itemView.findViewById(R.id.DateLine);
        Price = itemView.findViewById(R.id.Price);
        ConnectForMe = itemView.findViewById(R.id.ConnectForMe);
        accept = itemView.findViewById(R.id.accept);
        show = itemView.findViewById(R.id.show);
    }
}
