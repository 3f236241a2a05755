/*
 * Keeps a persistent queue of photo share-link uploads and posts them one at a time in the
 * background, retrying failures later with growing delays. New jobs arrive through ACTION_ADD
 * intents, are written to a private file and queued, and proceedQueue starts one ShareLinkTask at
 * a time. shareLinkTaskCallback reacts to each finished upload and calls proceedQueue again. Once
 * the queue is empty, the service either sets an alarm that restarts it with ACTION_RETRY, while
 * failed jobs remain on disk, or it stops. A retry counter in SharedPreferences sets the next
 * delay and goes back to zero when a new link is added.
 */
package peldetro.bright.camera.model.sharelink;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.auth.Auth;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.Log;
import mobi.bcam.common.Utils;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

public class ShareLinkService extends Service {
    /**
     * Private app file holding the serialized undoneTasks list; onCreate reads it and
     * persistUndoneTasks rewrites it.
     */
    private static final String TASKS_FILE_NAME = "share_link_tasks.dat";
    public static final String ACTION_ADD = "peldetro.bright.camera.SHARE_LINK";
    public static final String EXTRA_PHOTO_URI = "photo_uri";
    public static final String EXTRA_LINK_ID = "link_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DEVICE_TIMESTAMP = "device_timestamp";
    public static final String EXTRA_EXPIRE_ON = "expire_on";
    public static final String EXTRA_LIFE_TIME = "life_time";
    public static final String EXTRA_SHOW_TIME = "show_time";
    /**
     * SharedPreferences file whose RETRY key counts how many retry alarms have been set since the
     * last added link.
     */
    static final String PREFERENCES_FILE_NAME = "peldetro.bright.camera.model.sharelink.ShareLinkService.prefs";
    static final String RETRY = "retry";
    public static final String ACTION_RETRY = "peldetro.bright.camera.RETRY";
    /**
     * Base retry delay in milliseconds; getRetryMultiplyerByRetryCount scales it.
     */
    private static final long INITIAL_RETRY_TIMEOUT = 60 * 1000; // 1 min

    /**
     * Every added job that has not yet uploaded successfully, mirrored to TASKS_FILE_NAME so that
     * it outlives the process.
     */
    private ArrayList<ShareLinkTaskParams> undoneTasks;
    /**
     * Jobs still to be tried by this service instance; a failed job leaves this list but stays in
     * undoneTasks.
     */
    private ArrayList<ShareLinkTaskParams> queuedTasks;
    /**
     * Non-null while an upload runs, so proceedQueue never starts a second one.
     */
    private ShareLinkTask shareLinkTask;

    /**
     * Steps the retry delay up as the count grows: counts 0-4 give 1 min, 5-9 give 5 min, 10-14
     * give 20 min and 15 or more give 60 min; for example, count 7 gives 60000 * 5 = 300000 ms.
     */
    private static long getRetryMultiplyerByRetryCount(long retryCount) {
        long multiplyer;
        if (retryCount < 5) {
            multiplyer = 1;
        } else if (retryCount < 10) {
            multiplyer = 5;
        } else if (retryCount < 15) {
            multiplyer = 20;
        } else {
            multiplyer = 60;
        }
        return multiplyer;
    }

