/*
 * Shows a paged grid of products fetched from a relative API path held in the fragment arguments,
 * asking for 50 at a time as the user scrolls to the end. onAttach stores the hosting
 * DrawerActivity and its SpiceManager and registers for EventBus events, so onCreateView and every
 * request depend on onAttach having run first. retrieveProducts sends a GET with skip and count
 * query parameters, and ProductsRequestListener appends the results, marks the feed finished on a
 * short page and restores a pending scroll position. Inside the current user's profile, deletion
 * events remove products from the grid and an empty first page shows a stub header.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Acts as its own item-click and scroll-end listener, so a tap opens the detail screen and
 * reaching the end of the grid asks for the next page.
 */
public class ProductsFragment extends BaseFragment
	implements BindableViewHolder.ActionListener<Product>, RecyclerPagingScrollListener.OnScrollEndingListener {

	public final static String API_PRODUCTS_URL = "api_products_url";
	public final static String TITLE = "selection_fragment_title"; // feed fragment title

	/**
	 * Page size: each request asks for this many products, and a response with fewer than this
	 * marks the feed as over.
	 */
	private final static int PRODUCTS_PATH = 50;

	private GridLayoutManager mLayoutManager;
	private ProductAdapter mProductAdapter;
	private DrawerActivity mActivity;
	/**
	 * Once true, onScrollEnd requests nothing more; it is reset only when the view is created
	 * again.
	 */
	private boolean mFeedIsOver = false;
	/**
	 * Position to scroll to once the next page arrives, either the restored first visible item or
	 * the skip from onScrollEnd; it is set back to 0 after it has been used.
	 */
	private int mScrollPosition;
	private String mProductsUrl;
	private SpiceManager mServiceManager;
	private ProgressBar mProgressBar;
	private RecyclerView mRecyclerView;

	/**
	 * Both values go into the arguments so they survive fragment recreation; the url is relative
	 * and the request prefixes it with the API host.
	 */
	public static Fragment newInstance (String url, String screenTitle) {
		ProductsFragment productsFragment = new ProductsFragment();
		Bundle args = new Bundle();
		args.putString(API_PRODUCTS_URL, url);
		args.putString(TITLE, screenTitle);
		productsFragment.setArguments(args);
		return productsFragment;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selection, container, false);
		setHasOptionsMenu(true);
		mFeedIsOver = false;
		mProductsUrl = getArguments().getString(API_PRODUCTS_URL);
		configureTitle();

		// The adapter is kept across view recreation so loaded products survive returning from the
		// detail screen, but it is replaced when it holds a header so the empty stub is not shown
		// twice and a fresh load starts.
		if (mProductAdapter == null || mProductAdapter.getHeadersCount() > 0) {
			mProductAdapter = new ProductAdapter();
		}
		mProductAdapter.setActionListener(this);

		int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mProductAdapter);
		mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
			getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount));
		mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, mLayoutManager, this));
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

		if (savedInstanceState != null) {
			mScrollPosition = savedInstanceState.getInt("grid_state", 0);
		}

		// Only an empty adapter triggers the first page, so a reused adapter keeps its items
		// without reloading.
		if (mProductAdapter.getRealItemCount() == 0) {
			retrieveProducts(0, PRODUCTS_PATH);
		}
		return view;
	}

	/**
	 * Relies on mActivity from onAttach; with a title set, the drawer indicator is turned off so
	 * the home button acts as back in onOptionsItemSelected.
	 */
	private void configureTitle () {
		String title = getArguments().getString(TITLE);
		if (!TextUtils.isEmpty(title)) {
			mActivity.getSupportActionBar().setTitle(title);
			mActivity.setDrawerIndicatorEnabled(false);
		}
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		if (mRecyclerView != null) {
			// Read back in onCreateView into mScrollPosition so the first page can scroll back to
			// where the user was.
			outState.putInt("grid_state", mLayoutManager.findFirstCompletelyVisibleItemPosition());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		mActivity = (DrawerActivity) activity;
		mServiceManager = mActivity.getServiceManager();
		// Registration here is paired with unregistering in onDetach, so events arrive only while
		// attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach () {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {

		boolean handled;
		// Home pops the back stack, matching the disabled drawer indicator from configureTitle.
		if (item.getItemId() == android.R.id.home) {
			getFragmentManager().popBackStack();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void retrieveProducts (int skip, int count) {
		// The progress bar is hidden again by either callback of ProductsRequestListener.
		mProgressBar.setVisibility(View.VISIBLE);
		SpringAndroidSpiceRequest<Product[]> request = new SpringAndroidSpiceRequest<Product[]>(Product[].class) {

			@Override
			public Product[] loadDataFromNetwork () throws Exception {
				HttpEntity<?> requestEntity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
				ResponseEntity<Product[]> responseEntity = getRestTemplate().exchange("https://shop-api.example/" + getUrlWithSkipAndCount(skip, count),
					HttpMethod.GET, requestEntity, Product[].class);
				return responseEntity.getBody();
			}

			@NonNull
			private String getUrlWithSkipAndCount (int skip, int count) {
				// For example, url "api/v1/users/7/products" with skip 50 and count 50 gives
				// "api/v1/users/7/products?skip=50&count=50"; a url that already has "?" gets "&"
				// instead.
				return mProductsUrl + getDelimiterSymbol() + "skip=" + skip + "&count=" + count;
			}

			public String getDelimiterSymbol () {
				return mProductsUrl.contains("?") ? "&" : "?";
			}
		};
		mServiceManager.execute(request, new ProductsRequestListener());
	}

	@Override
	public void OnItemClickListener (int position, Product product) {
		Fragment parentFragment = getParentFragment();
		// When nested, the parent's fragment manager is used so the detail replaces content_frame
		// at that level; the back stack entry lets back return to this grid.
		FragmentManager fragmentManager = (parentFragment != null) ? parentFragment.getFragmentManager() : getFragmentManager();
		fragmentManager.beginTransaction()
			.replace(R.id.content_frame, StreamDetailFragment.newInstance(product))
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.addToBackStack(null)
			.commit();
	}

	public void onEventMainThread (ResultMessage message) {
		// Deletion events are acted on only when this grid is the current user's own profile tab.
		if (!isMyTabProfile()) {
			return;
		}
		switch (message.resultCode) {
			case ResultMessage.RESULT_COLLECTION_DELETED:
				long collectionId = message.myCollectionId;
				removeAllProductsByCollectionId(collectionId);
				break;
			case ResultMessage.RESULT_PRODUCT_DELETED:
				removeProductById(message.productId);
				((ProfileFragment) getParentFragment()).decrementProductsCount();
				break;
		}
	}

	private boolean isMyTabProfile () {
		return (getParentFragment() instanceof ProfileFragment) &&
			((((ProfileFragment) getParentFragment()).getUserId() == mActivity.getCurrentUser().getId()));
	}

	private void removeAllProductsByCollectionId (long collectionId) {
		// Matches are collected first and removed afterwards, because removing from the list while
		// iterating it would throw ConcurrentModificationException.
		List<Product> toRemove = new ArrayList<>();
		for (Product curProduct : mProductAdapter.getItems()) {
			if (curProduct.collectionId == collectionId) {
				toRemove.add(curProduct);
			}
		}
		mProductAdapter.getItems().removeAll(toRemove);
		// A full refresh is used since the removed items may sit at scattered positions.
		mProductAdapter.notifyDataSetChanged();
	}

	private void removeProductById (long productId) {
		// Only the first product with the id is removed; when none matches, the list is left
		// unchanged.
		int itemPosition = -1;
		for (Product curProduct : mProductAdapter.getItems()) {
			if (curProduct.id == productId) {
				itemPosition = mProductAdapter.indexOf(curProduct);
				break;
			}
		}
		if (itemPosition != -1) {
			mProductAdapter.removeChild(itemPosition);
		}
	}

	@Override
	public void onScrollEnd (int skip) {
		if (!mFeedIsOver) {
			// The skip is kept so that once the page loads, the grid can move on to the first new
			// item.
			mScrollPosition = skip;
			retrieveProducts(skip, PRODUCTS_PATH);
		}
	}

	class ProductsRequestListener implements RequestListener<Product[]> {

		@Override
		public void onRequestFailure (SpiceException spiceException) {
			mProgressBar.setVisibility(View.GONE);
			mActivity.handleOnRequestFailure(spiceException);
		}

		@Override
		public void onRequestSuccess (Product[] products) {
			mProgressBar.setVisibility(View.GONE);
			// The stub is wanted only when both the response and the adapter are empty, that is,
			// an empty first page.
			addStubHeaderIfNeeded(products.length == 0 && mProductAdapter.getItemCount() == 0);
			// For example, 30 products returned against a page size of 50 ends the feed.
			if (products.length < PRODUCTS_PATH) {
				mFeedIsOver = true;
			}

			mProductAdapter.addAll(Arrays.asList(products));
			// If the last fully visible item sits just before the target, say 49 with target 50,
			// the grid smooth-scrolls onto the new items; otherwise a target off a page boundary
			// jumps there while more pages remain.
			if (mScrollPosition != 0) {
				if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mScrollPosition - 1) {
					mRecyclerView.smoothScrollToPosition(mScrollPosition);
				} else if (mScrollPosition % PRODUCTS_PATH != 0 && !mFeedIsOver) {
					// fix case when we restore view but we have not all items
					mRecyclerView.scrollToPosition(mScrollPosition);
				}
				mScrollPosition = 0;
			}
		}

		void addStubHeaderIfNeeded (boolean isListEmpty) {
			// isAdded guards getContext, and the stub appears only in the user's own profile tab.
			if (isAdded() && isListEmpty && isMyTabProfile()) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				View headerView = inflater.inflate(R.layout.header_stub_profile_tab, mRecyclerView, false);
				TextView title = (TextView) headerView.findViewById(R.id.title);
				TextView subtitle = (TextView) headerView.findViewById(R.id.item_subtitle);
				title.setText(R.string._stub_title_profile_tab_products);
				subtitle.setText(R.string._stub_subtitle_profile_tab_products);
				mProductAdapter.addHeader(headerView);
			}
		}
	}

	/**
	 * Returns a relative path meant as the url argument of newInstance; the request adds the host
	 * and paging parameters.
	 */
	public static String getUserProductsUrl (long userId) {
		return "api/v1/users/" + userId + "/products";
	}
	
	public static String getCompanyProductsUrl (int companyId) {
		return "api/v1/companies/" + companyId + "/products";
	}
}
