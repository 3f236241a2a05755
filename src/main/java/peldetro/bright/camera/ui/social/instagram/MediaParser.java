package peldetro.bright.camera.ui.social.instagram;

class MediaParser implements peldetro.bright.camera.model.social.instagram.InstagramResponseHandler.DataParser { java.util.List<peldetro.bright.camera.model.social.instagram.InstagramPicture> pictures;
 public boolean parseValue(org.codehaus.jackson.JsonParser jp){return false;} }
