package in.qualevel.telecaller.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Android 10 and later give apps no IMEI, so this device's id is Settings.Secure.ANDROID_ID.
 */
public class GetDeviceImei {

    Context context;

    public GetDeviceImei(Context context) {
        this.context = context;
    }

    public String GetDeviceImeiNumber() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
