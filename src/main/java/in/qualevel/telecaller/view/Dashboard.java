/*
 * Home screen after login. onCreate reads the stored user rows from the local database and shows
 * the first user's name, a fixed version label and the device id. Each onResume posts that user's
 * token to the dashboard endpoint and writes three counters from the reply into the view. The
 * click handlers open the call, follow-up and new-caller screens, and logout deletes the stored
 * user and returns to Home. userDetailsModels is the state shared between onCreate and the
 * refresh, and leaving the app needs two back presses within two seconds.
 */
package in.qualevel.telecaller.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import in.qualevel.telecaller.modal.UserDetailsModel;
import in.qualevel.telecaller.util.APIUrl;
import in.qualevel.telecaller.util.AlertDialogManager;
import in.qualevel.telecaller.util.GetDeviceImei;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {


    SQLiteDatabase db;
    DBHelper dbh;
    AlertDialog AlertdialogBox;
    Context context ;
    /**
     * A boxed flag: the first back press sets it, and a posted task clears it 2000 ms later.
     */
    Boolean doubleBackToExitPressedOnce = false  ;
    TextView version ,pending_call,lbl_login,imei,today_call,weekly_call,monthely_call,today_follow_up,pending_follow_up;
    List<UserDetailsModel> userDetailsModels ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.dashboard);
            // Kept so the Volley listeners, which run after onCreate returns, can reach this
            // activity; they cast it to Activity for toasts.
            context  = this;

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            dbh = new DBHelper(this);
            db = dbh.getWritableDatabase();
            setTitle("Dashboard");

            // The first row is taken as the logged-in user. With no row, get(0) throws, the rest
            // of this block is skipped and the catch shows the error.
            userDetailsModels = dbh.getUserDetailsModel();

            lbl_login  = (TextView) findViewById(R.id.lbl_login);
            version  = (TextView) findViewById(R.id.version);
            imei  = (TextView) findViewById(R.id.imei);
            pending_call  = (TextView) findViewById(R.id.pending_call);
            today_follow_up  = (TextView) findViewById(R.id.today_follow_up);
            pending_follow_up  = (TextView) findViewById(R.id.pending_follow_up);

            lbl_login.setText("Welcome : " +userDetailsModels.get(0).getName());
            version.setText("Version : 1.0.3");
            imei.setText("Device Id : " +new GetDeviceImei(context).GetDeviceImeiNumber());

        } catch (Exception e){
            // Any failure in setup, such as an empty user list, shows its message in a red dialog;
            // the activity stays open with whatever views were set before the throw.
            new AlertDialogManager().RedDialog(this, e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching on every resume refreshes the counters after returning from the call and
        // follow-up screens. With no stored user there is no token to send.
        if (userDetailsModels != null && userDetailsModels.size() > 0) {
            GetDashboardData();
        }

    }

    @Override
    public void onBackPressed() {
        // Only a press inside the two-second window reaches the default handler, which closes the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click back again to exit", Toast.LENGTH_SHORT).show();

        // The no-argument Handler posts to the main thread's looper. For example, a press at 0 s
        // and another at 1.5 s exits; a second press at 2.5 s only shows the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }


    /**
     * Takes a View so it can serve as a click handler; it starts MakeNewCall with no extras and
     * leaves the dashboard on the back stack.
     */
    public void openMakeNewCall(View v){

        Intent intent = new Intent(context, MakeNewCall.class);
        startActivity(intent);


    }

    public void openTodayFollowup(View v){

        Intent intent = new Intent(context, TodayFollowup.class);
        startActivity(intent);


    }

    public void openPendingFollowUp(View v){

            Intent intent = new Intent(context, PendingFollowUp.class);
            startActivity(intent);

    }

    public void openNewFollowUp(View v){

        Intent intent = new Intent(context, AddNewCaller.class);
        startActivity(intent);

    }

    /**
     * The stored user is deleted before Home starts, and finish removes the dashboard from the
     * back stack so back cannot return to it without a login.
     */
    public void logout(View v){
        dbh.deleteUserDetailsModel();
        Intent intent = new Intent(context, Home.class);
        finish();
        startActivity(intent);
    }

    /**
     * Posts {"token": ...} as JSON and, when api_status is OK, copies the string counters
     * pending_call, today_follow_up and pending_follow_up into their views; any other status shows
     * the server's msg as a toast.
     */
    private void GetDashboardData() {


        String urlStr = APIUrl.DashboardData;

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("token", userDetailsModels.get(0).getToken());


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

                                // Only the first element of data is read; an empty array or a
                                // missing key throws, which the catch below turns into a red
                                // dialog.
                                JSONObject tempJson = jsonObject.getJSONArray("data").getJSONObject(0);
                                pending_call.setText(tempJson.getString("pending_call"));
                                today_follow_up.setText(tempJson.getString("today_follow_up"));
                                pending_follow_up.setText(tempJson.getString("pending_follow_up"));

                            }else {
                                new AlertDialogManager().showToast((Activity) context, jsonObject.getString("msg"));

                            }
                        }catch (Exception e){
                            new AlertDialogManager().RedDialog(context,e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("TAG", "Error: " + error.getMessage());
                queue.stop();
                // The real error is only logged; the user always sees the same generic message.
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
        // Each attempt waits up to 10 s. With Volley's defaults of one retry and a backoff
        // multiplier of 1, the retry waits 10 + 10 × 1 = 20 s before the error listener runs.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjReq.setRetryPolicy(policy);

        queue.add(jsonObjReq);


    }

}
