package peldetro.bright.camera.ui.dialogs.share;

public interface ShareDialogController { void onGameShare(); void onFacebookShare(); void onBcamShare(); void onFacebookChatShare(); void onWhatsappShare(); void onICQShare();
 void onSendlinkShare(); void setTimeout(int t); void onExternalShare(); void onInstagramShare(); void onSaveToGallery(); void onSmsShare(); }
