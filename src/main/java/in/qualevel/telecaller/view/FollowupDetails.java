/*
 * Shows the call history for one caller. onCreate reads caller_id, name, father, email and mobile
 * from the launching Intent's extras and shows name, father and email. It then at once posts the
 * stored token and the caller_id to the call-history endpoint. Each entry of the returned data
 * array becomes an ApplicantDetailsModel in applicantDetailsModelList, which is bound to a
 * one-column RecyclerView through FollowDetailsCallListAdapter. makeCall passes the caller_id on
 * to the follow-up call screen and closes this one.
 */
package in.qualevel.telecaller.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import in.qualevel.telecaller.adapter.FollowDetailsCallListAdapter;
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

public class FollowupDetails extends AppCompatActivity {

    Context context ;
    SQLiteDatabase db;
    DBHelper dbh;
    List<UserDetailsModel> userDetailsModels ;
    /**
     * Created empty in onCreate and only ever appended to by the history reply.
     */
    List<ApplicantDetailsModel> applicantDetailsModelList;
    String callerId,name,father,mobile,email;
    TextView txt_name ,txt_father ,txt_email;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.follow_up_details);
            context  = this;

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            dbh = new DBHelper(this);
            db = dbh.getWritableDatabase();
            setTitle("Call Details");

            userDetailsModels = dbh.getUserDetailsModel();
            applicantDetailsModelList  = new ArrayList<>();
            // getExtras returns null when the Intent has no extras; the NullPointerException then
            // lands in the catch below, and no request is sent. caller_id must be put as a String,
            // since getString gives null for a missing key or another type.
            callerId = getIntent().getExtras().getString("caller_id");

            name = getIntent().getExtras().getString("name");
            father = getIntent().getExtras().getString("father");
            email= getIntent().getExtras().getString("email");
            mobile= getIntent().getExtras().getString("mobile");

            txt_name = (TextView) findViewById(R.id.name);
            txt_father = (TextView) findViewById(R.id.father_name);
            txt_email = (TextView) findViewById(R.id.email);

            // A missing extra arrives as null, which setText shows as an empty field.
            txt_name.setText(name);
            txt_father.setText(father);
            txt_email.setText(email);

            // The request is made only here, so the history loads once per activity instance and
            // is not refreshed when the screen is resumed.
            GetFollowupReport();

        }catch (Exception e){
            new AlertDialogManager().RedDialog(this, e.getMessage());
        }



    }

    /**
     * finish runs before the new screen starts, so pressing back from the follow-up call does not
     * return to this history.
     */
    public void makeCall(View v){

        Intent intent = new Intent(context, MakeFollowUpCall.class);
        intent.putExtra("caller_id",callerId);
        finish();
        context.startActivity(intent);

    }


    private void GetFollowupReport() {

        // The dialog is shown once the token is read, before queueing, and dismissed on every
        // path: success, API failure, a parse exception and a network error.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait while we get caller number");

        String urlStr = APIUrl.CallHistory;

        Map<String, String> postParam = new HashMap<String, String>();
        // With no stored user, get(0) throws before the dialog is shown; the exception reaches
        // onCreate's catch, and there is no dialog to dismiss.
        postParam.put("token", userDetailsModels.get(0).getToken());
        postParam.put("caller_id", callerId);
        pDialog.show();



        final RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                urlStr,  new JSONObject(postParam),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        // This queue serves one request, so its threads stop with the answer.
                        queue.stop();
                        Log.d("", jsonObject.toString());
                        try {

                            if (jsonObject.getString("api_status").equalsIgnoreCase("OK")) {

                                JSONArray callObjArray = jsonObject.getJSONArray("data");
                                // An empty data array only shows a toast; no adapter is attached,
                                // so the list stays blank.
                                if(callObjArray.length() > 0){

                                    for(int i=0; i<callObjArray.length(); i++) {

                                        JSONObject tempJson = callObjArray.getJSONObject(i);
                                        ApplicantDetailsModel applicantDetailsModel = new ApplicantDetailsModel();
                                        // getInt also accepts numeric strings such as "12"; a
                                        // missing key or text that is not a number throws and ends
                                        // the whole parse.
                                        applicantDetailsModel.setCallerId(tempJson.getInt("applicant_id"));
                                        applicantDetailsModel.setFollowUpDate(tempJson.getString("follow_up_date"));
                                        applicantDetailsModel.setFollowUpTime(tempJson.getString("follow_up_time"));
                                        applicantDetailsModel.setBranchVisit(tempJson.getInt("branch_visit"));
                                        // On a JSON null, getString yields the text "null", which
                                        // is stored as an empty string here. Keys read without
                                        // this check, such as follow_up_date, name or mobile, keep
                                        // the literal "null".
                                        applicantDetailsModel.setBranchVisitName("null".equals(tempJson.getString("branch_visit_name")) ? "" :tempJson.getString("branch_visit_name"));
                                        // Only the name of the non-interest response is copied, so
                                        // notInterestedType stays 0 in every model built here.
                                        applicantDetailsModel.setInterestedType(tempJson.getInt("interested_type"));
                                        applicantDetailsModel.setInterestedTypeName("null".equals(tempJson.getString("interested_type_response")) ? "" :tempJson.getString("interested_type_response"));
                                        applicantDetailsModel.setNotInterestedTypeName("null".equals(tempJson.getString("not_interested_type_response")) ? "" :tempJson.getString("not_interested_type_response"));
                                        applicantDetailsModel.setRemark("null".equals(tempJson.getString("remark")) ? "" :tempJson.getString("remark"));
                                        applicantDetailsModel.setLastCallTime(tempJson.getString("call_time"));
                                        applicantDetailsModel.setMobile(tempJson.getString("mobile"));
                                        applicantDetailsModel.setName(tempJson.getString("name"));
                                        applicantDetailsModel.setFatherName("null".equals(tempJson.getString("father_name")) ? "" :tempJson.getString("father_name"));
                                        applicantDetailsModel.setEmail("null".equals(tempJson.getString("email")) ? "" :tempJson.getString("email"));
                                        // If a later entry fails to parse, the models already
                                        // added stay in the list, but no adapter is attached to
                                        // show them.
                                        applicantDetailsModelList.add(applicantDetailsModel);
                                    }


                                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                                    // A span count of 1 makes the grid a single vertical column.
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setLayoutManager(gridLayoutManager);
                                    FollowDetailsCallListAdapter myServiceAdapter = new FollowDetailsCallListAdapter(context, applicantDetailsModelList);
                                    recyclerView.setAdapter(myServiceAdapter);
                                }else {
                                    new AlertDialogManager().showToast((Activity) context, "Sorry no data found..");
                                }
                            }else {
                                new AlertDialogManager().showToast((Activity) context, jsonObject.getString("msg"));

                            }
                            // Reached after both the success branch and the API-status branch; an
                            // exception skips it, and the catch dismisses the dialog instead.
                            pDialog.dismiss();
                        }catch (Exception e){
                            pDialog.dismiss();
                            new AlertDialogManager().RedDialog(context,e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "Error: " + error.getMessage());
                queue.stop();
                pDialog.dismiss();
                // Only the log keeps the Volley error; the user sees one fixed message.
                new AlertDialogManager().RedDialog(context, "Error V: Network error");

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        jsonObjReq.setTag("TAG");


        int socketTimeout = 10000;
        // Each attempt waits up to 10 s, and Volley's default retry and backoff settings apply.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);

        queue.add(jsonObjReq);


    }




}
