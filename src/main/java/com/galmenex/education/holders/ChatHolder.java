/*
 * Looks up the views of one chat bubble once, when the holder is made, so binding code can fill
 * the text, time and image frame without searching the layout again.
 */
package com.galmenex.education.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenex.education.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** A bubble of layout item_chat_me or item_chat_him; user_image exists only in item_chat_him. */
public class ChatHolder extends RecyclerView.ViewHolder {
    public CircleImageView user_image;
    public TextView message, time;
    public FrameLayout imageFrame;
    public ImageView image;

    public ChatHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id the layout lacks, so this is null in item_chat_me
        // rows and must be checked before use.
        user_image = itemView.findViewById(R.id.user_image);
        message = itemView.findViewById(R.id.message);
        time = itemView.findViewById(R.id.time);
        imageFrame = itemView.findViewById(R.id.imageFrame);
        image = itemView.findViewById(R.id.image);
    }
}
