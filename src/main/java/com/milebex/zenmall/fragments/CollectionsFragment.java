/*
 * Shows a paged grid of collections loaded from the URL passed in the arguments, and lets the user
 * open a collection or follow and unfollow it. Creating the view binds the list, requests the
 * first page and installs a scroll listener whose end-of-list callback asks for the next page.
 * Each successful page is appended to the adapter, which keeps a single loader footer while full
 * pages keep arriving and stops paging once a short page comes back. Requests run through the host
 * DrawerActivity's service manager, so the fragment must be attached to such an activity before
 * its view is created.
 */
package com.milebex.zenmall.fragments;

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
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.viewholders.CollectionActionListener;
import com.milebex.zenmall.viewholders.CollectionViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class CollectionsFragment extends BaseFragment implements CollectionActionListener, RecyclerPagingScrollListener.OnScrollEndingListener {

    // Number of collections requested per page
    public static final int COLLECTIONS_PATH = 30;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    /**
     * Set in onAttach; the toolbar setup, every request and the event category rely on it.
     */
    private DrawerActivity mParentActivity;
    /**
     * Kept across view re-creation, so returning from the back stack reuses the loaded items
     * instead of fetching the first page again.
     */
    private CollectionAdapter mAdapter;
    public static final String URL = "url";
    private String mUrl;
    /**
     * Becomes true once a page returns fewer than COLLECTIONS_PATH items; after that, scroll-end
     * callbacks request nothing.
     */
    private boolean mCollectionsIsOver;

    /**
     * Stores the base list URL under URL; onCreate reads it back, and buildUrl needs it to be
     * present.
     */
    public static Fragment newInstance(String url) {
        Fragment frag = new CollectionsFragment();
        Bundle b = new Bundle();
        b.putString(URL, url);
        frag.setArguments(b);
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
        View view = inflater.inflate(R.layout.fragment_followers, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        configureToolbar();
        int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount));
        mRecyclerView.addOnScrollListener(
                new RecyclerPagingScrollListener(false, true, layoutManager, this)
        );
        // Only the first view creation builds the adapter and loads page zero; later ones just
        // reattach the existing adapter and listener.
        if (mAdapter == null) {
            mAdapter = new CollectionAdapter();
            getCollections(0, COLLECTIONS_PATH);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);

        return view;

    }

    private void configureToolbar() {
        mParentActivity.setTitle(R.string._collections);
        mParentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mParentActivity.setDrawerIndicatorEnabled(false);
    }

    @NonNull
    private String buildUrl(int skip, int count) {
        Uri uri = Uri.parse(mUrl).buildUpon()
                .appendQueryParameter("skip", String.valueOf(skip))
                .appendQueryParameter("count", String.valueOf(count))
                .build();
        return uri.toString();
    }

    private void getCollections(int skip, int count) {
        SpringAndroidSpiceRequest<Collection[]> request = new BaseGetRequest<>(Collection[].class, buildUrl(skip, count));
        mParentActivity.getServiceManager().execute(request, new RequestListener<Collection[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Error handling is left to the host activity, and the spinner is hidden so the
                // first-load indicator does not stay on screen.
                mParentActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Collection[] collections) {
                mProgressBar.setVisibility(View.GONE);
                // The old loader footer is removed before appending, so new items land above it
                // and at most one loader stays at the end.
                mAdapter.removeLoader();
                mAdapter.addAll(collections);
                // A full page means more may exist, so the loader is shown again; e.g. 30 items
                // re-add it, 12 mark the list as finished, and more than 30 does neither.
                if (collections.length == COLLECTIONS_PATH) {
                    mAdapter.addLoader();
                } else if (collections.length < COLLECTIONS_PATH) {
                    mCollectionsIsOver = true;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a DrawerActivity.
        mParentActivity = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar up arrow, enabled in configureToolbar, pops this fragment off the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void OnItemClickListener(int position, Collection item) {
        Bundle args = new Bundle();
        args.putLong("collection_id", item.id);
        args.putString("collection_owner", item.ownerTitle);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, CollectionDetailFragment.newInstance(args))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreateCollectionClick() {

    }

    @Override
    public void onFollowCollection(int position, Collection collection) {
        // Order matters: the event is tracked before the flag flips, so it names the new action,
        // while the request is built after the flip and reads the new state; e.g. an unfollowed
        // collection logs "follow collection", becomes followed, and posts a follow.
        trackEvent(collection);
        collection.isFollowing = !collection.isFollowing;
        executeFollowUnFollowRequest(collection);
        // The item is redrawn locally right away rather than after the server reply.
        mAdapter.notifyItemChanged(position);
    }

    private void executeFollowUnFollowRequest(final Collection collection) {
        // Sends an authenticated POST with bearer headers to the follow or unfollow endpoint,
        // chosen from the collection's isFollowing at send time, with the collection id in the
        // path.
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                return getRestTemplate().exchange(buildUrl(collection.isFollowing), HttpMethod.POST, entity, MessageResponse.class).getBody();
            }

            private String buildUrl(boolean isFollowing) {
                String action = "follow";
                if (!isFollowing) action = "unfollow";
                return "https://api.service.example/api/v1/" + action + "/" + collection.id + "/?type=6";
            }
        };
        mParentActivity.getServiceManager().execute(request, null);
    }

    /**
     * Picks the opposite of the current state as the action, so it must run before the flag is
     * toggled; the label joins the collection id and title with an underscore.
     */
    private void trackEvent(Collection collection) {
        String action = "follow";
        if (collection.isFollowing) {
            action = "unfollow";
        }
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(mParentActivity.getString(R.string.ga_category_followers))
                .setAction(action + " collection")
                .setLabel(collection.id + "_" + collection.title).build());
    }

    @Override
    public void onScrollEnd(int itemCount) {
        if (!mCollectionsIsOver)
            getCollections(itemCount - mAdapter.getFootersCount(), COLLECTIONS_PATH);
    }

    /**
     * Grid adapter for collection items with an optional loader footer; each item binds through
     * CollectionViewHolder with the fragment as action listener.
     */
    private class CollectionAdapter extends RecyclerBindableAdapter<Collection, CollectionViewHolder> {
        private CollectionActionListener actionListener;
        /**
         * Inflated once with the recycler view as layout parent but not attached, so the same view
         * can be added and removed as a footer; the adapter must therefore be created after the
         * views are bound.
         */
        private final View mLoaderItem = LayoutInflater.from(getContext()).inflate(R.layout.item_stream_loader, mRecyclerView, false);
        private DisplayImageOptions loaderOptions;

        CollectionAdapter() {
            // Using half the avatar height as the corner radius rounds avatars into circles, e.g.
            // 48 px gives radius 24; images are cached in memory and on disk, with a placeholder
            // for empty or failed URIs.
            final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.collection_item_avatar_height);
            loaderOptions = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(cornerRadius / 2))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.image_empty_avatar_circle)
                    .showImageOnFail(R.drawable.image_empty_avatar_circle)
                    .build();
        }

        @Override
        protected void onBindItemViewHolder(CollectionViewHolder viewHolder, int position, int type) {
            // Passes the listener with each item so taps and follow presses reach the fragment.
            viewHolder.bindView(position, getItem(position), actionListener);
        }

        @Override
        protected CollectionViewHolder viewHolder(View view, int type) {
            return new CollectionViewHolder(view, loaderOptions);
        }

        @Override
        protected int layoutId(int type) {
            return R.layout.item_follower_collection;
        }


        public void setActionListener(CollectionActionListener actionListener) {
            this.actionListener = actionListener;
        }

        public void addAll(Collection[] collections) {
            for (Collection collection : collections) {
                add(collection);
            }
        }

        public void addLoader() {
            // Guards against adding a second loader when a footer already exists.
            if (getFootersCount() <= 0) addFooter(mLoaderItem);
        }

        public void removeLoader() {
            if (getFootersCount() >= 1) removeFooter(mLoaderItem);
        }

        /**
         * Linear search returning the first item with the given id, or null when none matches.
         */
        Collection getItemById(long itemId) {
            Collection result = null;
            for (Collection item : getItems()) {
                if (item.id == itemId) {
                    result = item;
                    break;
                }
            }
            return result;
        }
    }
}
