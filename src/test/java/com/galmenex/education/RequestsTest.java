/*
 * Robolectric tests that drive the request screens (the Home list fragment, RequestViewer and
 * AddRequest) against records written through Host, then check rows, texts, toasts and stored
 * data. Each test signs users up with Host.signUp, writes Request records with seed(), opens a
 * screen and calls Host.idle() before asserting. Every seeded subject ends with this instance's
 * random tag, so rows() can pick this test's rows out of a list that may also hold other records.
 * mine() instead filters stored requests by sender id. rows() reads only attached children, so it
 * relies on lay() sizing the RecyclerView tall enough for every row to exist.
 */
package com.galmenex.education;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmenex.education.Fragment.Requests;
import com.galmenex.education.activities.AddRequest;
import com.galmenex.education.activities.Home;
import com.galmenex.education.activities.RequestViewer;
import com.galmenex.education.holders.CommentViewHolderReq;
import com.galmenex.education.holders.RequestsHolder;
import com.galmenex.education.holders.ServicesHolder;
import com.galmenex.education.model.Comment;
import com.galmenex.education.model.Request;
import com.galmenex.education.model.User;
import com.galmenex.education.model.imageModel;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Six characters of a random UUID, appended to every seeded subject so rows() can tell this
     * test's rows from any others.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 6);

    @Before
    public void setUp() throws Exception {
        // The same step StartApp runs before launching the app, repeated before each test.
        Host.setupProviders();
    }

    /** Own requests for a student, open and given ones for a teacher, the pending view, search. */
    @Test
    public void requestsByRoleAndStatus() {
        String tMail = Host.email();
        String t = Host.signUp(tMail, "T", 1, 0);
        String s = Host.signUp("s", 2, 0);
        // The sender "x" and teacher ids "d" and "y" belong to no signed-up user; they only decide
        // whose list a request lands in.
        seed(s, "own", 1, "d");
        seed(s, "run", 2, t);
        seed("x", "open", 1, "d");
        seed("x", "other", 2, "y");
        seed("x", "done", 3, t);
        // Student's view: only the requests the student sent, whatever their status; "open" and
        // "other" belong to sender x.
        Requests list = home(false);
        assertEquals(set("own", "run"), rows(list).keySet());
        // The pending tab keeps only status 2, so the waiting "own" drops out.
        assertEquals(set("run"), rows(home(true)).keySet());
        // The query runs against the list already obtained; "about own" matches the content seed()
        // writes, not the subject.
        list.onQueryTextChange("about own");
        assertEquals(set("own"), rows(list).keySet());
        // Signing up again with the teacher's address precedes the teacher's expectations below.
        Host.signUp(tMail, "T", 1, 0);
        // Expected for the teacher: the open status 1 request plus status 2 ones given to t;
        // "other" (teacher y) and "done" (status 3) stay out.
        assertEquals(set("own", "run", "open"), rows(home(false)).keySet());
        assertEquals(set("run"), rows(home(true)).keySet());
    }

    /** The adapter's search: typed before the data is ignored; subject (any case), content, teacher id; no match shows the empty text; clearing restores; the list stops updating once left. */
    @Test
    public void searchFields() {
        String s = Host.signUp("s", 2, 0);
        seed(s, "Math", 1, "d");
        seed(s, "Physics", 2, "tch" + tag);
        // A separate Home whose pending tab is opened at once; its fragment receives queries
        // before anything has been idled, so only the absence of a failure is checked.
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        ((BottomNavigationView) h.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_pending);
        h.getSupportFragmentManager().executePendingTransactions();
        Requests early = (Requests) h.getSupportFragmentManager().findFragmentById(R.id.home_container);
        early.onQueryTextSubmit("x");
        early.onQueryTextChange("x");
        Requests list = home(false);
        // Upper-casing both the name and the tag shows that the subject match ignores case.
        list.onQueryTextChange("MATH" + tag.toUpperCase());
        assertEquals(set("Math"), rows(list).keySet());
        // "about physics" matches the content "about Physics", so content matching also ignores
        // case.
        list.onQueryTextChange("about physics");
        assertEquals(set("Physics"), rows(list).keySet());
        // Only the teacher id carries this text, so the match comes from that field.
        list.onQueryTextChange("tch" + tag);
        assertEquals(set("Physics"), rows(list).keySet());
        list.onQueryTextChange("nothing" + tag);
        assertEquals(set(), rows(list).keySet());
        // An empty result shows the fragment's empty-state text.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.textView).getVisibility());
        list.onQueryTextChange("");
        assertEquals(set("Math", "Physics"), rows(list).keySet());
        // The adapter and its count are kept to prove that nothing changes once the user leaves
        // the list.
        RecyclerView rv = lay(list.getView(), R.id.RecyclerView);
        RecyclerView.Adapter a = rv.getAdapter();
        int n = a.getItemCount();
        ((BottomNavigationView) list.getActivity().findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        Host.idle();
        // Both a new request and a change to the user's record are written, and neither reaches
        // the old adapter.
        seed(s, "Late", 1, "d");
        Host.db("users/" + s + "/phone").setValue("1");
        Host.idle();
        assertSame(a, rv.getAdapter());
        assertEquals(n, a.getItemCount());
    }

    /** RequestsAdapter's status and button texts for each status, for the sender and for a teacher. */
    @Test
    public void listStatusTexts() {
        String tMail = Host.email();
        String t = Host.signUp(tMail, "T", 1, 0);
        String s = Host.signUp("s", 2, 0);
        seed(s, "wait", 1, "d");
        seed(s, "run", 2, t);
        // seed() writes the record first; the problem flag is then set on that stored record,
        // making "prob" a running request with a report.
        Host.db("Request/" + seed(s, "prob", 2, t).getRequestId() + "/haveProblem").setValue(true);
        seed(s, "done", 3, t);
        // check() takes the status text, button text, then the visibilities of okForOffer and the
        // three-dots button.
        Map<String, RequestsHolder> rows = rows(home(false));
        // For the sender, a waiting request shows the dots but not okForOffer; only "run" without
        // a report shows okForOffer, and "done" hides the dots too.
        check(rows.get("wait"), "بانتظار العروض", "احدث العروض", View.GONE, View.VISIBLE);
        check(rows.get("run"), "قيد التنفيذ", "متابعة الطلب", View.VISIBLE, View.VISIBLE);
        check(rows.get("prob"), "جار مراجعة البلاغ", "متابعة الطلب", View.GONE, View.VISIBLE);
        // The finished request's status text ends with the name T.
        check(rows.get("done"), "تم التنفيذ بواسطة : T", "متابعة الطلب", View.GONE, View.GONE);
        Host.signUp(tMail, "T", 1, 0);
        rows = rows(home(false));
        // For a teacher, the waiting request gets a different button text and no dots; the running
        // one hides both okForOffer and the dots.
        check(rows.get("wait"), "بانتظار العروض", "ارسال عرض", View.GONE, View.GONE);
        check(rows.get("run"), "قيد التنفيذ", "متابعة الطلب", View.GONE, View.GONE);
    }

    /** RequestViewer's heading: sender, teacher without and with an offer, running request; a closed viewer stops following; an unknown sender's row. */
    @Test
    public void viewerHeadings() {
        String tMail = Host.email();
        String t = Host.signUp(tMail, "T", 1, 0);
        String s = Host.signUp("s", 2, 0);
        Request open = seed(s, "open", 1, "d");
        Request run = seed(s, "run", 2, t);
        // Sender viewing an open request.
        assertEquals("احدث العروض", heading(viewer(open)));
        Host.signUp(tMail, "T", 1, 0);
        // Teacher viewing the same open request before sending any offer; the served view shows.
        RequestViewer v = viewer(open);
        assertEquals("ارسال عرض", heading(v));
        assertEquals(View.VISIBLE, v.findViewById(R.id.served).getVisibility());
        // A second viewer for the same request, set up and then destroyed before any offer exists,
        // to show that a closed viewer stops listening.
        ActivityController<RequestViewer> closed = Robolectric.buildActivity(RequestViewer.class, v.getIntent()).setup();
        Host.idle();
        closed.destroy();
        String id = Host.db("Comments").push().getKey();
        // An offer from teacher t on the open request; a second one below comes from sender id
        // "gone", which has no user record.
        Host.db("Comments/" + id).setValue(new Comment(id, "c", "50", "1000", "2", t, open.getRequestId(), "T", s, false));
        Host.db("Comments/" + id + "g").setValue(new Comment(id + "g", "c", "60", "1000", "2", "gone", open.getRequestId(), "G", s, false));
        Host.idle();
        // Once t's offer exists, the heading changes and served hides for the open viewer.
        assertEquals("معاينة العروض", heading(v));
        assertEquals(View.GONE, v.findViewById(R.id.served).getVisibility());
        // The destroyed viewer still shows the heading it had when closed.
        assertEquals("ارسال عرض", heading(closed.get()));
        CommentViewHolderReq other = (CommentViewHolderReq) lay(v, R.id.RecyclerView).findViewHolderForAdapterPosition(0);
        // The first row belongs to the sender with no user record; it still shows the name stored
        // in the comment, G.
        assertEquals("الاستاذ : G", other.Name.getText().toString());
        // Teacher viewing the request that is already running and assigned to him.
        assertEquals("متابعة الطلب", heading(viewer(run)));
    }

    /** Empty fields refused, then while the user loads; an upload failure; a plain request with two images and one from a service. */
    @Test
    public void addRequest() throws Exception {
        String s = Host.signUp("s", 2, 0);
        // A service record holding only a name and a price, picked later by the second AddRequest.
        String svc = Host.db("Services").push().getKey();
        Map<String, Object> service = new HashMap<>();
        service.put("servicesName", "Svc" + tag);
        service.put("servicesPrice", "70");
        Host.db("Services/" + svc).setValue(service);
        AddRequest a = Robolectric.buildActivity(AddRequest.class).setup().get();
        Host.idle();
        a.findViewById(R.id.on).performClick();
        Host.idle();
        // With subject and content empty, the toast appears and no request is written.
        assertEquals("تاكد من تعبئة جميع الخانات", ShadowToast.getTextOfLatestToast());
        assertTrue(mine(s).isEmpty());
        text(a, R.id.subject, "Plain" + tag);
        text(a, R.id.content, "c");
        User me = Host.read("users/" + s).getValue(User.class);
        // The user's record is removed so the next submit finds it missing and answers with the
        // loading toast; it is restored right after.
        Host.db("users/" + s).removeValue();
        Host.idle();
        a.findViewById(R.id.on).performClick();
        assertEquals(a.getString(R.string.home_loading), ShadowToast.getTextOfLatestToast());
        Host.db("users/" + s).setValue(me);
        RecyclerView images = lay(a, R.id.recycler_view);
        // Two picks: each click on the first child of the image list must start an ACTION_PICK for
        // result with request code 200.
        for (int i = 1; i <= 2; i++) {
            images.getChildAt(0).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(200, pick.requestCode);
            File f = new File(a.getCacheDir(), tag + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A 1x1 then a 2x1 PNG in the cache directory, returned as the picked Uri.
                Bitmap.createBitmap(i, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        File first = new File(a.getCacheDir(), tag + "1.png"), away = new File(a.getCacheDir(), tag);
        // Moving the first picked file away makes its upload fail on the next submit.
        first.renameTo(away);
        a.findViewById(R.id.on).performClick();
        Host.idle();
        // After the failure the progress dialog is closed, the toast names the missing file and
        // nothing is stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(first.getName()));
        assertTrue(mine(s).isEmpty());
        away.renameTo(first);
        a.findViewById(R.id.on).performClick();
        Host.idle();
        // With the file back, the submit stores a request of type 1 and one image entry per picked
        // file, two distinct urls.
        Request plain = mine(s).get("Plain" + tag);
        assertEquals(1, plain.getTypeRequest());
        Set<String> urls = new HashSet<>();
        for (DataSnapshot d : Host.read("imageRequest/" + plain.getRequestId()).getChildren())
            urls.add(d.child("urlImage").getValue(String.class));
        assertEquals(2, urls.size());
        AddRequest b = Robolectric.buildActivity(AddRequest.class).setup().get();
        Host.idle();
        RecyclerView services = lay(b, R.id.RecyclerView);
        for (int i = 0; i < services.getChildCount(); i++) {
            ServicesHolder h = (ServicesHolder) services.getChildViewHolder(services.getChildAt(i));
            // Selecting the row whose name is this test's service; rows from other services are
            // left alone.
            if (h.nameService.getText().toString().equals("Svc" + tag)) h.itemView.performClick();
        }
        text(b, R.id.content, "c");
        b.findViewById(R.id.on).performClick();
        Host.idle();
        // The request from a service takes the service name as its subject, type 2, and its price
        // parsed from "70".
        Request fromService = mine(s).get("Svc" + tag);
        assertEquals(2, fromService.getTypeRequest());
        assertEquals(70f, fromService.getPrice(), 0);
    }

    /** A waiting request's menu edits it through AddRequest and removes it after the dialog. */
    @Test
    public void editAndRemoveWaitingRequest() {
        String s = Host.signUp("s", 2, 0);
        String key = seed(s, "old", 1, "d").getRequestId();
        Requests list = home(false);
        // threedots opens the row's popup; menu() then picks an item in it.
        rows(list).get("old").threedots.performClick();
        menu(R.id.edit);
        Intent edit = shadowOf(list.getActivity()).getNextStartedActivity();
        // The edit intent carries "statue" 2, which the AddRequest built from it uses to load the
        // existing request.
        assertEquals(2, edit.getIntExtra("statue", 0));
        AddRequest a = Robolectric.buildActivity(AddRequest.class, edit).setup().get();
        Host.idle();
        assertEquals("old" + tag, ((TextView) a.findViewById(R.id.subject)).getText().toString());
        text(a, R.id.subject, "new" + tag);
        a.findViewById(R.id.on).performClick();
        Host.idle();
        // Saving keeps the same key and replaces the subject.
        assertEquals("new" + tag, Host.read("Request/" + key).getValue(Request.class).getSubject());
        // The open list picks up the new subject without being rebuilt.
        rows(list).get("new").threedots.performClick();
        menu(R.id.remove);
        confirm();
        // For a waiting request, remove plus confirm deletes the record.
        assertNull(Host.read("Request/" + key).getValue(Request.class));
    }

    /** Reporting a problem on a running request, then taking the report back; rebinding the row. */
    @Test
    public void reportAndRestoreProblem() {
        String s = Host.signUp("s", 2, 0);
        // A running request (status 2); here the remove item files a report instead of deleting.
        String key = seed(s, "run", 2, "tch").getRequestId();
        Requests list = home(false);
        RecyclerView.Adapter images = rows(list).get("run").recyclerView.getAdapter();
        rows(list).get("run").threedots.performClick();
        menu(R.id.remove);
        confirm();
        // The record still exists, now with haveProblem set.
        assertTrue(Host.read("Request/" + key).getValue(Request.class).isHaveProblem());
        // The row was bound again with a new picture adapter; the one it replaced no longer listens.
        Host.db("imageRequest/" + key + "/i").setValue(new imageModel("p", "file:/p", key, "i"));
        // Laying out again triggers the rebind.
        rows(list);
        assertEquals(0, images.getItemCount());
        assertEquals(1, rows(list).get("run").recyclerView.getAdapter().getItemCount());
        rows(list).get("run").threedots.performClick();
        menu(R.id.restore);
        confirm();
        // The restore item, once confirmed, clears the flag.
        assertFalse(Host.read("Request/" + key).getValue(Request.class).isHaveProblem());
    }
    /**
     * Writes a request under a new push key with subject name+tag and content "about "+name;
     * status and teacher id are the only other varying fields. The returned object carries the
     * key.
     */
    private Request seed(String sender, String name, int status, String teacher) {
        String key = Host.db("Request").push().getKey();
        Request r = new Request("n", sender, name + tag, "about " + name, "1000", key, status, null, "n", 2, 1, 100,
                teacher, "d", "T", false);
        Host.db("Request/" + key).setValue(r);
        return r;
    }

    /**
     * All stored requests of one sender, keyed by subject; a repeated subject keeps the last one
     * read.
     */
    private static Map<String, Request> mine(String sender) {
        Map<String, Request> out = new HashMap<>();
        for (DataSnapshot d : Host.read("Request").getChildren()) {
            Request r = d.getValue(Request.class);
            if (sender.equals(r.getSenderId())) out.put(r.getSubject(), r);
        }
        return out;
    }

    /**
     * Builds a fresh Home for each call, so the list reflects the current user; pending switches
     * to the pending tab before the container's fragment is returned.
     */
    private static Requests home(boolean pending) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Host.idle();
        if (pending) ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_pending);
        Host.idle();
        return (Requests) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** This test's rows in the list, by subject without the tag. */
    private Map<String, RequestsHolder> rows(Requests list) {
        // lay() runs first, so every row is an attached child that the loop below can see.
        RecyclerView rv = lay(list.getView(), R.id.RecyclerView);
        Map<String, RequestsHolder> out = new HashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            RequestsHolder h = (RequestsHolder) rv.getChildViewHolder(rv.getChildAt(i));
            String subject = h.Subject.getText().toString();
            // Rows without this test's tag are skipped; the key is the subject with the tag
            // removed, e.g. "run".
            if (subject.endsWith(tag)) out.put(subject.replace(tag, ""), h);
        }
        return out;
    }

    /**
     * Idles first so pending data is bound, then measures and lays out at 1080x100000: a
     * RecyclerView only creates views for rows inside its height, and this height leaves room for
     * all of them.
     */
    private static RecyclerView lay(Object parent, int id) {
        Host.idle();
        RecyclerView rv = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        return rv;
    }

    private static void check(RequestsHolder h, String statue, String button, int ok, int dots) {
        assertEquals(statue, h.statue.getText().toString());
        assertEquals(button, h.CommentBu.getText().toString());
        assertEquals(ok, h.okForOffer.getVisibility());
        assertEquals(dots, h.threedots.getVisibility());
    }

    /**
     * Opens RequestViewer with the request passed as the "request" extra, as the app's screens do,
     * and idles so its listeners have delivered.
     */
    private static RequestViewer viewer(Request r) {
        RequestViewer v = Robolectric.buildActivity(RequestViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestViewer.class).putExtra("request", r)).setup().get();
        Host.idle();
        return v;
    }

    /**
     * The heading is the viewer's textView.
     */
    private static String heading(RequestViewer v) {
        return ((TextView) v.findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Calls the latest popup's listener directly with the item of that id.
     */
    private static void menu(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * Presses the positive button of the latest alert dialog, then idles so the resulting write
     * has landed before the next read.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Order-free comparison with keySet().
     */
    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }
}
