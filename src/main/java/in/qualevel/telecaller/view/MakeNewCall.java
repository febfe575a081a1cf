/*
 * Drives one call screen. onCreate binds the form, then starts two separate POSTs: GetMasterList
 * fills the three spinners and loadCaller fills the applicant fields. save sends the chosen
 * response back. Subclasses replace loadCaller (AddNewCaller also save) but share post, which adds
 * the stored token, and request, which shows a progress dialog, sends JSON with Volley and calls
 * an Answer only when api_status is OK. The applicant field gathers the values that save sends.
 */
package in.qualevel.telecaller.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.qualevel.telecaller.R;
import in.qualevel.telecaller.db.DBHelper;
import in.qualevel.telecaller.modal.ApplicantDetailsModel;
import in.qualevel.telecaller.modal.UserDetailsModel;
import in.qualevel.telecaller.util.APIUrl;
import in.qualevel.telecaller.util.AlertDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the next applicant not yet called and records the call's feedback with SaveFeedback.
 * MakeFollowUpCall and AddNewCaller share this screen and change only how the caller is found.
 */
public class MakeNewCall extends AppCompatActivity {

    Context context;
    DBHelper dbh;
    /**
     * Read once in onCreate; post takes the token from its first element.
     */
    List<UserDetailsModel> userDetailsModels;
    /**
     * Gets its caller id from showCaller and the feedback values from save, which then reads them
     * back into the request.
     */
    ApplicantDetailsModel applicant = new ApplicantDetailsModel();
    EditText txt_name, txt_father, txt_mobile, txt_email, txt_follow_up_date, txt_follow_up_time, txt_remark;
    RadioGroup caller_response;
    Spinner interested_type, not_interested_type, branch_visit;
    CheckBox check_followup;
    // Master-list ids in the order of each spinner's names.
    List<Integer> interestedTypeIds = new ArrayList<>(), notInterestedTypeIds = new ArrayList<>(), branchIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.make_call);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Make New Call");

        dbh = new DBHelper(this);
        // This must run before GetMasterList and loadCaller below, because post reads
        // userDetailsModels for the token.
        userDetailsModels = dbh.getUserDetailsModel();

        txt_name = (EditText) findViewById(R.id.name);
        txt_father = (EditText) findViewById(R.id.father_name);
        txt_mobile = (EditText) findViewById(R.id.mobile);
        txt_email = (EditText) findViewById(R.id.email);
        txt_follow_up_date = (EditText) findViewById(R.id.follow_up_date);
        txt_follow_up_time = (EditText) findViewById(R.id.follow_up_time);
        txt_remark = (EditText) findViewById(R.id.remark);
        caller_response = (RadioGroup) findViewById(R.id.caller_response);
        interested_type = (Spinner) findViewById(R.id.interested_type);
        not_interested_type = (Spinner) findViewById(R.id.not_interested_type);
        branch_visit = (Spinner) findViewById(R.id.branch_visit);
        check_followup = (CheckBox) findViewById(R.id.check_followup);

        // Both requests are in flight together and their answers may arrive in either order, since
        // each fills different views.
        GetMasterList();
        loadCaller();
    }

    /**
     * Shows the first applicant of GetApplicantList, the ones this telecaller has not called yet.
     */
    protected void loadCaller() {
        post(APIUrl.GetApplicantList, new HashMap<String, String>(), new Answer() {
            @Override
            public void onOK(JSONObject jsonObject) throws Exception {
                showCaller(jsonObject.getJSONArray("data"));
            }
        });
    }

    void showCaller(JSONArray callObjArray) throws Exception {
        // Returns before any field is touched, so the form stays editable and no caller id is set.
        if (callObjArray.length() == 0) {
            new AlertDialogManager().showToast((Activity) context, "Sorry no data found..");
            return;
        }
        // Only the first entry is used, so the server's order decides which applicant is called.
        JSONObject tempJson = callObjArray.getJSONObject(0);
        applicant.setCallerId(tempJson.getInt("applicant_id"));
        txt_name.setText(tempJson.getString("name"));
        // For a JSON null, getString would return the text "null", so null becomes an empty field.
        txt_father.setText(tempJson.isNull("father_name") ? "" : tempJson.getString("father_name"));
        txt_mobile.setText(tempJson.getString("mobile"));
        txt_email.setText(tempJson.isNull("email") ? "" : tempJson.getString("email"));
        // The called applicant's details come from the server and are not edited here.
        for (EditText field : new EditText[]{txt_name, txt_father, txt_mobile, txt_email}) {
            field.setEnabled(false);
        }
    }

    private void GetMasterList() {
        post(APIUrl.GetMasterList, new HashMap<String, String>(), new Answer() {
            @Override
            public void onOK(JSONObject jsonObject) throws Exception {
                // All three lists arrive together in the first element of data.
                JSONObject lists = jsonObject.getJSONArray("data").getJSONObject(0);
                fill(interested_type, interestedTypeIds, lists.getJSONArray("interested_types"), null);
                fill(not_interested_type, notInterestedTypeIds, lists.getJSONArray("not_interested_types"), null);
                fill(branch_visit, branchIds, lists.getJSONArray("branches"), "No branch visit");
            }
        });
    }

    /**
     * Keeps ids parallel to the spinner's names: entry i of the spinner maps to ids.get(i), which
     * is how save turns a selected position back into an id.
     */
    private void fill(Spinner spinner, List<Integer> ids, JSONArray entries, String none) throws Exception {
        List<String> names = new ArrayList<>();
        // The optional none entry goes first with id 0. For example, branches [{id:4,name:A}] give
        // names [No branch visit, A] and ids [0, 4].
        if (none != null) {
            names.add(none);
            ids.add(0);
        }
        for (int i = 0; i < entries.length(); i++) {
            names.add(entries.getJSONObject(i).getString("name"));
            ids.add(entries.getJSONObject(i).getInt("id"));
        }
        spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, names));
    }

    public void dial(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call there.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + txt_mobile.getText().toString()));
        startActivity(intent);
    }

    /**
     * Sends the feedback to SaveFeedback; on "OK" it toasts the msg and finishes, so the Dashboard
     * shows the new counters when it resumes.
     */
    public void save(View v) {
        // RadioGroup returns -1 when no button is checked.
        int response = caller_response.getCheckedRadioButtonId();
        if (response == -1) {
            new AlertDialogManager().showToast((Activity) context, "Please select the caller's response");
            return;
        }
        // The date is required only when follow-up is checked; the time is never checked.
        if (check_followup.isChecked() && txt_follow_up_date.getText().toString().trim().isEmpty()) {
            new AlertDialogManager().showToast((Activity) context, "Please enter the follow-up date");
            return;
        }

        // Any checked button other than interested counts as response type 2.
        applicant.setCallerResponseType(response == R.id.interested ? 1 : 2);
        // Each type id comes from the spinner's position in the list that fill built, and the type
        // for the response not chosen is sent as 0.
        applicant.setInterestedType(response == R.id.interested ? interestedTypeIds.get(interested_type.getSelectedItemPosition()) : 0);
        applicant.setNotInterestedType(response == R.id.not_interested ? notInterestedTypeIds.get(not_interested_type.getSelectedItemPosition()) : 0);
        // Position 0 is the "No branch visit" entry with id 0, so an untouched spinner sends 0.
        applicant.setBranchVisit(branchIds.get(branch_visit.getSelectedItemPosition()));
        applicant.setCheckFollowup(check_followup.isChecked());
        // With follow-up unchecked, date and time go out empty even if text was typed.
        applicant.setFollowUpDate(check_followup.isChecked() ? txt_follow_up_date.getText().toString().trim() : "");
        applicant.setFollowUpTime(check_followup.isChecked() ? txt_follow_up_time.getText().toString().trim() : "");
        applicant.setRemark(txt_remark.getText().toString());

        Map<String, String> postParam = new HashMap<String, String>();
        // An empty caller_id makes the server create the applicant from the typed details.
        postParam.put("caller_id", applicant.getCallerId() == 0 ? "" : applicant.getCallerId() + "");
        postParam.put("name", txt_name.getText().toString().trim());
        postParam.put("father_name", txt_father.getText().toString().trim());
        postParam.put("mobile", txt_mobile.getText().toString().trim());
        postParam.put("email", txt_email.getText().toString().trim());
        postParam.put("caller_response_type", applicant.getCallerResponseType() + "");
        postParam.put("interested_type", applicant.getInterestedType() + "");
        postParam.put("not_interested_type", applicant.getNotInterestedType() + "");
        postParam.put("branch_visit", applicant.getBranchVisit() + "");
        // The flag goes as "1" or "0", and every numeric value as its decimal text.
        postParam.put("check_followup", applicant.isCheckFollowup() ? "1" : "0");
        postParam.put("follow_up_date", applicant.getFollowUpDate());
        postParam.put("follow_up_time", applicant.getFollowUpTime());
        postParam.put("remark", applicant.getRemark());

        // On a non-OK answer, request only toasts, so the screen stays open for another try.
        post(APIUrl.SaveFeedback, postParam, new Answer() {
            @Override
            public void onOK(JSONObject jsonObject) throws Exception {
                new AlertDialogManager().showToast((Activity) context, jsonObject.getString("msg"));
                finish();
            }
        });
    }

    /**
     * Success callback. Anything it throws, such as a missing JSON key, is caught by request and
     * shown in a red dialog.
     */
    interface Answer {
        void onOK(JSONObject jsonObject) throws Exception;
    }

    /**
     * POSTs postParam with the stored token.
     */
    void post(String urlStr, Map<String, String> postParam, final Answer answer) {
        try {
            // This changes the caller's map. get(0) throws when no user row is stored, which leads
            // to the catch below.
            postParam.put("token", userDetailsModels.get(0).getToken());
        } catch (Exception e) {
            // No stored user: the error shows instead of a crash.
            new AlertDialogManager().RedDialog(context, e.getMessage());
            return;
        }
        // The activity is passed as the context, so the progress dialog and the toasts attach to
        // this screen.
        request(this, "Please wait...", urlStr, postParam, answer);
    }

    /**
     * POSTs postParam as JSON behind a progress dialog. An "OK" api_status goes to answer; any
     * other is toasted with its msg. Home signs in through it too.
     */
    static void request(final Activity context, String message, String urlStr, Map<String, String> postParam, final Answer answer) {

        // Shown before sending and dismissed in both listeners, so an answer or a failure closes
        // it.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        pDialog.show();

        // A new queue is built for each call, and both listeners stop it once it has answered.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The map becomes a flat JSON object of string values, including the token that post
        // added.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                urlStr, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("", jsonObject.toString());
                        // This queue serves one request, so its threads stop with the answer.
                        queue.stop();
                        pDialog.dismiss();
                        try {
                            // api_status is compared without regard to case; a missing key throws
                            // and ends in the red dialog below.
                            if (jsonObject.getString("api_status").equalsIgnoreCase("OK")) {
                                answer.onOK(jsonObject);
                            } else {
                                new AlertDialogManager().showToast(context, jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            new AlertDialogManager().RedDialog(context, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "Error: " + error.getMessage());
                queue.stop();
                pDialog.dismiss();
                // Network failures and HTTP errors share one fixed message; the error detail only
                // reaches the log.
                new AlertDialogManager().RedDialog(context, "Error V: Network error");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        jsonObjReq.setTag("TAG");
        // Each attempt gets 10000 ms, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }
}
