/*
 * Message carrying whether a login is currently in progress.
 */
package peldetro.bright.camera.model.auth;

import mobi.bcam.common.message.Message;

public final class LoggingInChanged extends Message {
	public boolean isLoggingIn;

	public LoggingInChanged(boolean isLoggingIn) {
		this.isLoggingIn = isLoggingIn;
	}
}
