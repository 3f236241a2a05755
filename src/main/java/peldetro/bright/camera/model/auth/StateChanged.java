/*
 * Message carrying the logged-in and logging-in flags together in one notification.
 */
package peldetro.bright.camera.model.auth;

import mobi.bcam.common.message.Message;

public final class StateChanged extends Message {
	public boolean isLoggedIn;
	public boolean isLoggingIn;

	public StateChanged(boolean isLoggedIn, boolean isLoggingIn) {
		this.isLoggedIn = isLoggedIn;
		this.isLoggingIn = isLoggingIn;
	}

}
