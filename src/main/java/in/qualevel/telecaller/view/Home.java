package in.qualevel.telecaller.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import in.qualevel.telecaller.R;
import in.qualevel.telecaller.db.DBHelper;
import in.qualevel.telecaller.modal.UserDetailsModel;
import in.qualevel.telecaller.util.APIUrl;
import in.qualevel.telecaller.util.AlertDialogManager;
import in.qualevel.telecaller.util.ServiceWorker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The app's start. A stored user goes straight to the Dashboard; otherwise the telecaller signs in
 * with mobile and password, and the user row from the Login endpoint is stored for every screen.
 */
public class Home extends AppCompatActivity {

    Context context;
    DBHelper dbh;
    EditText mobile, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // KEEP leaves the worker already enqueued by an earlier start as it is.
        PeriodicWorkRequest serviceWork = new PeriodicWorkRequest.Builder(ServiceWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("ServiceWorker", ExistingPeriodicWorkPolicy.KEEP, serviceWork);

        dbh = new DBHelper(this);
        if (dbh.getUserDetailsModel().size() > 0) {
            openDashboard();
            return;
        }

        setContentView(R.layout.home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Sign in");

        mobile = (EditText) findViewById(R.id.mobile);
        password = (EditText) findViewById(R.id.password);
    }

    private void openDashboard() {
        Intent intent = new Intent(context, Dashboard.class);
        startActivity(intent);
        finish();
    }

    /**
     * POSTs mobile and password to Login. On "OK" the user row from data[0] is stored and the
     * Dashboard opens; otherwise the server's msg is toasted.
     */
    public void login(View v) {

        if (mobile.getText().toString().trim().isEmpty() || password.getText().toString().isEmpty()) {
            new AlertDialogManager().showToast((Activity) context, "Please enter mobile and password");
            return;
        }

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("mobile", mobile.getText().toString().trim());
        postParam.put("password", password.getText().toString());

        MakeNewCall.request(this, "Please wait while we sign you in", APIUrl.Login, postParam, new MakeNewCall.Answer() {
            @Override
            public void onOK(JSONObject jsonObject) throws Exception {
                JSONObject tempJson = jsonObject.getJSONArray("data").getJSONObject(0);
                UserDetailsModel userDetailsModel = new UserDetailsModel();
                userDetailsModel.setTelecallerId(tempJson.getInt("telecaller_id"));
                userDetailsModel.setUserId(tempJson.getInt("user_id"));
                userDetailsModel.setBranchId(tempJson.getInt("branch"));
                userDetailsModel.setName(tempJson.getString("name"));
                userDetailsModel.setMobile(tempJson.getString("mobile"));
                userDetailsModel.setToken(tempJson.getString("token"));
                userDetailsModel.setExpiryDate(tempJson.getString("expiry_date"));
                dbh.insertUserDetailsModel(userDetailsModel);
                openDashboard();
            }
        });
    }
}
