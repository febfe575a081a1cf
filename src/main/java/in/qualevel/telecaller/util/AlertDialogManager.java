package in.qualevel.telecaller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

/**
 * The screens' two ways of telling the user an outcome: a toast, or a red alert dialog for errors.
 */
public class AlertDialogManager {

    public void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void RedDialog(Context context, String message) {
        SpannableString redMessage = new SpannableString(String.valueOf(message));
        redMessage.setSpan(new ForegroundColorSpan(Color.RED), 0, redMessage.length(), 0);
        new AlertDialog.Builder(context)
                .setMessage(redMessage)
                .setPositiveButton("OK", null)
                .show();
    }
}
