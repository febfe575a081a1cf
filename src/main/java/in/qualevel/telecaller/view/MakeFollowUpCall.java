package in.qualevel.telecaller.view;

import android.os.Bundle;

import in.qualevel.telecaller.util.APIUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A follow-up call to the caller whose caller_id comes in the intent, otherwise MakeNewCall.
 */
public class MakeFollowUpCall extends MakeNewCall {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Follow Up Call");
    }

    @Override
    protected void loadCaller() {
        Map<String, String> postParam = new HashMap<String, String>();
        // Senders put caller_id as a String extra.
        postParam.put("caller_id", getIntent().getStringExtra("caller_id"));
        post(APIUrl.FollowUpCallerDetails, postParam, new Answer() {
            @Override
            public void onOK(JSONObject jsonObject) throws Exception {
                showCaller(jsonObject.getJSONArray("data"));
            }
        });
    }
}
