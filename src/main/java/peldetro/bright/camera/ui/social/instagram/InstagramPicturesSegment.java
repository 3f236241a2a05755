/*
 * Shows the signed-in user's Instagram pictures in a pull-to-refresh list, or a login button when
 * no account is signed in. onViewCreated wires the views, builds the GridViewAdapter wrapped in a
 * ThreeColumnsAdapter, and creates the PicturesLoader; onLogInChanged then switches between login
 * and content and restarts loading with the stored token. Loaded pages arrive in
 * onPhotosLoadedListener, which fills the adapter and sets the empty text and progress, and
 * scrolling near the end asks for more. Login goes through InstagramAuthWebActivity, started on
 * the host activity, so the host must pass its activity results to processInstagramCallback.
 */
package peldetro.bright.camera.ui.social.instagram;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import peldetro.bright.camera.common.AppImpl;
import peldetro.bright.camera.common.R;
import peldetro.bright.camera.model.auth.LoggedInChanged;
import peldetro.bright.camera.model.social.instagram.Instagram;
import peldetro.bright.camera.model.social.instagram.InstagramPicture;
import peldetro.bright.camera.ui.common.Activities;
import peldetro.bright.camera.ui.common.PictureFullScreenGenericActivity;
import peldetro.bright.camera.ui.common.ThreeColumnsAdapter;
import peldetro.bright.camera.ui.dialogs.share.ShareUtils;
import peldetro.bright.camera.ui.gallery.TabCompatiblePage;
import peldetro.bright.camera.ui.social.Social;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;
import com.shamanland.fab.ShowHideOnScroll;

import java.util.List;

import mobi.bcam.common.Log;
import mobi.bcam.common.http.HttpClient;
import mobi.bcam.common.message.Handler;
import mobi.bcam.common.segment.UiSegment;

public class InstagramPicturesSegment extends UiSegment implements TabCompatiblePage {
    private Instagram instagram;
    private TextView listEmptyText;
    private View content;
    private View progress;
    private PullToRefreshListView refreshLayout;
    private View loginButtonHolder;

    private PicturesLoader picturesLoader;

    private GridViewAdapter adapter;

    private float contentPadding;
    private boolean isInSelectMode;
    private OnItemSelectedListener onItemSelectedListener;
    private AbsListView.OnScrollListener onListScrollListener;

    private final PicturesLoader.OnPhotosLoadedListener onPhotosLoadedListener = new PicturesLoader.OnPhotosLoadedListener() {
        @Override
        public void onPageLoaded(List<InstagramPicture> photos, Throwable exception) {

            // A pull-to-refresh is still showing when its page arrives, so the old pictures are
            // dropped only in that case; pages loaded by scrolling are appended to what is already
            // there.
            if (refreshLayout.isRefreshing()) {
                adapter.clear();
            }

            refreshLayout.onRefreshComplete();

            if (exception == null) {
                adapter.addData(photos);

                if (adapter.getCount() == 0) {
                    listEmptyText.setVisibility(View.VISIBLE);
                    listEmptyText.setText(R.string.socialPictures_noPhotosFound);
                } else {
                    listEmptyText.setVisibility(View.GONE);
                }

            } else {
                // On failure with pictures already shown, the list is left as it is and no message
                // appears; the error text only replaces an empty list.
                if (adapter.getCount() == 0) {
                    listEmptyText.setVisibility(View.VISIBLE);
                    listEmptyText.setText(R.string.socialPictures_couldntLoadPhotos);
                }
            }

            updateProgress();
        }
    };

    /**
     * Forwards each LoggedInChanged message to onLogInChanged.
     */
    private final Handler<LoggedInChanged> loggedInChangedHandeler = new Handler<LoggedInChanged>(LoggedInChanged.class) {
        @Override
        protected void handle(LoggedInChanged message) {
            onLogInChanged();
        }
    };

