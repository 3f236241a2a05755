/*
 * Deletes a conversation on the server in the background and announces success to the rest of the
 * app. delete builds a DeleteTask with the app's shared HTTP client and runs it with one static
 * callback. When the HTTP call finishes without an exception, that callback posts a Deleted
 * message carrying the conversation id, which the list screen uses to drop the row. On failure it
 * only logs the error, so nothing in the UI changes.
 */
package peldetro.bright.camera.ui.conversation;

import android.content.Context;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.api.ApiResponseHandler;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.message.Message;

import org.apache.http.client.ResponseHandler;

public class Conversations {
	/**
	 * Posted only after the server request completed without throwing; receivers match rows by
	 * conversationId.
	 */
	public static class Deleted extends Message {
		public final String conversationId;
		
		public Deleted(String conversationId) {
			this.conversationId = conversationId;
		}
	}
	
	private static class DeleteTask extends CallbackAsyncTask<Void> {
		private HttpClient httpClient;
		private final String conversationId;
		
		public DeleteTask(HttpClient httpClient, String aConversationId) {
			this.httpClient = httpClient;
			conversationId = aConversationId;
		}
		
		public String getConversationId() {
			return conversationId;
		}
		
		@Override
		protected Void doTask() throws Exception {
			String url = "http://api.photo-service.example/api/v4/conversations/" + conversationId;
			ResponseHandler<Void> responseHandler = new ApiResponseHandler<Void>();
			httpClient.executeDelete(url, responseHandler);
			return null;
		}
	}
	
	/**
	 * One callback shared by every delete; it gets the id back by casting the task to DeleteTask,
	 * so it must only ever be handed to DeleteTask instances.
	 */
	private static CallbackAsyncTask.Callback<Void> deleteTaskCallback = new CallbackAsyncTask.Callback<Void>() {
		@Override
		public void onFinish(CallbackAsyncTask<Void> task, Void result, Throwable error) {
		    if (error == null) {
				DeleteTask castedTask = (DeleteTask)task;
				String conversationId = castedTask.getConversationId();
				new Deleted(conversationId).post();
		    } else {
				Log.e(error);
		    }
		}
	};
	
	public static void delete(Context context, String conversationId) {
        DeleteTask deleteTask = new DeleteTask(AppImpl.from(context).httpClient(), conversationId);
        deleteTask.execute(deleteTaskCallback);
	}
}
