/*
 * A WorkManager worker whose doWork does nothing and returns success straight away, so every run
 * it is given completes at once and is never retried.
 */
package in.qualevel.telecaller.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ServiceWorker extends Worker {

    private static final String TAG = "BackupWorker";

    public ServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

      return Result.success();
    }
}
