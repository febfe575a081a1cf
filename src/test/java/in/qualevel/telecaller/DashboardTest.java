/*
 * Checks the Dashboard screen after a sign-in: its header texts, the screen each of the four
 * buttons opens, logout, the double back press, and how the screen reacts when the server refuses
 * the stored token, when no user row exists, and when no server answers. The first four tests
 * reach the screen through signIn(...).get(). The last three write or skip the user row themselves
 * and build the activity directly, so the screen sends its own request with that row's token.
 */
package in.qualevel.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import in.qualevel.telecaller.db.DBHelper;
import in.qualevel.telecaller.modal.UserDetailsModel;
import in.qualevel.telecaller.view.AddNewCaller;
import in.qualevel.telecaller.view.Dashboard;
import in.qualevel.telecaller.view.Home;
import in.qualevel.telecaller.view.MakeNewCall;
import in.qualevel.telecaller.view.PendingFollowUp;
import in.qualevel.telecaller.view.TodayFollowup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTestBase {

    @Test
    public void showsTheUserTheVersionTheDeviceAndTheServersCounters() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        assertEquals("Welcome : Asha Verma", text(dashboard, R.id.lbl_login));
        assertEquals("Version : 1.0.3", text(dashboard, R.id.version));
        assertEquals("Device Id : " + DEVICE_ID, text(dashboard, R.id.imei));
        // The counts come from the server, so only their form is checked: \d+ needs at least one
        // digit, so an empty counter fails.
        for (int counter : new int[]{R.id.pending_call, R.id.today_follow_up, R.id.pending_follow_up}) {
            assertTrue(text(dashboard, counter).matches("\\d+"));
        }
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        // Each pair is a button label and the class name of the screen it must start.
        String[][] buttons = {{"Make New Call", MakeNewCall.class.getName()}, {"Today Follow Up", TodayFollowup.class.getName()},
                {"Pending Follow Up", PendingFollowUp.class.getName()}, {"Add New Caller", AddNewCaller.class.getName()}};
        for (String[] button : buttons) {
            press(dashboard, button[0]);
            // Robolectric's getNextStartedActivity removes the intent it returns, so each pass of
            // the loop sees only the intent from its own press.
            assertEquals(button[1], shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutDeletesTheUserAndOpensHome() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        press(dashboard, "Logout");
        // Logout must clear the stored user; otherwise the next start of Home would skip sign-in.
        assertTrue(new DBHelper(dashboard).getUserDetailsModel().isEmpty());
        assertTrue(dashboard.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        // The first press only shows the hint toast; the screen must stay open.
        dashboard.onBackPressed();
        assertEquals("Please click back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        // No time passes between the two presses, so the second one falls inside the two-second
        // window and finishes the screen.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aRefusedTokenShowsTheServersMessage() {
        // A token the server never issued, so the Dashboard's request is answered with a refusal.
        storeUser("not-issued");
        Robolectric.buildActivity(Dashboard.class).setup();
        waitFor(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));
        // Checked again after waitFor, so the test fails if the toast never appeared.
        assertEquals("Invalid token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoStoredUserTheErrorShowsInsteadOfACrash() {
        // Nothing is waited for here, so the error dialog must already be showing when setup
        // returns.
        Robolectric.buildActivity(Dashboard.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void noServerShowsTheNetworkErrorDialog() throws Exception {
        storeUser("any");
        // With stopStandIn() no server answers, so the request fails at the network level.
        stopStandIn();
        try {
            Robolectric.buildActivity(Dashboard.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Error V: Network error", shadowOf(dialog).getMessage().toString());
        } finally {
            // Restarted in finally, so the tests that follow have a server even when the assertion
            // above fails.
            startStandIn();
        }
    }

    /**
     * Writes a user row with only a name and a token, through the application context because no
     * activity exists yet.
     */
    private static void storeUser(String token) {
        UserDetailsModel user = new UserDetailsModel();
        user.setName("Asha Verma");
        user.setToken(token);
        new DBHelper(RuntimeEnvironment.getApplication()).insertUserDetailsModel(user);
    }
}
