// Stand-in for br.com.simplepass.loading_button_lib.customViews.CircularProgressButton
// (loading-button-android), which no reachable registry serves. Registration's button: while busy
// it shows "..." instead of its text, is disabled and ignores clicks; revertAnimation() restores it.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    /** The text shown before startAnimation(); null while the button is not busy. */
    private CharSequence idleText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        if (idleText != null) {
            return;
        }
        idleText = getText();
        setText("...");
        setEnabled(false);
    }

    public void revertAnimation() {
        if (idleText == null) {
            return;
        }
        setText(idleText);
        idleText = null;
        setEnabled(true);
    }

    /** The busy state holds no animation resources, so there is nothing to release. */
    public void dispose() {
    }

    /** The busy state shows no progress value, so there is nothing to reset. */
    public void resetProgress() {
    }

    // A direct performClick() bypasses the disabled state, so a busy button refuses it here.
    @Override
    public boolean performClick() {
        return idleText == null && super.performClick();
    }
}
