/*
 * Checks Home, the sign-in screen: a successful sign-in stores the user, and any later start with
 * a stored user goes straight to the Dashboard. Input is checked on the device before anything is
 * sent, a wrong password leaves Home open with no user stored, and starting Home schedules
 * ServiceWorker, which WorkManager must run to success.
 */
package in.qualevel.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import in.qualevel.telecaller.db.DBHelper;
import in.qualevel.telecaller.util.ServiceWorker;
import in.qualevel.telecaller.view.Dashboard;
import in.qualevel.telecaller.view.Home;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

    @Test
    public void signingInStoresTheUserAndLaterStartsGoStraightToTheDashboard() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        assertEquals("Asha Verma", new DBHelper(dashboard).getUserDetailsModel().get(0).getName());

        // A second Home built while the user row exists must finish at once and forward to the
        // Dashboard.
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldSendsNothingAndAWrongPasswordShowsTheServersMessage() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Only the mobile is typed, so the check on the device stops the sign-in.
        type(home, R.id.mobile, ASHA);
        press(home, "Sign in");
        assertEquals("Please enter mobile and password", ShadowToast.getTextOfLatestToast());
        assertNull("no request, so no progress dialog", ShadowAlertDialog.getLatestAlertDialog());

        // The mobile typed earlier is still in its field, so this press sends a request with a
        // wrong password.
        type(home, R.id.password, "wrong");
        press(home, "Sign in");
        waitFor(() -> "Invalid mobile or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid mobile or password", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertTrue(new DBHelper(home).getUserDetailsModel().isEmpty());
    }

    @Test
    public void theStartEnqueuesTheServiceWorkerAndWorkManagerRunsItToSuccess() {
        // Setup alone is enough for Home to enqueue the worker; nothing is pressed.
        Robolectric.buildActivity(Home.class).setup();
        // A periodic work's state goes back to ENQUEUED after each run; WorkManager logs its result.
        BooleanSupplier succeeded = () -> ShadowLog.getLogsForTag("WM-WorkerWrapper").stream()
                .anyMatch(log -> log.msg.startsWith("Worker result SUCCESS") && log.msg.contains(ServiceWorker.class.getName()));
        waitFor(succeeded);
        assertTrue(succeeded.getAsBoolean());
    }
}
