/*
 * Shows product search results for one query as a paged grid. The query arrives through the
 * fragment arguments, and onCreateView fetches the first page only once per adapter. Every product
 * request runs through the activity's service manager and reports to ProductRequestListener, which
 * hides the progress bar, shows or hides the empty state, marks the feed as finished and appends
 * the results. Scrolling near the end asks for the next page. A SearchFilter event from EventBus
 * restarts the feed, and tapping a product-type item in the horizontal list reloads the products
 * by that tag.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.SearchFilter;
import com.milebex.zenmall.services.models.SearchItem;
import com.milebex.zenmall.viewholders.SearchItemViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class SearchProductsTabFragment extends BaseFragment implements BindableViewHolder.ActionListener<Product>, RecyclerPagingScrollListener.OnScrollEndingListener {


    /**
     * Argument key that newInstance writes and onCreate reads back.
     */
    private static final String SEARCH_QUERY = "search_query";
    /**
     * Set in onAttach by casting the host context, so the host must be a DrawerActivity. It
     * supplies the service manager, failure handling and the toolbar.
     */
    DrawerActivity mActivity;

    @Bind(R.id.product_list)
    RecyclerView mVerticalRecyclerView;
    @Bind(R.id.progress)
    ProgressBar mProgressBar;
    @Bind(R.id.no_data_layout)
    View mEmptyResultLayout;

    /**
     * Page size. It is the count sent for each page and also the threshold for the end of the
     * feed: pages of 50, 50 and then 12 items end paging after the third page.
     */
    private static final int SEARCH_PRODUCT_PATH = 50;
    /**
     * Count sent to the popular product-types request.
     */
    private static final int SEARCH_TAG_COUNT = 20;

    private ImageLoader mImageLoader;
    private ProductAdapter mProductAdapter;
    /**
     * Horizontal list of product types, assigned only in addHorizontalRecyclerAsHeader. That
     * method must run before initHorizontalRecycler, the product-types listener or the click
     * handler use this field.
     */
    RecyclerView mHorizontalRecycler;

    /**
     * Stays null until onCreate reads it from the arguments.
     */
    String mSearchQuery = null;
    /**
     * Backing list for ProductTypesAdapter. It is replaced by each non-empty popular-types
     * response and shrinks by one with each tap.
     */
    private List<SearchItem> mProductTypes = new ArrayList<>();
    /**
     * Set when a page shorter than SEARCH_PRODUCT_PATH arrives, which stops onScrollEnd from
     * requesting more. Only a new SearchFilter event resets it.
     */
    private boolean mFeedIsOver = false;


    /**
     * Putting the query into the arguments lets it survive fragment recreation.
     */
    public static android.support.v4.app.Fragment newInstance(String searchQuery) {
        android.support.v4.app.Fragment fragment = new SearchProductsTabFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_QUERY, searchQuery);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null if the fragment was created without newInstance.
        mSearchQuery = getArguments().getString(SEARCH_QUERY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);
        ButterKnife.bind(this, view);
        mImageLoader = ImageLoader.getInstance();
        initVerticalRecycler();
        // The adapter outlives the view, so when the view is recreated the items already loaded
        // are attached again rather than fetched again.
        if (mProductAdapter == null) {
            mProductAdapter = new ProductAdapter();
            showSearchResults(0, SEARCH_PRODUCT_PATH);
        }
        // The listener and adapter are set on every call because the RecyclerView is new each
        // time.
        mProductAdapter.setActionListener(this);
        mVerticalRecyclerView.setAdapter(mProductAdapter);
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (DrawerActivity) context;
        // Registering here is paired with unregistering in onDetach, and it makes EventBus call
        // onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The parent must be a SearchResultsFragment. The filter is stored there so that later pages
     * from showSearchResults apply it, while this first page uses the event's filter directly with
     * skip 0.
     */
    public void onEventMainThread(final SearchFilter searchFilter) {
        SearchResultsFragment parentFrag = (SearchResultsFragment) getParentFragment();
        parentFrag.setSearchFilter(searchFilter);
        // The filtered results are a new feed, paged from their start.
        mFeedIsOver = false;
        // Clearing the list makes getRealItemCount zero, so an empty filtered response shows the
        // empty layout instead of just ending the feed.
        mProductAdapter.getItems().clear();
        mVerticalRecyclerView.getAdapter().notifyDataSetChanged();
        mProgressBar.setVisibility(View.VISIBLE);
        SpringAndroidSpiceRequest<Product[]> request = new SpringAndroidSpiceRequest<Product[]>(Product[].class) {

            @Override
            public Product[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                Uri uri = Uri.parse("https://api.shop.example/api/v1/products/v4/search").buildUpon()
                        .appendQueryParameter("q", mSearchQuery)
                        .appendQueryParameter("skip", String.valueOf(0))
                        .appendQueryParameter("count", String.valueOf(SEARCH_PRODUCT_PATH)).build();
                String resultUrl = searchFilter.buildUrl(uri);
                return getRestTemplate().exchange(resultUrl, HttpMethod.GET, entity, Product[].class).getBody();
            }
        };
        // Reusing ProductRequestListener means a short filtered first page sets mFeedIsOver again.
        mActivity.getServiceManager().execute(request, new ProductRequestListener());

    }


    private void initVerticalRecycler() {
        // The same column count feeds both the layout manager and the spacing decoration, so the
        // gaps line up with the columns.
        final int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mVerticalRecyclerView.setLayoutManager(layoutManager);

        ItemDecorationAlbumColumns gridItemDecoration = new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount);
        mVerticalRecyclerView.addItemDecoration(gridItemDecoration, 0);
        // This listener calls onScrollEnd, which drives paging.
        mVerticalRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(true, true, layoutManager, this));

    }

    /**
     * The list is inflated with attachToRoot false because the product adapter places it as a
     * header itself.
     */
    private void addHorizontalRecyclerAsHeader() {
        mHorizontalRecycler = (RecyclerView) LayoutInflater.from(getActivity())
                .inflate(R.layout.header_search_horizontal_recycler, mVerticalRecyclerView, false);
        mProductAdapter.addHeader(mHorizontalRecycler);
    }
    /**
     * Shared callback for every product request: first pages, further pages, filter reloads and
     * tag reloads.
     */
    private class ProductRequestListener implements RequestListener<Product[]> {
        @Override
        public void onRequestFailure(SpiceException exc) {
            // mFeedIsOver and the item count stay unchanged on failure, so the next scroll end
            // requests the same skip again.
            mActivity.handleOnRequestFailure(exc);
            mProgressBar.setVisibility(View.GONE);
        }
        @Override
        public void onRequestSuccess(Product[] products) {
            mProgressBar.setVisibility(View.GONE);
            // getString in showEmptyResultLayout needs an attached fragment, hence the isAdded
            // check. An empty later page only ends the feed.
            if ((products.length == 0) && mProductAdapter.getRealItemCount() == 0 && isAdded()) {
                showEmptyResultLayout(mSearchQuery);
            } else {
                // A page with 30 products (fewer than 50) means the server has no more, so paging
                // stops. An empty page after earlier items also ends the feed here.
                if (products.length < SEARCH_PRODUCT_PATH) mFeedIsOver = true;
                hideEmptyResultLayout();
            }
            // Results are appended in both branches; an empty array adds nothing.
            mProductAdapter.addAll(Arrays.asList(products));
        }
    }
    @Override
    public void OnItemClickListener(int position, Product product) {
        Fragment frag = StreamDetailFragment.newInstance(product);
        getParentFragment().getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, frag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onScrollEnd(int currentPage) {
        if (!mFeedIsOver) showSearchResults(mProductAdapter.getRealItemCount(), SEARCH_PRODUCT_PATH);
    }

    /**
     * The filter is read inside loadDataFromNetwork, so it is the parent's filter at the moment
     * the request runs. Without a filter, the plain query URI is used.
     */
    private void showSearchResults(final int skip, final int count) {
        mProgressBar.setVisibility(View.VISIBLE);
        SpringAndroidSpiceRequest<Product[]> request = new SpringAndroidSpiceRequest<Product[]>(Product[].class) {

            @Override
            public Product[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                Uri uri = Uri.parse("https://api.shop.example/api/v1/products/v4/search").buildUpon()
                        .appendQueryParameter("q", mSearchQuery)
                        .appendQueryParameter("skip", String.valueOf(skip))
                        .appendQueryParameter("count", String.valueOf(count)).build();
                String resultUrl;
                if (getSearchFilter() == null) {
                    resultUrl = uri.toString();
                } else {
                    resultUrl = getSearchFilter().buildUrl(uri);
                }
                return getRestTemplate().exchange(resultUrl, HttpMethod.GET, entity, Product[].class).getBody();
            }
        };
        mActivity.getServiceManager().execute(request, new ProductRequestListener());
    }

    /**
     * The transparent divider only adds spacing between items. Types are fetched only while the
     * list is empty, so a rebuilt header reuses the types already loaded.
     */
    private void initHorizontalRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecycler.setLayoutManager(layoutManager);
        mHorizontalRecycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(mActivity)
                .color(Color.TRANSPARENT).sizeResId(R.dimen.stream_fragment_spacing).build());
        ProductTypesAdapter adapter = new ProductTypesAdapter();
        mHorizontalRecycler.setAdapter(adapter);

        if (mProductTypes.isEmpty()) getProductTypes();
    }

    /**
     * The message is the query formatted into a string resource, followed by a space and the two
     * chars that form one emoji.
     */
    private void showEmptyResultLayout(String query) {
        mEmptyResultLayout.setVisibility(View.VISIBLE);
        TextView emptyMessage = (TextView) mEmptyResultLayout.findViewById(R.id.empty_list_message);
        // Surrogate pair of the ghost emoji
        Character highSurrogate = (char) 0xd83d;
        Character lowSurrogate = (char) 0xdc7b;
        String message = getString(R.string._search_no_results, query) + " " + highSurrogate + lowSurrogate;
        emptyMessage.setText(message);
    }
    private void hideEmptyResultLayout() {
        if (mEmptyResultLayout.getVisibility() == View.VISIBLE) {
            mEmptyResultLayout.setVisibility(View.GONE);
        }
    }

    // popular product types for the current query
    private void getProductTypes() {
        // A successful response replaces mProductTypes through the listener below.
        mActivity.getServiceManager().execute(buildProductTypeRequest(), onProductTypesRequestListener());
    }

    @NonNull
    private SpringAndroidSpiceRequest<SearchItem[]> buildProductTypeRequest() {
        return new SpringAndroidSpiceRequest<SearchItem[]>(SearchItem[].class) {

            @Override
            public SearchItem[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                return getRestTemplate().
                        exchange("https://api.shop.example/api/v1/products/popular/search" + "?q=" + mSearchQuery
                                + " &count=" + SEARCH_TAG_COUNT, HttpMethod.GET, entity, SearchItem[].class).getBody();
            }
        };
    }

    @NonNull
    private RequestListener<SearchItem[]> onProductTypesRequestListener() {
        return new RequestListener<SearchItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(SearchItem[] productTypes) {
                if (productTypes.length != 0) {
                    mProductTypes.clear();
                    Collections.addAll(mProductTypes, productTypes);
                    mHorizontalRecycler.getAdapter().notifyDataSetChanged();
                    mHorizontalRecycler.smoothScrollToPosition(0);
                }
            }
        };
    }

