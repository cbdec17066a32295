/*
 * Click callback for list rows; ServicesHolder passes false for the long-click flag.
 */
package com.galmenex.education.holders;

import android.view.View;

public interface ItemClickLis {
    void onClick(View view, int position, boolean islongClick);
}