    private ItemAdapter.OnItemClickListener onPictureClickListener = new ItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InstagramPicture instagramPicture) {
            onPictureClick(instagramPicture);
        }
    };

    /**
     * Request code used to start the login activity and matched in processInstagramCallback. It
     * defaults to 2000, and setRequestCode can change it so it does not collide with the host's
     * other requests.
     */
    private int requestCode = 2000;

    public InstagramPicturesSegment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instagram = Instagram.instance(activity);
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSelectMode(boolean isInSelectMode) {
        this.isInSelectMode = isInSelectMode;
    }

    private final View.OnClickListener mOnLoginClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent newActivityIntent = new Intent(getActivity(), InstagramAuthWebActivity.class);
            // The auth activity is started from the host activity, so its result lands in the
            // host's onActivityResult, not in this segment.
            getActivity().startActivityForResult(newActivityIntent, requestCode);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.fade_out);
        }
    };

    public void processInstagramCallback(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or any result other than RESULT_OK, are ignored. An
        // error extra is only logged; only a token signs in and reloads the page.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            String token = data.getStringExtra(InstagramAuthWebActivity.RESULT_EXTRA_TOKEN);
            String error = data.getStringExtra(InstagramAuthWebActivity.RESULT_EXTRA_ERROR);

            if (error != null) {
                Log.d(error);
            }
            if (token != null) {
                instagram.login(token);
                onLogInChanged();
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setOnListScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onListScrollListener = onScrollListener;
    }

    @Override
    public void setContentTopPadding(float paddingDips) {
        // The value is only stored here. It is applied as the list's top padding in onViewCreated,
        // so it must be set before the view is created.
        this.contentPadding = paddingDips;
    }

    @Override
    public void onPageSelected() {
        onLogInChanged();
    }

    @Override
    protected View onCreateView(Context context, LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.instagram_pictures_segment, null);
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        View loginView = view.findViewById(R.id.login_button);
        loginView.setOnClickListener(mOnLoginClickListener);


        View followView = view.findViewById(R.id.follow_button);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowPage();
            }
        });

        this.content = view.findViewById(R.id.content);
        this.progress = view.findViewById(R.id.progress);
        this.listEmptyText = (TextView)view.findViewById(R.id.listEmptyText);
        this.refreshLayout = (PullToRefreshListView)view.findViewById(R.id.listView);


        // The floating button opens the same follow page as the follow button, and the list's
        // touch events are handed to ShowHideOnScroll together with it.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFollowPage();
            }
        });
        refreshLayout.setOnTouchListener(new ShowHideOnScroll(fab));
        refreshLayout.setOnScrollListener(onGridViewScrollListener);


        // Only the top padding changes; the stored float is truncated, so 48.7 gives 48.
        refreshLayout.setPadding(refreshLayout.getPaddingLeft(), (int)contentPadding, refreshLayout.getPaddingRight(), refreshLayout.getPaddingBottom());

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                picturesLoader.reload();
            }
        });

        loginButtonHolder = findViewById(R.id.login_button_holder);



        // The click listener is set before any data is added, so every ItemAdapter the grid
        // creates receives it; ThreeColumnsAdapter wraps the grid as the list's adapter.
        adapter = new GridViewAdapter(context, getHttpClient());
        adapter.setOnItemClickListener(onPictureClickListener);
        ThreeColumnsAdapter threeColumnAdapter = new ThreeColumnsAdapter(getActivity(), -1, 0);
        threeColumnAdapter.setSourceAdapter(adapter);
        refreshLayout.setAdapter(threeColumnAdapter);

        picturesLoader = new PicturesLoader(getHttpClient());
        picturesLoader.setOnPhotosLoadedListener(onPhotosLoadedListener);
        // The first page is requested here before login is checked; onLogInChanged below clears
        // the grid and requests again when signed in.
        picturesLoader.requestNextPage();

        onLogInChanged();
    }

    private void openFollowPage(){
        Intent i;
        // When the Instagram app is installed, its launch intent is pointed at the app's URL
        // handler activity so the profile address opens inside the app; otherwise a plain
        // ACTION_VIEW intent lets any handler open it.
        if (ShareUtils.isAppInstalled(getActivity(), "com.instagram.android")) {
            i = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            i.setComponent(new ComponentName("com.instagram.android",
                    "com.instagram.android.activity.UrlHandlerActivity"));
        } else {
            i = new Intent(Intent.ACTION_VIEW);
        }
        i.setData(Uri.parse("http://instagram.com/_u/exampleaccount"));
        getActivity().startActivity(i);
    }

    protected HttpClient getHttpClient() {
        return AppImpl.from(getActivity()).httpClient();
    }

    private void onLogInChanged() {
        // Both guards make this a no-op before the segment is attached or before onViewCreated has
        // set the views, since onPageSelected and processInstagramCallback may run at those times.
        if (getActivity() == null) {
            return;
        }

        if (content == null) {
            return;
        }

        if (instagram.isLoggedIn()) {
            this.loginButtonHolder.setVisibility(View.GONE);
            this.content.setVisibility(View.VISIBLE);

            // The grid drops what it holds and the loader starts again from the first page with the
            // current token, so the signed-in account's pictures show once.
            adapter.clear();
            picturesLoader.setAccessToken(instagram.getToken());
            picturesLoader.requestNextPage();
        } else {
            this.loginButtonHolder.setVisibility(View.VISIBLE);
            this.content.setVisibility(View.GONE);
        }

    }

    protected void onPictureClick(InstagramPicture instagramPicture) {

        // In select mode a click only reports the picture to the listener, if one is set;
        // otherwise the standard-resolution image opens full screen.
        if (isInSelectMode) {
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(instagramPicture);
            }
        } else {
            //full screen view
            Intent intent = new Intent(Social.ACTION_OPEN_INSTAGRAM_PICTURE_FULLSREEN);
            // The category is this app's package name, so only an activity that declares that
            // category can take the intent.
            intent.addCategory(getActivity().getPackageName());
            intent.putExtra(PictureFullScreenGenericActivity.EXTRA_IMAGE_URL, instagramPicture.standardResolution);
            intent.putExtra(PictureFullScreenGenericActivity.EXTRA_ORIGIN, 5);
            intent.putExtra(PictureFullScreenGenericActivity.EXTRA_SOURCE_TYPE, 2);
            intent.putExtra(PictureFullScreenGenericActivity.EXTRA_SOURCE_SERVICE_SHARE_ID, instagramPicture.id);
            Activities.startActivity(getActivity(), intent);
        }
    }


    protected void onScrolledToBottom() {
        if (picturesLoader == null) return;
        // Next pages are requested only once the grid holds something, so scrolling an empty list
        // does not start paging.
        if (adapter.getCount() > 0) {
            picturesLoader.requestNextPage();
        }
    }

    private void updateProgress() {
        // Reads the loader's state after each page, so the spinner stays up while another load is
        // still running.
        progress.setVisibility(picturesLoader.isLoading() ? View.VISIBLE : View.GONE);
    }


    private final AbsListView.OnScrollListener onGridViewScrollListener = new AbsListView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onListScrollListener != null) {
                onListScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load the next page when close to the end of the list
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                InstagramPicturesSegment.this.onScrolledToBottom();
            }

            // The host's scroll listener, if one is set, still receives every event after the
            // paging check.
            if (onListScrollListener != null) {
                onListScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public interface OnItemSelectedListener {
        void onItemSelected(InstagramPicture instagramPicture);
    }

}
