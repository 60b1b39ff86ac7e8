/*
 * Shows a paged grid of users from the URL given to newInstance, and lets the user open a profile
 * or follow and unfollow a user. Pages come through the host DrawerActivity's RoboSpice service
 * manager. onCreateView asks for the first USERS_PATH users, and onScrollEnd asks for more until a
 * short page sets mFollowersIsOver. A follow click changes the item locally, sends a POST with no
 * listener and posts the item on EventBus, so instances that are not visible copy the new state.
 * When the fragment is not nested in another fragment, it also sets up the action bar.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.FollowerBindableAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.viewholders.FollowerViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class FollowerUserFragment
        extends BaseFragment
        implements FollowerViewHolder.FollowerActionListener,
                   RecyclerPagingScrollListener.OnScrollEndingListener {

    public static final String URL = "url";
    /**
     * Page size. It is the count for every request and is compared with each reply's length to
     * decide whether paging goes on.
     */
    public static final int USERS_PATH = 30;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progress)
    ProgressBar mProgressBar;
    /**
     * Built in the first onCreateView and kept when the view is recreated, so loaded users
     * persist.
     */
    private FollowerBindableAdapter mAdapter;
    private DrawerActivity mParentActivity;
    private String mUrl;
    /**
     * Set after a page shorter than USERS_PATH. No shown code resets it, so it stops every later
     * page request.
     */
    private boolean mFollowersIsOver;

    public static Fragment newInstance(String url) {
        final Fragment frag = new FollowerUserFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(FollowerUserFragment.URL, url);
        frag.setArguments(bundle);
        return frag;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive the home item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_followers, container, false);
        ButterKnife.bind(this, view);
        configureToolbar();
        final int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount));

        final RecyclerPagingScrollListener listener = new RecyclerPagingScrollListener(false, true,
                layoutManager, this);
        mRecyclerView.addOnScrollListener(listener);

        if (mAdapter == null) {
            mAdapter = new FollowerBindableAdapter(true);
            getUsers(0, USERS_PATH);
            // Only the first creation shows the spinner, because the adapter is new and empty
            // while the first page loads.
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Sends the same paging GET as for shops: skip 30 and count 30 append skip=30&count=30 to
     * mUrl. The reply is a FollowerItem array, passed to the listener on the main thread.
     */
    private void getUsers(final int skip, final int count) {
        mParentActivity.getServiceManager().execute(
                new SpringAndroidSpiceRequest<FollowerItem[]>(FollowerItem[].class) {
                    @Override
                    public FollowerItem[] loadDataFromNetwork() throws Exception {
                        final HttpEntity<?> headers = new HttpEntity<>(Utils.getHeadersWithBearer());
                        final ResponseEntity<FollowerItem[]> resp = getRestTemplate().exchange(
                                buildUrl(), HttpMethod.GET, headers, FollowerItem[].class);
                        return resp.getBody();
                    }

                    @NonNull private String buildUrl() {
                        final Uri uri =
                                Uri.parse(mUrl).buildUpon()
                                        .appendQueryParameter("skip", String.valueOf(skip))
                                        .appendQueryParameter("count", String.valueOf(count))
                                        .build();
                        return uri.toString();
                    }
                },
                new RequestListener<FollowerItem[]>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // The shared activity handler reports the failure and only the spinner is
                        // hidden. The end flag is untouched, so a later scroll end retries.
                        mParentActivity.handleOnRequestFailure(spiceException);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(FollowerItem[] followers) {
                        mProgressBar.setVisibility(View.GONE);
                        // The loader is removed before the users are added and restored after
                        // them, so it stays last.
                        mAdapter.removeLoader();
                        mAdapter.addAll(followers);
                        // A reply of 30 users keeps paging with the loader, 12 ends it, and a
                        // reply longer than 30 does neither.
                        if (followers.length == USERS_PATH) {
                            mAdapter.addLoader();
                        } else if (followers.length < USERS_PATH) {
                            mFollowersIsOver = true;
                        }
                    }
                });
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity. EventBus registration lasts from attach until
        // onDetach.
        mParentActivity = (DrawerActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Only a top-level instance hides the drawer indicator and sets the title. When nested, it
     * leaves the bar alone.
     */
    private void configureToolbar() {
        if (getParentFragment() == null) {
            mParentActivity.setDrawerIndicatorEnabled(false);
            mParentActivity.getSupportActionBar().setTitle(R.string.title_activity_users_who_saved_product);
        }
    }

    /**
     * Only a fragment that is not visible copies the posted follow flag onto its own item with
     * that id and redraws the row. The visible fragment that handled the click has already changed
     * its item.
     */
    public void onEventMainThread(FollowerItem event) {
        if (!isVisible()) {
            final FollowerItem followerItem = mAdapter.getItemById(event.id);
            if (followerItem != null) {
                followerItem.isFollowing = event.isFollowing;
                mAdapter.notifyItemChanged(mAdapter.indexOf(followerItem));
            }
        }
    }

    @Override
    public void OnItemClickListener(int position, FollowerItem item) {
        // Own entries do not open. A profile replaces content_frame through the parent fragment's
        // manager when nested, or this fragment's own otherwise, and is added to the back stack.
        if (!item.isOwn) {
            FragmentManager fragmentManager = getFragmentManager();
            if (getParentFragment() != null) {
                fragmentManager = getParentFragment().getFragmentManager();
            }
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame,
                            ProfileFragment.newInstance(item.id, item.title, item.imgUrl))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onFollowButtonClick(int position, FollowerItem followerItem) {
        // Tracking reads the flag before it flips, and the request reads it after: not following
        // with 5 followers becomes following with 6 and sends follow.
        trackEvent(followerItem);
        followerItem.isFollowing = !followerItem.isFollowing;
        executeFollowUnFollowRequest(followerItem);
        if (followerItem.isFollowing) {
            followerItem.followersCount++;
        } else {
            followerItem.followersCount--;
        }
        followerItem.recountSubtitle(mParentActivity);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * The POST has no listener, so its result is not seen here and the local change stands. The
     * item is posted on EventBus right away.
     */
    private void executeFollowUnFollowRequest(final FollowerItem follower) {
        final SpringAndroidSpiceRequest<MessageResponse> request
                = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {

            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                final HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                final ResponseEntity<MessageResponse> resp = getRestTemplate()
                        .exchange(buildUrl(follower.isFollowing),
                                HttpMethod.POST, entity, MessageResponse.class);
                return resp.getBody();
            }

            private String buildUrl(boolean isFollowing) {
                // false, id 42 and type 1 give unfollow/42/?type=1 after the versioned API base.
                final String action = isFollowing ? "follow" : "unfollow";
                return "https://api.store.example/api/v1/" + action
                        + "/" + follower.id + "/?type=" + follower.type;
            }
        };

        mParentActivity.getServiceManager().execute(request, null);
        EventBus.getDefault().post(follower);
    }

    // Called before the state is toggled, so the current state decides the action.
    private void trackEvent(FollowerItem followerItem) {
        // The label joins id and title with an underscore, e.g. 42_Title, and the action reads
        // "follow user" or "unfollow user".
        final String action = followerItem.isFollowing ? "unfollow" : "follow";
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(mParentActivity.getString(R.string.ga_category_followers))
                .setAction(action + " user")
                .setLabel(followerItem.id + "_"  + followerItem.title)
                .build());
    }

    @Override
    public void onScrollEnd(int currentPage) {
        if (!mFollowersIsOver) {
            // skip comes from currentPage and the last real item: with currentPage 30, a last item
            // with id 0 gives skip 29, and any other id gives 30.
            final FollowerItem item = mAdapter.getItem(mAdapter.getRealItemCount() - 1);
            final int skip = item.id == 0 ? currentPage - 1 : currentPage;
            getUsers(skip, USERS_PATH);
        }
    }

    /**
     * Builds the saved-users path for a product. For product 15 it ends products/15/saved/users,
     * and getUsers adds skip and count as its query.
     */
    public static String getUrlByProductId(long productId) {
        final Uri uri = Uri.parse("https://api.store.example/api/v1")
                .buildUpon()
                .appendPath("products")
                .appendPath(String.valueOf(productId))
                .appendPath("saved")
                .appendPath("users")
                .build();
        return uri.toString();
    }
}
