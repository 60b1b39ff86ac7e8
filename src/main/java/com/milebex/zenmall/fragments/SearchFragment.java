/*
 * Runs a search screen built on a single RecyclerView whose adapter swaps its headers and items as
 * the search view changes. The default screen has a gender category header, a recently viewed
 * product carousel and trend items. Focusing the search view shows recent search history. Typing
 * three or more characters sends a delayed autocomplete request. Clearing the text restores the
 * default screen. Tapping a category drills down in place and pushes the previous item list onto
 * mListBackStack, which the home button pops; other taps replace content_frame with a detail
 * fragment and send an analytics event. mAdapter, mListBackStack, mSearchQuery and the delayed
 * autocomplete state are shared by the menu, the query and focus listeners and the network
 * callbacks.
 */
package com.milebex.zenmall.fragments;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductCarouselAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.stream.CollectionDetailFragment;
import com.milebex.zenmall.fragments.stream.CompanyDetailFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.Service;
import com.milebex.zenmall.services.models.SearchItem;
import com.milebex.zenmall.services.requests.BaseDELETERequest;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.GetRecentlyViewedProducts;
import com.milebex.zenmall.viewholders.SearchItemViewHolder;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Serves as the ActionListener that each SearchItemViewHolder receives in onBindItemViewHolder, so
 * every row tap arrives at OnItemClickListener.
 */
public class SearchFragment extends BaseFragment implements BindableViewHolder.ActionListener<SearchItem> {

    /**
     * Delay in milliseconds between the last qualifying keystroke and the autocomplete request.
     */
    private static final int AUTO_COMPLETE_DELAY = 500;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    /**
     * The autocomplete request now in flight, if any; it is kept so that a newer request, or
     * clearing the text, can cancel it.
     */
    private BaseGetRequest<SearchItem[]> mSearchRequest = null;
    /**
     * Holds the pending autocomplete Runnable; it is replaced on every qualifying keystroke and
     * cleared on empty or short text and on detach.
     */
    private Handler mDelayHandler;
    /**
     * Created once and reused when the view is rebuilt, so its items and headers outlive a trip
     * through the fragment back stack.
     */
    private SearchAdapter mAdapter;
    /**
     * Snapshots of the item list, taken before a category drill-down; the home button and
     * checkCurrentItemList pop them.
     */
    private Stack<List<SearchItem>> mListBackStack = new Stack<>();
    /**
     * Created once, and its creation is what starts the recently viewed request, so those products
     * are fetched only once per fragment instance.
     */
    private ProductCarouselAdapter mRecentlyProductsAdapter;
    /**
     * Last query worth restoring; onCreateOptionsMenu writes it back into the search view. It is
     * set on submit, on result clicks and by EventBus String events.
     */
    private String mSearchQuery = "";
    /**
     * First fully visible carousel position, recorded when a product is opened and applied once
     * the next time a carousel header is built.
     */
    private int mScrollRecentlyViewedPosition = 0;
    private SearchView mSearchView;

