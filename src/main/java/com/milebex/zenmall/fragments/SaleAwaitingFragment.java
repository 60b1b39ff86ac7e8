/*
 * Shows the products of the current user's discount collection in a paged grid. onAttach keeps the
 * host activity, onCreate reads the product count argument, and onCreateView binds the views,
 * builds the grid and starts a request for the discount collection. When that collection arrives,
 * its id is stored and the first page of products is requested, or a stub header is shown if the
 * collection is empty. Scrolling to the end of the list requests further pages until a short page
 * marks the feed as over. Tapping a product opens its detail screen through the parent fragment's
 * manager.
 */
package com.milebex.zenmall.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SaleAwaitingFragment extends BaseFragment
        implements BindableViewHolder.ActionListener<Product>, RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Argument key for the product count given to newInstance; a count of zero makes onCreateView
     * show the empty-state header at once.
     */
    private static final String PRODUCTS_COUNT = "products_count";
    /**
     * Page size: each request asks for this many products, and a page shorter than this ends the
     * feed.
     */
    private static final int STREAM_PATH = 50;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress)
    ProgressBar mProgress;

    GridLayoutManager mLayoutManager;
    ProductAdapter mProductsAdapter;

    /**
     * Position saved before recreation; zero means there is nothing to restore.
     */
    private int mScrollPosition;
    /**
     * Once true, onScrollEnd no longer starts requests.
     */
    private boolean mFeedIsOver;
    private DrawerActivity mActivity;
    /**
     * Filled from the discount collection response and used to build the products URL; it stays 0
     * until that response arrives.
     */
    private long mCollectionId = 0;
    private int mProductsCount;

    /**
     * The count goes into the arguments bundle, so the fragment can read it again after the system
     * recreates it.
     */
    public static Fragment newInstance(int productsCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCTS_COUNT, productsCount);
        Fragment fragment = new SaleAwaitingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance; without arguments getArguments returns null
        // and this line throws.
        mProductsCount = getArguments().getInt(PRODUCTS_COUNT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_items, container, false);

        // Must run before any use of mRecyclerView or mProgress, which are null until bound.
        ButterKnife.bind(this, view);

        // The adapter must exist before setAdapter and before addStubHeaderView, which reads its
        // header count.
        initializeAdapter();

        int numOfColumns = getResources().getInteger(R.integer.stream_fragment_num_columns);
        mLayoutManager = new GridLayoutManager(getActivity(), numOfColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(spacing, numOfColumns));
        // The listener calls onScrollEnd with the offset of the next page, which drives all paging
        // after the first page.
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, mLayoutManager, this));

        setAdapter();

        // Restored position is applied once the first page of products has loaded
        if (savedInstanceState != null) {
            mScrollPosition = savedInstanceState.getInt("grid_state", 0);
        }

        // The first product page is requested only from this request's success callback.
        getDiscountCollection();

        // Shows the empty state at once, without waiting for the network; if the collection later
        // proves empty, the later call is ignored.
        if (mProductsCount == 0) {
            addStubHeaderView();
        }

        return view;
    }

    private void getDiscountCollection() {
        mActivity.getServiceManager().execute(new GetDiscountCollectionRequest(),
                new GetDiscountCollectionRequestListener());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        mActivity = (DrawerActivity) activity;
    }

    private void initializeAdapter() {
        mProductsAdapter = new ProductAdapter();
        mProductsAdapter.setShowOnSaleLabel(true);
        mProductsAdapter.setActionListener(this);
    }

    private void setAdapter() {
        mRecyclerView.setAdapter(mProductsAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When no views are bound, such as after the view is destroyed, nothing is saved.
        if (mRecyclerView != null) {
            outState.putInt("grid_state", mLayoutManager.findFirstCompletelyVisibleItemPosition());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Appends products from offset skip of the collection. For example, the second page is
     * skip=50, count=50, which asks for items 50 to 99.
     */
    private void loadProducts(final int skip, final int count) {
        mProgress.setVisibility(View.VISIBLE);
        SpringAndroidSpiceRequest<Product[]> request =
                new SpringAndroidSpiceRequest<Product[]>(Product[].class) {
                    @Override
                    public Product[] loadDataFromNetwork() throws Exception {
                        HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                        // Builds the path from mCollectionId, so the discount collection response
                        // is expected to have arrived first.
                        String url = "api/v1/collections/" + mCollectionId + "/products";

                        ResponseEntity<Product[]> responseEntity =
                                getRestTemplate().exchange("https://shop-api.example/" + url + "?skip=" + skip + "&count=" + count,
                                        HttpMethod.GET, entity, Product[].class);
                        return responseEntity.getBody();
                    }
                };

        mActivity.getServiceManager().execute(request, new RequestListener<Product[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.GONE);
                // The host activity decides how the error is reported.
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Product[] products) {
                mProgress.setVisibility(View.GONE);
                // An empty first page shows the empty-state header; an empty later page only ends
                // the feed. addStubHeaderView ignores repeat calls.
                if (products.length == 0 && mProductsAdapter.getRealItemCount() == 0) {
                    addStubHeaderView();
                } else {
                    // A page of 30 ends the feed. A full page of 50 keeps it open, so the next
                    // scroll end asks again and may receive an empty page.
                    if (products.length < STREAM_PATH) {
                        mFeedIsOver = true;
                    }

                    Collections.addAll(mProductsAdapter.getItems(), products);
                    // skip is used as the first inserted position, so it is expected to equal the
                    // number of products already in the list.
                    mProductsAdapter.notifyItemRangeInserted(skip, products.length);

                    // The saved position is applied only after products exist to scroll to, and it
                    // is cleared so that later pages do not jump back.
                    if (mScrollPosition != 0) {
                        mRecyclerView.scrollToPosition(mScrollPosition);
                        mScrollPosition = 0;
                    }
                }
            }
        });
    }

    private long getUserId() {
        return mActivity.getCurrentUser().getId();
    }

    @Override
    public void onScrollEnd(int skip) {
        // Scroll ends that arrive after the feed is over are ignored.
        if (!mFeedIsOver) {
            loadProducts(skip, STREAM_PATH);
        }
    }

    @Override
    public void OnItemClickListener(int position, Product product) {
        // Uses the parent fragment's manager so the detail screen replaces the whole content frame
        // and Back returns here; this fragment is expected to be nested in another fragment.
        getParentFragment().getFragmentManager().beginTransaction().replace(
                R.id.content_frame, StreamDetailFragment.newInstance(product))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    private void addStubHeaderView() {
        // isAdded skips responses that arrive after the fragment has left its activity, and the
        // header count check keeps the stub from being added twice.
        if (isAdded() && mProductsAdapter.getHeadersCount() <= 0) {
            View headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_stub_profile_tab, mRecyclerView, false);

            TextView title = (TextView) headerView.findViewById(R.id.title);
            TextView subtitle = (TextView) headerView.findViewById(R.id.item_subtitle);

            title.setText(R.string._stub_title_profile_tab_sale_await);
            subtitle.setText(R.string._stub_subtitle_profile_tab_sale_await);

            mProductsAdapter.addHeader(headerView);
        }
    }

    /**
     * Fetches the discount collection of the user returned by getUserId, with the bearer headers
     * from Utils.
     */
    private class GetDiscountCollectionRequest extends SpringAndroidSpiceRequest<Collection> {

        public GetDiscountCollectionRequest() {
            super(Collection.class);
        }

        @Override
        public Collection loadDataFromNetwork() throws Exception {
            HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
            String url = "users/" + getUserId() + "/collections/discount";
            ResponseEntity<Collection> response =
                    getRestTemplate().exchange(
                            "https://shop-api.example/api/v1/" + url, HttpMethod.GET, entity, Collection.class);
            return response.getBody();
        }
    }

    private class GetDiscountCollectionRequestListener implements RequestListener<Collection> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mProgress.setVisibility(View.GONE);
            mActivity.handleOnRequestFailure(spiceException);
        }

        /**
         * The collection id is stored before any product page is requested, because loadProducts
         * builds its URL from it.
         */
        @Override
        public void onRequestSuccess(Collection collection) {
            mCollectionId = collection.id;
            // An empty collection shows the stub and never requests products, so the feed stays
            // unpaged.
            if (collection.productsCount == 0) {
                addStubHeaderView();
            } else {
                loadProducts(0, STREAM_PATH);
            }
        }
    }
}
