/*
 * Covers the profile, rating, full-screen image and balance screens: Home's profile and balance
 * tabs, ProfileViewer with its rating chart fragment, and FullScreenImageActivity. Tests create
 * signed-in users with ChatTest.user, each with a balance of 100. They drive views by click, long
 * click and hand-built touch events, answer started activities with results, and check both the
 * widgets and the users, rating, FetchMoney and Money nodes. After leaving a tab or destroying a
 * screen, some tests write to the record and check that the old text stays. Helpers switch tabs,
 * type into fields, join TextView texts with '|' and filter nodes by userId.
 */
package com.galmenex.education;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galmenex.education.Fragment.chartReatingFragment;
import com.galmenex.education.activities.Home;
import com.galmenex.education.activities.ProfileViewer;
import com.galmenex.education.helpers.FullScreenImageActivity;
import com.galmenex.education.model.RatingModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileMoneyTest {

    @Before
    public void setUp() throws Exception {
        Host.setupProviders();
    }

    /** Own profile ignores a photo tap before the record loads, shows the record, saves long-press edits, picks (and only picks) a new photo from shared storage on a long press, uploads it, opens it full screen, reports a failed upload and stops updating once left. */
    @Test
    public void ownProfile() throws Exception {
        // A student named pro; me[1] is the email the profile is expected to show.
        String[] me = ChatTest.user("pro", 2);
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        ((BottomNavigationView) h.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_profile);
        h.getSupportFragmentManager().executePendingTransactions();
        // The photo is tapped before idling, while the record has not yet loaded; the screen must
        // cope with that.
        h.findViewById(R.id.profile).performClick();
        Host.idle();
        // The fields username, email, phone, address and bishop are joined by '|'; address shows
        // the age "20" and bishop the sex "Male" from Host.signUp's record.
        assertEquals("pro|" + me[1] + "|0500|20|Male", texts(h, R.id.username, R.id.email, R.id.phone, R.id.address, R.id.bishop));
        String mail = Host.email();
        // Each edit long-presses the shown value to open its field, types the new value and saves
        // with that field's button.
        edit(h, R.id.phone, R.id.EditTextPhone, R.id.bPhone, "0555");
        edit(h, R.id.address, R.id.EditTextAddress, R.id.bAddress, "33");
        edit(h, R.id.bishop, R.id.EditTextBishop, R.id.bBishop, "Female");
        edit(h, R.id.email, R.id.EditTextmail, R.id.bmaile, mail);
        DataSnapshot u = Host.read("users/" + me[0]);
        // Confirms the mapping: address is stored as age and bishop as sex.
        assertEquals("0555|33|Female|" + mail, u.child("phone").getValue(String.class) + "|" + u.child("age").getValue(String.class)
                + "|" + u.child("sex").getValue(String.class) + "|" + u.child("email").getValue(String.class));
        assertEquals("0555|33|Female|" + mail, texts(h, R.id.phone, R.id.address, R.id.bishop, R.id.email));

        ShadowActivity sa = shadowOf(h);
        // Drops activities started earlier so the next one read is the photo picker.
        sa.clearNextStartedActivities();
        View photo = h.findViewById(R.id.profile);
        long t = SystemClock.uptimeMillis();
        // A hand-built press held for one simulated second before release counts as a long press,
        // not a click.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle();
        Intent pick = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The long press starts only the picker, with no second activity queued behind it.
        assertNull(sa.peekNextStartedActivity());
        sa.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picked()));
        Host.idle();
        String url = Host.read("users/" + me[0] + "/urlImage").getValue(String.class);
        assertTrue(url.startsWith("file:"));
        // Once a photo is stored, a short tap opens the full-screen view with the name and the
        // stored URL.
        h.findViewById(R.id.profile).performClick();
        Intent full = sa.getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("pro|" + url, full.getStringExtra("nameUser") + "|" + full.getStringExtra("urlPhotoClick"));
        photo.performLongClick();
        // A path that does not exist makes the upload fail: the progress dialog closes and a toast
        // names the file.
        sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("/no/such.png")));
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("such.png"));
        // The view is kept before switching tabs, so the test can check that it no longer updates.
        TextView phone = h.findViewById(R.id.phone);
        ((BottomNavigationView) h.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_requests);
        Host.idle();
        Host.db("users/" + me[0] + "/phone").setValue("0777");
        Host.idle();
        // The phone change written after leaving the tab does not reach the old view, which still
        // shows 0555.
        assertEquals("0555", phone.getText().toString());
    }

    /** A teacher's profile has the rating bar, a student's not; a student rates once by touch; the chart counts by level; reopened, the bar stays usable; closed, the screen stops following the record. */
    @Test
    public void ratingTeacher() {
        // t is a teacher and s a student; s is signed in last, so the rating is made as the
        // student.
        String[] t = ChatTest.user("te", 1), s = ChatTest.user("st", 2);
        DatabaseReference r = FirebaseDatabase.getInstance().getReference("rating").child(t[0]);
        float[] seed = {2, 4, 4.5f, 5};
        // Four existing ratings, 2, 4, 4.5 and 5, under the teacher's rating node.
        for (int i = 0; i < 4; i++) r.child("r" + i).setValue(new RatingModel(seed[i]));
        assertEquals(View.GONE, viewer(s[0]).findViewById(R.id.ratingBar).getVisibility());
        ProfileViewer pv = viewer(t[0]);
        RatingBar bar = pv.findViewById(R.id.ratingBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        pv.findViewById(R.id.ratingBu).performClick();
        Host.idle();
        chartReatingFragment c = (chartReatingFragment) pv.getSupportFragmentManager().findFragmentByTag("dialog");
        // Counts for star levels 1 to 5: 2 falls in level 2, 4 and 4.5 in level 4, and 5 in level
        // 5, giving 0,1,0,2,1.
        assertEquals("0,1,0,2,1", counts(c));
        long at = SystemClock.uptimeMillis();
        // Touches the middle of the bar; the stored value of 3 below comes from that position.
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, x, 1, 0));
        Host.idle();
        // After one rating the bar is disabled, so a student rates only once on this screen.
        assertFalse(bar.isEnabled());
        assertEquals(3f, Host.read("rating/" + t[0] + "/" + s[0] + "/ratingVou").getValue(Float.class), 0);
        // The open chart picks up the new 3 in level 3.
        assertEquals("0,1,1,2,1", counts(c));
        // A fresh ProfileViewer with the same intent has an enabled bar again.
        ActivityController<ProfileViewer> again = Robolectric.buildActivity(ProfileViewer.class, pv.getIntent()).setup();
        Host.idle();
        assertTrue(again.get().findViewById(R.id.ratingBar).isEnabled());
        // Once the screen is destroyed, the name change written next must not reach its username
        // view.
        again.destroy();
        Host.db("users/" + t[0] + "/name").setValue("gone");
        Host.idle();
        assertEquals("te", texts(again.get(), R.id.username));
    }

    /** The full-screen screen loads the picture and shows the name. */
    @Test
    public void fullScreenImage() throws Exception {
        Intent i = new Intent().putExtra("nameUser", "Sara").putExtra("urlPhotoUser", "")
                .putExtra("urlPhotoClick", Uri.fromFile(ChatTest.png()).toString());
        FullScreenImageActivity a = Robolectric.buildActivity(FullScreenImageActivity.class, i).setup().get();
        ImageView iv = a.findViewById(R.id.fullImage);
        // The image loads asynchronously; this polls up to 100 times, sleeping 20 ms and advancing
        // the looper 250 ms each time, until the bitmap has the width asserted below.
        for (int n = 0; n < 100 && width(iv.getDrawable()) != 3; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(3, width(iv.getDrawable()));
        assertEquals("Sara", texts(a, R.id.nameUser));
    }

    /** A teacher's bank and PayPal withdrawals within the balance write FetchMoney; one over it is refused. */
    @Test
    public void teacherWithdraws() {
        // A teacher whose balance of 100 shows as "100.0".
        String[] t = ChatTest.user("bal", 1);
        Home h = home(R.id.nav_balance);
        assertEquals("100.0", texts(h, R.id.amount));
        // Deposit and Paypal switch the visible form; the teacher's bank form takes an address, a
        // post code and an amount.
        h.findViewById(R.id.Deposit).performClick();
        type(h, R.id.address, "Cairo");
        type(h, R.id.postCode, "11511");
        type(h, R.id.amountDeposit, "40");
        h.findViewById(R.id.addDeposit).performClick();
        h.findViewById(R.id.Paypal).performClick();
        type(h, R.id.PayBalEmail, "t@pay.com");
        type(h, R.id.amountPayBal, "60");
        h.findViewById(R.id.addPayPal).performClick();
        // 150 is above the balance of 100, so it is refused with a toast and no third record is
        // written.
        type(h, R.id.amountPayBal, "150");
        h.findViewById(R.id.addPayPal).performClick();
        assertEquals("تاكد ان رصيدك اقل من او يساوى المبلغ المطلوب", ShadowToast.getTextOfLatestToast());
        // Exactly two FetchMoney records in key order: the bank withdrawal, then the PayPal one.
        List<DataSnapshot> f = mine("FetchMoney", t[0]);
        assertEquals(2, f.size());
        assertEquals("deposit|40.0|Cairo|11511", f.get(0).child("type").getValue(String.class) + "|" + f.get(0).child("amount").getValue(Float.class)
                + "|" + f.get(0).child("address").getValue(String.class) + "|" + f.get(0).child("postCode").getValue(String.class));
        assertEquals("paypal|60.0|t@pay.com", f.get(1).child("type").getValue(String.class) + "|" + f.get(1).child("amount").getValue(Float.class)
                + "|" + f.get(1).child("paypalEmail").getValue(String.class));
    }

    /** A student's PayPal request and bank transfers with a picked and a camera receipt write Money; the Info texts show. */
    @Test
    public void studentDeposits() throws Exception {
        // The Info texts are written before the screen opens, so the balance tab shows them.
        DatabaseReference info = FirebaseDatabase.getInstance().getReference("Info");
        info.child("paypalEmail").setValue("pay@edu.com");
        info.child("DepositMsg").setValue("IBAN 123");
        String[] s = ChatTest.user("dep", 2);
        Home h = home(R.id.nav_balance);
        assertTrue(texts(h, R.id.paypalEmail).contains("pay@edu.com"));
        assertEquals("IBAN 123", texts(h, R.id.DepositMsg));
        h.findViewById(R.id.Paypal).performClick();
        type(h, R.id.PayBalEmail, "s@pay.com");
        type(h, R.id.amountPayBal, "25");
        h.findViewById(R.id.addPayPal).performClick();
        h.findViewById(R.id.Deposit).performClick();
        // In the student's deposit form the id amount is an input field, where the teacher's
        // screen shows the balance under it.
        type(h, R.id.amount, "30");
        type(h, R.id.accountNumber, "9876");
        h.findViewById(R.id.addDeposit).performClick();
        // A bank transfer without a receipt picture is refused with this toast, so Money/Deposit
        // gets only the later records.
        assertEquals("من فضلك اضف صورة الحواله", ShadowToast.getTextOfLatestToast());
        // The receipt is chosen from files through the popup's fromFiles item.
        receipt(h, R.id.fromFiles, new Intent().setData(picked()));
        h.findViewById(R.id.addDeposit).performClick();
        Host.idle();
        List<DataSnapshot> pp = mine("Money/PayPal", s[0]), d = mine("Money/Deposit", s[0]);
        assertEquals(1, pp.size());
        assertEquals("s@pay.com|25.0", pp.get(0).child("email").getValue(String.class) + "|" + pp.get(0).child("amount").getValue(Float.class));
        assertEquals(1, d.size());
        assertEquals("9876|30.0", d.get(0).child("accountNumber").getValue(String.class) + "|" + d.get(0).child("amount").getValue(Float.class));
        // The receipt is uploaded to local storage, so its stored URL is a file: URI.
        assertTrue(d.get(0).child("urlImage").getValue(String.class).startsWith("file:"));

        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // The camera result carries the bitmap in the "data" extra, and that same object is set on
        // imageView.
        receipt(h, R.id.camera, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) ((ImageView) h.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        h.findViewById(R.id.addDeposit).performClick();
        Host.idle();
        d = mine("Money/Deposit", s[0]);
        assertEquals(2, d.size());
        // The camera bitmap is written out before upload, so the second record's URL points at a
        // non-empty file.
        assertTrue(new File(Uri.parse(d.get(1).child("urlImage").getValue(String.class)).getPath()).length() > 0);
    }

    /**
     * Idles before switching tabs so the user's record has loaded when the tab opens.
     */
    private Home home(int nav) {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        Host.idle();
        ((BottomNavigationView) h.findViewById(R.id.navigation)).setSelectedItemId(nav);
        Host.idle();
        return h;
    }

    private ProfileViewer viewer(String id) {
        ProfileViewer v = Robolectric.buildActivity(ProfileViewer.class, new Intent().putExtra("id", id)).setup().get();
        Host.idle();
        return v;
    }

    private static void edit(Activity a, int view, int field, int save, String value) {
        // A long press on the shown value reveals its edit field; the save button then writes the
        // field and idles.
        a.findViewById(view).performLongClick();
        type(a, field, value);
        a.findViewById(save).performClick();
        Host.idle();
    }

    /** Taps the deposit's receipt box, chooses the menu item and hands back the result. */
    private static void receipt(Activity a, int item, Intent result) {
        // Tapping the receipt box opens the popup whose items start a picker or the camera for a
        // result.
        a.findViewById(R.id.imageView).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        ShadowActivity sa = shadowOf(a);
        // Answers whichever activity the chosen item started.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // The separator goes only between texts, so there is no leading '|'.
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return b.toString();
    }

    private static String counts(chartReatingFragment c) {
        // Star levels 1 to 5 in order, joined by commas.
        return c.getStars1() + "," + c.getStars2() + "," + c.getStars3() + "," + c.getStars4() + "," + c.getStars5();
    }

    /** A picked PNG as a path URI: ImageView decodes file: URIs with ImageDecoder, which legacy graphics lacks. */
    private static Uri picked() throws Exception {
        return Uri.parse(ChatTest.png().getPath());
    }

    private static int width(Drawable d) {
        // Any drawable that is not a bitmap gives -1, so the polling loop keeps waiting.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** The children of path whose userId is uid, in key order. */
    private static List<DataSnapshot> mine(String path, String uid) {
        List<DataSnapshot> out = new ArrayList<>();
        // Reads the whole node and keeps only the children written for this uid, because the node
        // is shared across tests and runs.
        for (DataSnapshot c : Host.read(path).getChildren()) {
            if (uid.equals(c.child("userId").getValue(String.class))) out.add(c);
        }
        return out;
    }
}
