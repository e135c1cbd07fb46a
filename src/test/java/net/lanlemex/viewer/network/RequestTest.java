/*
 * Runs Request's server calls against the stub server that ServerTestSupport.setUp starts, with
 * region channel 101 selected. It covers login, the registration and password-restore posts with
 * the answer codes the screens read, feedback posts, and the subscription report that
 * LanlemexService sends in the background.
 */
package net.lanlemex.viewer.network;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import net.lanlemex.viewer.service.LanlemexService;
import net.lanlemex.viewer.service.ServerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    // the addresses the registration and password popups post to
    private static final String REGISTER = "https://api.viewer-service.example/editorscripts/registerscript.php";
    private static final String RESTORE = "https://api.viewer-service.example/editorscripts/passwordrestorescript.php";

    @Before
    public void setUp() throws Exception {
        ServerTestSupport.setUp();
    }

    @Test
    public void registrationLoginAndRestoreAnswerTheCodesTheScreensRead() {
        Request request = new Request();
        // nanoTime gives each run a mail address that the running stub server has not registered
        // yet, so the "unknown user" answers below hold.
        String mail = "reader" + System.nanoTime() + "@city.example";

        // Before registering, login answers "-4". An invalid mail gets "-34" on registration, and
        // an unknown mail gets "-32" on restore. Post answers keep their trailing newline, while
        // login answers do not.
        assertEquals("-4", request.login(mail, "secret"));
        assertEquals("-34\n", request.executePost(REGISTER,
                request.createParametersString("UTF-8", "no-mail", "secret"), "UTF-8", null));
        assertEquals("-32\n", request.executePost(RESTORE,
                request.createParametersString("UTF-8", mail, null), "UTF-8", null));
        assertEquals("1\n", request.executePost(REGISTER,
                request.createParametersString("UTF-8", mail, "secret"), "UTF-8", null));

        // After registration, login answers the magazine-list address for channel 101, the channel
        // that setUp selects.
        assertEquals("http://api.digimag.example/editorscripts/magazinelist2.php?channel=101",
                request.login(mail, "secret"));
        // A wrong password answers "-2", and restore for the now-known mail answers "1".
        assertEquals("-2", request.login(mail, "wrong"));
        assertEquals("1\n", request.executePost(RESTORE,
                request.createParametersString("UTF-8", mail, null), "UTF-8", null));
    }

    @Test
    public void feedbackAndSubscriptionReachTheServer() throws Exception {
        new Request().feedback("reader@city.example", "Parks", "More parks, please");
        // The stub server appends each feedback post, so the last entry is the one just sent.
        Map<String, String> feedback = StubServer.FEEDBACK.get(StubServer.FEEDBACK.size() - 1);
        assertEquals("More parks, please", feedback.get("body"));
        assertEquals("100", feedback.get("channel_id"));
        assertEquals("android", feedback.get("os"));

        // The count is taken before sending because the report goes out in the background; the new
        // report is then found at this index once waitFor sees the list grow.
        int reports = StubServer.SUBSCRIPTIONS.size();
        // 2015-01-01 00:00 UTC, one month
        LanlemexService.getInstance().sendSubriptionToServer("city_guide.month", "city_guide.month", 1420070400000L, 1);
        ServerTestSupport.waitFor("subscription report", () -> StubServer.SUBSCRIPTIONS.size() > reports);
        Map<String, String> report = StubServer.SUBSCRIPTIONS.get(reports);
        assertEquals("city_guide.month", report.get("uuid"));
        // The start date is sent in seconds: 1420070400000 ms / 1000 = 1420070400.
        assertEquals("1420070400", report.get("start_date"));
        // One month is reported as 31 days: 31 * 24 * 3600 = 2678400 s, so end_date is 1420070400
        // + 2678400 = 1422748800.
        assertEquals(String.valueOf(1420070400L + 31 * 24 * 3600), report.get("end_date"));
    }
}
