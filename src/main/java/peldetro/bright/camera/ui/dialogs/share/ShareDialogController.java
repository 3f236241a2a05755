package peldetro.bright.camera.ui.dialogs.share;

/**
 * What ShareDialog's buttons do: one method per share target, and the share-link timeout chosen in
 * the dialog.
 */
public interface ShareDialogController {
    void onGameShare();

    void onFacebookShare();

    void onBcamShare();

    void onFacebookChatShare();

    void onWhatsappShare();

    void onICQShare();

    void onSendlinkShare();

    void setTimeout(int timeout);

    void onExternalShare();

    void onInstagramShare();

    void onSaveToGallery();

    void onSmsShare();
}
