/*
 * Runs at most one download of the pack list at a time. onStartCommand ignores starts while a sync
 * runs; otherwise it sets the flags and launches SyncTask, whose callback clears them, records any
 * failure and stops the service. SyncTask parses the JSON array of groups, each with nested items,
 * into two flat lists. It then fetches icons not already on disk and only after that hands both
 * lists to Decorations.replacePacks. UpdateStatusChanged is posted both when a sync starts and
 * when it ends.
 */
package peldetro.bright.camera.decorations;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.CommonApp;
import peldetro.bright.camera.model.api.ApiResponseHandler;
import peldetro.bright.camera.model.api.DataParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.http.results.FileResult;
import mobi.bcam.common.message.Message;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Loads the decoration packs from the app API into the database, with their icons. Started at
 * launch and again to retry; bound by screens that show its progress (Binder), each change of
 * which is posted as UpdateStatusChanged.
 */
public class DecorationsSyncService extends Service {
    private static final String PACKS_URL = "https://api.photoapp.example/api/v4/decorations";

    /** Whether the last sync in this process failed, so that the next one is a reload. */
    private static boolean lastFailed;

    /**
     * Set when a sync starts and cleared in the task's callback; screens read both flags through
     * Binder.
     */
    private boolean running;
    private boolean reloading;

    public class Binder extends android.os.Binder {
        public boolean isRunning() {
            return running;
        }

        public boolean isReloading() {
            return reloading;
        }
    }

    public static class UpdateStatusChanged extends Message {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start that arrives while a sync runs only returns START_NOT_STICKY; no second task is
        // launched.
        if (!running) {
            running = true;
            // reloading is true only when the previous sync in this process failed. lastFailed is
            // static, so it starts false again in a new process.
            reloading = lastFailed;
            // Posted before the task can finish, so that handlers see the running state first.
            new UpdateStatusChanged().post();
            new SyncTask(AppImpl.from(this)).execute(new CallbackAsyncTask.Callback<Void>() {
                @Override
                public void onFinish(CallbackAsyncTask<Void> task, Void result, Throwable error) {
                    if (error != null) {
                        Log.e(error);
                    }
                    // A success clears lastFailed, so the next start is not marked as a reload.
                    lastFailed = error != null;
                    running = false;
                    reloading = false;
                    new UpdateStatusChanged().post();
                    // Once stopped, the service stays alive only while a screen is bound to it.
                    stopSelf();
                }
            });
        }
        // If the process is killed, the system does not restart the service; only a new start call
        // runs another sync.
        return START_NOT_STICKY;
    }

    private class SyncTask extends CallbackAsyncTask<Void> {
        private final HttpClient httpClient;
        private final Decorations decorations;
        private final List<Group> groups = new ArrayList<Group>();
        private final List<CardDecoration> items = new ArrayList<CardDecoration>();

        /**
         * Built inside onStartCommand, so app.db() and the Decorations constructor's CREATE TABLE
         * run on the thread that starts the service.
         */
        SyncTask(CommonApp app) {
            httpClient = app.httpClient();
            decorations = new Decorations(app.db());
        }

        @Override
        protected Void doTask() throws Exception {
            httpClient.execute(PACKS_URL, new ApiResponseHandler<Void>(new DataParser<Void>() {
                @Override
                public Void parse(JsonParser jp) throws IOException {
                    // Each nextToken call here reaches a group's START_OBJECT. parseGroup reads
                    // through that group's END_OBJECT, so the next call reaches the following
                    // group or the array's END_ARRAY.
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        parseGroup(jp);
                    }
                    return null;
                }
            }));
            // Icons are fetched before replacePacks, so stored packs already have their icons on
            // disk. A failed icon download is logged and does not stop the sync.
            for (Group group : groups) {
                loadIcon(group.previewIcon);
            }
            for (CardDecoration item : items) {
                loadIcon(item.previewIcon);
            }
            // If parsing or any step before this throws, the stored packs are left untouched and
            // the callback receives the error.
            decorations.replacePacks(groups, items);
            return null;
        }