    /**
     * Assigned in onAttach; onCreateView and every request path depend on it, so attach must come
     * before them.
     */
    DrawerActivity mActivity;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu runs and creates mSearchView, which the listeners and
        // click handlers use.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);
        mActivity.setTitle(getString(R.string._search));
        mActivity.setDrawerIndicatorEnabled(false);
        initMainRecyclerView();
        // Re-shows the top saved list, if any, when the view is rebuilt; the snapshot is popped,
        // not peeked.
        checkCurrentItemList();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DrawerActivity, or this cast throws.
        mActivity = (DrawerActivity) context;
        // Registration enables onEventMainThread; onDetach unregisters to match.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        if (mDelayHandler != null) {
            // Drops any pending autocomplete so it cannot run after the fragment has left its
            // activity.
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        ComponentName componentName = mActivity.getComponentName();
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
        mSearchView.setIconified(false);
        // The saved query is restored before the text listener is attached, so restoring it does
        // not trigger a list reset or an autocomplete request.
        mSearchView.setQuery(mSearchQuery, false);
        mSearchView.setOnQueryTextListener(mSearchQueryListener);
        mSearchView.setFocusable(false);
        mSearchView.setFocusableInTouchMode(false);
        mSearchView.setOnQueryTextFocusChangeListener(mSearchFocusListener);
        if (TextUtils.isEmpty(mSearchQuery)) {
            mSearchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mAdapter.getHeadersCount() == 0 && mAdapter.getRealItemCount() == 1
                        && TextUtils.equals(mAdapter.getItem(0).title, mSearchView.getQuery())) {
                    mAdapter.clear();
                    mAdapter.removeFooters();
                    addCategoriesHeader();
                    addRecentlyViewedHeader();
                    requestTrendSearchItems();
                    clearAndCollapseSearchView();
                } else if (mListBackStack.isEmpty()) {
                    if (mAdapter.getHeadersCount() == 0) {
                        mAdapter.clear();
                        mAdapter.removeFooters();
                        addCategoriesHeader();
                        addRecentlyViewedHeader();
                        mProgressBar.setVisibility(View.VISIBLE);
                        requestTrendSearchItems();
                        clearAndCollapseSearchView();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                        getFragmentManager().popBackStack();
                    }
                } else {
                    loadPreviousSearchItemsList();
                }
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * The listener is removed while the text is cleared, so onQueryTextChange does not run for
     * that change and does not add a second set of headers or a second trend request.
     */
    private void clearAndCollapseSearchView() {
        mSearchView.setOnQueryTextListener(null);
        mSearchView.setQuery("", false);
        mSearchView.onActionViewCollapsed();
        mSearchView.setOnQueryTextListener(mSearchQueryListener);
    }

