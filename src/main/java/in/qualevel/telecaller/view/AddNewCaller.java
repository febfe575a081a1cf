package in.qualevel.telecaller.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import in.qualevel.telecaller.util.AlertDialogManager;

/**
 * A call to someone not yet an applicant: the details are typed in, and SaveFeedback, given an
 * empty caller_id, creates the applicant.
 */
public class AddNewCaller extends MakeNewCall {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add New Caller");
    }

    @Override
    protected void loadCaller() {
    }

    @Override
    public void save(View v) {
        if (txt_name.getText().toString().trim().isEmpty() || txt_mobile.getText().toString().trim().isEmpty()) {
            new AlertDialogManager().showToast((Activity) context, "Please enter name and mobile");
            return;
        }
        super.save(v);
    }
}
