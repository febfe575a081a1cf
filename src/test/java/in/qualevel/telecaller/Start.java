package in.qualevel.telecaller;

import in.qualevel.telecaller.view.Dashboard;
import in.qualevel.telecaller.view.Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here, where Robolectric is its host; not a test, and not picked by a plain test
 * run: mvn -q test -Dtest=Start -Dmobile=MOBILE -Dpassword=PASSWORD
 * AppTestBase does the host's part; this signs in through Home and prints what the screen shows.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Home home = login(System.getProperty("mobile", ""), System.getProperty("password", ""));
        if (!home.isFinishing()) {
            System.out.println("Home: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Dashboard dashboard = AppTestBase.<Dashboard>next(home).get();
        waitFor(() -> !text(dashboard, R.id.pending_call).isEmpty());
        System.out.println("Dashboard\n" + text(dashboard, R.id.lbl_login) + "\n" + text(dashboard, R.id.version)
                + "\n" + text(dashboard, R.id.imei) + "\nPending calls: " + text(dashboard, R.id.pending_call)
                + "\nToday's follow-ups: " + text(dashboard, R.id.today_follow_up)
                + "\nPending follow-ups: " + text(dashboard, R.id.pending_follow_up));
    }
}
