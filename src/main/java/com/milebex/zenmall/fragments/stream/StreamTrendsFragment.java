/*
 * Shows a two-column product grid of trend items. It loads them in pages of STREAM_PATH items
 * through the host's SpiceManager and appends each page to a ProductAdapter kept across view
 * recreation. RecyclerPagingScrollListener calls onScrollEnd to request the next page until a
 * short page sets mFeedIsOver. Every fifth item takes both columns and its big image. A
 * RESULT_FILTERS_UPDATED event on the default EventBus clears the grid and reloads from the start,
 * and tapping an item opens StreamDetailFragment with a shared-element image transition on
 * Lollipop and newer.
 */
package com.milebex.zenmall.fragments.stream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.milebex.zenmall.fragments.dialogs.TrendsConfigurationDialog;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.transitions.ProductDetailTransition;
import com.milebex.zenmall.widget.ItemOffsetDecoration;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * The type Stream trends fragment.
 */
public class StreamTrendsFragment extends BaseFragment
        implements BindableViewHolder.ActionListener<Product>,
        RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Used both as the page size sent as count and as the threshold below which a reply marks the
     * feed as finished.
     */
    public static final int STREAM_PATH = 50;
    private DrawerActivity mActivity;
    private SpiceManager mServiceManager;
    private ProductAdapter mProductAdapter;
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Target index to scroll to once the next page arrives. It is set by onScrollEnd or restored
     * from "grid_state", and reset to 0 after use.
     */
    private int mScrollPosition;
    /**
     * Once true, onScrollEnd stops requesting pages; onCreateView and a filter update reset it.
     */
    private boolean mFeedIsOver = false;

    /**
     * Instantiates a new Stream trends fragment.
     */
    public StreamTrendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_stream_trends, container, false);

        // Report the fragment as having an options menu
        setHasOptionsMenu(true);

        configureToolbar();

        // Reset on every view creation, so paging can resume after the fragment comes back from
        // the back stack even if the last page was short.
        mFeedIsOver = false;

        // Initialize the products adapter
        if (mProductAdapter == null) {
            // Kept on the fragment instance, so products survive view recreation and the
            // item-count check below skips the reload.
            mProductAdapter = new ProductAdapter();
        }
        mProductAdapter.setActionListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Two columns; the span lookup lets chosen items use both.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getTrendsGridSpan(position);
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        int gridItemSpacing = getResources().getDimensionPixelSize(R.dimen.half_grid_item_spacing);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(gridItemSpacing));
        // Reports through onScrollEnd, which passes its skip value on as the next page's offset.
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, mLayoutManager, this));
        mRecyclerView.setAdapter(mProductAdapter);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);

        // Only the saved index is restored here; it is applied after the next page arrives in
        // ProductsRequestListener.
        if (savedInstanceState != null) {
            // Restore grid scroll position
            mScrollPosition = savedInstanceState.getInt("grid_state", 0);
        }

        // An empty adapter means a fresh instance or a cleared list, so the first page is
        // requested with skip 0.
        if (mProductAdapter.getRealItemCount() == 0) {
            loadTrendsProducts(0, STREAM_PATH);
        }

        initFAB(rootView);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pops one entry, then still passes the item to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureToolbar() {
        mActivity.setTitle(R.string.stream_tab_title_trends);
        // The up arrow is shown instead of the drawer indicator, so home navigation pops the back
        // stack.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActivity.setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guards saving before any view or layout manager exists; the saved value is the first
        // fully visible item.
        if (mRecyclerView != null) {
            // Save grid scroll position
            outState.putInt("grid_state", mLayoutManager.findFirstCompletelyVisibleItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered from attach to detach, so RESULT_FILTERS_UPDATED is received even while this fragment
        // sits in the back stack without a view.
        mActivity = (DrawerActivity) activity;
        // The host's SpiceManager runs every product request, so the host must be a DrawerActivity
        // or the cast throws.
        mServiceManager = mActivity.getServiceManager();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach, mirroring the registration in onAttach.
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    private void initFAB(View view) {
        mFloatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show configuration dialog on FAB click
                TrendsConfigurationDialog trendsConfigurationDialog = new TrendsConfigurationDialog();
                // Shown through this fragment's manager under a fixed tag.
                trendsConfigurationDialog.show(getFragmentManager(), "TrendsConfigurationDialog");

                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_filters))
                        .setAction("trends filters click")
                        .setLabel(String.valueOf(mActivity.getCurrentUser().getId()))
                        .build());
            }
        });
    }

    /**
     * Event bus handler
     *
     * @param message Result message
     */
    public void onEvent(ResultMessage message) {
        // Only RESULT_FILTERS_UPDATED is handled. It clears the list, resets the paging state and reloads the
        // first page; other codes are ignored.
        switch (message.resultCode) {
            case ResultMessage.RESULT_FILTERS_UPDATED:
                // Apply trends categories configuration
                mProductAdapter.getItems().clear();
                // notifyDataSetChanged is needed because the backing list was cleared directly
                // rather than through the adapter.
                mProductAdapter.notifyDataSetChanged();

                mScrollPosition = 0;
                mFeedIsOver = false;

                // Update trends products
                loadTrendsProducts(0, STREAM_PATH);
                break;
        }
    }

    /**
     * Load trends products
     *
     * @param skip  number of items to skip
     * @param count number of items to load
     */
    void loadTrendsProducts(final int skip, final int count) {
        // Show spinner progress
        mProgressBar.setVisibility(View.VISIBLE);

        // Create new GET request
        SpringAndroidSpiceRequest<Product[]> productRequest =
                new SpringAndroidSpiceRequest<Product[]>(Product[].class) {

                    @Override
                    public Product[] loadDataFromNetwork() throws Exception {
                        // This runs on RoboSpice's background worker, so it uses only the captured
                        // skip and count and no other fragment state; both travel as query
                        // parameters.
                        String url = "https://service.example/api/v1/products/trend?skip="
                                + skip + "&count=" + count;

                        // Authorization headers come from Utils.getHeadersWithBearer and are
                        // rebuilt for each request.
                        HttpEntity<?> requestEntity = new HttpEntity<>(Utils.getHeadersWithBearer());
                        ResponseEntity<Product[]> response = getRestTemplate().exchange(url, HttpMethod.GET,
                                requestEntity, Product[].class);

                        // On success the body array goes to ProductsRequestListener; any exception
                        // thrown here reaches onRequestFailure as a SpiceException.
                        return response.getBody();
                    }
                };

        // Execute request
        mServiceManager.execute(productRequest, new ProductsRequestListener());
    }

    @Override
    public void OnItemClickListener(int position, Product product) {
        // Appending the adapter position gives every grid item a unique transition name, which is
        // also passed to StreamDetailFragment.newInstance.
        String sharedElementTransitionPhoto = getString(R.string.product_photo_transition) + position;
        // The tapped item's holder is looked up by adapter position to get its item_image view as
        // the shared element.
        ImageView imageView = (ImageView) mRecyclerView.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.item_image);

        // Show product details screen on item click and pass product
        Fragment fragment = StreamDetailFragment.newInstance(product, sharedElementTransitionPhoto);
        // Set Shared Elements Transition
        applyFragmentTransitions(fragment, imageView, sharedElementTransitionPhoto);

        // replace plus addToBackStack keeps this fragment's instance and adapter for the return,
        // where onCreateView rebuilds the view without reloading.
        getFragmentManager().beginTransaction()
                .addSharedElement(imageView, sharedElementTransitionPhoto)
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void applyFragmentTransitions(Fragment fragment, ImageView imageView, String sharedElementTransition) {
        // Transitions exist only from Lollipop on; older devices skip all the transition setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One ProductDetailTransition instance serves as both the detail fragment's
            // shared-element enter and this fragment's shared-element return transition.
            Transition transition = new ProductDetailTransition();
            setExitTransition(new Fade());
            setSharedElementReturnTransition(transition);

            fragment.setEnterTransition(new Fade());
            fragment.setSharedElementEnterTransition(transition);

            // The view must carry the same name as the one given to addSharedElement for the
            // transaction to pair them.
            imageView.setTransitionName(sharedElementTransition);
        }
    }

    @Override
    public void onScrollEnd(int skip) {
        // Stops paging after a short page. For example, skip 100 with the feed still open requests
        // items 100 to 149 and records 100 as the scroll target.
        if (!mFeedIsOver) {
            mScrollPosition = skip;
            loadTrendsProducts(skip, STREAM_PATH);
        }
    }

    private int getTrendsGridSpan(int position) {
        // For example, position 4 gives (4 + 1) % 5 = 0 and so span 2, while position 5 gives 1
        // and span 1.
        return position > 0 && (position + 1) % 5 == 0 ? 2 : 1;
    }

    /**
     * Products request listener
     */
    private class ProductsRequestListener implements RequestListener<Product[]> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The progress bar is hidden on both outcomes, and error handling is left to the host
            // activity.
            mProgressBar.setVisibility(View.GONE);
            mActivity.handleOnRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Product[] products) {
            mProgressBar.setVisibility(View.GONE);

            // For example, 37 items returned for a request of 50 mark the feed as finished, so
            // onScrollEnd sends no further requests.
            if (products.length < STREAM_PATH) {
                // That will break requests
                mFeedIsOver = true;
            }

            if (products.length != 0) {
                // Arrange grid items, make them 1x1 or 2x2 spanned
                for (int i = 0; i < products.length; i++) {
                    // Uses the index within this page. Since STREAM_PATH is a multiple of 5 and
                    // earlier pages were full, this matches the span the layout's lookup computes
                    // from the adapter position.
                    int gridSpan = getTrendsGridSpan(i);

                    products[i].setGridSpan(gridSpan);
                    // Two-column items swap in the big image URL before binding.
                    if (gridSpan == 2) products[i].imageUrl = products[i].getBigImageUrl();
                }

                // Appended after the existing items, so grid positions continue from the previous
                // page.
                mProductAdapter.addAll(Arrays.asList(products));

                if (mScrollPosition != 0) {
                    // For example, after onScrollEnd(50), if item 49 is the last fully visible one
                    // the grid eases onto item 50, the first new product; otherwise 50 % 50 is 0,
                    // so no jump happens.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mScrollPosition - 1) {
                        mRecyclerView.smoothScrollToPosition(mScrollPosition);
                    } else if ((mScrollPosition % STREAM_PATH) != 0 && !mFeedIsOver) {
                        // Jumps directly when the target is not a page boundary, as with a
                        // restored grid_state, and more pages remain.
                        mRecyclerView.scrollToPosition(mScrollPosition);
                    }
                    // Cleared so later pages do not scroll again.
                    mScrollPosition = 0;
                }
            }
        }
    }
}
