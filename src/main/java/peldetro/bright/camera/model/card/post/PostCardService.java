/*
 * Runs queued card posts one at a time in a background service. Each start command may add, retry
 * or remove a queued task by id. Then proceed() starts a single AsyncWorker over the shared
 * TaskQueue if none is running, or stops the service when nothing is left. The worker reports each
 * task through onProgress, which posts a success or failure message. onFinish then clears the
 * worker and calls proceed() again, so the queue drains until empty.
 */
package peldetro.bright.camera.model.card.post;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.ui.common.CustomToast;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.Log;
import mobi.bcam.common.async.ProgressAsyncTask;

public class PostCardService extends Service {
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_CARD = "card";
    public static final String EXTRA_CARD_ID = "id";
    public static final String EXTRA_REQUEST_KEY = "request_id";

    public static final int ACTION_ADD = 0;
    public static final int ACTION_RETRY = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_KICK_START = 3;

    private TaskQueue taskQueue;
    private AsyncWorker asyncWorker;

    @Override
    public void onCreate() {
        taskQueue = new TaskQueue(this);
        Log.d("Post card service started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a sticky restart, leaves action at -1, which matches no case, so
        // the call only resumes the queue.
        int action = -1;
        if (intent != null) {
            action = intent.getIntExtra(EXTRA_ACTION, -1);
        }

        long id = -1;
        if (intent != null) {
            id = intent.getLongExtra(EXTRA_CARD_ID, -1);
        }

        switch (action) {
            case ACTION_ADD:
                PostCardParams params = null;
                if (intent != null) {
                    params = (PostCardParams) intent.getSerializableExtra(EXTRA_PARAMS);
                }

                CardData card = null;
                if (intent != null) {
                    card = (CardData) intent.getSerializableExtra(EXTRA_CARD);
                }

                String requestId = null;
                if (intent != null) {
                    requestId = intent.getStringExtra(EXTRA_REQUEST_KEY);
                }

                // ACTION_ADD needs all three extras; if any is missing, AssertDebug.fail() is
                // reached and nothing is queued.
                if (params != null && card != null && requestId != null) {
                    taskQueue.addTask(card, params, requestId);
                    Log.d("Post card service card added");
                } else {
                    AssertDebug.fail();
                }
                break;

            case ACTION_RETRY:
                // -1 is the default when the id extra is absent, so retry and remove do nothing
                // without it.
                if (id != -1) {
                    taskQueue.retry(id);
                    Log.d("Post card service card retried");
                }
                break;

            case ACTION_REMOVE:
                if (id != -1) {
                    taskQueue.remove(id);
                    Log.d("Post card service card removed");
                }
                break;

            case ACTION_KICK_START:
                Log.d("Post card service kick started");
                break;
        }
        // Runs for every action, including unknown ones, so each start command either resumes
        // posting or stops the service.
        proceed();
        // START_STICKY asks the system to recreate the service if it is killed; onCreate then
        // rebuilds TaskQueue from the stored rows.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Post card service stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void proceed() {
        // The asyncWorker field keeps a second worker from starting; only onFinish clears it.
        if (asyncWorker == null) {
            if (taskQueue.hasNext()) {
                asyncWorker = new AsyncWorker(this, taskQueue);
                asyncWorker.execute(shareCardProgressListener);
            } else {
                stopSelf();
            }
        }
    }

    private final ProgressAsyncTask.Callback<AsyncWorker.Progress, Void> shareCardProgressListener = new ProgressAsyncTask.Callback<AsyncWorker.Progress, Void>() {
        @Override
        public void onProgress(ProgressAsyncTask<AsyncWorker.Progress, Void> task, AsyncWorker.Progress progress) {
            if (progress.exception == null) {
                Log.d("Photo posted " + progress.fileName + " " + progress.requestKey + " " + progress.postedCardId);
                new CardPosted(progress.fileName, progress.requestKey, progress.postedCardId).post();
            } else {
                CustomToast.create(PostCardService.this, R.string.post_card_fail).show();

                Log.d("Post photo failed", progress.exception);
                new CardPostFailed(progress.requestKey).post();
            }
        }

        @Override
        public void onFinish(ProgressAsyncTask<AsyncWorker.Progress, Void> task, Void result, Throwable exception) {
            // Clearing the field before proceed() lets a new worker start for tasks added while
            // this one ran.
            asyncWorker = null;
            proceed();
        }
    };
}
