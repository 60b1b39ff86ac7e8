/*
 * Shows a paged grid of shops loaded from the URL given to newInstance, and lets the user open a
 * shop or follow and unfollow it. Pages are fetched with RoboSpice through the host
 * DrawerActivity's service manager. onCreateView asks for the first SHOPS_PATH shops, and each
 * scroll end asks for the next page until a short page sets mFollowersIsOver. A follow click
 * changes the item at once, sends a POST with no listener and posts the item on EventBus, where
 * instances that are not visible copy its state. The static helpers build the list URLs that
 * callers pass in.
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
import com.milebex.zenmall.viewholders.FollowerShopViewHolder;
import com.milebex.zenmall.viewholders.FollowerViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Acts both as the row listener for open and follow clicks and as the grid's scroll-end listener.
 */
public class FollowerShopFragment
        extends BaseFragment
        implements FollowerViewHolder.FollowerActionListener,
                   RecyclerPagingScrollListener.OnScrollEndingListener {

    public static final String URL = "url";
    /**
     * Page size. Every request asks for this many shops, and the reply's length decides paging: a
     * full page keeps the loader footer, and any shorter page ends paging.
     */
    public static final int SHOPS_PATH = 30;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    /**
     * Created in the first onCreateView and kept when the view is recreated, so loaded shops and
     * the loader footer survive.
     */
    private FollowerShopAdapter mAdapter;

    private DrawerActivity mParentActivity;
    private String mUrl;
    /**
     * Set after a page shorter than SHOPS_PATH. No shown code resets it, so from then on
     * onScrollEnd sends no requests.
     */
    private boolean mFollowersIsOver;

    /**
     * The URL goes into the arguments bundle, and onCreate reads it back into mUrl, which getShops
     * extends with skip and count.
     */
    public static Fragment newInstance(String url) {
        final Fragment frag = new FollowerShopFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(FollowerShopFragment.URL, url);
        frag.setArguments(bundle);
        return frag;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
        }
    }

    /**
     * Each call inflates a fresh RecyclerView, so the decoration and scroll listener added here
     * never stack up on an older view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_followers, container, false);
        ButterKnife.bind(this, view);
        // The same column count feeds the grid and the spacing decoration, so the gaps match the
        // columns.
        final int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount));

        // Hands scroll-end callbacks to onScrollEnd on this fragment.
        final RecyclerPagingScrollListener listener = new RecyclerPagingScrollListener(false, true,
                layoutManager, this);
        mRecyclerView.addOnScrollListener(listener);

        if (mAdapter == null) {
            mAdapter = new FollowerShopAdapter();
            getShops(0, SHOPS_PATH);
            // The spinner goes with that request. A recreated view sends none, so it doesn't
            // show it, even for a first page that failed or came back empty.
            showProgressBarIfNeeded();
        }
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Shows the spinner only while the adapter holds no real items.
     */
    private void showProgressBarIfNeeded() {
        if (mAdapter.getRealItemCount() == 0) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues one page request. skip and count are appended to mUrl as query parameters, after any
     * query it already has: skip 0 and count 30 on a URL ending gender=1 give
     * gender=1&skip=0&count=30. The GET carries the bearer headers, and its body is read as a
     * FollowerItem array. RoboSpice runs it off the main thread and calls the listener back on the
     * main thread.
     */
    private void getShops(final int skip, final int count) {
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
                        // The failure goes to the activity's shared handler and only the spinner
                        // is hidden. mFollowersIsOver stays unchanged, so a later scroll end can
                        // try again.
                        mParentActivity.handleOnRequestFailure(spiceException);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(FollowerItem[] followers) {
                        mProgressBar.setVisibility(View.GONE);
                        // The loader footer comes off before the new shops are added and goes back
                        // on after them, so it stays last.
                        mAdapter.removeLoader();
                        mAdapter.addAll(followers);
                        // With a page size of 30, a reply of 30 shops means more may follow and
                        // the loader returns. A reply of 12 ends paging. A reply longer than 30
                        // does neither.
                        if (followers.length == SHOPS_PATH) {
                            mAdapter.addLoader();
                        } else if (followers.length < SHOPS_PATH) {
                            mFollowersIsOver = true;
                        }
                    }
                });
    }

    /**
     * The host must be a DrawerActivity, because every request here goes through its service
     * manager. EventBus delivery lasts from this registration until onDetach.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // The home (up) item pops the back stack instead of being passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * EventBus delivers each posted FollowerItem here on the main thread. Only a fragment that is
     * not visible applies it, by copying the follow flag onto its own item with the same id and
     * redrawing that row. The visible fragment whose click posted the event has already changed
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
        // Own entries do not open. Details replace content_frame through the parent fragment's
        // manager, or this fragment's own when it is shown on its own (the new shops list).
        if (!item.isOwn) {
            (getParentFragment() != null ? getParentFragment() : this).getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame,
                            CompanyDetailFragment.newInstance((int) item.id, item.title, item.imgUrl))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onFollowButtonClick(int position, FollowerItem followerItem) {
        // Tracking runs first because it reads the flag before the flip. The request later reads
        // the flipped flag to choose its URL. The count moves without waiting for the server: not
        // following with 10 followers becomes following with 11, and follow is sent.
        trackEvent(followerItem);
        followerItem.isFollowing = !followerItem.isFollowing;
        executeFollowUnFollowRequest(followerItem);
        if (followerItem.isFollowing) {
            followerItem.followersCount++;
        } else {
            followerItem.followersCount--;
        }
        // The subtitle is rebuilt from the new count before the row at this position is redrawn.
        followerItem.recountSubtitle(mParentActivity);
        mAdapter.notifyItemChanged(position);
    }

    /**
     * The POST is queued with no listener, so its reply and any failure are not seen here and the
     * local change stands. The same item object is posted on EventBus at once, before the server
     * answers.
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

            // The flag is read when the URL is built: true, id 42 and type 1 give
            // follow/42/?type=1 after the versioned API base, and false gives unfollow.
            private String buildUrl(boolean isFollowing) {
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
        // For a shop with id 42 and title Shoes that is not yet followed, this sends action
        // "follow shop" with label 42_Shoes.
        final String action = followerItem.isFollowing ? "unfollow" : "follow";
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(mParentActivity.getString(R.string.ga_category_followers))
                .setAction(action + " shop")
                .setLabel(followerItem.id + "_"  + followerItem.title)
                .build());
    }

    @Override
    public void onScrollEnd(int currentPage) {
        // Pages stop once a short reply has arrived. skip subtracts the footer count from
        // currentPage: with currentPage 31 and the loader present, skip is 30.
        if (!mFollowersIsOver) {
            final int skip = currentPage - mAdapter.getFootersCount();
            getShops(skip, SHOPS_PATH);
        }
    }

    /**
     * Builds the followings path for a user with type=2 as its query. For userId 7 it ends
     * users/7/followings?type=2, and getShops appends skip and count.
     */
    public static String getUserFollowingCompaniesUrl(long userId) {
        final Uri uri = Uri.parse("https://api.store.example/api/v1")
                .buildUpon()
                .appendPath("users")
                .appendPath(String.valueOf(userId))
                .appendPath("followings")
                .appendQueryParameter("type", String.valueOf(2))
                .build();
        return uri.toString();
    }

    /**
     * The gender goes in as a query parameter, so gender 1 gives stream/training/shops?gender=1.
     */
    public static String getCompaniesUrlByGender(int gender) {
        final Uri uri = Uri.parse("https://api.store.example/api/v1")
                .buildUpon()
                .appendPath("stream")
                .appendPath("training")
                .appendPath("shops")
                .appendQueryParameter("gender", String.valueOf(gender))
                .build();
        return uri.toString();
    }

    /**
     * Both flags go in as true or false text, so (true, false) gives
     * isRecommended=true&isNew=false.
     */
    public static String getCompaniesUrlByType(boolean findRecommended, boolean findNew) {
        final Uri uri = Uri.parse("https://api.store.example/api/v1")
                .buildUpon()
                .appendPath("stream")
                .appendPath("training")
                .appendPath("shops")
                .appendQueryParameter("isRecommended", String.valueOf(findRecommended))
                .appendQueryParameter("isNew", String.valueOf(findNew))
                .build();
        return uri.toString();
    }

    /**
     * This URL has no query, so skip and count from getShops become its whole query string.
     */
    public static String getNewCompaniesUrl() {
        return "https://api.store.example/api/v1/companies/new";
    }

    /**
     * Grid adapter for shop rows. It keeps items and footers through the library base class and
     * adds one reusable loader footer and a lookup by id.
     */
    private class FollowerShopAdapter
            extends RecyclerBindableAdapter<FollowerItem, FollowerShopViewHolder> {

        /**
         * Inflated once, when the adapter is built, using mRecyclerView only for layout params.
         * This needs the views bound first, which onCreateView does before it creates the adapter.
         */
        private final View mLoaderItem =
                LayoutInflater.from(FollowerShopFragment.this.getContext())
                        .inflate(R.layout.item_stream_loader, mRecyclerView, false);

        private FollowerViewHolder.FollowerActionListener actionListener;

        @Override protected void onBindItemViewHolder(
                FollowerShopViewHolder viewHolder, int position, int type) {
            // Each row gets its position, its item and the fragment as listener, so clicks return
            // to OnItemClickListener and onFollowButtonClick.
            viewHolder.bindView(position, getItem(position), actionListener);
        }

        @Override protected FollowerShopViewHolder viewHolder(View view, int type) {
            return new FollowerShopViewHolder(view);
        }

        @Override protected int layoutId(int type) {
            return R.layout.item_follower_shop;
        }

        public void setActionListener(FollowerViewHolder.FollowerActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Adds the shops in reply order, one add per shop.
         */
        public void addAll(FollowerItem[] followers) {
            for (FollowerItem followItem : followers) {
                this.add(followItem);
            }
        }

        /**
         * Adds the loader only when there are no footers, so repeated calls never show it twice.
         */
        public void addLoader() {
            if (getFootersCount() <= 0) {
                addFooter(mLoaderItem);
            }
        }

        /**
         * Removes the loader only when a footer exists. Otherwise, as on the first page, it does
         * nothing.
         */
        public void removeLoader() {
            if (getFootersCount() >= 1) {
                removeFooter(mLoaderItem);
            }
        }

        /**
         * Scans the items in order and returns the first one with a matching id, or null when none
         * matches, which onEventMainThread checks.
         */
        FollowerItem getItemById(long id) {
            for (FollowerItem item : getItems()) {
                if (item.id == id) {
                    return item;
                }
            }
            return null;
        }
    }
}
