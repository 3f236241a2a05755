/*
 * An IOException that carries a numeric error code along with its message. The code is -1 when the
 * failure has no server-given code, as with the one-argument constructor.
 */
package peldetro.bright.camera.model.social.odnoklasniki;

import java.io.IOException;

public class OdnoklasnikiResponseException extends IOException {
    private static final long serialVersionUID = -1;

    private int errorCode = 0;
    private String errorMessage;

    public OdnoklasnikiResponseException(String message) {
        this(message, -1);
    }

    public OdnoklasnikiResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
