package in.qualevel.telecaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import in.qualevel.telecaller.view.Dashboard;
import in.qualevel.telecaller.view.Home;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for every run of the app here (the API stand-in from stubs/ on this machine,
 * WorkManager's startup provider, a device id), then drives the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String ASHA = "9000000001", ASHA_PASSWORD = "asha@123";
    static final String DEVICE_ID = "8f3c2a1b9d4e6f70";

    @Before
    public void setUpHost() throws Exception {
        // APIUrl reads telecaller.api once, so one stand-in serves the whole JVM.
        if (System.getProperty("telecaller.api") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("telecaller.api", "http://127.0.0.1:" + free.getLocalPort() + "/api/android/");
            }
            startStandIn();
        }
        // androidx.startup and WorkManager keep their instances in statics that outlive each test's
        // application: each test starts them afresh, as a new process would.
        for (Field field : new Field[]{AppInitializer.class.getDeclaredField("sInstance"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "in.qualevel.telecaller.androidx-startup");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    static void startStandIn() throws Exception {
        String port = URI.create(System.getProperty("telecaller.api")).getPort() + "";
        Process server = new ProcessBuilder("python3", "stubs/api_server.py", port).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.setProperty("telecaller.standin.pid", server.pid() + "");
        // It prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    static void stopStandIn() {
        ProcessHandle.of(Long.parseLong(System.getProperty("telecaller.standin.pid"))).ifPresent(p -> {
            p.destroy();
            p.onExit().join();
        });
    }

    /** Runs the main looper, where Volley's answers arrive, until done or 10 s have passed. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
            looper.poll(50);
            looper.idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Presses the button that shows this word. */
    static void press(Activity activity, String word) {
        button(activity.getWindow().getDecorView(), word).performClick();
    }

    private static View button(View view, String word) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(word)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the screen that this one started, with the intent it was given. */
    static <T extends Activity> ActivityController<T> next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Types into Home and presses "Sign in"; Home is finishing once the Dashboard opens. */
    static Home login(String mobile, String password) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        type(home, R.id.mobile, mobile);
        type(home, R.id.password, password);
        press(home, "Sign in");
        waitFor(() -> home.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return home;
    }

    /** Signs in and returns the Dashboard that opens, its counters filled. */
    static ActivityController<Dashboard> signIn(String mobile, String password) throws Exception {
        ActivityController<Dashboard> dashboard = next(login(mobile, password));
        waitFor(() -> !text(dashboard.get(), R.id.pending_call).isEmpty());
        return dashboard;
    }

    /** Each row of the list, bound by the screen's own adapter. */
    static List<View> rows(Activity activity) {
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static View row(Activity activity, String name) {
        for (View row : rows(activity)) {
            if (text(row, R.id.tv_person_name).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }
}
