/*
 * Tests of the login, registration, password restore and feedback popups, run against an
 * in-process StubServer whose static collections are shared by all tests. USERS holds the known
 * email/password pairs, FEEDBACK records submitted feedback, DROPPED makes requests to listed
 * paths fail, and REQUESTS logs what was asked. Each test fills fields through type() and submits
 * with submit(). submit() polls until the popup shows a new toast or finishes, and returns the
 * toast text or null. setUp registers a local broadcast receiver, so tests can check which of the
 * two login broadcasts was sent and in what order.
 */
package net.lanlemex.viewer.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.settings.Settings;
import net.lanlemex.viewer.ui.activities.ActivityPopupFeedback;
import net.lanlemex.viewer.ui.activities.ActivityPopupLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The login, registration, password restore and feedback popups against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Actions received, in order of arrival. JUnit creates a new instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * The popup under test. startLogin and the feedback tests replace it, so the helpers always
     * act on the latest popup.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // The server must be running before any popup sends its request.
        StubServer.ensureStarted();
        // Registered with the application's LocalBroadcastManager, so it hears broadcasts from
        // every popup started in the test.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these two actions are recorded: one for the reader's login and one for the coupons
        // login.
        IntentFilter filter = new IntentFilter("action_login_performed");
        filter.addAction("ACTION_COUPONS_LOGIN_PERFORMED");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
    }

    /** As MagazineListActivity.showLoginDialog / showCouponLoginDialog start it. */
    private void startLogin(int type) {
        // As the tests below show, type 1 opens the reader's login and type 2 the coupons login,
        // which hides registration and restore.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPopupLogin.class);
        intent.putExtra("BUNDLE_LOGIN_TYPE", type);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // be found.
        activity = Robolectric.buildActivity(ActivityPopupLogin.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so a fragment switch or other work the click posted
     * has run before the next step.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the right button and waits for the popup's task to show a toast or close the popup. */
    private String submit() throws InterruptedException {
        // The toast count is taken before the click, so a repeated toast with the same text still
        // counts as a new answer.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.fragment_popup_include_bottom_button_right);
        // Waits up to 15 s, checking every 20 ms. Idling the main looper each round delivers
        // results that the popup's task posts back to the main thread.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.shownToastCount() == toasts && !activity.isFinishing()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null means the popup finished without showing a toast, which is how a successful login
        // looks.
        return ShadowToast.shownToastCount() == toasts ? null : ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void typeLogin(String email, String password) {
        type(R.id.fragment_popup_include_top_panel_edit_text, email);
        type(R.id.fragment_login_edit_text_password, password);
    }

    @Test
    public void loginSavesUserBroadcastsAndCloses() throws Exception {
        // The stub accepts only pairs listed in USERS.
        StubServer.USERS.put("reader@mail.example", "secret");
        startLogin(1);
        typeLogin("reader@mail.example", "secret");
        ((CheckBox) activity.findViewById(R.id.fragment_login_check_box)).setChecked(true);

        // Success shows no toast, so submit() returns null only because the popup finished.
        assertNull(submit());
        assertTrue(activity.isFinishing());
        assertEquals("reader@mail.example", Settings.getCurrentUsername());
        assertEquals("secret", Settings.getCurrentPassword());
        // The reader's login sends the regular action, not the coupons one.
        assertEquals("action_login_performed", broadcasts.get(0));

        // remembered: the next login popup starts filled in
        startLogin(1);
        // Because the check box was ticked, the new popup starts with the saved address and
        // password.
        assertEquals("reader@mail.example", text(R.id.fragment_popup_include_top_panel_edit_text));
        assertEquals("secret", text(R.id.fragment_login_edit_text_password));
    }

    @Test
    public void loginErrorsShowTheirMessages() throws Exception {
        StubServer.USERS.put("reader@mail.example", "secret");
        startLogin(1);
        typeLogin("reader@mail.example", "wrong");
        // Every failure answers with its own message and leaves the popup open. The cases here are
        // a wrong password, an unknown address, an empty password and an empty address.
        assertEquals(string(R.string.no_password), submit());
        typeLogin("nobody@mail.example", "secret");
        assertEquals(string(R.string.no_user_data), submit());
        typeLogin("reader@mail.example", "");
        assertEquals(string(R.string.empty_password), submit());
        typeLogin("", "secret");
        assertEquals(string(R.string.empty_login), submit());

        assertFalse(activity.isFinishing());
        // Nothing was saved and nothing was broadcast after four failed attempts.
        assertNull(Settings.getCurrentUsername());
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void registrationFromLoginRegistersAndLogsIn() throws Exception {
        startLogin(1);
        type(R.id.fragment_popup_include_top_panel_edit_text, "new@mail.example");
        // The registration link switches the form within the same activity, and the address typed
        // so far goes with it.
        click(R.id.fragment_login_text_view_registration);
        // the typed address is carried over
        assertEquals("new@mail.example", text(R.id.fragment_popup_include_top_panel_edit_text));

        type(R.id.fragment_registration_edit_text_password, "pass1");
        type(R.id.fragment_registration_edit_text_password_repeat, "pass2");
        // Mismatched passwords are refused with password_no_fit, and the stub then has no account
        // for the address.
        assertEquals(string(R.string.password_no_fit), submit());
        assertFalse(StubServer.USERS.containsKey("new@mail.example"));

        type(R.id.fragment_registration_edit_text_password_repeat, "pass1");
        // A matching pair registers the account, then logs in with it: the password is stored on
        // the server, the user is saved and the login broadcast is sent.
        assertNull(submit());
        assertTrue(activity.isFinishing());
        assertEquals("pass1", StubServer.USERS.get("new@mail.example"));
        assertEquals("new@mail.example", Settings.getCurrentUsername());
        assertEquals("action_login_performed", broadcasts.get(0));
    }

    @Test
    public void restorePasswordSendsAndReturnsToLogin() throws Exception {
        StubServer.USERS.put("reader@mail.example", "secret");
        startLogin(1);
        type(R.id.fragment_popup_include_top_panel_edit_text, "nobody@mail.example");
        // The restore form has no password field.
        click(R.id.fragment_login_text_view_restore_password);
        assertNull(activity.findViewById(R.id.fragment_login_edit_text_password));
        // An address that the stub does not know is rejected with username_not_exist.
        assertEquals(string(R.string.username_not_exist), submit());

        type(R.id.fragment_popup_include_top_panel_edit_text, "reader@mail.example");
        // A known address gets the password_restore toast. The extra idle then lets the popup
        // switch back to the login form, keeping the address.
        assertEquals(string(R.string.password_restore), submit());
        shadowOf(Looper.getMainLooper()).idle();
        // back on the login, with the address
        assertTrue(activity.findViewById(R.id.fragment_login_edit_text_password).isShown());
        assertEquals("reader@mail.example", text(R.id.fragment_popup_include_top_panel_edit_text));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedbackIsSentAndRecorded() throws Exception {
        activity = Robolectric.buildActivity(ActivityPopupFeedback.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPopupFeedback.class)).setup().get();
        // FEEDBACK is static and grows across tests, so this test's entry is found by the size
        // recorded before sending.
        int before = StubServer.FEEDBACK.size();

        type(R.id.fragment_popup_include_top_panel_edit_text, "reader@mail.example");
        type(R.id.fragment_popup_feedback_title, "Pages");
        type(R.id.fragment_popup_feedback_message, "Page 2 is blank");
        // a request that fails keeps the popup open with the text typed, to be sent again
        StubServer.DROPPED.add("/api/v2/client/feedback");
        try {
            // The finally clause clears DROPPED even if the assertion fails, because a leftover
            // entry would make the feedback request fail in later tests.
            assertEquals(string(R.string.local_error), submit());
        } finally {
            StubServer.DROPPED.clear();
        }
        assertFalse(activity.isFinishing());
        // Sending again needs no retyping, because the fields kept their text after the failure.
        assertEquals(string(R.string.fragment_popup_feedback_sent), submit());
        // the toast comes after the POST, so it is recorded by now
        Map<String, String> sent = StubServer.FEEDBACK.get(before);
        // The recorded fields are email, title and body, in the form the stub stores them.
        assertEquals("reader@mail.example", sent.get("email"));
        assertEquals("Pages", sent.get("title"));
        assertEquals("Page 2 is blank", sent.get("body"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackErrorsShowTheirMessages() throws Exception {
        activity = Robolectric.buildActivity(ActivityPopupFeedback.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPopupFeedback.class)).setup().get();
        // The count is compared at the end to show that no invalid form reached the server.
        int before = StubServer.FEEDBACK.size();

        type(R.id.fragment_popup_include_top_panel_edit_text, "reader-at-mail");
        type(R.id.fragment_popup_feedback_title, "Pages");
        type(R.id.fragment_popup_feedback_message, "Page 2 is blank");
        // The checks run one at a time: a malformed address, then an empty title, then an empty
        // message. Each gets its own message and stops before any request is sent.
        assertEquals(string(R.string.fragment_popup_feedback_edittext_incorrect_email), submit());
        type(R.id.fragment_popup_include_top_panel_edit_text, "reader@mail.example");
        type(R.id.fragment_popup_feedback_title, "");
        assertEquals(string(R.string.fragment_popup_feedback_edittext_no_title), submit());
        type(R.id.fragment_popup_feedback_title, "Pages");
        type(R.id.fragment_popup_feedback_message, "");
        assertEquals(string(R.string.fragment_popup_feedback_edittext_no_message), submit());

        assertEquals(before, StubServer.FEEDBACK.size());
        assertFalse(activity.isFinishing());
    }

    /**
     * Counts logged requests whose text contains "magazinelistiosbyuser". It iterates while
     * holding the list's own lock, so no request can be added while counting.
     */
    private static int loginRequests() {
        int count = 0;
        synchronized (StubServer.REQUESTS) {
            for (String request : StubServer.REQUESTS) {
                count += request.contains("magazinelistiosbyuser") ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void couponsLoginKeepsItsOwnCredentials() throws Exception {
        // A regular user is saved first, so the test can show that the coupons login leaves that
        // user alone.
        Settings.saveUserData("reader@mail.example", "secret");
        Settings.saveCurrentUserData("reader@mail.example", "secret");
        // Baseline for showing that the coupons login sends no request containing
        // "magazinelistiosbyuser".
        int logins = loginRequests();

        startLogin(2);
        // The coupons login hides registration and restore, and it starts empty even though a
        // regular user is saved.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_login_text_view_registration).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_login_text_view_restore_password).getVisibility());
        assertEquals("", text(R.id.fragment_popup_include_top_panel_edit_text));
        typeLogin("coupon@mail.example", "c0upon");
        ((CheckBox) activity.findViewById(R.id.fragment_login_check_box)).setChecked(true);
        assertNull(submit());

        assertTrue(activity.isFinishing());
        assertEquals("ACTION_COUPONS_LOGIN_PERFORMED", broadcasts.get(0));
        // The coupons credentials are stored apart from the regular ones, which stay unchanged.
        assertEquals("coupon@mail.example", Settings.getCouponsUsername());
        assertEquals("c0upon", Settings.getCouponsPassword());
        assertEquals("reader@mail.example", Settings.getCurrentUsername());
        assertEquals("reader@mail.example", Settings.getUsername());
        // The request count is unchanged, so no regular login request was sent.
        assertEquals(logins, loginRequests());

        // Each login type shows its own saved address: coupons for type 2 and the regular user for
        // type 1.
        startLogin(2);
        assertEquals("coupon@mail.example", text(R.id.fragment_popup_include_top_panel_edit_text));
        startLogin(1);
        assertEquals("reader@mail.example", text(R.id.fragment_popup_include_top_panel_edit_text));
    }
}
