/*
 * Holds the three tokens a finished login gives back, set once in the constructor and read only
 * within this package.
 */
package peldetro.bright.camera.ui.social;

/**
 * The tokens of a finished Odnoklassniki login.
 */
class Result {
    final String accessToken;
    final String tokenType;
    final String refreshToken;

    Result(String accessToken, String tokenType, String refreshToken) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
    }
}
