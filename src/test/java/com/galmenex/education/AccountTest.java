/*
 * Drives the sign-up, sign-in, password reset, splash routing and Home screens under Robolectric
 * and checks what each one shows or starts. Each test builds a real activity, types into its
 * EditText fields and clicks by view id, and click() follows each tap with Host.idle() before the
 * assertions run. Started activities are read through next() and the fragment on screen through
 * shown(). A shared Libs on the application context reads and sets the stored teacher flag and
 * badge count.
 */
package com.galmenex.education;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmenex.education.Fragment.Balance;
import com.galmenex.education.Fragment.DepositFragment;
import com.galmenex.education.Fragment.Fragment_Sign_in;
import com.galmenex.education.Fragment.Fragment_con_pass;
import com.galmenex.education.Fragment.Fragment_reset_pass;
import com.galmenex.education.Fragment.Profile;
import com.galmenex.education.Fragment.Requests;
import com.galmenex.education.activities.Home;
import com.galmenex.education.activities.Login;
import com.galmenex.education.activities.Registration;
import com.galmenex.education.activities.Splash;
import com.galmenex.education.helpers.Libs;
import com.galmenex.education.model.User;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Libs libs = new Libs(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        Host.setupProviders();
    }

    /** Signed out, Splash stays and its buttons open Login and Registration; signed in, it goes to Home. */
    @Test
    public void splash() throws Exception {
        // Clears FirebaseAuth's private currentUser field by reflection so Splash starts signed
        // out; the test depends on that field name.
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), null);
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        Host.idle();
        assertNull(next(s));
        assertFalse(s.isFinishing());
        // Children 1 and 2 of R.id.linearLayout are taken as the Login and Registration buttons,
        // so reordering that layout breaks this test.
        ViewGroup buttons = s.findViewById(R.id.linearLayout);
        buttons.getChildAt(1).performClick();
        assertEquals(Login.class.getName(), next(s));
        buttons.getChildAt(2).performClick();
        assertEquals(Registration.class.getName(), next(s));
        Host.signUp("splash", 2, 0);
        // Builds a fresh Splash after signing up so the signed-in route is checked on a new start.
        s = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Home.class.getName(), next(s));
        assertTrue(s.isFinishing());
    }

    /** A student sign-up writes the record, clears the teacher flag and opens Home; a used email shows the dialog. */
    @Test
    public void signUp() {
        // Set to true first, so the false check below proves the student sign-up cleared it.
        libs.setTeacher(true);
        String email = Host.email();
        Registration r = form("Sara", email, "secret12", "0555", "21");
        r.findViewById(R.id.Student).performClick();
        r.findViewById(R.id.female).performClick();
        click(r, R.id.Registration);
        User u = Host.read("users/" + Libs.getUid()).getValue(User.class);
        assertEquals(2, u.getTypeAccount());
        assertEquals("Female", u.getSex());
        assertEquals(email, u.getEmail());
        assertEquals("Sara", u.getName());
        assertFalse(libs.isTeacher());
        assertEquals(Home.class.getName(), next(r));

        // Same email as the first sign-up, to reach the already-used path.
        r = form("Sami", email, "secret12", "0555", "30");
        click(r, R.id.Registration);
        assertEquals("هذا البريد موجود مسبقا", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertButtonBack(r);
        assertNull(next(r));
    }

    /** Registration's checks: all fields missing, email without @, 5-char password refused; 6 chars and no phone pass. */
    @Test
    public void registrationChecks() {
        // With every field empty, the four required fields get the same required message while
        // phone gets none, so phone is optional.
        Registration r = form("", "", "", "", "");
        click(r, R.id.Registration);
        for (int id : new int[]{R.id.editTextName, R.id.editTextEmail, R.id.editTextPassword, R.id.editTextAge})
            assertEquals("مطلوب", error(r, id));
        assertNull(error(r, R.id.editTextPhone));
        assertButtonBack(r);
        assertNull(next(r));

        // "ali.mail.com" has no @ and "12345" is 5 characters, so email and password fail; "Ali"
        // fills the name, which therefore has no error.
        r = form("Ali", "ali.mail.com", "12345", "", "20");
        click(r, R.id.Registration);
        assertEquals("البريد غير صالح", error(r, R.id.editTextEmail));
        assertEquals("الرقم السري يجب ان يكون اكثر من 6 احرف", error(r, R.id.editTextPassword));
        assertNull(error(r, R.id.editTextName));
        assertButtonBack(r);
        assertNull(next(r));

        // "123456" is exactly 6 characters and passes, with phone still empty, and sign-up goes on
        // to Home.
        r = form("Ali", Host.email(), "123456", "", "20");
        click(r, R.id.Registration);
        assertNull(error(r, R.id.editTextPassword));
        assertEquals(Home.class.getName(), next(r));
    }

    /** A wrong password stays on the form with a toast; the right one opens Home with the record's teacher flag. */
    @Test
    public void signIn() {
        String email = Host.email();
        // The account is made with "secret1" and its record is written with typeAccount 1, so a
        // correct sign-in must turn the teacher flag on.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        Host.idle();
        Libs.getUserRef().child(Libs.getUid()).setValue(new User("40", email, "Omar", "0500", "Male",
                Libs.getUid(), null, 1, false, 0, 0));
        // Another account is signed up before the form is used, and the teacher flag is expected
        // off until the correct password goes through.
        Host.signUp("other", 2, 0);
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        type(l, R.id.editTextEmail, email);
        // "wrong12" differs from the stored "secret1"; the form must toast and start nothing.
        type(l, R.id.editTextPassword, "wrong12");
        click(l, R.id.btn_sign_in);
        assertEquals("فشل تسجيل الدخول، تأكد من البريد وكلمة المرور", ShadowToast.getTextOfLatestToast());
        assertNull(next(l));
        assertFalse(libs.isTeacher());
        type(l, R.id.editTextPassword, "secret1");
        click(l, R.id.btn_sign_in);
        assertEquals(Home.class.getName(), next(l));
        assertTrue(libs.isTeacher());
    }

    /** Forgot password leads to reset, then the code screen; a mismatch toasts, a match returns to sign-in. */
    @Test
    public void passwordReset() {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        click(l, R.id.btn_forget_pass);
        assertTrue(shown(l, R.id.container) instanceof Fragment_reset_pass);
        click(l, R.id.btn_send_code);
        assertTrue(shown(l, R.id.container) instanceof Fragment_con_pass);
        // The two entries differ only in the last character, which must be refused with a toast
        // and keep the code screen.
        type(l, R.id.new_pass1, "abc123");
        type(l, R.id.new_pass2, "abc124");
        click(l, R.id.btn_con_pass);
        assertEquals("قم بإدخال كلمة مرور متطابقة لا تقل عن 6 أحرف أو أرقام", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(l, R.id.container) instanceof Fragment_con_pass);
        // Only the second field is retyped; both now read "abc123", six characters, so the flow
        // returns to sign-in.
        type(l, R.id.new_pass2, "abc123");
        click(l, R.id.btn_con_pass);
        assertTrue(shown(l, R.id.container) instanceof Fragment_Sign_in);
        assertEquals("تم تعديل كلمة المرور", ShadowToast.getTextOfLatestToast());
    }

    /** The bottom navigation shows requests, pending, profile and Balance for a teacher, the deposit for a student. */
    @Test
    public void homeNavigation() {
        // A teacher account, because only a teacher's balance item opens Balance.
        Host.signUp("teacher", 1, 40);
        Home h = home();
        assertTrue(shown(h, R.id.home_container) instanceof Requests);
        click(h, R.id.nav_profile);
        assertTrue(shown(h, R.id.home_container) instanceof Profile);
        click(h, R.id.nav_pending);
        Fragment pending = shown(h, R.id.home_container);
        assertTrue(pending instanceof Requests && pending.getArguments().getBoolean("pending"));
        // Home opens Balance only after its users record has arrived, which home() allows for by
        // idling after setup.
        click(h, R.id.nav_balance);
        assertTrue(shown(h, R.id.home_container) instanceof Balance);
        click(h, R.id.nav_requests);
        Fragment all = shown(h, R.id.home_container);
        // The plain requests item passes no arguments, unlike pending, whose Bundle carries
        // pending=true.
        assertTrue(all instanceof Requests && all.getArguments() == null);

        Host.signUp("student", 2, 0);
        h = home();
        click(h, R.id.nav_balance);
        // For a student the balance item opens DepositFragment without waiting for the record.
        assertTrue(shown(h, R.id.home_container) instanceof DepositFragment);
    }

    /** The app's start clears the badge; Home asks for the storage permissions. */
    @Test
    public void startClearsBadgeAndHomeAsksStorage() {
        // The badge is set to 4 and read back first, so the drop to 0 can only come from running
        // the application's onCreate again here.
        libs.setBadge(4);
        assertEquals(4, libs.getBadgeCount());
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(0, libs.getBadgeCount());
        Host.signUp("perm", 2, 0);
        Home h = home();
        // The list is compared in order, so it must stay READ then WRITE as Home passes them.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(h).getLastRequestedPermission().requestedPermissions));
    }

    private Home home() {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        Host.idle();
        return h;
    }

    /**
     * Fills the five fields in one go; an empty string leaves a field blank for the required
     * checks.
     */
    private Registration form(String name, String email, String pass, String phone, String age) {
        Registration r = Robolectric.buildActivity(Registration.class).setup().get();
        type(r, R.id.editTextName, name);
        type(r, R.id.editTextEmail, email);
        type(r, R.id.editTextPassword, pass);
        type(r, R.id.editTextPhone, phone);
        type(r, R.id.editTextAge, age);
        return r;
    }

    /**
     * Checked after a refused sign-up: the label and enabled state show the form is ready for
     * another try.
     */
    private void assertButtonBack(Registration r) {
        TextView b = r.findViewById(R.id.Registration);
        assertEquals("تسجيل", b.getText().toString());
        assertTrue(b.isEnabled());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.idle();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // null when the field shows no error, which the tests use for fields that passed.
        return e == null ? null : e.toString();
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // null when nothing was started; otherwise the started component's class name. Robolectric
        // removes the intent from its queue as it is read, so each later call sees only newer
        // starts.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static Fragment shown(Activity a, int container) {
        // Whatever fragment currently sits in the given container, or null if none.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(container);
    }

}
