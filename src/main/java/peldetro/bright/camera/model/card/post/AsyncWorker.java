/*
 * Turns the next queued post task into a server card, reporting the outcome to listeners. doTask
 * drives it: it resolves the task's file, calls save when the card is not yet on disk, then calls
 * post, and last updates or deletes the queue row. State survives between runs only through the
 * row's status and the file under the app's files folder. save must finish before post, since post
 * uploads that file.
 */
package peldetro.bright.camera.model.card.post;

import android.content.Context;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.model.api.ApiResponseHandler;
import peldetro.bright.camera.model.api.DataParser;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.bcam.common.Utils;
import mobi.bcam.common.async.ProgressAsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Takes the queue's next task: saves its card file unless that was done before (STATUS_CARD_SAVED),
 * posts it to the app API, and deletes the task, or marks it STATUS_SEND_FAILED so it waits for a
 * retry. A task already failed is passed over. Reports the outcome as one Progress.
 */
class AsyncWorker extends ProgressAsyncTask<AsyncWorker.Progress, Void> {
    private static final String POST_URL = "https://api.photoapp.example/api/v4/cards";

    private final Context context;
    private final TaskQueue taskQueue;

    AsyncWorker(Context context, TaskQueue taskQueue) {
        // Keeps the application context, which lives as long as the process, so a background run
        // holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.taskQueue = taskQueue;
    }

    /**
     * One outcome per handled task: exception stays null on success, and postedCardId stays 0 on
     * failure.
     */
    static class Progress {
        Throwable exception;
        String fileName;
        String requestKey;
        long postedCardId;
    }

    @Override
    protected Void doTask() throws Exception {
        PostCardTask task = taskQueue.next();
        // Nothing is published for such a task, so listeners hear nothing about it on this run.
        if (task.status == QueuedCards.STATUS_SEND_FAILED) {
            return null;
        }

        Progress progress = new Progress();
        progress.requestKey = task.requestKey;
        // The file's name comes from the row, so a restart finds a card saved before it.
        File file = new File(context.getFilesDir(), "queued_cards/" + task.id + ".jpg");
        progress.fileName = file.getPath();
        try {
            // A task past STATUS_NEW whose file is gone is rendered again rather than failing the
            // upload.
            if (task.status == QueuedCards.STATUS_NEW || !file.exists()) {
                save(task, file);
                // The status changes only after save returns, so a save that throws leaves the
                // card unmarked as saved.
                taskQueue.updateCurentTaskStatus(QueuedCards.STATUS_CARD_SAVED);
            }
            // Sent with 0 bytes done before the upload and with the full length after it.
            new PostProgress(task.id, true, file.length(), 0).post();
            progress.postedCardId = post(task, file);
            new PostProgress(task.id, true, file.length(), file.length()).post();
            // The row is deleted only once post has returned an id, so any earlier failure keeps
            // the task queued.
            taskQueue.deleteCurrent();
            file.delete();
        } catch (Exception e) {
            // Any exception from save, post or the queue lands here, and the task is marked
            // failed.
            progress.exception = e;
            taskQueue.updateCurentTaskStatus(QueuedCards.STATUS_SEND_FAILED);
        }
        // Called exactly once for every task that gets past the failed-status check, whether it
        // succeeded or failed.
        publishProgress(progress);
        return null;
    }

    /**
     * The rendered card, or the source picture itself for postOriginal; with saveCard, a copy goes
     * to the cards folder and the camera roll.
     */
    private void save(PostCardTask task, File file) throws IOException {
        // Creates the queued_cards folder on first use.
        file.getParentFile().mkdirs();
        CardData card = task.card;
        if (task.params.postOriginal) {
            // A source URI without a scheme is read as a plain file path; any other URI goes
            // through the content resolver.
            InputStream in = card.source.getScheme() == null
                    ? new FileInputStream(card.source.getPath())
                    : context.getContentResolver().openInputStream(card.source);
            copy(in, new FileOutputStream(file));
        } else {
            CardsUtils.renderCard(card, file.getPath(), context, new Decorations(AppImpl.from(context).db()));
        }

        // The copy is taken from the file just written, so it holds either the rendered card or
        // the original picture.
        if (task.params.saveCard) {
            new File(CardsUtils.CARDS_FOLDER).mkdirs();
            String path = CardsUtils.generateCardFileName(CardsUtils.CARDS_FOLDER);
            copy(new FileInputStream(file), new FileOutputStream(path));
            CardsUtils.saveInCameraRoll(card, true, path, task.params.keepLocation, context);
        }
    }

    /**
     * Both streams are closed even when the copy throws; only the output's close can raise an
     * error.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            Utils.copy(in, out);
        } finally {
            Utils.closeSilently(in);
            out.close();
        }
    }

    /**
     * Posts as the logged-in user, or as the device (phantom) user; returns the card's id.
     */
    private long post(PostCardTask task, File file) throws Exception {
        CommonApp app = AppImpl.from(context);
        Auth auth = app.auth();
        // A phantom login is done only when neither a real user nor a phantom is logged in.
        if (!auth.isLoggedInNotPhantom() && !auth.isPhantomLoggedIn()) {
            auth.doPhantomLogIn();
        }

        MultipartEntity entity = new MultipartEntity();
        entity.addPart("card[file]", new FileBody(file, ContentType.create("image/jpeg"), file.getName()));
        // Each flag is sent as the text "1" or "0".
        entity.addPart("post_in_facebook", new StringBody(task.params.postInFacebook ? "1" : "0"));
        entity.addPart("photo_of_the_day", new StringBody(task.params.postToPhotoOfTheDay ? "1" : "0"));
        entity.addPart("original", new StringBody(task.params.postOriginal ? "1" : "0"));
        HttpPost request = new HttpPost(POST_URL);
        request.setEntity(entity);

        Long id = app.httpClient().execute(request, new ApiResponseHandler<Long>(new DataParser<Long>() {
            @Override
            public Long parse(JsonParser jp) throws IOException {
                Long result = null;
                // Reads the object the handler hands over up to its END_OBJECT and skips nested
                // values. For example, {"id":"42","url":..} gives 42; the id is parsed from its
                // text, so it may arrive as a string or a number.
                while (jp.nextValue() != JsonToken.END_OBJECT) {
                    if ("id".equals(jp.getCurrentName())) {
                        result = Long.parseLong(jp.getText());
                    } else {
                        jp.skipChildren();
                    }
                }
                return result;
            }
        }));
        // A reply without an id becomes an IOException, so doTask marks the task failed instead of
        // deleting it.
        if (id == null) {
            throw new IOException("No card id in the reply");
        }
        return id;
    }
}
