/*
 * Pages through the conversation list and keeps at most one LoadConversationListTask in flight.
 * reloadFeedPage fetches the first page, and requestNextPage follows the cursor URL that the
 * previous load produced. Each has its own callback, which clears the running-task field, stores
 * the next page URL and tells the listener which kind of update finished. A failed load, or one
 * with no result, reaches the listener as a null list and also clears nextPageUrl, so paging stops
 * until the next successful reload.
 */
package peldetro.bright.camera.ui.conversation;

import android.content.Context;

import peldetro.bright.camera.model.social.bcam.BCConversation;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.async.CallbackAsyncTask;

public class ConversationsListLoader {
    private Context context;

    private enum UpdateType {
        RELOAD_PAGE,
        LOAD_NEXT_PAGE
    }
    
    public interface OnConversationsListLoaded {
        void conversationsListLoaded(List<BCConversation> conversationsList);
        void conversationsListReloaded(List<BCConversation> conversationsList);
    }

    private final OnConversationsListLoaded onConversationsListListener;
    private LoadConversationListTask loadConversationsListTask;
    private String nextPageUrl;

    public ConversationsListLoader(Context context, OnConversationsListLoaded listener) {
    	this.context = context;
        onConversationsListListener = listener;
    }
    
    /**
     * Drops the running task and clears the field, so isLoading turns false and a new load can
     * start at once.
     */
    public void cancel() {
        if (loadConversationsListTask != null) {
            loadConversationsListTask.abandon();
            loadConversationsListTask = null;
        }
    }
    
    /**
     * Handles pages after the first; the listener gets them through conversationsListLoaded so it
     * can append them.
     */
    private final CallbackAsyncTask.Callback<LoadConversationListTask.Result> loadNextPageTaskController = 
    new CallbackAsyncTask.Callback<LoadConversationListTask.Result>() {
        @Override
        public void onFinish(CallbackAsyncTask<LoadConversationListTask.Result> task, LoadConversationListTask.Result result,
                Throwable error) {
            // Cleared before notifying, so isLoading is already false inside the listener and the
            // listener can start another load from its handler.
            loadConversationsListTask = null;
            if (error == null) {
                if (result != null) {
                    // The task sets a null nextPageUrl for an empty page, which makes hasNextPage
                    // false and ends paging.
                    nextPageUrl = result.nextPageUrl;
                    notifyListener(UpdateType.LOAD_NEXT_PAGE, result.conversationsList);
                } else {
                    nextPageUrl = null;
                    notifyListener(UpdateType.LOAD_NEXT_PAGE, null);
                }
            } else {
            	Log.e(error);
                nextPageUrl = null;
                notifyListener(UpdateType.LOAD_NEXT_PAGE, null);
            }
        }
    };
    
    /**
     * Handles the first page; the listener gets it through conversationsListReloaded so it can
     * replace what it shows. Otherwise it mirrors the next-page callback.
     */
    private final CallbackAsyncTask.Callback<LoadConversationListTask.Result> reloadTaskController = 
    new CallbackAsyncTask.Callback<LoadConversationListTask.Result>() {
        @Override
        public void onFinish(CallbackAsyncTask<LoadConversationListTask.Result> task, LoadConversationListTask.Result result,
                Throwable error) {
            loadConversationsListTask = null;
            if (error == null) {
                if (result != null) {
                    nextPageUrl = result.nextPageUrl;
                    notifyListener(UpdateType.RELOAD_PAGE, result.conversationsList);
                } else {
                    nextPageUrl = null;
                    notifyListener(UpdateType.RELOAD_PAGE, null);
                }
            } else {
            	Log.e(error);
                nextPageUrl = null;
                notifyListener(UpdateType.RELOAD_PAGE, null);
            }
        }
    };

    /**
     * Starts a first-page load only when no task is running; a call made during any load,
     * including a next-page load, is dropped rather than queued.
     */
    public void reloadFeedPage() {
        if (loadConversationsListTask == null && "http://api.photo-service.example/api/v4/conversations" != null) {
            loadConversationsListTask = 
            	new LoadConversationListTask( context, "http://api.photo-service.example/api/v4/conversations" );
            loadConversationsListTask.execute(reloadTaskController);
        }
    }

    /**
     * Does nothing while a load runs, or when nextPageUrl is null: before the first successful
     * load, after a failure, or after an empty page.
     */
    public void requestNextPage() {
        if (loadConversationsListTask == null && nextPageUrl != null) {
            loadConversationsListTask = 
            	new LoadConversationListTask(context, nextPageUrl);
            loadConversationsListTask.execute(loadNextPageTaskController);
        }
    }

    public boolean hasNextPage() {
        return (nextPageUrl != null);
    }

    public boolean isLoading() {
        return loadConversationsListTask != null;
    }

    /**
     * With no listener given, results are simply discarded.
     */
    private void notifyListener(UpdateType updateType, List<BCConversation> conversationsList) {
        if (onConversationsListListener != null) {
            switch (updateType) {
            case RELOAD_PAGE:
            	onConversationsListListener.conversationsListReloaded(conversationsList);
                break;
            case LOAD_NEXT_PAGE:
            	onConversationsListListener.conversationsListLoaded(conversationsList);
                break;
            default:
                break;
            }
        }
    }
}
