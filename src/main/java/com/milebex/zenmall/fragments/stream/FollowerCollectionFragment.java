/*
 * Shows a paged grid of follower collections fetched from a URL passed as a fragment argument,
 * appending each page to an adapter that keeps a loader footer while more pages may follow. Pages
 * are requested through the host DrawerActivity's service manager, so onAttach must have stored
 * that activity before onCreateView starts the first request. Reaching the end of the scroll asks
 * for the next page until a short page marks the list finished. Tapping follow flips the item at
 * once, sends a POST and posts the item on EventBus, where a non-visible instance of this fragment
 * copies the new state into its own row. Tapping a collection the user does not own opens its
 * detail screen.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.viewholders.FollowerCollectionViewHolder;
import com.milebex.zenmall.viewholders.FollowerViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class FollowerCollectionFragment extends BaseFragment implements
        FollowerViewHolder.FollowerActionListener,
        RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Page size for every request: a response of exactly this many items keeps the loader footer,
     * a shorter one ends paging.
     */
    public static final int COLLECTIONS_PATH = 30;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    private DrawerActivity mParentActivity;
    private FollowerCollectionAdapter mAdapter;
    private String mUrl;

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    public static final String URL = "url";
    /**
     * Set when a page comes back short; once true, onScrollEnd sends no further requests.
     */
    private boolean mFollowersIsOver;


    /**
     * The URL is a base address; skip and count query parameters are appended to it on each page
     * request.
     */
    public static Fragment newInstance(String url) {
        Fragment frag = new FollowerCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_followers, container, false);
        ButterKnife.bind(this, view);

        int spanSize = getResources().getInteger(R.integer.stream_fragment_num_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanSize);
        mRecyclerView.setLayoutManager(layoutManager);
        // set item spacing
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(spacingInPixels, spanSize));
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, layoutManager, this));

        // The adapter outlives the view, so when the view is rebuilt the loaded items are
        // reattached instead of fetching page one again and showing the progress bar.
        if (mAdapter == null) {
            mAdapter = new FollowerCollectionAdapter();
            getCollections(0, COLLECTIONS_PATH);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // The listener and adapter are attached on every view creation because the RecyclerView
        // instance is new each time.
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    private void getCollections(final int skip, final int count) {
        // The network call runs in loadDataFromNetwork; the listener below receives the result or
        // failure, which updates the adapter and progress bar.
        mParentActivity.getServiceManager().execute(new SpringAndroidSpiceRequest<FollowerItem[]>(FollowerItem[].class) {
            @Override
            public FollowerItem[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> requestEntity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
                ResponseEntity<FollowerItem[]> responseEntity = getRestTemplate()
                        .exchange(buildUrl(), HttpMethod.GET, requestEntity, FollowerItem[].class);
                return responseEntity.getBody();
            }

            @NonNull
            private String buildUrl() {
                // For example, a base URL ending in "followings?type=6" with skip 30 and count 30
                // becomes "followings?type=6&skip=30&count=30".
                Uri uri = Uri.parse(mUrl).buildUpon()
                        .appendQueryParameter("skip", String.valueOf(skip))
                        .appendQueryParameter("count", String.valueOf(count))
                        .build();
                return uri.toString();
            }
        }, new RequestListener<FollowerItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(FollowerItem[] followItem) {
                mProgressBar.setVisibility(View.GONE);
                // The footer is removed before appending so new items land above it; it is added
                // back only for a full page. For example, 30 items keep the loader, 12 items drop
                // it and set the finished flag.
                mAdapter.removeLoader();
                mAdapter.addAll(followItem);
                if (followItem.length == COLLECTIONS_PATH) {
                    mAdapter.addLoader();
                } else if (followItem.length < COLLECTIONS_PATH) {
                    mFollowersIsOver = true;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = (DrawerActivity) activity;
        // Registered for the whole attached lifetime, so events arrive even while the fragment is
        // hidden behind another screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // The home button pops the fragment back stack instead of being handled by the activity.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Receives the item posted after a follow toggle. The visible fragment skips it because its
     * own click already changed the row; a hidden one looks up the same id, copies only
     * isFollowing (not followersCount) and refreshes that row.
     */
    public void onEventMainThread(FollowerItem followEvent) {
        if (!isVisible()) {
            FollowerItem followerItem = mAdapter.getItemById(followEvent.id);
            if (followerItem != null) {
                followerItem.isFollowing = followEvent.isFollowing;
                mAdapter.notifyItemChanged(mAdapter.indexOf(followerItem));
            }
        }
    }

    /**
     * Grid adapter of follower items whose footer slot holds at most one reusable loader view.
     */
    private class FollowerCollectionAdapter extends RecyclerBindableAdapter<FollowerItem, FollowerCollectionViewHolder> {
        private final View mLoaderItem;
        private DisplayImageOptions loaderOptions;
        private FollowerViewHolder.FollowerActionListener actionListener;

        FollowerCollectionAdapter() {
            // Inflated once with the RecyclerView as parent for layout params, which is why the
            // adapter is built only after the views are bound; the same view is added and removed
            // as the footer.
            mLoaderItem = LayoutInflater.from(getContext()).inflate(R.layout.item_stream_loader, mRecyclerView, false);

            // Half the avatar height rounds the image into a circle; a 48-pixel avatar gives a
            // 24-pixel corner radius.
            int radius = getResources().getDimensionPixelSize(R.dimen.collection_item_avatar_height);
            loaderOptions = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(radius / 2))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.image_empty_avatar_circle)
                    .showImageOnFail(R.drawable.image_empty_avatar_circle)
                    .build();
        }

        @Override
        protected void onBindItemViewHolder(FollowerCollectionViewHolder viewHolder, int position, int type) {
            viewHolder.bindView(position, getItem(position), actionListener);
        }

        @Override
        protected FollowerCollectionViewHolder viewHolder(View v, int type) {
            return new FollowerCollectionViewHolder(v, loaderOptions);
        }

        @Override
        protected int layoutId(int type) {
            return R.layout.item_follower_collection;
        }

        public void setActionListener(FollowerViewHolder.FollowerActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public void addAll(FollowerItem[] followItem) {
            for (FollowerItem followerItem : followItem) {
                add(followerItem);
            }
        }

        public void addLoader() {
            // Guarding on the footer count keeps successive full pages from stacking a second
            // loader.
            if (getFootersCount() <= 0) {
                addFooter(mLoaderItem);
            }
        }

        public void removeLoader() {
            if (getFootersCount() >= 1) {
                removeFooter(mLoaderItem);
            }
        }

        FollowerItem getItemById(long id) {
            // Linear scan returning the first item with this id, or null when none matches, which
            // the event handler checks before updating.
            for (FollowerItem followerItem : this.getItems()) {
                if (followerItem.id == id) {
                    return followerItem;
                }
            }
            return null;
        }
    }

    @Override
    public void OnItemClickListener(int position, FollowerItem followerItem) {
        // Own collections ignore taps; others open the detail screen in the parent fragment's
        // manager, replacing the content frame and adding to the back stack so Back returns here.
        if (!followerItem.isOwn) {
            Bundle args = new Bundle();
            args.putLong("collection_id", followerItem.id);
            args.putString("collection_owner", followerItem.subTitle);
            getParentFragment().getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CollectionDetailFragment.newInstance(args))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onFollowButtonClick(int position, FollowerItem followerItem) {
        // Tracked before flipping the flag, so an item currently followed is logged as "unfollow",
        // the action the user is taking.
        trackEvent(followerItem);
        followerItem.isFollowing = !followerItem.isFollowing;
        // The request reads isFollowing after the flip to pick the follow or unfollow endpoint;
        // the counter and row are updated locally without waiting for the server.
        executeFollowUnFollowRequest(followerItem);
        if (followerItem.isFollowing) {
            followerItem.followersCount++;
        } else {
            followerItem.followersCount--;
        }
        mAdapter.notifyItemChanged(position);
    }

    private void executeFollowUnFollowRequest(final FollowerItem follower) {
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpEntity<Object> request = new HttpEntity<Object>(Utils.getHeadersWithBearer());
                ResponseEntity<MessageResponse> response = getRestTemplate()
                        .exchange(buildUrl(follower.isFollowing), HttpMethod.POST, request, MessageResponse.class);
                return response.getBody();
            }

            // For example, id 42 and type 6 with isFollowing true produce ".../follow/42/?type=6";
            // false produces ".../unfollow/42/?type=6".
            private String buildUrl(boolean isFollowing) {
                String tag = "follow";
                if (!isFollowing) {
                    tag = "unfollow";
                }
                return "https://api.service.example/api/v1/" + tag + "/" + follower.id + "/?type=" + follower.type;
            }
        };

        mParentActivity.getServiceManager().execute(request, new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
            }

            // Nothing to do on success because the row was already changed when the button was
            // tapped.
            @Override
            public void onRequestSuccess(MessageResponse messageResponse) {
            }
        });
        // Posted as soon as the request is queued, not on success, so other fragments reflect the
        // toggle even if the server call later fails.
        EventBus.getDefault().post(follower);
    }

    private void trackEvent(FollowerItem followItem) {
        String action = "follow";
        if (followItem.isFollowing) {
            action = "unfollow";
        }
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(mParentActivity.getString(R.string.ga_category_followers))
                .setAction(action + " collection")
                .setLabel(followItem.id + "_" + followItem.title)
                .build());
    }

    /**
     * The total includes the loader footer, so 30 loaded items plus the loader give 31 and the
     * next page starts at skip 30.
     */
    @Override
    public void onScrollEnd(int totalItemCount) {
        // exclude the loader footer from the item count
        if (!mFollowersIsOver) {
            getCollections(totalItemCount - mAdapter.getFootersCount(), COLLECTIONS_PATH);
        }
    }

    /**
     * Builds the following-collections URL for a user; userId 7 gives
     * ".../api/v1/users/7/followings?type=6", which newInstance can take as its base URL.
     */
    public static String getUserFollowingCollectionUrl(long userId) {
        Uri uri = Uri.parse("https://api.service.example/api/v1").buildUpon()
                .appendPath("users")
                .appendPath(String.valueOf(userId))
                .appendPath("followings")
                .appendQueryParameter("type", String.valueOf(6))
                .build();
        return uri.toString();
    }
}
