// Stand-in for hani.momanii.supernova_emoji_library.Actions.EmojIconActions (SuperNova-Emoji),
// which no reachable registry serves. After ShowEmojIcon() the emoji button opens a PopupMenu of a
// few emoji; the chosen one is inserted into the edit text at the cursor (replacing a selection).
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final String[] EMOJI = {"😀", "😂", "😍", "😢", "😡", "👍", "🙏", "❤"};

    private final EmojiconEditText editText;
    private final ImageView emojiButton;

    /**
     * This stub ignores context and rootView; the library builds its emoji keyboard popup from
     * them.
     */
    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own context is an activity; the one given to the constructor may not be.
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                for (int i = 0; i < EMOJI.length; i++) {
                    popup.getMenu().add(0, i, i, EMOJI[i]);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Editable text = editText.getText();
                        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
                        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
                        text.replace(start, end, item.getTitle());
                        return true;
                    }
                });
                popup.show();
            }
        });
    }
}
