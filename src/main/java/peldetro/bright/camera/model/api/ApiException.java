package peldetro.bright.camera.model.api;

import java.io.IOException;

/**
 * An app API reply whose error_code is not 0.
 */
public class ApiException extends IOException {
    public final int errorCode;

    public ApiException(int errorCode, String message) {
        super("API error " + errorCode + (message != null ? ": " + message : ""));
        this.errorCode = errorCode;
    }
}
