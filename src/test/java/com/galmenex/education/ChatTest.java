/*
 * Drives ChatActivity under Robolectric between two signed-in accounts against the Firebase
 * database, using Host to register content providers, sign in, run the main looper and read stored
 * nodes back. The single test sends text with an emoji, an image and file attachments. It then
 * checks how the RecyclerView rows render and what is stored under chat/<a uid>~<b uid>, downloads
 * the image, and counts adapter refreshes before and after the screen is destroyed. Helpers create
 * accounts, open the screen with a request id and receiver id, and write a small PNG into the
 * cache.
 */
package com.galmenex.education;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.galmenex.education.chat.ChatActivity;
import com.galmenex.education.chat.ChatMessage;
import com.galmenex.education.holders.ChatHolder;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Fixed PNG bytes shared with ProfileMoneyTest; the download check compares the saved file
     * against exactly this array.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGNQaDgAQQxwFgBO1AhBM32XQgAAAABJRU5ErkJggg==");

    @Before
    public void setUp() throws Exception {
        // The manifest's content providers are registered before each test, because Robolectric
        // does not start them for the app.
        Host.setupProviders();
    }

    /** Messages both ways share chat/A~B, show in the right bubbles; an image uploads, shows and downloads. */
    @Test
    public void chatBothWaysWithImage() throws Exception {
        // a is a student (type 2) and b a teacher (type 1); element 0 is the uid and element 1 the
        // email.
        String[] a = user("a", 2), b = user("b", 1);
        signIn(a);
        // A random request id keeps this run's attachment file name apart from other runs.
        String req = UUID.randomUUID().toString();
        ChatActivity ca = open(b[0], req).get();
        EditText et = ca.findViewById(R.id.emojicon_edit_text);
        et.setText("hi");
        // The cursor is placed after "hi", so the emoji picked next is appended and the first row
        // reads "hi😀".
        et.setSelection(2);
        ca.findViewById(R.id.emoji_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's listener directly with the menu item whose id is 0, since the shadow
        // popup is never actually shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(0));
        ca.findViewById(R.id.submit_button).performClick();
        // Runs queued main-looper work so the database write completes before the signed-in user
        // changes.
        Host.idle();

        // The chat is opened from the other side with the same request id; both sides must land in
        // one node.
        signIn(b);
        ActivityController<ChatActivity> screen = open(a[0], req);
        ChatActivity cb = screen.get();
        ((EditText) cb.findViewById(R.id.emojicon_edit_text)).setText("yo");
        cb.findViewById(R.id.submit_button).performClick();
        Host.idle();
        File png = png();
        cb.findViewById(R.id.send_image).performClick();
        // The image button starts a gallery picker for a result, which the test answers with a
        // file URI for the PNG.
        Intent pick = shadowOf(cb).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(cb).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        Host.idle();
        File txt = new File(cb.getCacheDir(), "n" + req.substring(0, 8) + ".txt");
        Files.write(txt.toPath(), "notes".getBytes());
        cb.findViewById(R.id.send_file).performClick();
        shadowOf(cb).receiveResult(shadowOf(cb).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", txt.getPath()));
        Host.idle();
        // A second file send with a path that does not exist; the check below expects the progress
        // dialog to end up closed, not left showing.
        cb.findViewById(R.id.send_file).performClick();
        shadowOf(cb).receiveResult(shadowOf(cb).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", txt.getPath() + "x"));
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Nothing is stored under the reversed key b~a, so both senders write to a~b.
        assertFalse(Host.read("chat/" + b[0] + "~" + a[0]).hasChildren());
        DataSnapshot chat = Host.read("chat/" + a[0] + "~" + b[0]);
        RecyclerView rv = cb.findViewById(R.id.RecyclerView);
        View decor = cb.getWindow().getDecorView();
        // Forces a full-screen measure and layout so the RecyclerView binds rows and
        // findViewHolderForAdapterPosition returns holders.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // Expected row texts in order; null marks the image row, whose text is not checked, and
        // the file row shows a fixed label followed by the file name.
        String[] texts = {"hi😀", "yo", null, "ملف مرفق : " + txt.getName()};
        for (int i = 0; i < 4; i++) {
            ChatHolder h = (ChatHolder) rv.findViewHolderForAdapterPosition(i);
            // Only row 0, the first message sent by a, has a user_image view.
            assertEquals(i == 0, h.user_image != null);
            if (texts[i] != null) assertEquals(texts[i], h.message.getText().toString());
        }
        // Five slots for four messages: the last stays null, so the list comparison also proves
        // there is no fifth child.
        String[] types = new String[5];
        String url = null;
        int i = 0;
        for (DataSnapshot m : chat.getChildren()) {
            types[i++] = m.child("type").getValue(String.class);
            if ("I".equals(types[i - 1])) url = m.child("urlImage").getValue(String.class);
        }
        assertEquals(Arrays.asList("M", "M", "I", "F", null), Arrays.asList(types));
        // In this host the upload lands in local storage, so the stored image URL is a file: URI.
        assertTrue(url.startsWith("file:"));

        ChatHolder img = (ChatHolder) rv.findViewHolderForAdapterPosition(2);
        assertEquals(View.VISIBLE, img.imageFrame.getVisibility());
        img.image.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), png.getName());
        // The download finishes off the main thread; this polls up to 100 times at 50 ms until the
        // file reaches the PNG's size, then waits and idles once more so the last write lands.
        for (int t = 0; t < 100 && saved.length() < PNG.length; t++) Thread.sleep(50);
        Thread.sleep(100);
        Host.idle();
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));

        // One refill a change, none after the screen ends; a file gone from storage ends its download dialog.
        final int[] n = {0};
        // Counts whole-list refreshes (onChanged) from this point on.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                n[0]++;
            }
        });
        // The same URL with its last path segment replaced, so it points at a stored file that
        // does not exist.
        String gone = url.replaceAll("[^/]+$", "1~gone");
        ChatMessage m = new ChatMessage(gone, 1L, false, b[0], a[0], "", "", "F", gone, req);
        Host.db("chat/" + a[0] + "~" + b[0]).push().setValue(m);
        Host.idle();
        // One new child in the node gives exactly one onChanged.
        assertEquals(1, n[0]);
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ((ChatHolder) rv.findViewHolderForAdapterPosition(4)).message.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the activity is destroyed, the next push must not refresh the adapter, so the
        // count stays at 1.
        screen.pause().stop().destroy();
        Host.db("chat/" + a[0] + "~" + b[0]).push().setValue(m);
        Host.idle();
        assertEquals(1, n[0]);
    }

    /**
     * Takes ChatActivity through setup with the two extras it reads, then idles so the initial
     * database loads arrive.
     */
    private ActivityController<ChatActivity> open(String receiver, String req) {
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, new Intent()
                .putExtra("requestId", req).putExtra("receiverId", receiver)).setup();
        Host.idle();
        return c;
    }

    /** An account with a known email and its record, signed in; type 1 teacher, 2 student. */
    static String[] user(String name, int type) {
        // A random email means every call creates a fresh account.
        String email = Host.email();
        // Host.signUp leaves the new account signed in with a balance of 100; the array is {uid,
        // email}.
        return new String[]{Host.signUp(email, name, type, 100), email};
    }

    static void signIn(String[] u) {
        Host.signIn(u[1]);
    }

    /** A new small PNG file in the app's cache. */
    static File png() throws Exception {
        // A random name gives each call its own file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), UUID.randomUUID() + ".png");
        Files.write(f.toPath(), PNG);
        return f;
    }

}
