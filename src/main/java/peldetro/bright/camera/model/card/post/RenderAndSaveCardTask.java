/*
 * Background task that renders a card into a new file in the cards folder, optionally copies it to
 * a caller-given URI, adds it to the camera roll and sends card statistics. It returns the
 * caller's URI when one was given, else the camera roll URI.
 */
package peldetro.bright.camera.model.card.post;

import android.content.Context;
import android.net.Uri;

import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.bcam.common.Utils;
import mobi.bcam.common.async.CallbackAsyncTask;

public class RenderAndSaveCardTask extends CallbackAsyncTask<Uri> {
    private final Context context;
    private final Decorations decorations;
    private final CardData card;
    private final Uri outputUri;

    public RenderAndSaveCardTask(
            Context context,
            Decorations decorations,
            CardData card,
            Uri outputUri
    ) {
        // Stores the application context, so a task that outlives an Activity does not keep it.
        this.context = context.getApplicationContext();
        this.decorations = decorations;
        this.card = card;
        this.outputUri = outputUri;
    }

    /**
     * Streams the rendered file into destUri; the nested finally blocks close the output before
     * the input, and close the input even if opening the output throws.
     */
    private static void saveToUri(Context context, String sourcePath, Uri destUri) throws IOException {
        File sourceFile = new File(sourcePath);
        InputStream input = new BufferedInputStream(new FileInputStream(sourceFile));
        try {
            OutputStream output = new BufferedOutputStream(context.getContentResolver().openOutputStream(destUri));
            try {
                Utils.copy(input, output);
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    @Override
    protected Uri doTask() throws Exception {
        File outputFolder = new File(CardsUtils.CARDS_FOLDER);
        // mkdirs also creates missing parent folders before the file name is generated.
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }

        String destPath = CardsUtils.generateCardFileName(CardsUtils.CARDS_FOLDER);
        CardsUtils.renderCard(card, destPath, context, decorations);

        if (outputUri != null) {
            saveToUri(context, destPath, outputUri);
        }

        Uri result = CardsUtils.saveInCameraRoll(card, true, destPath, false, context);

        // Statistics are sent only after rendering and both saves succeed, since any exception
        // ends doTask first.
        card.sendCardStatistics(decorations);

        return outputUri != null ? outputUri : result;
    }
}
