/*
 * Receives the clicked view and its adapter position from AddImagesHolder's rows.
 */
package com.galmenex.education.holders;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View v, int pos);
}
