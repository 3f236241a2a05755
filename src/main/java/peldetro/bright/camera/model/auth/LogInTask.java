/*
 * Logs in to the app's API on a background task. It builds a multipart POST whose URL depends on
 * loginType, runs it through the shared HttpClient with a LogInResponseParser, then picks the
 * PHPSESSID cookie from the client's cookie store. It then fetches the user's profile by the
 * returned id. Result bundles id, status, cookie and profile for the callback. The profile
 * constructor leaves token null, so only PHANTOM, whose URL uses a device id, gets a URL without
 * the token text.
 */
package peldetro.bright.camera.model.auth;

import android.content.Context;

import peldetro.bright.camera.model.api.ApiResponseHandler;
import peldetro.bright.camera.model.api.DataParser;
import peldetro.bright.camera.model.api.ResponseParserDefault;
import peldetro.bright.camera.model.social.bcam.BCUser;
import peldetro.bright.camera.model.social.bcam.Profile;
import peldetro.bright.camera.ui.dialogs.invite.InviteUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import mobi.bcam.common.AssertDebug;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.codehaus.jackson.JsonParser;

public final class LogInTask extends CallbackAsyncTask<LogInTask.Result> {

	private final HttpClient httpClient;
	private final Context context;

	private final String token;
	private final String refreshToken;
	private final Auth.LoginType loginType;
	private final String eventOriginFlurryParameter;
	private final Auth.ProfileValues profile;

	public LogInTask(HttpClient httpClient, Context context, String token,
			String eventOriginFlurryParameter, Auth.LoginType loginType) {
		this.httpClient = httpClient;
		// Only the application context is kept, so the task does not hold on to the caller's
		// screen.
		this.context = context.getApplicationContext();
		this.token = token;
		this.refreshToken = null;
		this.eventOriginFlurryParameter = eventOriginFlurryParameter;
		this.loginType = loginType;
		this.profile = null;
	}
	
	public LogInTask(HttpClient httpClient, Context context, String token,
			String refreshToken, String eventOriginFlurryParameter, Auth.LoginType loginType) {
		this.httpClient = httpClient;
		this.context = context.getApplicationContext();
		this.token = token;
		this.refreshToken = refreshToken;
		this.eventOriginFlurryParameter = eventOriginFlurryParameter;
		this.loginType = loginType;
		this.profile = null;
	}

	public LogInTask(HttpClient httpClient, Context context,
			String eventOriginFlurryParameter, Auth.LoginType loginType,
			Auth.ProfileValues profile) {
		this.httpClient = httpClient;
		this.context = context.getApplicationContext();
		this.token = null;
		this.refreshToken = null;
		this.eventOriginFlurryParameter = eventOriginFlurryParameter;
		this.loginType = loginType;
		this.profile = profile;
	}

	public String getEventOriginFlurryParameter() {
		return eventOriginFlurryParameter;
	}

	public Auth.LoginType getLoginType() {
		return loginType;
	}

	@Override
	protected Result doTask() throws Exception {
		// The parser is kept in a local so its userId and status can be read after execute has
		// filled them.
		LogInResponseParser dataParser = new LogInResponseParser();
		ResponseParserDefault<Void> responseParser = new ResponseParserDefault<Void>(dataParser);
 		ResponseHandler<Void> responseHandler = new ApiResponseHandler<Void>(responseParser);

		HttpUriRequest request = createRequest();
		httpClient.execute(request, responseHandler);

		Result result = new Result();
		result.userId = dataParser.userId;
		result.status = dataParser.status;
		// If no cookie is named PHPSESSID, result.cookie stays null.
		List<Cookie> cookies = httpClient.client().getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			if (cookie.getName().contentEquals("PHPSESSID")) {
				result.cookie = cookie;
				break;
			}
		}
		// A second, blocking request on the same thread, made only after the login request has
		// returned and using the id it gave.
		result.userProfile = loadUserProfile(result.userId); 
		return result;
	}
    private BCUser loadUserProfile(long userId) throws IOException {
		String url = "https://api.photoapp.example/api/v4/users/" + userId;
		DataParser<BCUser> dataParser = new DataParser<BCUser>() {
			@Override
			public BCUser parse(JsonParser jp) throws IOException {
                return new BCUser(jp);
			}
		};
		ResponseHandler<BCUser> responseHandler = new ApiResponseHandler<BCUser>(dataParser);
		return httpClient.execute(url, responseHandler);
    }
	/**
	 * Chooses the login URL from loginType, then adds form parts: the refresh token, a stored
	 * referrer, and profile name and avatar when present.
	 */
	private HttpUriRequest createRequest() throws UnsupportedEncodingException {
		String urlString;

		switch (loginType) {
		case FACEBOOK:
			urlString = "https://api.photoapp.example/api/v4/service/facebook/login/" + token;
			break;
		case ODNOKLASNIKI:
			urlString = "https://api.photoapp.example/api/v4/service/ok/login/" + token;
			break;
		case INSTAGRAM:
			urlString = "https://api.photoapp.example/api/v4/service/instagram/login/" + token;
			break;
		case PHANTOM:
			// PHANTOM ignores token and appends the id returned by Auth.getPhandomId.
			String phandomId = Auth.getPhandomId(context);
			urlString = "https://api.photoapp.example/api/v4/service/device/login/" + phandomId;
			break;
		default:
			// Any other login type reaches AssertDebug.fail and leaves urlString null.
			AssertDebug.fail();
			urlString = null;
			break;
		}
		
		HttpPost request = new HttpPost(urlString);

		MultipartEntity entity = new MultipartEntity();
		
		// Only ODNOKLASNIKI sends refresh_token, which the token-and-refresh-token constructor
		// supplies.
		if (loginType == Auth.LoginType.ODNOKLASNIKI) {
			entity.addPart("refresh_token", new StringBody(refreshToken));
		}
		
		if (InviteUtils.hasReferrer(context)) {
			entity.addPart("referrer", new StringBody(InviteUtils.getReferrer(context)));
			// The referrer is removed after being added, so it is sent with one login only.
			InviteUtils.removeReferrer(context);
		}

		if (profile != null) {
			if (profile.userName != null) {
				// The name is encoded as UTF-8 explicitly; the other text parts use StringBody's
				// default charset.
				entity.addPart("name", new StringBody(profile.userName, Charset.forName("UTF-8")));
			}
			File tempFile = Profile.createAvatarFileForUpload(context, profile.avatarUri);
			// The avatar part is added only when createAvatarFileForUpload returned a file.
			if (tempFile != null) {
				entity.addPart("avatar", new FileBody(tempFile));
			}
		}

		request.setEntity(entity);

		return request;
	}

	/**
	 * Filled by doTask; cookie and userProfile come from steps after the login response is parsed.
	 */
	public static class Result {
        public long userId;
		public String status; // user status
        public Cookie cookie;
		public BCUser userProfile;
	}

}
