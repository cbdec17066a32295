/*
 * Exercises offers (the Comments node) and payments around requests. RequestViewer is used for a
 * teacher sending, editing and removing an offer and for a student accepting one, Home for a
 * student finishing a request, and Libs.getPercent for the 15% commission. Each test creates users
 * with Host.signUp, and the account created last is the one signed in when the screen opens. It
 * writes a Request node, drives the screen and reads the outcome back from the database. Rows are
 * found by forcing a layout of the RecyclerView.
 */
package com.galmenex.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmenex.education.activities.Home;
import com.galmenex.education.activities.RequestViewer;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.holders.CommentViewHolderReq;
import com.galmenex.education.holders.RequestsHolder;
import com.galmenex.education.model.Comment;
import com.galmenex.education.model.Request;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * A random suffix for each request subject, new for every test instance.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 6);

    @Before
    public void setUp() throws Exception {
        // Providers are registered again for each test's fresh application.
        Host.setupProviders();
    }

    /** A teacher's offer is refused empty, shows the after-commission text, is sent, edited and removed. */
    @Test
    public void sendEditRemoveOffer() {
        // The student is created first and the teacher last, so the teacher is signed in when the
        // viewer opens; the request starts in status 1.
        Request r = seed(Host.signUp("u", 2, 0), 1, "d");
        String t = Host.signUp("u", 1, 0);
        RequestViewer v = viewer(r);
        v.findViewById(R.id.AddComment).performClick();
        // Sending with an empty comment is blocked, and this error is set on the field.
        assertEquals("برجاء ادخال نص ", ((TextView) v.findViewById(R.id.Comment)).getError().toString());
        text(v, R.id.Price, "100");
        // Typing 100 updates the after-commission text: 100 less 15% is 85.
        assertEquals("بعد خصم عمولة التطبيق 85 ريال", ((TextView) v.findViewById(R.id.after)).getText().toString());
        text(v, R.id.Comment, "offer");
        text(v, R.id.DateLine, "3");
        // Nothing is stored before the first valid send.
        assertTrue(offers(r).isEmpty());
        v.findViewById(R.id.AddComment).performClick();
        Host.idle();
        List<Comment> sent = offers(r);
        assertEquals(1, sent.size());
        assertEquals(t, sent.get(0).getSenderId());
        assertEquals("100", sent.get(0).getCommentPrice());
        ((CommentViewHolderReq) row(v)).threedots.performClick();
        menu(R.id.edit);
        // Edit loads the stored price back into the offer form.
        assertEquals("100", ((TextView) v.findViewById(R.id.served).findViewById(R.id.Price)).getText().toString());
        text(v, R.id.Price, "120");
        v.findViewById(R.id.AddComment).performClick();
        Host.idle();
        List<Comment> edited = offers(r);
        assertEquals(1, edited.size());
        assertEquals("120", edited.get(0).getCommentPrice());
        // The edited offer has a new id while the count stays 1, so editing replaces the old
        // record instead of updating it in place.
        assertNotEquals(sent.get(0).getId(), edited.get(0).getId());
        ((CommentViewHolderReq) row(v)).threedots.performClick();
        menu(R.id.remove);
        // Removal only goes ahead after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(offers(r).isEmpty());
    }

    /** Accepting refuses a too small balance, then pays from the balance and gives the request to the teacher. */
    @Test
    public void acceptOffer() {
        // The student is created last, with balance 50, so the student is the one signed in on the
        // viewer.
        String t = Host.signUp("u", 1, 0);
        String s = Host.signUp("u", 2, 50);
        Request r = seed(s, 1, "d");
        String id = Host.db("Comments").push().getKey();
        // A stored offer of price 100 from teacher t on this request, under a fresh push key.
        Host.db("Comments/" + id).setValue(new Comment(id, "c", "100", "1000", "3", t, r.getRequestId(), "Tea", s, false));
        RequestViewer v = viewer(r);
        accept(v);
        // 50 is below the price of 100, so accepting is refused with a toast and neither the
        // balance nor the status changes.
        assertEquals("رصيدك لا يسمح بقبول هذا العرض بالرجاء الشحن", ShadowToast.getTextOfLatestToast());
        assertEquals(50f, balance(s), 0);
        assertEquals(1, request(r).getStuatsOf());
        // Raising the balance to 150 lets the second accept pass, leaving 150 - 100 = 50.
        Host.db("users/" + s + "/balanceUser").setValue(150);
        Host.idle();
        accept(v);
        assertEquals(50f, balance(s), 0);
        Request got = request(r);
        // Status 2 marks the request as taken, with the teacher, offer id, teacher name and price
        // copied from the offer.
        assertEquals(2, got.getStuatsOf());
        assertEquals(t, got.getTeachrID());
        assertEquals(id, got.getCommentId());
        assertEquals("Tea", got.getTeacharName());
        assertEquals(100f, got.getPrice(), 0);
    }

    /** The student finishing a running request credits the teacher with the price less 15%. */
    @Test
    public void finishRequest() {
        // The teacher starts at 10 and is expected to end at 95, which is 10 plus 85 (100 less
        // 15%).
        String t = Host.signUp("u", 1, 10);
        // The request is already in status 2 and assigned to t; the student is signed in last, so
        // Home shows the student's list.
        Request r = seed(Host.signUp("u", 2, 0), 2, t);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((RequestsHolder) row(home)).okForOffer.performClick();
        // The confirmation is given through the dialog's btn_no view, which carries the action in
        // this flow (as in accept).
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Host.idle();
        assertEquals(95f, balance(t), 0);
        // Status 3 marks the request as finished.
        assertEquals(3, request(r).getStuatsOf());
    }

    /** Libs.getPercent: 15% off, rounded to the nearest whole; the EditText form parses its text. */
    @Test
    public void getPercent() {
        assertEquals(85, Libs.getPercent(100));
        // 10 less 15% is 8.5, which rounds to 9; for 1, 0.85 rounds to 1.
        assertEquals(9, Libs.getPercent(10));
        assertEquals(1, Libs.getPercent(1));
        assertEquals(0, Libs.getPercent(0));
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setText("40");
        // The EditText form parses "40" and gives exactly 34.
        assertEquals(34, Libs.getPercent(e));
    }

    /**
     * Writes a request under a fresh push key; only the sender, status and teacher differ between
     * tests.
     */
    private Request seed(String sender, int status, String teacher) {
        String key = Host.db("Request").push().getKey();
        Request r = new Request("n", sender, "sub" + tag, "c", "1000", key, status, null, "n", 2, 1, 100,
                teacher, "d", "Tea", false);
        Host.db("Request/" + key).setValue(r);
        return r;
    }

    private static float balance(String uid) {
        return Host.read("users/" + uid + "/balanceUser").getValue(Float.class);
    }

    private static Request request(Request r) {
        return Host.read("Request/" + r.getRequestId()).getValue(Request.class);
    }

    private static List<Comment> offers(Request r) {
        List<Comment> out = new ArrayList<>();
        // Reads all Comments and filters by request id here, because the node is shared with other
        // requests and runs.
        for (DataSnapshot d : Host.read("Comments").getChildren()) {
            Comment c = d.getValue(Comment.class);
            if (r.getRequestId().equals(c.getRequestId())) out.add(c);
        }
        return out;
    }

    private static RequestViewer viewer(Request r) {
        RequestViewer v = Robolectric.buildActivity(RequestViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestViewer.class).putExtra("request", r)).setup().get();
        Host.idle();
        return v;
    }

    /** The first row of the screen's list, after a layout pass. */
    private static RecyclerView.ViewHolder row(Activity a) {
        // Idles first so pending list updates arrive before the layout pass.
        Host.idle();
        RecyclerView rv = a.findViewById(R.id.RecyclerView);
        // A 4000 px tall layout gives room to lay the rows out; child 0 is the first row laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.getChildViewHolder(rv.getChildAt(0));
    }

    private static void accept(RequestViewer v) {
        ((CommentViewHolderReq) row(v)).accept.performClick();
        // As in finishRequest, btn_no is the view that confirms the accept.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Host.idle();
    }

    private static void menu(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup's listener directly with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** Types into the offer form (the rows hold views with the same ids). */
    private static void text(RequestViewer v, int id, String s) {
        ((TextView) v.findViewById(R.id.served).findViewById(id)).setText(s);
    }
}
