/*
 * Screen listing the user's conversations, with pull-to-refresh, endless scrolling and a retry
 * panel for failed loads. A ConversationsListLoader does the fetching. Its listener fills the
 * ConversationListAdapter, then recomputes the segment state (logged out, no conversations, has
 * conversations). That state decides whether the adapter is attached and whether pull-to-refresh
 * is enabled, and the listener also decides whether the retry panel shows. While the screen is
 * resumed, a broadcast receiver bumps unread counts or reloads on notifications, and message
 * handlers react to deleted conversations and auth changes.
 */
package peldetro.bright.camera.ui.conversation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import peldetro.bright.camera.R;
import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.auth.StateChanged;
import peldetro.bright.camera.model.social.bcam.BCConversation;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.common.BcamDefaultActivity;
import peldetro.bright.camera.ui.conversation.conversations.ConversationListAdapter;
import peldetro.bright.camera.ui.conversation.gallery.PicturesGalleryActivity;
import peldetro.bright.camera.ui.dialogs.AlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import mobi.bcam.common.Utils;
import mobi.bcam.common.message.Handler;

public class SentLinksActivity extends BcamDefaultActivity {
    /**
     * Intent extra key; when it is present on a CONVERSATION_NOTIFICATION broadcast, the broadcast
     * is a typed notification rather than a new message.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    private static final int SEGMENT_STATE_LOGGED_OUT = 1;
    private static final int SEGMENT_STATE_NO_CONVERSATION = 2;
    private static final int SEGMENT_STATE_HAS_CONVERSATIONS = 3;

    private Auth auth; // shorthand for AppImpl.from(this).auth()

    /**
     * Starts at 0, which matches none of the constants, so the first updateSegmentState call
     * always runs onSegmentStateChanged.
     */
    private int segmentState;

    private View feedLoadingProgress;

    private View connectionLostLayout;
    /**
     * Set when the last load returned null and cleared on success; only updateRetryVisibility
     * reads it.
     */
    private boolean wasNetworkProblems;
    /**
     * Stays false until a load succeeds, so while the first load is pending the list state shows
     * rather than the empty state.
     */
    private boolean wasSuccessfullyUpdated;

    private PullToRefreshListView pullToRefresh;
    private ListView list;
    private ConversationListAdapter listAdapter;

    private BroadcastReceiver receiver;