    @Override
    public void onCreate() {
        Log.d("Share link service: start");
        InputStream in = null;
        // On a first run the file does not exist; that FileNotFoundException is an IOException, so
        // the service starts with an empty list.
        try {
            in = openFileInput(TASKS_FILE_NAME);
            ObjectInputStream ois = new ObjectInputStream(in);
            undoneTasks = (ArrayList<ShareLinkTaskParams>) ois.readObject();
            ois.close();
        } catch (IOException e) {
            undoneTasks = new ArrayList<>();
        } catch (ClassNotFoundException e) {
            AssertDebug.fail(e);
            undoneTasks = new ArrayList<>();
        } finally {
            Utils.closeSilently(in);
        }
        // The queue starts as a copy of the loaded list, so jobs that failed or were cut off in an
        // earlier run are tried again.
        queuedTasks = new ArrayList<>();
        queuedTasks.addAll(undoneTasks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Share link service: stop");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service; the queue is still
        // processed below.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_ADD.equals(action)) {
            Uri photoUri = intent.getParcelableExtra(EXTRA_PHOTO_URI);
            String linkId = intent.getStringExtra(EXTRA_LINK_ID);
            String title = intent.getStringExtra(EXTRA_TITLE);
            String deviceTimeStamp = intent.getStringExtra(EXTRA_DEVICE_TIMESTAMP);
            String expireOn = intent.getStringExtra(EXTRA_EXPIRE_ON);
            int lifeTime = intent.getIntExtra(EXTRA_LIFE_TIME, 0);
            int showTime = intent.getIntExtra(EXTRA_SHOW_TIME, 0);

            Log.d("Share link service: link added " + linkId);
            if (photoUri != null && linkId != null) {
                // A new link restarts the backoff, so the next retry waits only the base minute.
                resetRetryCount();
                ShareLinkTaskParams params = new ShareLinkTaskParams(photoUri, linkId, title, deviceTimeStamp, expireOn, lifeTime, showTime);
                undoneTasks.add(params);
                // Written to disk before queueing, so the job survives if the process dies before
                // the upload ends.
                persistUndoneTasks();
                queuedTasks.add(params);
            } else {
                AssertDebug.fail();
            }
        } else if (ACTION_RETRY.equals(action)) {
            Log.d("Share link service: retry request");
        }

        // Runs for add, retry and any other start, including a null intent; it does nothing while
        // an upload is running.
        proceedQueue();

        // START_STICKY asks the system to restart the service after it kills the process.
        return Service.START_STICKY;
    }

    protected Auth getAuth() {
        return AppImpl.from(this).auth();
    }

    protected HttpClient getHttpClient() {
        return AppImpl.from(this).httpClient();
    }

    private void proceedQueue() {
        if (shareLinkTask == null) {
            if (queuedTasks.size() > 0) {
                // The last element is taken, so the most recently added job is tried first.
                ShareLinkTaskParams params = queuedTasks.get(queuedTasks.size() - 1);
                Log.d("Share link service: posting next photo " + params.linkId);
                shareLinkTask = new ShareLinkTask(this, params, getAuth(), getHttpClient());
                shareLinkTask.execute(shareLinkTaskCallback);
            } else if (undoneTasks.size() > 0) {
                Log.d("Share link service: requesting retry");
                AlarmManager manager = (AlarmManager)getSystemService(ALARM_SERVICE);
                SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
                int retryCount = preferences.getInt(RETRY, 0);
                long retryMultiplyer = getRetryMultiplyerByRetryCount(retryCount);
                long delay = INITIAL_RETRY_TIMEOUT * retryMultiplyer;
                Log.d("Share link service: retry delay " + delay);

                SharedPreferences.Editor editor = preferences.edit();
                // The counter goes up on each scheduled retry; after three alarms it is 3, so the
                // fourth delay is still 1 min.
                editor.putInt(RETRY, retryCount + 1);
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), getClass());
                intent.setAction(ACTION_RETRY);
                // The alarm sends ACTION_RETRY back to this service; the stopped service is
                // created again, and onCreate requeues the jobs from the file.
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
                // Stopping after the alarm is set is harmless because the pending jobs are already
                // on disk.
                stopSelf();
            } else {
                stopSelf();
            }
        }
    }

    private CallbackAsyncTask.Callback<Void> shareLinkTaskCallback = new CallbackAsyncTask.Callback<Void>() {
        @Override
        public void onFinish(CallbackAsyncTask<Void> task, Void result, Throwable throwable) {
            // Only one upload runs at a time, so shareLinkTask is the task that just finished.
            ShareLinkTaskParams params = shareLinkTask.getParams();
            if (throwable == null) {
                Log.d("Share link service: photo sent");
                undoneTasks.remove(params);
                persistUndoneTasks();
                queuedTasks.remove(params);
            } else {
                // The failed job is dropped only from the queue, so it is not retried in this
                // round; it stays undone for the next alarm-driven run.
                queuedTasks.remove(params);
                Log.d(throwable);
            }
            // Cleared before proceedQueue so its guard lets the next job start.
            shareLinkTask = null;
            proceedQueue();
        }
    };

    /**
     * Rewrites the whole list each time; a write failure is only reported, and the in-memory list
     * stays as it is.
     */
    private void persistUndoneTasks() {
        try {
            OutputStream out = openFileOutput(TASKS_FILE_NAME, MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(undoneTasks);
            oos.close();
        } catch (FileNotFoundException e) {
            AssertDebug.fail(e);
        } catch (IOException e) {
            Log.e(e);
        }

    }

    private void resetRetryCount() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(RETRY);
        editor.apply();
    }
}
