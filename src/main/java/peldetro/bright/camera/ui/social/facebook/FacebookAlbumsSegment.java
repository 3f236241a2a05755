/*
 * Shows the user's Facebook albums as a pull-to-refresh list, or a login prompt when there is no
 * access token holding the user_photos permission. onViewCreated wires the views, builds the
 * ListAdapter and an AlbumsLoader, and starts loading the first page. Pages arrive in
 * onAlbumsLoadedListener, which fills the adapter and chooses between the list and an empty or
 * error message. Scrolling to the end asks the loader for the next page, and a pull refresh
 * restarts at the first page, while the auth and session handlers re-run the visibility checks and
 * reload once the user is logged in.
 */
package peldetro.bright.camera.ui.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.auth.Auth;
import peldetro.bright.camera.model.auth.StateChanged;
import peldetro.bright.camera.model.social.facebook.FacebookAlbum;
import peldetro.bright.camera.model.social.facebook.FacebookSessionStatusBroadcast;
import peldetro.bright.camera.ui.gallery.TabCompatiblePage;
import peldetro.bright.camera.ui.social.facebook.gridview.FacebookPhotosActivity;

import com.facebook.AccessToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;
import com.shamanland.fab.ShowHideOnScroll;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.message.Handler;
import mobi.bcam.common.segment.UiSegment;

