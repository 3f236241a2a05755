package peldetro.bright.camera.common;

public interface CommonApp { mobi.bcam.common.http.HttpClient httpClient(); peldetro.bright.camera.model.auth.Auth auth(); Object db();
 com.facebook.CallbackManager getCallbackManager(); String getPublicKey(); String getContentProviderAuthority(); }
