/*
 * Opens the today and pending follow-up lists from the Dashboard and checks their rows: the masked
 * mobile, the follow-up date relative to today, the empty-list toast, and the intents the row
 * buttons start. The last test goes on into the caller's details, reads its call history, and
 * presses Make Call. Another test checks that the Volley dispatcher threads a list screen starts
 * are gone once its answer has arrived.
 */
package in.qualevel.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import in.qualevel.telecaller.view.Dashboard;
import in.qualevel.telecaller.view.FollowupDetails;
import in.qualevel.telecaller.view.MakeFollowUpCall;
import in.qualevel.telecaller.view.PendingFollowUp;
import in.qualevel.telecaller.view.TodayFollowup;

import com.android.volley.NetworkDispatcher;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FollowUpListTest extends AppTestBase {

    /**
     * Presses a Dashboard button and returns the activity that press started, so each test can
     * work on the list screen itself.
     */
    static Activity open(Dashboard dashboard, String button) throws Exception {
        press(dashboard, button);
        return next(dashboard).get();
    }

    @Test
    public void todayListsTodaysFollowUpsWithTheMobileMasked() throws Exception {
        Activity today = open(signIn(ASHA, ASHA_PASSWORD).get(), "Today Follow Up");
        assertTrue(today instanceof TodayFollowup);
        View priya = row(today, "Priya Nair");
        // Ten digits with the first and the last three kept and the six between them shown as X: 1
        // + 6 + 3 = 10 characters.
        assertEquals("9XXXXXX655", text(priya, R.id.mobile));
        // startsWith accepts a time after the ISO year-month-day of today.
        assertTrue(text(priya, R.id.follow_up).startsWith(LocalDate.now().toString()));
    }

    @Test
    public void eachRequestsQueueStopsOnceItIsAnswered() throws Exception {
        // Threads that already exist are noted first, so dispatchers from other screens or tests
        // are not counted.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        // The rows are read so that the list's request has been answered before the threads are
        // checked.
        rows(open(signIn(ASHA, ASHA_PASSWORD).get(), "Today Follow Up"));
        // NetworkDispatcher is the thread class a Volley RequestQueue runs, so any new one still
        // alive means that queue was not stopped.
        BooleanSupplier stopped = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NetworkDispatcher && !earlier.contains(t));
        waitFor(stopped);
        assertTrue(stopped.getAsBoolean());
    }

    @Test
    public void pendingListsEarlierFollowUps() throws Exception {
        Activity pending = open(signIn(ASHA, ASHA_PASSWORD).get(), "Pending Follow Up");
        assertTrue(pending instanceof PendingFollowUp);
        View kabir = row(pending, "Kabir Singh");
        assertEquals("9XXXXXX789", text(kabir, R.id.mobile));
        // Zero-padded year-month-day strings sort in date order, so a string comparison below
        // today's date means an earlier day.
        assertTrue(text(kabir, R.id.follow_up).compareTo(LocalDate.now().toString()) < 0);
    }

    @Test
    public void anEmptyListSaysSo() throws Exception {
        // This user has no follow-ups due today, so the list comes back empty.
        open(signIn("9000000002", "ravi@123").get(), "Today Follow Up");
        waitFor(() -> "Sorry no data found..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sorry no data found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowButtonsOpenTheCallAndTheDetailsOfThatCaller() throws Exception {
        Activity pending = open(signIn(ASHA, ASHA_PASSWORD).get(), "Pending Follow Up");
        View kabir = row(pending, "Kabir Singh");

        kabir.findViewById(R.id.image_call_btn).performClick();
        Intent call = shadowOf(pending).getNextStartedActivity();
        assertEquals(MakeFollowUpCall.class.getName(), call.getComponent().getClassName());
        // The caller's id travels as a string extra.
        assertEquals("104", call.getStringExtra("caller_id"));

        kabir.findViewById(R.id.image_details_btn).performClick();
        Intent details = shadowOf(pending).getNextStartedActivity();
        assertEquals(FollowupDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("104", details.getStringExtra("caller_id"));
        assertEquals("Kabir Singh", details.getStringExtra("name"));
        assertEquals("Harpal Singh", details.getStringExtra("father"));
        assertEquals("", details.getStringExtra("email"));
        assertEquals("9123456789", details.getStringExtra("mobile"));
    }

    @Test
    public void detailsShowTheCallerAndTheCallHistoryAndMakeCallOpensTheCall() throws Exception {
        Activity pending = open(signIn(ASHA, ASHA_PASSWORD).get(), "Pending Follow Up");
        row(pending, "Kabir Singh").findViewById(R.id.image_details_btn).performClick();
        // The explicit type argument is needed because next is generic and its result is used as
        // FollowupDetails.
        FollowupDetails details = AppTestBase.<FollowupDetails>next(pending).get();
        assertEquals("Kabir Singh", text(details, R.id.name));
        assertEquals("Harpal Singh", text(details, R.id.father_name));

        List<View> calls = rows(details);
        // The history rows appear in the order they are checked here, so both the count and the
        // order of the two entries are fixed.
        assertEquals(2, calls.size());
        assertEquals("Fees too high", text(calls.get(0), R.id.response));
        assertEquals("Asked to call later", text(calls.get(0), R.id.remark));
        assertEquals("Course details", text(calls.get(1), R.id.response));

        press(details, "Make Call");
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(MakeFollowUpCall.class.getName(), call.getComponent().getClassName());
        assertEquals("104", call.getStringExtra("caller_id"));
        // Make Call finishes the details screen as it starts the call.
        assertTrue(details.isFinishing());
    }
}