    /**
     * Fills the list with trend items tagged "trend", but only if the adapter has no real items
     * when the response arrives. A late response after the user has typed, or after another trend
     * load, is dropped, and in that case the progress bar stays as it was.
     */
    private void requestTrendSearchItems() {
        mActivity.getServiceManager().execute(new BaseGetRequest<>(SearchItem[].class,
                        "api/v1/topcontent"),
                new RequestListener<SearchItem[]>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mActivity.handleOnRequestFailure(spiceException);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(SearchItem[] items) {
                        if (mAdapter.getRealItemCount() <= 0) {
                            for (SearchItem item : items) {
                                item.gaTag = "trend";
                                mAdapter.add(item);
                            }
                            mProgressBar.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Adds the tile header only when no header exists, so it is always header 0. Each tile clears
     * the query and the list and loads categories with the value wired to it: women 2, men 1, all
     * 3.
     */
    private void addCategoriesHeader() {
        if (mAdapter.getHeadersCount() <= 0) {
            View view = View.inflate(getActivity(), R.layout.header_search_categories, null);

            View.OnClickListener onGenderClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchView.setQuery("", false);
                    mAdapter.clear();
                    switch (v.getId()) {
                        case R.id.for_women:
                            loadCategoriesByGender(2);
                            break;
                        case R.id.for_men:
                            loadCategoriesByGender(1);
                            break;
                        case R.id.for_all:
                            loadCategoriesByGender(3);
                            break;
                    }
                }
            };

            ViewGroup forWomen = (ViewGroup) view.findViewById(R.id.for_women);
            forWomen.setOnClickListener(onGenderClick);
            ImageView image = (ImageView) forWomen.getChildAt(0);
            ImageLoader.getInstance().displayImage("http://images.example/ic_search_ctg_woman.jpg", image);

            ViewGroup forMen = (ViewGroup) view.findViewById(R.id.for_men);
            forMen.setOnClickListener(onGenderClick);
            image = (ImageView) forMen.getChildAt(0);
            ImageLoader.getInstance().displayImage("http://images.example/ic_search_ctg_man.jpg", image);

            ViewGroup forAll = (ViewGroup) view.findViewById(R.id.for_all);
            forAll.setOnClickListener(onGenderClick);
            image = (ImageView) forAll.getChildAt(0);
            ImageLoader.getInstance().displayImage("http://images.example/ic_search_ctg_home.jpg", image);

            mAdapter.addHeader(view);
        }
    }

    /**
     * The count <= 1 guard lets the carousel become the second header after the tile header.
     * Example: a fresh list goes 0 to 1 through addCategoriesHeader and then 1 to 2 here; a repeat
     * call with 2 headers adds nothing.
     */
    private void addRecentlyViewedHeader() {
        if (mAdapter.getHeadersCount() <= 1) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_search_recently_viewed, mRecyclerView, false);
            RecyclerView recentlyViewedRecycler = (RecyclerView) header.findViewById(R.id.recently_viewed);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recentlyViewedRecycler.setLayoutManager(layoutManager);
            recentlyViewedRecycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity())
                    .color(Color.TRANSPARENT).sizeResId(R.dimen.horizontal_divider_width)
                    .build());
            applyAdapterToRecentlyViewedRecycler(recentlyViewedRecycler, layoutManager);
            mAdapter.addHeader(header);
        }
    }

    /**
     * The carousel adapter is shared across rebuilt headers, but the click listener is set again
     * each time so it records positions from the new header's layout manager.
     */
    private void applyAdapterToRecentlyViewedRecycler(RecyclerView recentlyViewedRecycler,
                                                      final LinearLayoutManager layoutManager) {
        if (mRecentlyProductsAdapter == null) {
            mRecentlyProductsAdapter = new ProductCarouselAdapter();
            requestRecentlyViewedProducts();
        }
        recentlyViewedRecycler.setAdapter(mRecentlyProductsAdapter);
        mRecentlyProductsAdapter.setActionListener(new ProductCarouselAdapter.ProductDetailActionListener() {
            @Override
            public void onStubClickListener() {
            }

            @Override
            public void OnItemClickListener(int position, Product product) {
                getFragmentManager().beginTransaction().replace(R.id.content_frame,
                        StreamDetailFragment.newInstance(product))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null).commit();
                // The position is read on click so that the carousel can be scrolled back there
                // when a header is built again after returning.
                mScrollRecentlyViewedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        });

        // Zero is the "nothing saved" value, and resetting the field makes the restore happen only
        // once.
        if (mScrollRecentlyViewedPosition != 0) {
            recentlyViewedRecycler.scrollToPosition(mScrollRecentlyViewedPosition);
            mScrollRecentlyViewedPosition = 0;
        }
    }

    private void requestRecentlyViewedProducts() {
        mActivity.getServiceManager().execute(new GetRecentlyViewedProducts(), new RequestListener<Product[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Product[] products) {
                // The response can arrive after the fragment is detached; products are added only
                // while it is attached.
                if (isAdded()) {
                    mRecentlyProductsAdapter.addAll(products);
                }
            }
        });
    }

    private void initMainRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        if (mAdapter == null) {
            mAdapter = new SearchAdapter();
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The pop removes the snapshot, so a later home press goes one level further back.
     */
    private void checkCurrentItemList() {
        if (!mListBackStack.isEmpty()) {
            mAdapter.addAll(mListBackStack.pop());
        }
    }

    /**
     * Requires a non-empty stack, because pop throws on an empty Stack; onOptionsItemSelected
     * checks this first. Saved snapshots hold items only, so the restored list is shown without
     * headers.
     */
    private void loadPreviousSearchItemsList() {
        mAdapter.clear();
        List<SearchItem> prevList = mListBackStack.pop();
        mAdapter.removeHeaders();
        mAdapter.addAll(prevList);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private SearchView.OnQueryTextListener mSearchQueryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String searchQuery) {
            // Stored so the submitted text is put back into the search view when this fragment's
            // menu is created again.
            mSearchQuery = searchQuery;
            findProductsBySearchQuery(searchQuery);
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_search))
                    .setAction("keyboard search button click")
                    .setLabel(searchQuery).build());
            return true;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Every text change first clears items and footers; headers stay unless a branch below
            // removes them.
            mAdapter.clear();
            mAdapter.removeFooters();
            // Empty text cancels both the pending and the in-flight autocomplete, then rebuilds
            // the default screen; the header guards stop duplicate headers.
            if (newText.length() == 0) {
                mProgressBar.setVisibility(View.GONE);
                if (mDelayHandler != null) {
                    mDelayHandler.removeCallbacksAndMessages(null);
                }
                if (mSearchRequest != null) {
                    mSearchRequest.cancel();
                }
                addCategoriesHeader();
                addRecentlyViewedHeader();
                requestTrendSearchItems();
            } else if (newText.length() > 2) {
                searchTextChanged(newText);
            } else if (mDelayHandler != null) {
                // One or two characters: a pending autocomplete is for text no longer shown.
                mDelayHandler.removeCallbacksAndMessages(null);
                mProgressBar.setVisibility(View.GONE);
            }
            return true;
        }
    };

    /**
     * Adds the transaction to the back stack, so pressing Back returns to this fragment and its
     * reused adapter. The keyboard is hidden because the search view stays in the action bar.
     */
    public void findProductsBySearchQuery(String searchQuery) {
        Fragment frag = SearchResultsFragment.newInstance(searchQuery);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, frag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    /**
     * Debounces autocomplete: each call removes the earlier Runnable before posting a new one.
     * Example: "sho" at 0 ms and "shoe" at 200 ms give one request, for "shoe", at 700 ms.
     */
    private void searchTextChanged(final String newText) {
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // A Handler created this way is bound to the looper of the calling thread, here the main
        // thread, so the request starts from the UI thread.
        mDelayHandler = new Handler();
        mDelayHandler.postDelayed(new Runnable() {
            public void run() {
                buildAndExecuteAutoCompleteRequest(newText);
            }
        }, AUTO_COMPLETE_DELAY);
    }

    private void buildAndExecuteAutoCompleteRequest(String newText) {

        if (mSearchRequest != null) {
            mSearchRequest.cancel();
        }

        mSearchRequest = new BaseGetRequest<>(SearchItem[].class,
                "api/v1/feed/v2/complete?q=" + newText);
        mActivity.getServiceManager().execute(mSearchRequest, new RequestListener<SearchItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(SearchItem[] items) {
                // Guards against a response that arrives after detach, because the views and
                // getResources are then unusable.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    // Autocomplete results replace the whole screen, including the default headers
                    // and any history footer.
                    mAdapter.clear();
                    mAdapter.removeHeaders();
                    mAdapter.removeFooters();

                    // With no matches, a single row carrying the typed text is shown so that it
                    // can still be searched; the home button recognises this one-row shape.
                    if (items.length == 0) {
                        addQuerySearchItem();
                    } else {
                        // The array is copied into an ArrayList because a list from Arrays.asList
                        // is fixed-size, and addDividers inserts and removes elements.
                        List<SearchItem> itemList = new ArrayList<>(Arrays.asList(items));
                        addDividers(itemList);

                        for (SearchItem item : itemList) {
                            item.gaTag = "autocomplete";
                            mAdapter.add(item);
                        }
                    }
                }
            }

            // Inserts a titled divider before each group of items of the same type (query items excepted)
            private void addDividers(List<SearchItem> itemList) {
                // Example: SHOP a, SHOP b, USER c. At index 0 a divider is inserted, giving D a b
                // c. Index 1 follows D and index 2 matches its type. At index 3, c differs from b,
                // giving D a b D c, and index 4 follows D.
                int currIndex = 0;
                while (currIndex < itemList.size()) {
                    final SearchItem item = itemList.get(currIndex);
                    if (item == null) {
                        itemList.remove(currIndex);
                    } else {
                        final int itemType = item.type;
                        if (itemType != SearchItem.TYPE_SEARCH_REQUEST) {
                            if (currIndex == 0) {
                                insertDivider(itemList, itemType, currIndex);
                            } else {
                                // After an insert, the loop moves to the item the divider pushed
                                // right, whose predecessor is now that divider, so the second
                                // check prevents a second divider.
                                final int prevItemType = itemList.get(currIndex - 1).type;
                                if (prevItemType != itemType && prevItemType != SearchItem.TYPE_DIVIDER) {
                                    insertDivider(itemList, itemType, currIndex);
                                }
                            }
                        }
                    }
                    ++currIndex;
                }
            }

            // Titles are set only for the shop, user and collection types; a divider for any other
            // type keeps the title of a freshly built SearchItem. It is inserted at currIndex, so
            // the current item moves one place right.
            private void insertDivider(List<SearchItem> itemList, int itemType, int currIndex) {
                final SearchItem divider = new SearchItem();
                divider.type = SearchItem.TYPE_DIVIDER;
                switch (itemType) {
                    case SearchItem.TYPE_SHOP:
                        divider.title = SearchFragment.this.getResources().getString(R.string._shops);
                        break;
                    case SearchItem.TYPE_USER:
                        divider.title = SearchFragment.this.getResources().getString(R.string._peoples);
                        break;
                    case SearchItem.TYPE_COLLECTION:
                        divider.title = SearchFragment.this.getResources().getString(R.string._collections);
                        break;
                }
                itemList.add(currIndex, divider);

            }

            // Title and text both hold the current query text, so OnItemClickListener can search
            // with either one, and the home button can match the title against the query.
            private void addQuerySearchItem() {
                final SearchItem searchItem = new SearchItem();
                searchItem.title = mSearchView.getQuery().toString();
                searchItem.text = mSearchView.getQuery().toString();
                searchItem.type = SearchItem.TYPE_SEARCH_REQUEST;
                mAdapter.add(0, searchItem);
            }
        });
    }

    /**
     * Loads up to 5 recent search strings and turns each into a search-request row tagged
     * "history", titled with its text. The clear-history footer is added only when at least one
     * row came back.
     */
    private void getLastRequests() {
        BaseGetRequest<SearchItem[]> request = new BaseGetRequest<>(SearchItem[].class,
                "api/v1/products/recent/search?count=5");
        mActivity.getServiceManager().execute(request, new RequestListener<SearchItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgressBar.setVisibility(View.GONE);
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(SearchItem[] items) {
                mProgressBar.setVisibility(View.GONE);
                for (SearchItem item : items) {
                    item.title = item.text;
                    item.type = SearchItem.TYPE_SEARCH_REQUEST;
                    item.gaTag = "history";
                    mAdapter.add(item);
                }
                if (items.length > 0) {
                    mAdapter.addClearHistoryFooter();
                }

            }
        });
    }

    /**
     * Dispatches on the item type. A category drills down in place; shops, users, search rows and
     * collections each replace content_frame and log an event with the item's gaTag. Any other
     * type, such as a divider, only hides the keyboard.
     */
    @Override
    public void OnItemClickListener(int position, SearchItem item) {
        switch (item.type) {
            case SearchItem.TYPE_CATEGORY:
                // The list must be saved before it is cleared, or the home button would have
                // nothing to restore.
                saveCurrentListInStack();
                mAdapter.clear();
                showChildCategoriesIfNeeded(item);
                break;
            case SearchItem.TYPE_SHOP:
                Fragment frag = CompanyDetailFragment.newInstance(item.companyId, item.title);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                // The query is saved only when the search view holds text, so an empty view does
                // not wipe a query saved earlier.
                if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                    mSearchQuery = mSearchView.getQuery().toString();
                }
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_search))
                        .setAction(item.gaTag + " shop click")
                        .setLabel(item.title).build());
                break;
            case SearchItem.TYPE_USER:
                frag = ProfileFragment.newInstance(item.userId, item.title, item.previewUrl);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                    mSearchQuery = mSearchView.getQuery().toString();
                }
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_search))
                        .setAction(item.gaTag + " user click")
                        .setLabel(item.title).build());
                break;
            case SearchItem.TYPE_SEARCH_REQUEST:
                // History rows carry text, and rows built from the query carry both text and
                // title; the title is used when text is empty.
                String searchQuery = TextUtils.isEmpty(item.text) ? item.title : item.text;
                findProductsBySearchQuery(searchQuery);
                // This case saves the current text even when it is empty, unlike the shop, user
                // and collection cases.
                mSearchQuery = mSearchView.getQuery().toString();
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_search))
                        .setAction(item.gaTag + " request click")
                        .setLabel(searchQuery).build());
                break;
            case SearchItem.TYPE_COLLECTION:
                final Bundle data = new Bundle();
                data.putLong("collection_id", item.collectionId);
                data.putString("collection_owner", item.text);
                frag = CollectionDetailFragment.newInstance(data);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
                if (!TextUtils.isEmpty(mSearchView.getQuery())) {
                    mSearchQuery = mSearchView.getQuery().toString();
                }
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_search))
                        .setAction(item.gaTag + " collection click")
                        .setLabel(item.title).build());
                break;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    /**
     * Copies the current real items, without headers or footers, into a new list before pushing
     * it.
     */
    private void saveCurrentListInStack() {
        final List<SearchItem> currentList = new ArrayList<>(mAdapter.getItems());
        mListBackStack.push(currentList);
    }

    /**
     * Categories that have children load their children in place; leaf categories open the product
     * list for their serviceId.
     */
    private void showChildCategoriesIfNeeded(SearchItem item) {
        if (item.hasChild) {
            requestChildCategories(item.serviceId, item.title);
        } else {
            Fragment frag = ProductsFragment.newInstance("api/v1/categories/" + item.serviceId + "/products", item.title);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_search))
                    .setAction("child category item click")
                    .setLabel(item.title).build());
        }
    }

    /**
     * Sends a bearer-authenticated GET for at most the first 50 children. On success, the old
     * headers are replaced by a parent header and the children are appended to the list that the
     * caller cleared before the request.
     */
    private void requestChildCategories(final long serviceId, final String categoryTitle) {
        mProgressBar.setVisibility(View.VISIBLE);
        mActivity.getServiceManager().execute(new SpringAndroidSpiceRequest<Service[]>(Service[].class) {
            @Override
            public Service[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                ResponseEntity<Service[]> response = getRestTemplate()
                        .exchange("https://api.example/api/v1/services/" + serviceId + "/childs?skip=0&count=50",
                                HttpMethod.GET, entity, Service[].class);
                return response.getBody();
            }
        }, new RequestListener<Service[]>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Service[] services) {
                mProgressBar.setVisibility(View.GONE);
                mAdapter.removeHeaders();
                addParentCategoryHeader(serviceId, categoryTitle);
                for (Service service : services) {
                    SearchItem searchItem = new SearchItem(service);
                    mAdapter.add(searchItem);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * The header's "show all" control opens the product list for the parent category itself, using
     * the id and title captured here.
     */
    private void addParentCategoryHeader(final long categoryId, final String categoryTitle) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_search_parent_category, mRecyclerView, false);
        TextView title = (TextView) header.findViewById(R.id.category_title);
        title.setText(categoryTitle);
        header.findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment frag = ProductsFragment.newInstance("api/v1/categories/" + categoryId + "/products", categoryTitle);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, frag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        });
        mAdapter.addHeader(header);
    }

    /**
     * Sends a GET like the one in requestChildCategories, filtered by the tile's gender value. On
     * success it removes every header and footer, so the tile header and carousel are replaced by
     * the category list. Nothing is pushed onto mListBackStack here.
     */
    private void loadCategoriesByGender(final int gender) {
        mProgressBar.setVisibility(View.VISIBLE);
        mActivity.getServiceManager().execute(new SpringAndroidSpiceRequest<Service[]>(Service[].class) {
            @Override
            public Service[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                ResponseEntity<Service[]> response = getRestTemplate()
                        .exchange("https://api.example/api/v1/services/filtered?gender="
                                        + gender + "&skip=0&count=50",
                                HttpMethod.GET, entity, Service[].class);
                return response.getBody();
            }
        }, new RequestListener<Service[]>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Service[] services) {
                mProgressBar.setVisibility(View.GONE);
                mAdapter.removeHeaders();
                mAdapter.removeFooters();
                for (Service service : services) {
                    SearchItem searchItem = new SearchItem(service);
                    mAdapter.add(searchItem);
                }
            }
        });
    }

    /**
     * Gaining focus while headers are shown (the default or a parent-category screen) swaps the
     * list for search history. Losing focus while the adapter reports no items at all rebuilds the
     * default screen.
     */
    private View.OnFocusChangeListener mSearchFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && mAdapter.getHeadersCount() > 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                mAdapter.clear();
                mAdapter.removeHeaders();
                mAdapter.removeFooters();
                getLastRequests();
            } else if (!hasFocus && mAdapter.getItemCount() == 0) {
                addCategoriesHeader();
                addRecentlyViewedHeader();
                requestTrendSearchItems();
            }
        }
    };

    /**
     * EventBus calls this on the main thread for every posted String. The value is kept only as
     * the query to restore into the search view; nothing is searched.
     */
    public void onEventMainThread(String selectedItem) {
        mSearchQuery = selectedItem;
    }

    /**
     * The item view type is the SearchItem type field. Rows for users get their own image options,
     * and all other types use the view holder's defaults.
     */
    private class SearchAdapter extends RecyclerBindableAdapter<SearchItem, SearchItemViewHolder> {

        @Override
        protected SearchItemViewHolder viewHolder(View view, int itemType) {
            switch (itemType) {
                case SearchItem.TYPE_USER:
                    // A corner radius of half the avatar height gives a circle for a square image.
                    // Example: a 96 px height gives a radius of 48.
                    int iconWidth = getResources().getDimensionPixelSize(R.dimen.search_avatar_height);
                    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                            .displayer(new RoundedBitmapDisplayer(iconWidth / 2))
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageForEmptyUri(R.drawable.image_empty_avatar_circle)
                            .showImageOnFail(R.drawable.image_empty_avatar_circle)
                            .resetViewBeforeLoading(true)
                            .build();
                    return new SearchItemViewHolder(view, imageOptions);
                default:
                    return new SearchItemViewHolder(view);
            }
        }

        @Override
        protected void onBindItemViewHolder(SearchItemViewHolder viewHolder, int position, int itemViewType) {
            viewHolder.bindView(position, getItem(position), SearchFragment.this);
        }

        @Override
        protected int layoutId(int itemType) {
            switch (itemType) {
                case SearchItem.TYPE_CATEGORY:
                case SearchItem.TYPE_SHOP:
                case SearchItem.TYPE_USER:
                case SearchItem.TYPE_COLLECTION:
                    return R.layout.item_search_two_line;
                case SearchItem.TYPE_DIVIDER:
                    return R.layout.item_search_divider;
                default:
                    return R.layout.item_search_regular;
            }
        }

        @Override
        protected int getItemType(int position) {
            // Positions count headers first. Example: with 2 headers, positions 0 and 1 use the
            // base header type, and position 2 maps to item 0.
            int itemPosition = position - getHeadersCount();
            return itemPosition < 0 ? super.getItemType(position) : getItem(itemPosition).type;
        }

        void removeHeaders() {
            // Removes headers from the last to the first so that each remaining index stays valid.
            // Example: with 2 headers, getHeader(1) is removed, then getHeader(0).
            for (int i = getHeadersCount(); i > 0; i--) {
                removeHeader(getHeader(i - 1));
            }
        }

        void removeFooters() {
            for (int i = getFootersCount(); i > 0; i--) {
                removeFooter(getFooter(i - 1));
            }
        }

        /**
         * A tap sends the history delete with no listener and rebuilds the default screen at once,
         * without waiting for the server's reply.
         */
        void addClearHistoryFooter() {
            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_search_history, mRecyclerView, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteHistoryOnServer();
                    mAdapter.clear();
                    mAdapter.removeFooters();
                    addCategoriesHeader();
                    addRecentlyViewedHeader();
                    requestTrendSearchItems();
                }

                private void deleteHistoryOnServer() {
                    mActivity.getServiceManager().execute(new BaseDELETERequest(SearchItem.class,
                            "api/v1/products/recent/search"), null);
                }
            });
            addFooter(footer);
        }
    }


}
