/*
 * Shows a tapped photo full screen: the window's fullscreen flag is set before the layout is
 * inflated, the nameUser extra fills the caption, and Picasso loads the urlPhotoClick extra into
 * R.id.fullImage.
 */
package com.galmenex.education.helpers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenex.education.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the photo from the urlPhotoClick extra over the whole screen, with the nameUser extra.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        ((TextView) findViewById(R.id.nameUser)).setText(getIntent().getStringExtra("nameUser"));
        // The man drawable fills the view until the download finishes.
        Picasso.get()
                .load(getIntent().getStringExtra("urlPhotoClick"))
                .placeholder(R.drawable.man)
                .into((ImageView) findViewById(R.id.fullImage));
    }
}
