/*
 * Runs the three call screens end to end from the Dashboard. Each test signs in, opens a call
 * screen, fills the form through its views and presses buttons as a user would. It then checks the
 * outcome in the latest toast, the Dashboard counters or the follow-up lists. openCall waits until
 * the master lists are loaded before anything is saved. saveFeedback waits until the screen
 * finishes, which means the server has answered.
 */
package in.qualevel.telecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import in.qualevel.telecaller.view.Dashboard;
import in.qualevel.telecaller.view.FollowupDetails;
import in.qualevel.telecaller.view.MakeFollowUpCall;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CallScreensTest extends AppTestBase {

    /**
     * The follow-up date that saveFeedback types, so every saved follow-up falls due today.
     */
    static final String TODAY = LocalDate.now().toString();

    /** Opens a call screen from the Dashboard and waits for its feedback choices. */
    static Activity openCall(Dashboard dashboard, String button) throws Exception {
        press(dashboard, button);
        Activity call = next(dashboard).get();
        // Once filled, the branch spinner always holds its "No branch visit" entry, so a count
        // above 0 means GetMasterList has answered.
        waitFor(() -> ((Spinner) call.findViewById(R.id.branch_visit)).getCount() > 0);
        return call;
    }

    /** Fills the feedback form and saves it; returns the toast once the screen has finished. */
    static String saveFeedback(Activity call, int response, String remark) {
        ((RadioButton) call.findViewById(response)).setChecked(true);
        ((CheckBox) call.findViewById(R.id.check_followup)).setChecked(true);
        type(call, R.id.follow_up_date, TODAY);
        type(call, R.id.follow_up_time, "12:30");
        type(call, R.id.remark, remark);
        press(call, "Save");
        // save finishes the screen only on an OK answer, so the toast read afterwards is the
        // server's msg.
        waitFor(call::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    static int count(Dashboard dashboard, int counter) {
        // parseInt fails the test if a counter does not show a plain integer.
        return Integer.parseInt(text(dashboard, counter));
    }

    @Test
    public void aNewCallsFeedbackMovesTheApplicantFromPendingCallsToTodaysFollowUps() throws Exception {
        ActivityController<Dashboard> dashboard = signIn(ASHA, ASHA_PASSWORD);
        // The counts are read before the call, so the test works with any starting numbers.
        int pendingCalls = count(dashboard.get(), R.id.pending_call), today = count(dashboard.get(), R.id.today_follow_up);

        Activity call = openCall(dashboard.get(), "Make New Call");
        waitFor(() -> !text(call, R.id.name).isEmpty());
        press(call, "Call");
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(call, R.id.mobile), dial.getDataString());

        assertEquals("Feedback saved", saveFeedback(call, R.id.interested, "Wants the brochure"));
        // The Dashboard reloads its counters when it resumes, and they arrive asynchronously,
        // hence the wait below.
        dashboard.pause().resume();
        waitFor(() -> count(dashboard.get(), R.id.pending_call) != pendingCalls);
        // One saved call with a follow-up due today should take one from pending and add one to
        // today's follow-ups.
        assertEquals(pendingCalls - 1, count(dashboard.get(), R.id.pending_call));
        assertEquals(today + 1, count(dashboard.get(), R.id.today_follow_up));
    }

    @Test
    public void aFollowUpCallsFeedbackShowsInThatCallersHistory() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        Activity today = FollowUpListTest.open(dashboard, "Today Follow Up");
        row(today, "Priya Nair").findViewById(R.id.image_call_btn).performClick();
        MakeFollowUpCall call = AppTestBase.<MakeFollowUpCall>next(today).get();
        // Both the master lists and the caller details must arrive before saving.
        waitFor(() -> ((Spinner) call.findViewById(R.id.branch_visit)).getCount() > 0 && !text(call, R.id.name).isEmpty());
        assertEquals("Priya Nair", text(call, R.id.name));
        assertEquals("9988776655", text(call, R.id.mobile));

        // The not-interested spinner stays at position 0, so its first type is sent and the
        // history shows that type's name.
        assertEquals("Feedback saved", saveFeedback(call, R.id.not_interested, "Will decide next week"));
        row(today, "Priya Nair").findViewById(R.id.image_details_btn).performClick();
        FollowupDetails details = AppTestBase.<FollowupDetails>next(today).get();
        // The newest call is expected first in the history list.
        View latest = rows(details).get(0);
        assertEquals("Will decide next week", text(latest, R.id.remark));
        assertEquals("Fees too high", text(latest, R.id.response));
    }

    @Test
    public void aNewCallerIsCreatedWithTheFeedbackAndComesUpToday() throws Exception {
        Dashboard dashboard = signIn(ASHA, ASHA_PASSWORD).get();
        Activity call = openCall(dashboard, "Add New Caller");
        type(call, R.id.name, "Rohit Mehta");
        // With only the name typed, AddNewCaller's check stops the save before any request is
        // sent.
        press(call, "Save");
        assertEquals("Please enter name and mobile", ShadowToast.getTextOfLatestToast());

        type(call, R.id.father_name, "Vikram Mehta");
        type(call, R.id.mobile, "9090909090");
        assertEquals("Feedback saved", saveFeedback(call, R.id.interested, "Walk-in enquiry"));
        // The new caller must appear in today's follow-ups, with the row's mobile masked down to
        // its first digit and last three.
        assertEquals("9XXXXXX090", FollowUpListTest.text(row(FollowUpListTest.open(dashboard, "Today Follow Up"), "Rohit Mehta"), R.id.mobile));
    }

    @Test
    public void theFormSendsNothingWithoutAResponseOrWithAFollowUpButNoDate() throws Exception {
        Activity call = openCall(signIn(ASHA, ASHA_PASSWORD).get(), "Make New Call");
        // No radio button is checked yet, so save returns at its first check.
        press(call, "Save");
        assertEquals("Please select the caller's response", ShadowToast.getTextOfLatestToast());

        ((RadioButton) call.findViewById(R.id.interested)).setChecked(true);
        ((CheckBox) call.findViewById(R.id.check_followup)).setChecked(true);
        press(call, "Save");
        assertEquals("Please enter the follow-up date", ShadowToast.getTextOfLatestToast());
        // Neither failed check sends a request, so the screen is still open.
        assertFalse(call.isFinishing());
    }
}