    private final ConversationListAdapter.OnItemClickListener onListItemClickListener = new ConversationListAdapter.OnItemClickListener() {
    	@Override
        public void onItemClick(BCConversation conversation) {
    		// Conversations without a cover do not open the gallery.
    		if ( conversation.cover != null ) {
		    	Intent intent = new Intent(SentLinksActivity.this, PicturesGalleryActivity.class);
		        intent.putExtra(PicturesGalleryActivity.EXTRA_CONVERSATION_ID, conversation.uid);
		    	Activities.startActivity(SentLinksActivity.this, intent);
    		}
        }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        auth = AppImpl.from(this).auth();

        setContentView(R.layout.conversation_segment);

        // set back button handling
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pullToRefresh = (PullToRefreshListView) findViewById(R.id.feed_pullToRefresh);
        pullToRefresh.setOnRefreshListener(onPullToRefreshListener);
        list = pullToRefresh.getRefreshableView();
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider(null);
        list.setSelector(android.R.color.transparent);
        list.setScrollingCacheEnabled(false);

        listAdapter = new ConversationListAdapter(this);
        listAdapter.setOnItemClickListener(onListItemClickListener);

        feedLoadingProgress = findViewById(R.id.progressLayout);
        
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            // Requests the next page once the last or second-to-last row is visible. For example,
            // 20 rows with rows 15 to 18 on screen gives 15 + 4 = 19 >= 19. visibleItemCount > 0
            // skips layout passes with nothing shown.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (auth.isLoggedInNotPhantom() || auth.isPhantomLoggedIn()) {
                    if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 && !conversationsListLoader.isLoading() && conversationsListLoader.hasNextPage()) {
                        conversationsListLoader.requestNextPage();
                    }
                }
            }
        });
        // Must run before doRefresh, which changes connectionLostLayout's visibility.
        setupConnectionLostLayout();
        updateSegmentState();

        doRefresh();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        /*
         * Registra il ricevitore
         */
        final IntentFilter intentFilter = new IntentFilter("CONVERSATION_NOTIFICATION");
        // Created on each resume and unregistered in onPause, so broadcasts sent while the screen
        // is paused are not seen here.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	String receivedConversationId = intent.getStringExtra("CONVERSATION_ID");
            	// Without the type extra, the broadcast counts as a new message; a conversation id
            	// that is not in the list changes nothing.
            	if ( !intent.hasExtra(SentLinksActivity.NOTIFICATION_TYPE) ) {
					// bump the unread count of the matching conversation
	        		int listSize = listAdapter.getCount();
	        		for (int i = 0; i < listSize; i++) {
	        			BCConversation c = listAdapter.getItem(i);
	        			if ( c.uid.equals(receivedConversationId) ) {
	        				// The count changes only in memory; notifyDataSetChanged makes the row
	        				// redraw.
	        				c.newMessagesCount = c.newMessagesCount + 1;
	        				listAdapter.notifyDataSetChanged();
	        				break;
	        			}
					}
            	}
            	else {
            		final String messageType = intent.getStringExtra(SentLinksActivity.NOTIFICATION_TYPE);
	        		// Only a new invitation reloads the list; other types still cancel the
	        		// notification and show the toast below.
	        		if ( messageType.equals("conversation_new_invitation") ) {
	        			doRefresh();
	        		}
            	}
            	String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
                Integer notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
                    
                // 0 is the default when the extra is missing, in which case no notification is
                // cancelled.
                if (notificationId != 0) {
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(notificationId);
                }
            	
            	Toast.makeText(SentLinksActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            // Rimuovi il ricevitore
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void setupConnectionLostLayout() {
        connectionLostLayout = findViewById(R.id.connectionLostLayout);
        // Offline, the panel offers the system settings; online, it retries the load.
        connectionLostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isNetworkAvailable(getApplicationContext())) {
                    final AlertDialog dialog = new AlertDialog(SentLinksActivity.this);
                    dialog.setMessage(R.string.connectionLost);
                    dialog.setPositiveButton(R.string.dialog_openSettingsButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(R.string.dialog_cancelButton, null);
                    dialog.show();
                } else {
                    doRefresh();
                }
            }        
        });
    }
    
    /**
     * The spinner replaces the retry panel only when the list is empty, so refreshing a shown list
     * keeps its rows visible. Logged-out users get no load at all.
     */
    public void doRefresh(){
        if (auth.isLoggedInNotPhantom() || auth.isPhantomLoggedIn()) {
            if (listAdapter.getCount() < 1) {
                connectionLostLayout.setVisibility(View.INVISIBLE);
                feedLoadingProgress.setVisibility(View.VISIBLE);
            }
            if (!conversationsListLoader.isLoading()) {
                conversationsListLoader.reloadFeedPage();
            }
        } else {
            connectionLostLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Logged in, fully or as phantom, with rows or before any successful load, gives
     * HAS_CONVERSATIONS. Logged in after a successful empty load gives NO_CONVERSATION. Otherwise
     * the state is LOGGED_OUT. Views are reconfigured only when the state actually changes.
     */
    private void updateSegmentState() {
        int newSegmentState;
        if (auth.isLoggedInNotPhantom() || auth.isPhantomLoggedIn()) {
            if (listAdapter.getCount() > 0 || !wasSuccessfullyUpdated) {
                newSegmentState = SEGMENT_STATE_HAS_CONVERSATIONS;
            } else {
                newSegmentState = SEGMENT_STATE_NO_CONVERSATION;
            }
        } else {
            newSegmentState = SEGMENT_STATE_LOGGED_OUT;
        }

        if (newSegmentState != segmentState) {
            segmentState = newSegmentState;
            onSegmentStateChanged();
        }
    }

    /**
     * States without rows detach the adapter and hide the spinner; phantom users keep
     * pull-to-refresh so they can still reload.
     */
    private void onSegmentStateChanged() {
        if (segmentState == SEGMENT_STATE_HAS_CONVERSATIONS) {
            pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            list.setAdapter(listAdapter);
        } else {
            feedLoadingProgress.setVisibility(View.GONE);
            if (auth.isPhantomLoggedIn()) {
                pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            list.setAdapter(null);
        }
    }

    private void updateRetryVisibility() {
        // Shows only when the last load failed and nothing is listed; a failed next page under
        // existing rows leaves the rows in place.
        if (wasNetworkProblems && listAdapter.getCount() == 0) {
            connectionLostLayout.setVisibility(View.VISIBLE);
        } else {
            connectionLostLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the row of a conversation removed through Conversations.delete.
     */
    private final Handler<Conversations.Deleted> conversationDeletedHandler = new Handler<Conversations.Deleted>(Conversations.Deleted.class) {
        @Override
        protected void handle(Conversations.Deleted message) {
            listAdapter.removeConversation(message.conversationId);
        }
    };


    /**
     * Created in a field initializer before onCreate runs; its callbacks use views assigned in
     * onCreate.
     */
    private ConversationsListLoader conversationsListLoader = 
    		new ConversationsListLoader(this, new ConversationsListLoader.OnConversationsListLoaded() {

        @Override
        public void conversationsListReloaded(List<BCConversation> conversationsList) {
        	// Both callbacks end the spinner and the pull animation whether the load succeeded or
        	// not.
        	feedLoadingProgress.setVisibility(View.GONE);
            pullToRefresh.onRefreshComplete();
            if (conversationsList != null) {
            	// A reload replaces the adapter's rows, while next-page results below are appended
            	// with addData.
            	listAdapter.setData(conversationsList);
                wasSuccessfullyUpdated = true;
                wasNetworkProblems = false;
            } else {
                // Failure keeps the rows already shown and lets updateRetryVisibility decide on
                // the panel.
                wasNetworkProblems = true;
            }
            updateSegmentState();
            updateRetryVisibility();
        }

        @Override
        public void conversationsListLoaded(List<BCConversation> conversationsList) {
        	feedLoadingProgress.setVisibility(View.GONE);
            pullToRefresh.onRefreshComplete();
            if (conversationsList != null) {
            	listAdapter.addData(conversationsList);
                wasSuccessfullyUpdated = true;
                wasNetworkProblems = false;
            } else {
                wasNetworkProblems = true;
            }
            updateSegmentState();
            updateRetryVisibility();
        }
    });

    private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class) {
        @Override
        protected void handle(StateChanged message) {
            // Only a full login triggers a refresh; any other state, phantom included, cancels a
            // pending load and stops the pull animation.
            if (auth.isLoggedInNotPhantom()) {
            	doRefresh();
            } else {
            	conversationsListLoader.cancel();
                
                pullToRefresh.onRefreshComplete();
            }
            updateSegmentState();
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> onPullToRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Cancels a running load so the reload below can start; doRefresh then finds the
            // loader busy and only updates the spinner and panel.
            if (conversationsListLoader.isLoading()) {
            	conversationsListLoader.cancel();
            }
            conversationsListLoader.reloadFeedPage();
            doRefresh();
        }
    };
}