//    HORIZONTAL ADAPTER
    private class ProductTypesAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {

        @Override
        public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_product_type, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    // The layout position of the tapped view is used directly as the index into
                    // mProductTypes.
                    int itemPosition = mHorizontalRecycler.getChildLayoutPosition(itemView);
                    SearchItem item = mProductTypes.get(itemPosition);
                    loadProductsByNewTag(item.title);
                    CharSequence subtitle = mActivity.getToolbar().getSubtitle();
                    // Concatenating a null subtitle would produce text starting with "null", so an
                    // empty subtitle is replaced by the title alone. For example, "shoes" plus tag
                    // "red" gives "shoes red".
                    String newSubtitle = subtitle + " " + item.title;
                    if (TextUtils.isEmpty(subtitle)) newSubtitle = item.title;
                    mActivity.getToolbar().setSubtitle(newSubtitle);
                    // The item is removed by object and then its old position is notified so the
                    // removal animates. The emptiness check below sees the list before
                    // getProductTypes responds.
                    mProductTypes.remove(item);
                    mHorizontalRecycler.getAdapter().notifyItemRemoved(itemPosition);
                    getProductTypes();
                    if (mProductTypes.isEmpty()) mHorizontalRecycler.setVisibility(View.GONE);
                    mVerticalRecyclerView.smoothScrollToPosition(0);
                }
                private void loadProductsByNewTag(String searchQuery) {
                    // Clearing first makes the tag results replace the grid instead of being
                    // appended to it.
                    mProductAdapter.clear();
                    SpringAndroidSpiceRequest<Product[]> request = buildTagFormedRequest(searchQuery);
                    mActivity.getServiceManager().execute(request, new ProductRequestListener());
                }
                @NonNull
                private SpringAndroidSpiceRequest<Product[]> buildTagFormedRequest(final String searchQuery) {
                    return new SpringAndroidSpiceRequest<Product[]>(Product[].class) {

                        @Override
                        public Product[] loadDataFromNetwork() throws Exception {
                            HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                            return getRestTemplate().
                                    exchange("https://api.shop.example/api/v1/products/v4/search" + "?q=" + searchQuery
                                            + "&isTagFormed=true&skip=0&count=50", HttpMethod.GET, entity, Product[].class).getBody();
                        }
                    };
                }
            });
            return new SearchItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchItemViewHolder holder, int position) {
            // The position indexes mProductTypes, the same list getItemCount measures.
            SearchItem item = mProductTypes.get(position);
            holder.title.setText(item.title);
            mImageLoader.displayImage(item.previewUrl, holder.image);
        }

        @Override
        public int getItemCount() {return mProductTypes.size(); }
    }

    /**
     * The parent must be a SearchResultsFragment. This is called inside loadDataFromNetwork, so
     * each page uses whatever filter the parent holds when the request runs.
     */
    public SearchFilter getSearchFilter() {
        SearchResultsFragment parentFrag = (SearchResultsFragment) getParentFragment();
        return parentFrag.getSearchFilter();
    }
}
