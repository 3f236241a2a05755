/*
 * Message carrying whether the user is now logged in.
 */
package peldetro.bright.camera.model.auth;

import mobi.bcam.common.message.Message;

public final class LoggedInChanged extends Message {
	public boolean isLoggedIn;

	public LoggedInChanged(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}
}