public class FacebookAlbumsSegment
    extends UiSegment
    implements TabCompatiblePage
{
    private ListAdapter listAdapter;
    private PullToRefreshListView listView;
    private View progress;
    private TextView listEmptyText;
    private AlbumsLoader albumsLoader;
    private AbsListView.OnScrollListener onListScrollListenerExternal;
    private View.OnClickListener onLogInClickListener;
    private View loginViewHolder;
    private View content;
    /**
     * Top padding in dips as given by the host, applied in onViewCreated as a pixel count by a
     * plain int cast; it only takes effect if set before the view is created.
     */
    private float contentPadding;

    protected HttpClient getHttpClient()
    {
        return AppImpl.from(getActivity()).httpClient();
    }

    protected void launchPhotosActivity(FacebookAlbum album)
    {
            // Passes the album to the photos screen as an extra, and swaps in the slide-in and
            // fade-out transition right after starting it.
            Intent intent = new Intent(getActivity(), FacebookPhotosActivity.class);
            intent.putExtra(FacebookPhotosActivity.EXTRA_ALBUM, album);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
    }

    protected Auth getAuth()
    {
        return AppImpl.from(getActivity()).auth();
    }

    public void setOnLogInClickListener(View.OnClickListener onClickListener)
    {
        this.onLogInClickListener = onClickListener;
    }

    @Override
    public void setOnListScrollListener(AbsListView.OnScrollListener onListScrollListener)
    {
        this.onListScrollListenerExternal = onListScrollListener;
    }

    @Override
    public void setContentTopPadding(float paddingDips) {
        this.contentPadding = paddingDips;
    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Any session status broadcast just re-runs the token and permission check that picks between
     * the list and the login prompt.
     */
    private final Handler<FacebookSessionStatusBroadcast> facebookSessionStatusHandler = new Handler<FacebookSessionStatusBroadcast>(FacebookSessionStatusBroadcast.class)
    {
        @Override
        protected void handle(FacebookSessionStatusBroadcast message)
        {
            onFacebookLogInStatusChanged();
        }
    };

    private final AlbumsLoader.OnAlbumsLoadedListener onAlbumsLoadedListener = new AlbumsLoader.OnAlbumsLoadedListener()
    {
        @Override
        public void onPageLoaded(List<FacebookAlbum> albums, Throwable exception)
        {
            // A pull refresh restarts at the first page, so the old rows are dropped only once
            // that page has arrived, keeping them on screen while it loads; pages appended by
            // scrolling keep what is already there.
            if(listView.isRefreshing())
                listAdapter.clear();

            listView.onRefreshComplete();

            // The empty text depends on the adapter's total, not on this page: an empty later page
            // leaves earlier rows visible, and since the adapter drops albums with a count of
            // zero, a page of only empty albums can still show the no-albums message.
            if(exception == null)
            {
                listAdapter.addData(albums);

                if(listAdapter.getCount() == 0)
                {
                    listEmptyText.setVisibility(View.VISIBLE);
                    listEmptyText.setText(R.string.profile_noAlbumsFound);
                }
                else
                {
                    listEmptyText.setVisibility(View.GONE);
                }
            }
            else
            {
                // On failure the rows already shown stay, and the error text appears only when
                // nothing is listed.
                if(listAdapter.getCount() == 0)
                {
                    listEmptyText.setVisibility(View.VISIBLE);
                    listEmptyText.setText(R.string.profile_couldntLoadAlbums);
                }
                else
                {
                    listEmptyText.setVisibility(View.GONE);
                }
            }

            // The progress view is hidden after every page, whether it succeeded or failed.
            progress.setVisibility(View.GONE);
        }
    };

    private ListAdapter.OnItemClickListener onItemClickListener =
            new ListAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(FacebookAlbum album)
                {
                    launchPhotosActivity(album);
                }
            };

    private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class)
    {
        @Override
        protected void handle(StateChanged stateChanged)
        {
            // A broadcast can arrive after the segment has lost its activity, and then nothing is
            // touched.
            Activity activity = getActivity();
            if (activity != null)
            {
                onLogInChanged();

                // listAdapter stays null until onViewCreated has run, hence the checks before each
                // use.
                if (stateChanged.isLoggingIn && listAdapter != null)
                {
                    listAdapter.clear();
                }

                if (stateChanged.isLoggedIn) {

                    onFacebookLogInStatusChanged();
                    if(listAdapter != null) {
                        listAdapter.clear();
                        // Setting the new token also clears the adapter; the progress view stays
                        // up until onAlbumsLoadedListener hides it after the first page.
                        listAdapter.setAccessToken(AccessToken.getCurrentAccessToken());
                        progress.setVisibility(View.VISIBLE);
                        refreshUserData();
                    }

                } else {
                    onFacebookLogInStatusChanged();
                }
            }
        }
    };

    private final AbsListView.OnScrollListener onListScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (onListScrollListenerExternal != null)
                onListScrollListenerExternal.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Fires whenever the last item is on screen. For example, first 10, 5 visible and 15
            // total gives 15 >= 15. It fires on every such scroll event, and AlbumsLoader ignores
            // the repeats while a request is running. Requiring more than one visible item keeps a
            // list showing at most one row from triggering a load.
            if (visibleItemCount > 1 && (firstVisibleItem + visibleItemCount >= totalItemCount))
            {
                onScrolledToBottom();
            }
            // The outer scroll listener still sees every event, after the paging check.
            if (onListScrollListenerExternal != null)
            {
                onListScrollListenerExternal.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    @Override
    protected View onCreateView(Context context, LayoutInflater layoutInflater, ViewGroup container)
    {
            return layoutInflater.inflate(R.layout.facebook_albums_segment, null);
    }

    @Override
    protected void onViewCreated(Context context, View mainView)
    {
        final View loginView = mainView.findViewById(R.id.login_button);
        loginViewHolder = mainView.findViewById(R.id.login_button_holder);

        View followView = mainView.findViewById(R.id.follow_button);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowPage();
            }
        });

        // onLogInClickListener must be set before the view is created, because a later
        // setOnLogInClickListener does not reach the button.
        loginView.setOnClickListener(onLogInClickListener);
        content = mainView.findViewById(R.id.content);
        listView = (PullToRefreshListView) mainView.findViewById(R.id.albums_list);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowPage();
            }
        });
        // ShowHideOnScroll watches touches on the list to show or hide the follow button as the
        // list scrolls.
        listView.setOnTouchListener(new ShowHideOnScroll(fab));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refreshUserData();
            }
        });

        listAdapter = new ListAdapter(context, onItemClickListener);

        listView.setPadding(listView.getPaddingLeft(), (int) contentPadding,
                listView.getPaddingRight(), listView.getPaddingBottom());
        // The token must be in the adapter before any page arrives, since addData builds no rows
        // without one.
        listAdapter.setAccessToken(AccessToken.getCurrentAccessToken());
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(onListScrollListener);

        progress = mainView.findViewById(R.id.progress);
        listEmptyText = (TextView) (mainView.findViewById(R.id.listEmptyText));

        albumsLoader = new AlbumsLoader(getHttpClient());
        albumsLoader.setOnAlbumsLoadedListener(onAlbumsLoadedListener);

        // Order matters here: the first request starts before the visibility checks, and
        // onLogInChanged runs last so it can hide the progress view again when the user is neither
        // logging in nor logged in.
        progress.setVisibility(View.VISIBLE);

        refreshUserData();

        onFacebookLogInStatusChanged();

        onLogInChanged();
    }

    private void onLogInChanged()
    {
        // These checks make the call a no-op before onViewCreated or after the activity is gone.
        if (getActivity() == null || content == null)
            return;

        // When the user is logged in and not logging in, neither branch runs, and the progress
        // view is left for the page load to hide.
        if (getAuth().isLoggingIn())
        {
            progress.setVisibility(View.VISIBLE);
        }
        else if (!getAuth().isLoggedInNotPhantom())
        {
            progress.setVisibility(View.INVISIBLE);
        }
    }

    private boolean enoughPermissions(AccessToken accessToken) {
        Set<String> permissions = accessToken.getPermissions();

        // This is the only required permission; a token without it gets the login prompt instead
        // of the list.
        List<String> requiredPermissions = Collections.singletonList("user_photos");

        for(String requiredPermission : requiredPermissions) {
            if(!permissions.contains(requiredPermission)) {
                return false;
            }
        }
        return true;
    }

    private void onFacebookLogInStatusChanged()
    {
        if (getActivity() == null || content == null)
            return;

        if (AccessToken.getCurrentAccessToken() != null && enoughPermissions(AccessToken.getCurrentAccessToken()))
        {
            content.setVisibility(View.VISIBLE);
            listEmptyText.setVisibility(View.GONE);
            loginViewHolder.setVisibility(View.GONE);
        }
        else
        {
            content.setVisibility(View.GONE);
            loginViewHolder.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUserData()
    {
        // Restarts paging at the first page for the current token; a null token starts nothing.
        albumsLoader.update(AccessToken.getCurrentAccessToken());
    }

    private void onScrolledToBottom()
    {
        // Guards calls made before onViewCreated has created the loader.
        if(albumsLoader != null)
            albumsLoader.requestNextPage();
    }

    private void openFollowPage() {
        final String urlFacebook = "https://www.facebook.com/examplepage";
        // The installed app's version decides the link form; without the app, getPackageInfo
        // throws and the page opens as a plain web link in the catch.
        try {
            // Newer Facebook app versions open web pages through the facewebmodal link
            if (getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + urlFacebook);
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/100000000000000")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlFacebook)));
        }
    }

}