        /** A missing icon leaves the pack without it. */
        private void loadIcon(String url) {
            if (url == null) {
                return;
            }
            File file = Decorations.iconFile(DecorationsSyncService.this, url);
            // An existing file is reused, so each URL is downloaded only once, even if the image
            // at that URL later changes.
            if (!file.exists()) {
                try {
                    // FileResult makes the folders and leaves no file when the download fails.
                    httpClient.execute(url, new FileResult(file));
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }

        private void parseGroup(JsonParser jp) throws IOException {
            Group group = new Group();
            // nextValue moves onto each field's value, so getCurrentName gives the field's name
            // and the get calls read its value. Unknown objects and arrays are passed over with
            // skipChildren.
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if (name.equals("id")) {
                    group.id = jp.getLongValue();
                } else if (name.equals("type")) {
                    // Any type other than "frames" counts as effects.
                    group.type = jp.getText().equals("frames") ? Group.TYPE_FRAMES : Group.TYPE_EFFECTS;
                } else if (name.equals("title")) {
                    group.title = jp.getText();
                } else if (name.equals("name")) {
                    group.name = jp.getText();
                } else if (name.equals("payed")) {
                    // Only a JSON true sets payed; false, null or a string all leave it false.
                    group.payed = jp.getCurrentToken() == JsonToken.VALUE_TRUE;
                } else if (name.equals("preview_icon")) {
                    group.previewIcon = jp.getText();
                } else if (name.equals("store_icon")) {
                    group.storeIcon = jp.getText();
                } else if (name.equals("preview_cards")) {
                    group.previewCards = jp.getText();
                } else if (name.equals("items")) {
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        // Items are parsed according to the group's type and id as read so far. So
                        // "type" and "id" must come before "items"; otherwise frames are parsed as
                        // effects, or items get groupId 0.
                        CardDecoration item = group.type == Group.TYPE_FRAMES ? parseFrame(jp) : parseEffect(jp);
                        item.groupId = group.id;
                        items.add(item);
                    }
                } else {
                    jp.skipChildren();
                }
            }
            groups.add(group);
        }

        private Effect parseEffect(JsonParser jp) throws IOException {
            Effect effect = new Effect();
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if (name.equals("color_matrix")) {
                    List<Float> values = new ArrayList<Float>();
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        values.add(jp.getFloatValue());
                    }
                    // A colour matrix must be exactly 4 × 5 = 20 values. Any other count throws,
                    // which fails the whole sync.
                    if (values.size() != 20) {
                        throw new IOException("A colour matrix has 20 values, not " + values.size());
                    }
                    effect.colorMatrix = new float[20];
                    for (int i = 0; i < 20; i++) {
                        effect.colorMatrix[i] = values.get(i);
                    }
                } else if (!parseItemField(effect, name, jp)) {
                    jp.skipChildren();
                }
            }
            return effect;
        }

        private Frame parseFrame(JsonParser jp) throws IOException {
            Frame frame = new Frame();
            while (jp.nextValue() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                if (name.equals("border_color")) {
                    // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". It throws
                    // IllegalArgumentException on other text, which also fails the whole sync.
                    frame.borderColor = Color.parseColor(jp.getText());
                } else if (name.equals("border_width")) {
                    frame.borderWidth = jp.getFloatValue();
                } else if (name.equals("typeface")) {
                    frame.typeface = jp.getText();
                } else if (name.equals("text_style")) {
                    frame.textStyle = jp.getIntValue();
                } else if (name.equals("text_color")) {
                    frame.textColor = Color.parseColor(jp.getText());
                } else if (name.equals("shadow")) {
                    // Only "stroke" gives STROKE; any other value gives OUTER.
                    frame.shadowType = jp.getText().equals("stroke") ? Frame.Shadow.STROKE : Frame.Shadow.OUTER;
                } else if (name.equals("shadow_radius")) {
                    frame.textShadowRadius = jp.getFloatValue();
                } else if (name.equals("shadow_dx")) {
                    frame.textShadowOffsetX = jp.getFloatValue();
                } else if (name.equals("shadow_dy")) {
                    frame.textShadowOffsetY = jp.getFloatValue();
                } else if (name.equals("shadow_color")) {
                    frame.textShadowColor = Color.parseColor(jp.getText());
                } else if (!parseItemField(frame, name, jp)) {
                    jp.skipChildren();
                }
            }
            // Defaults applied when the fields are absent, because getItems and the frame drawing
            // expect a typeface and a shadow type.
            if (frame.typeface == null) {
                frame.typeface = "SANS";
            }
            if (frame.shadowType == null) {
                frame.shadowType = Frame.Shadow.OUTER;
            }
            return frame;
        }

        /**
         * Handles the fields that effects and frames share. It returns false for any other name,
         * so the caller skips that value.
         */
        private boolean parseItemField(CardDecoration item, String name, JsonParser jp) throws IOException {
            if (name.equals("id")) {
                item.id = jp.getIntValue();
            } else if (name.equals("title")) {
                item.title = jp.getText();
            } else if (name.equals("preview_icon")) {
                item.previewIcon = jp.getText();
            } else {
                return false;
            }
            return true;
        }
    }
}
