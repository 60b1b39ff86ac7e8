/*
 * Shows the user's personal product feed as a paged grid inside one tab of StreamFragment, and
 * loads each page over the network through the parent's SpiceManager. The first page loads when
 * the adapter is empty, or in onResume after a follow event flags the feed as stale. Later pages
 * load when the scroll listener reports the end of the list. ProductsRequestListener appends each
 * page, restores the scroll position, and shows either an empty-feed stub or a one-time "feed
 * ready" snackbar. Event-bus callbacks only set flags or show a retry view, and clicking an item
 * opens a detail fragment with a shared-element transition.
 */
package com.milebex.zenmall.fragments.stream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.helpers.NetworkVerifier;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.transitions.ProductDetailTransition;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class StreamFeedFragment extends BaseFragment implements BindableViewHolder.ActionListener<Product>,
        RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Page size sent as the count of every request; a returned page shorter than this marks the
     * end of the feed.
     */
    public static final int STREAM_PATH = 50;
    private ProductAdapter mProductAdapter;
    /**
     * Either the position read back from saved state or the skip of the page being requested; the
     * success handler uses it once to restore scrolling and then resets it to 0.
     */
    private int mScrollPosition;
    /**
     * Set by the feed-configured event, and cleared after the snackbar has been shown for the
     * first page that arrives afterwards.
     */
    private boolean mFeedConfigured = false;
    private DrawerActivity mActivity;
    private ProgressBar mProgressBar;
    private SpiceManager mServiceManager;
    private RecyclerView mRecyclerView;
    /**
     * A ViewStub can be inflated only once, so it is set to null after either the empty-feed
     * layout or the network-error layout has used it.
     */
    private ViewStub mFeedStub;
    /**
     * Set when a FollowerItem event arrives, and consumed in onResume to reload the feed from the
     * start.
     */
    private boolean mNeedUpdateFeed = false;
    /**
     * Once true, onScrollEnd stops requesting pages; it is reset only by a full reload in
     * onResume.
     */
    private boolean mIsFeedOver = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_feed, container, false);
        // The adapter lives as long as the fragment instance, not the view, so items already
        // loaded survive a view recreation such as switching tabs.
        if (mProductAdapter == null) {
            mProductAdapter = new ProductAdapter();
        }
        mProductAdapter.setActionListener(this);
        int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount));
        // Calls onScrollEnd on this fragment with the skip for the next page.
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, layoutManager, this));
        mRecyclerView.setAdapter(mProductAdapter);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mFeedStub = (ViewStub) view.findViewById(R.id.view_stub);

        if (savedInstanceState != null) {
            mScrollPosition = savedInstanceState.getInt("grid_state",0);
        }

        // Only an empty adapter triggers the first page, so returning to this tab keeps the loaded
        // list. A pending feed update loads it in onResume instead.
        if (mProductAdapter.getRealItemCount() == 0 && !mNeedUpdateFeed) {
            loadFeedProducts(0, STREAM_PATH);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mRecyclerView != null) {
            // GridLayoutManager extends LinearLayoutManager, so the cast holds. The call returns
            // -1 when no item is fully visible.
            outState.putInt("grid_state", ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets every paging state before the reload so that page 0 starts from an empty list and
        // paging can continue past a feed that had previously ended.
        if (mNeedUpdateFeed) {
            mIsFeedOver = false;
            if (mProductAdapter != null) {
                mProductAdapter.clear();
            }
            loadFeedProducts(0, STREAM_PATH);
            mNeedUpdateFeed = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host activity to be a DrawerActivity and the parent fragment to be a
        // StreamFragment, otherwise the casts throw ClassCastException.
        mActivity = (DrawerActivity) activity;
        mServiceManager = ((StreamFragment) getParentFragment()).getServiceManager();
        // Registration is paired with the unregistration in onDetach, so the onEventMainThread
        // handlers run only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * skip is the number of items already loaded and count is the page size. The progress bar
     * shown here is hidden again in both the failure and the success callback.
     */
    void loadFeedProducts(int skip, final int count) {
        mProgressBar.setVisibility(View.VISIBLE);
        SpringAndroidSpiceRequest<Product[]> request = new SpringAndroidSpiceRequest<Product[]>(Product[].class) {
            @Override
            public Product[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
                ResponseEntity<Product[]> resp = getRestTemplate().exchange(
                        "https://api.shop.example/api/v1/feed/new/me?skip=" + skip + "&count=" + count,
                        HttpMethod.GET, entity, Product[].class);
                return resp.getBody();
            }
        };
        // The listener runs on the main thread and uses this fragment's views and adapter.
        mServiceManager.execute(request, new ProductsRequestListener());
    }

    /**
     * EventBus calls the onEventMainThread methods on the main thread, chosen by the type of the
     * posted event.
     */
    public void onEventMainThread(ResultMessage message) {
        switch (message.resultCode) {
            case ResultMessage.RESULT_FEED_CONFIGURED:
                mFeedConfigured = true;
                break;
        }
    }

    public void onEventMainThread(FollowerItem followerItem) {
        mNeedUpdateFeed = true;
    }

    public void onEventMainThread(ErrorProcessor.Error error) {
        // Handles only the network-unavailable error, and only while the stub is still unused. It
        // turns the stub into the empty layout with a retry button.
        if (error.type == ErrorProcessor.Error.NETWORK_UNAVAILABLE && mFeedStub != null) {
            mFeedStub.setLayoutResource(R.layout.empty_layout);
            handleNetworkError(mFeedStub, new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // A retry with no network does nothing. Otherwise it hides the view that holds
                    // the button and reloads the first page.
                    if (NetworkVerifier.isNetworkAvailable(mActivity)) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        ((View) button.getParent()).setVisibility(View.GONE);
                        loadFeedProducts(0, STREAM_PATH);
                    }
                }
            });
            mFeedStub = null;
        }
    }

    private class ProductsRequestListener implements RequestListener<Product[]> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mProgressBar.setVisibility(View.GONE);
            mActivity.handleOnRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Product[] products) {
            mProgressBar.setVisibility(View.GONE);
            // With a page size of 50, a page of 50 keeps paging open, while a page of 37 or 0 ends
            // it.
            if (products.length < STREAM_PATH) mIsFeedOver = true;

            mProductAdapter.addAll(Arrays.asList(products));

            // restore the scroll position that requested this page
            if(mScrollPosition!=0) {
                LinearLayoutManager lm = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                if(lm.findLastCompletelyVisibleItemPosition() == mScrollPosition -1) {
                    mRecyclerView.smoothScrollToPosition(mScrollPosition);
                }else{
                    if (mScrollPosition % STREAM_PATH == 0 || mIsFeedOver) {} else {
                        mRecyclerView.scrollToPosition(mScrollPosition);
                    }
                }
                mScrollPosition = 0;
            }

            // An empty page on an empty list means the feed has nothing in it, so the stub is
            // inflated with a button that starts feed configuration.
            if (products.length == 0 && mProductAdapter.getRealItemCount() == 0) {
                if (mFeedStub != null) {
                    mFeedStub.inflate().findViewById(R.id.button)
                            .setOnClickListener(mStubButtonClickListener);
                    mFeedStub = null;
                }
            } else if (products.length == mProductAdapter.getRealItemCount() && mFeedConfigured) {
                Snackbar.make(getParentCoordinatorLayout(), R.string._your_feed_ready, Snackbar.LENGTH_SHORT).show();
                mFeedConfigured = false;
            }
        }
    }

    /**
     * Opens the feed configuration screen through the parent fragment's manager, so it replaces
     * the whole content frame and can be reversed with Back, and logs an analytics event labelled
     * with the current user's id.
     */
    private View.OnClickListener mStubButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentFragment().getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, StreamLearningFragment.newInstance())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
            mGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.ga_category_stream))
                    .setAction("start_feed_configuration")
                    .setLabel(String.valueOf(mActivity.getCurrentUser().getId())).build());
        }
    };

    /**
     * Snackbar anchor: uses the parent's CoordinatorLayout when the parent is a StreamFragment,
     * and this fragment's own view otherwise.
     */
    private View getParentCoordinatorLayout() {
        Fragment fragment = getParentFragment();
        return !(fragment instanceof StreamFragment) ? getView() : ((StreamFragment) fragment).getCoordinatorLayout();
    }

    @Override
    public void OnItemClickListener(int position, Product product) {
        // Adding the adapter position makes the transition name unique for each item, so the
        // shared element matches only the clicked image.
        String transitionName = getString(R.string.product_photo_transition) + position;
        ImageView productImage = (ImageView) mRecyclerView.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.item_image);

        Fragment productFragment = StreamDetailFragment.newInstance(product, transitionName);
        applyFragmentTransitions(productFragment, productImage, transitionName);

        // Replaces the parent's content frame rather than the tab, so the detail screen covers the
        // whole stream screen.
        getParentFragment().getFragmentManager().beginTransaction()
                .addSharedElement(productImage, transitionName)
                .replace(R.id.content_frame, productFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Transition APIs exist only from API 21, so on older versions the detail opens without any
     * animation. The same ProductDetailTransition object serves both as this fragment's return
     * transition and as the detail's enter transition.
     */
    @TargetApi(21)
    private void applyFragmentTransitions(Fragment productFragment, ImageView productImage, String transitionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition sharedElementTransition = new ProductDetailTransition();
            setExitTransition(new Fade());

            setSharedElementReturnTransition(sharedElementTransition);

            productFragment.setEnterTransition(new Fade());
            productFragment.setSharedElementEnterTransition(sharedElementTransition);
            productImage.setTransitionName(transitionName);
        }
    }

    @Override
    public void onScrollEnd(int skip) {
        // Ignored once a short page has ended the feed, so scrolling at the bottom stops sending
        // requests.
        if (!mIsFeedOver) {
            mScrollPosition = skip;
            loadFeedProducts(skip, STREAM_PATH);
        }
    }
}
