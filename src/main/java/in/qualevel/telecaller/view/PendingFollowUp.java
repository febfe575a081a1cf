/*
 * Lists the applicants that APIUrl.PendingFollowUp returns for the token in the first locally
 * stored user row. onCreate reads the user rows from DBHelper, creates one applicant list for the
 * activity's lifetime and sends the first request. onResume repeats the request while a user row
 * exists. GetFollowupReport posts the token through a one-off Volley queue; its listener clears
 * the shared list, refills it from the JSON "data" array and binds a new FollowCallListAdapter
 * over it. Setup, parse and network failures end in a red dialog or a toast while the screen stays
 * open.
 */
package in.qualevel.telecaller.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.qualevel.telecaller.R;
import in.qualevel.telecaller.adapter.FollowCallListAdapter;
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

public class PendingFollowUp extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. The anonymous listeners use it for dialogs and cast it to
     * Activity for toasts, which holds because it is never assigned anything else.
     */
    Context context;
    DBHelper dbh;
    SQLiteDatabase db;
    /**
     * Read once in onCreate and never reloaded, so every request, including those from onResume,
     * sends the token of entry 0. It stays null if onCreate failed before this point, which
     * onResume checks.
     */
    List<UserDetailsModel> userDetailsModels;

    /**
     * One list object shared by every response: each response empties and refills it, and each new
     * adapter is handed this same object.
     */
    List<ApplicantDetailsModel> applicantDetailsModelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from here on is caught and shown as a red dialog instead of ending the
        // activity, such as get(0) on an empty user list inside GetFollowupReport. Fields assigned
        // after the failing step stay null.
        try {
            setContentView(R.layout.followup_activity);
            context = this;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            dbh = new DBHelper(this);
            db = dbh.getWritableDatabase();
            setTitle("Pending Followup");
            userDetailsModels = dbh.getUserDetailsModel();
            applicantDetailsModelList = new ArrayList<ApplicantDetailsModel>();
            GetFollowupReport();
        } catch (Exception ex) {
            new AlertDialogManager().RedDialog(this, ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh launch sends this request twice.
        // Each response replaces the list instead of adding to it.
        // With no stored user there is no token to send.
        if (userDetailsModels != null && userDetailsModels.size() > 0) {
            GetFollowupReport();
        }
    }

    /**
     * Posts the stored token, parses the "data" array into ApplicantDetailsModel rows and rebinds
     * the recycler view. Every path through either listener dismisses the progress dialog.
     */
    private void GetFollowupReport() {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait while we get caller number");

        // The map below becomes the JSON body {"token": "<stored token>"} posted to this URL.
        String urlStr = APIUrl.PendingFollowUp;

        Map<String, String> postParam = new HashMap<String, String>();
        // Uses the first stored user row. If there are no rows, get(0) throws before the dialog
        // shows or any request is queued.
        postParam.put("token", userDetailsModels.get(0).getToken());
        pDialog.show();


        // A new queue with its own threads is made on every call, and the listeners stop it once
        // the single request is answered.
        final RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                urlStr, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // This queue serves one request, so its threads stop with the answer.
                        queue.stop();
                        Log.d("", jsonObject.toString());
                        // Emptying first makes a response replace earlier rows instead of
                        // appending: two overlapping requests that each return 5 rows leave 5, not
                        // 10.
                        if (applicantDetailsModelList.size() > 0) {
                            applicantDetailsModelList.clear();
                        }
                        try {
                            // A missing "api_status", "data" or per-row key throws JSONException
                            // and jumps to the catch, which skips the rebind below and tells the
                            // old adapter of the changed list.
                            if (jsonObject.getString("api_status").equalsIgnoreCase("OK")) {
                                JSONArray callObjArray = jsonObject.getJSONArray("data");
                                // An empty "data" array leaves the list empty; the rebind below
                                // still runs, so the screen then shows no rows next to the toast.
                                if (callObjArray.length() > 0) {
                                    for (int i = 0; i < callObjArray.length(); i++) {
                                        JSONObject tempJson = callObjArray.getJSONObject(i);
                                        ApplicantDetailsModel applicantDetailsModel = new ApplicantDetailsModel();
                                        applicantDetailsModel.setCallerId(tempJson.getInt("applicant_id"));
                                        applicantDetailsModel.setFollowUpDate(tempJson.getString("follow_up_date"));
                                        applicantDetailsModel.setFollowUpTime(tempJson.getString("follow_up_time"));
                                        applicantDetailsModel.setBranchVisit(tempJson.getInt("branch_visit"));
                                        // org.json's getString turns a JSON null into the text
                                        // "null", so a row with "branch_visit_name": null is
                                        // stored as "". The other fields wrapped this way are
                                        // mapped the same way.
                                        applicantDetailsModel.setBranchVisitName("null".equals(tempJson.getString("branch_visit_name")) ? "" : tempJson.getString("branch_visit_name"));
                                        applicantDetailsModel.setInterestedType(tempJson.getInt("interested_type"));
                                        applicantDetailsModel.setInterestedTypeName("null".equals(tempJson.getString("interested_type_response")) ? "" : tempJson.getString("interested_type_response"));
                                        applicantDetailsModel.setNotInterestedTypeName("null".equals(tempJson.getString("not_interested_type_response")) ? "" : tempJson.getString("not_interested_type_response"));
                                        applicantDetailsModel.setRemark("null".equals(tempJson.getString("remark")) ? "" : tempJson.getString("remark"));
                                        // Call time, mobile, name and the follow-up date and time
                                        // are not filtered, so a JSON null in them reaches the
                                        // model as the text "null".
                                        applicantDetailsModel.setLastCallTime(tempJson.getString("call_time"));
                                        applicantDetailsModel.setMobile(tempJson.getString("mobile"));
                                        applicantDetailsModel.setName(tempJson.getString("name"));
                                        applicantDetailsModel.setFatherName("null".equals(tempJson.getString("father_name")) ? "" : tempJson.getString("father_name"));
                                        applicantDetailsModel.setEmail("null".equals(tempJson.getString("email")) ? "" : tempJson.getString("email"));
                                        applicantDetailsModelList.add(applicantDetailsModel);
                                    }

                                } else {
                                    new AlertDialogManager().showToast((Activity) context, "Sorry no data found..");
                                }
                            } else {
                                // Any status other than OK, in any letter case, ends here. The
                                // list was already cleared, so an empty list is bound below.
                                new AlertDialogManager().showToast((Activity) context, jsonObject.getString("msg"));
                            }

                            // Runs on every path that does not throw, including empty data and a
                            // non-OK status, so the view ends up bound to the current, possibly
                            // empty, list.
                            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                            // A span count of 1 lays the items out in one column, like a vertical
                            // list.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            FollowCallListAdapter myServiceAdapter = new FollowCallListAdapter(context, applicantDetailsModelList);
                            recyclerView.setAdapter(myServiceAdapter);
                            // Dismissed only after binding, so the dialog covers both the parse
                            // and the bind.
                            pDialog.dismiss();
                        } catch (Exception e) {
                            pDialog.dismiss();
                            // The list may be cleared or part refilled under the adapter still
                            // bound, so that adapter is told.
                            RecyclerView.Adapter bound = ((RecyclerView) findViewById(R.id.recycler_view)).getAdapter();
                            if (bound != null) {
                                bound.notifyDataSetChanged();
                            }
                            new AlertDialogManager().RedDialog(context, e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on a network failure, a non-2xx status or a timeout after
                        // retries. The list and the bound adapter are left as they were.
                        Log.d("TAG", "Error: " + error.getMessage());
                        queue.stop();
                        pDialog.dismiss();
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
        // Adding request to request queue
        jsonObjReq.setTag("TAG");
        // Each attempt waits 10000 ms. With Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits 10000 + 10000 × 1 = 20000 ms, about 30 seconds in all.
        int MY_SOCKET_TIMEOUT_MS = 10000;
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, so they can touch the views and the
        // dialog directly.
        queue.add(jsonObjReq);
    }

}
