// Stand-in for mehdi.sakout.fancybuttons.FancyButton (FancyButtons library), which no reachable
// registry serves. The password-reset layouts use it as a tag with a text and the code only sets
// click listeners, so a plain Button does the job.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
