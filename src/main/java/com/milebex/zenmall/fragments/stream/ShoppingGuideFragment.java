/*
 * Builds a shopping landing screen: a banner pager with dot indicator, a shop pager whose selected
 * page sets a backdrop image, three product carousels, and rows of stories, tags and collections.
 * onViewCreated wires the pagers, then the recyclers, then requests the landing payload that fills
 * banners, tags and shops. Adapters live in fields on the fragment instance, so a recreated view
 * reattaches already filled adapters, and each initial request is sent only when its adapter is
 * first created. Requests run through the activity's RoboSpice service manager with per-list cache
 * keys. Taps replace the parent's content frame with a detail fragment and log an analytics event.
 * Network errors arrive over EventBus and show a retry layout.
 */
package com.milebex.zenmall.fragments.stream;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductCarouselAdapter;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.fragments.CollectionsFragment;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.helpers.NetworkVerifier;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.listeners.StoryClickActionListener;
import com.milebex.zenmall.models.Banner;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.models.Company;
import com.milebex.zenmall.models.LandingModel;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.Story;
import com.milebex.zenmall.models.Tag;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.BasePOSTRequest;
import com.milebex.zenmall.viewholders.ShoppingCollectionViewHolder;
import com.milebex.zenmall.viewholders.ShoppingTagViewHolder;
import com.milebex.zenmall.viewholders.StoryViewHolder;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.relex.circleindicator.CircleIndicator;

/**
 * Also the click listener for tag items and the page listener for the shop pager.
 */
public class ShoppingGuideFragment extends BaseFragment implements BindableViewHolder.ActionListener<Tag>,
        ViewPager.OnPageChangeListener {

    /**
     * 43200000 ms is 12 × 3600 × 1000, i.e. twelve hours, the cache lifetime passed with every
     * request this fragment sends.
     */
    static final long CACHE_DURATION = 43200000L;
    static final String LANDING_CACHE_KEY = "landing_cache_key";
    /**
     * Each product URL serves as both the carousel's request path and its cache key, and is reused
     * by the matching "show all" screen.
     */
    static final String PRODUCTS_TREND_URL = "api/v1/products/trend";
    static final String PRODUCTS_EDITOR_URL = "api/v1/products/editorial";
    static final String PRODUCTS_SALES_URL = "api/v1/products/sales";
    static final String STORIES_CACHE_KEY = "stories_cache_key";
    static final String COLLECTIONS_CACHE_KEY = "collections_cache_key";

    @Bind(R.id.scroll_view)
    ScrollView mScrollView;

    /**
     * Set to null once the network-error layout has been set up, so it also marks whether that has
     * already happened for this view.
     */
    @Bind(R.id.view_stub)
    ViewStub mEmptyLayoutStub;
    @Bind(R.id.progress)
    ProgressBar mProgress;
    @Bind(R.id.pager)
    ViewPager mCollectionsPager;
    @Bind(R.id.shop_pager)
    ViewPager mShopPager;

    @Bind(R.id.stories_recycler)
    RecyclerView mStoriesRecycler;
    @Bind(R.id.backdrop)
    ImageView mBackDrop;
    @Bind(R.id.indicator)
    CircleIndicator mIndicator;
    @Bind(R.id.trends_recycler)
    RecyclerView mTrendsRecycler;

    @Bind(R.id.tags_recycler)
    RecyclerView mTagsRecycler;
    @Bind(R.id.collections_recycler)
    RecyclerView mCollectionsRecycler;
    @Bind(R.id.editor_recycler)
    RecyclerView mEditorRecycler;
    @Bind(R.id.sale_recycler)
    RecyclerView mSaleRecycler;

    /**
     * Unlike the bound views, these adapters outlive the view; their null checks in the init
     * methods decide whether data must be requested again.
     */
    ProductCarouselAdapter mTrendsProductsAdapter;
    ProductCarouselAdapter mEditorProductsAdapter;
    ProductCarouselAdapter mSaleProductsAdapter;
    SimpleBindableAdapter<Tag> mTagsAdapter;
    SimpleBindableAdapter<Collection> mCollectionsAdapter;
    BaseActivity mActivity;
    SimpleBindableAdapter<Story> mStoriesAdapter;
    ShoppingCollectionPagerAdapter mCollectionPagerAdapter;
    ShopPagerAdapter mShopPagerAdapter;
    /**
     * Vertical scroll offset saved in onStop and put back in onStart.
     */
    int mScrollPositionY;

    /**
     * Shared by all three product carousels; a tap opens the product's detail screen, and the stub
     * callback does nothing.
     */
    ProductCarouselAdapter.ProductDetailActionListener mOnProductClickListener =
            new ProductCarouselAdapter.ProductDetailActionListener() {
                @Override
                public void onStubClickListener() {
                }

                @Override
                public void OnItemClickListener(int position, Product item) {
                    Fragment fragment = StreamDetailFragment.newInstance(item);
                    showFragment(fragment);
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_shopping_guide, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws; the reference is used for the
        // service manager, the analytics tracker and shared failure handling.
        mActivity = (BaseActivity) context;
        // Registration follows attach and detach, not the view, so error events can arrive while
        // no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reusing the adapter keeps banners from an earlier view, which lets requestLandingData
        // skip the network.
        if (mCollectionPagerAdapter == null) {
            mCollectionPagerAdapter = new ShoppingCollectionPagerAdapter();
        }
        mCollectionsPager.setAdapter(mCollectionPagerAdapter);
        // Bound after setAdapter because the indicator takes its dot count from the pager's
        // adapter.
        mIndicator.setViewPager(mCollectionsPager);

        initShopPager();

        // Runs before requestLandingData so mTagsAdapter exists by the time the landing response
        // adds services to it.
        prepareRecyclers();
        requestLandingData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the offset is kept here; onStart restores it when the fragment becomes visible
        // again.
        mScrollPositionY = mScrollView.getScrollY();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Zero is skipped since it is already the default top position.
        if (mScrollPositionY != 0) {
            mScrollView.setScrollY(mScrollPositionY);
        }
    }

    @OnClick(R.id.show_all_trends)
    public void onShowAllTrendsClick() {
        // Every "show all" handler pushes its screen through showFragment and logs an event with
        // an action only.
        Fragment fragment = new StreamTrendsFragment();
        showFragment(fragment);
        trackGaEvent("show_all_trends");
    }

    @OnClick(R.id.show_all_collections)
    public void onShowAllCollectionsClick() {
        Fragment fragment = CollectionsFragment.newInstance("api/v1/collections/editorial");
        showFragment(fragment);
        trackGaEvent("show_all_collections");
    }

    @OnClick(R.id.show_all_shops)
    public void onShowAllShopsClick() {
        Fragment fragment = FindFollowersFragment.newInstance(2);
        showFragment(fragment);
        trackGaEvent("show_all_shops");
    }

    @OnClick(R.id.show_all_editor_products)
    public void onShowAllEditorProductsClick() {
        // Opens the full list for the same URL the editorial carousel loads its first 20 items
        // from.
        Fragment fragment = ProductsFragment.newInstance(PRODUCTS_EDITOR_URL, getString(R.string._editor_choice));
        showFragment(fragment);
        trackGaEvent("show_all_editor_products");
    }

    @OnClick(R.id.show_all_sales)
    public void onShowAllSalesClick() {
        Fragment fragment = ProductsFragment.newInstance(PRODUCTS_SALES_URL, getString(R.string._today_on_sale));
        showFragment(fragment);
        trackGaEvent("show_all_sales");
    }

    @OnClick(R.id.show_all_stories)
    public void onShowAllStoriesClick() {
        Fragment fragment = CompanyStoriesFragment.newInstance("api/v1/stories", getString(R.string._stories));
        showFragment(fragment);
        trackGaEvent("show_all_stories");
    }

    private void initShopPager() {
        // 32 dp is converted to pixels for the current screen density before becoming the gap
        // between shop pages.
        mShopPager.setPageMargin(Utils.dpToPx(32));
        if (mShopPagerAdapter == null) {
            mShopPagerAdapter = new ShopPagerAdapter();
        }
        mShopPager.setAdapter(mShopPagerAdapter);
        mShopPager.addOnPageChangeListener(this);
        // ViewPager does not report its first page through onPageSelected, so the backdrop is
        // drawn by hand when a reused adapter already holds shops.
        if (mShopPagerAdapter.getCount() > 0) {
            onPageSelected(0);
        }
    }

    private void requestLandingData() {
        // Non-empty banners mean the adapter came back filled from an earlier view, so content is
        // shown without a request; an empty banner list counts as not loaded and is requested
        // again.
        if (!mCollectionPagerAdapter.mBanners.isEmpty()) {
            hideLoaderAndShowContent();
            return;
        }

        if (NetworkVerifier.isNetworkAvailable(getActivity())) {
            SpringAndroidSpiceRequest<LandingModel> request = new BaseGetRequest<LandingModel>(LandingModel.class,
                    "api/v1/landing");
            // Goes through the service manager with a fixed cache key, so within twelve hours a
            // cached landing payload can answer instead of the network.
            mActivity.getServiceManager().execute(request, LANDING_CACHE_KEY, CACHE_DURATION,
                    new LandingModelRequestListener());
        } else {
            // Offline, only the spinner is hidden here.
            mProgress.setVisibility(View.GONE);
        }
    }

    private void prepareRecyclers() {
        // Each call returns the field's existing adapter or a new one, and the result is stored
        // back so later views reuse it.
        mTrendsProductsAdapter = initHorizontalRecyclerAndReturnAdapter(mTrendsRecycler,
                mTrendsProductsAdapter, PRODUCTS_TREND_URL);
        mEditorProductsAdapter = initHorizontalRecyclerAndReturnAdapter(mEditorRecycler,
                mEditorProductsAdapter, PRODUCTS_EDITOR_URL);
        mSaleProductsAdapter = initHorizontalRecyclerAndReturnAdapter(mSaleRecycler,
                mSaleProductsAdapter, PRODUCTS_SALES_URL);
        initStories();
        initTags();
        initCollections();
    }

    /**
     * Sets up a horizontal carousel on a freshly inflated RecyclerView. If adapter is null, it
     * builds one and requests the first 20 products, e.g. "api/v1/products/trend?skip=0&count=20"
     * cached under "api/v1/products/trend". A non-null adapter is attached as is, with no new
     * request.
     */
    ProductCarouselAdapter initHorizontalRecyclerAndReturnAdapter(RecyclerView recyclerView,
                                                                  ProductCarouselAdapter adapter, String productsUrl) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        // The divider is transparent, so it only adds spacing of horizontal_divider_width between
        // items.
        VerticalDividerItemDecoration itemDecoration =
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .color(Color.TRANSPARENT)
                        .sizeResId(R.dimen.horizontal_divider_width).build();
        recyclerView.addItemDecoration(itemDecoration);

        if (adapter == null) {
            adapter = buildProductCarouselAdapter();
            SpringAndroidSpiceRequest<Product[]> request = new BaseGetRequest<>(Product[].class, productsUrl
                    + "?skip=0&count=20");
            // The listener gets this adapter, not a field, so one listener class can fill any of
            // the three carousels.
            mActivity.getServiceManager().execute(request, productsUrl, CACHE_DURATION,
                    new ProductRequestListener(adapter));
        }
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    @NonNull
    private ProductCarouselAdapter buildProductCarouselAdapter() {
        ProductCarouselAdapter productCarouselAdapter = new ProductCarouselAdapter();
        productCarouselAdapter
                .setActionListener(mOnProductClickListener);
        return productCarouselAdapter;
    }

    /**
     * Same horizontal setup as the carousels, plus a snap helper so scrolling settles with a story
     * centered; stories are requested, ten at most, only when the adapter is created.
     */
    private void initStories() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        mStoriesRecycler.setLayoutManager(layoutManager);
        VerticalDividerItemDecoration itemDecoration =
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .color(Color.TRANSPARENT)
                        .sizeResId(R.dimen.horizontal_divider_width).build();
        mStoriesRecycler.addItemDecoration(itemDecoration);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mStoriesRecycler);

        if (mStoriesAdapter == null) {
            mStoriesAdapter = new SimpleBindableAdapter<>(R.layout.item_story, StoryViewHolder.class);
            requestStories();
        }
        mStoriesRecycler.setAdapter(mStoriesAdapter);
        // The action listener is set again on every view creation, including when the adapter is
        // reused.
        mStoriesAdapter.setActionListener(new StoryClickActionListener(getActivity()));
    }

    /**
     * Sends no request of its own; tags come from the landing payload's services, and taps go to
     * OnItemClickListener below.
     */
    private void initTags() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        mTagsRecycler.setLayoutManager(layoutManager);
        VerticalDividerItemDecoration itemDecoration =
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .color(Color.TRANSPARENT)
                        .sizeResId(R.dimen.horizontal_divider_width).build();
        mTagsRecycler.addItemDecoration(itemDecoration);

        if (mTagsAdapter == null) {
            mTagsAdapter = new SimpleBindableAdapter<>(R.layout.item_shopping_tag, ShoppingTagViewHolder.class);
        }
        mTagsRecycler.setAdapter(mTagsAdapter);
        mTagsAdapter.setActionListener(this);
    }

    /**
     * Collections are requested once, when the adapter is created; a tap opens the collection
     * detail with the collection's id and the app's own name as owner.
     */
    private void initCollections() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        mCollectionsRecycler.setLayoutManager(layoutManager);
        VerticalDividerItemDecoration itemDecoration =
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .color(Color.TRANSPARENT)
                        .sizeResId(R.dimen.horizontal_divider_width).build();
        mCollectionsRecycler.addItemDecoration(itemDecoration);

        if (mCollectionsAdapter == null) {
            mCollectionsAdapter = new SimpleBindableAdapter<>(R.layout.item_shopping_collection,
                    ShoppingCollectionViewHolder.class);
            requestCollections();
        }
        mCollectionsRecycler.setAdapter(mCollectionsAdapter);
        mCollectionsAdapter.setActionListener(new BindableViewHolder.ActionListener<Collection>() {
            @Override
            public void OnItemClickListener(int position, Collection item) {
                Bundle args = new Bundle();
                args.putLong("collection_id", item.id);
                // The outer instance is named because getString would otherwise be looked up on
                // the anonymous listener.
                args.putString("collection_owner", ShoppingGuideFragment.this
                        .getString(R.string._zen_mall));
                showFragment(CollectionDetailFragment.newInstance(args));
                trackGaEvent("collection_click", item.title, item.id);
            }
        });
    }

    /**
     * Items are appended, not replaced, so a retry asks for them only while the adapter is empty.
     */
    private void requestCollections() {
        SpringAndroidSpiceRequest<Collection[]> request = new BaseGetRequest<>(Collection[].class,
                "api/v1/collections/editorial?skip=0&count=20");
        mActivity.getServiceManager().execute(request, COLLECTIONS_CACHE_KEY, CACHE_DURATION,
                new RequestListener<Collection[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Collection[] items) {
                // Each collection is added to the adapter in the order received.
                for (Collection item : items) {
                    mCollectionsAdapter.add(item);
                }
            }
        });
    }

    /**
     * Same pattern as requestCollections, but limited to ten stories and cached under
     * STORIES_CACHE_KEY.
     */
    private void requestStories() {
        SpringAndroidSpiceRequest<Story[]> request = new BaseGetRequest<>(Story[].class,
                "api/v1/stories?skip=0&count=10");
        mActivity.getServiceManager().execute(request, STORIES_CACHE_KEY, CACHE_DURATION,
                new RequestListener<Story[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Story[] items) {
                for (Story item : items) {
                    mStoriesAdapter.add(item);
                }
            }
        });
    }

    /**
     * Requires a parent fragment; it replaces R.id.content_frame in the manager holding the
     * parent, and the back-stack entry lets Back return to this screen.
     */
    private void showFragment(Fragment fragment) {
        getParentFragment().getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    // tag click
    @Override
    public void OnItemClickListener(int position, Tag item) {
        // A category tag opens its products at "api/v1/categories/<contextId>/products", a
        // collection tag opens the collection detail, and any other type does nothing.
        switch (item.type) {
            case Tag.TYPE_CATEGORY:
                showFragment(ProductsFragment.newInstance(
                        "api/v1/categories/" + item.contextId + "/products", item.title));
                trackGaEvent("tag_category_click", item.title, item.contextId);
                break;
            case Tag.TYPE_COLLECTION:
                Bundle args = new Bundle();
                args.putLong("collection_id", item.contextId);
                args.putString("collection_owner", getString(R.string._zen_mall));
                showFragment(CollectionDetailFragment.newInstance(args));
                trackGaEvent("tag_collection_click", item.title, item.contextId);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Updates the shared backdrop for the shop now selected. A shop with no cover URL falls back
     * to its first recent product image, e.g. an empty coverUrl with lastProductsUrls ["a","b"]
     * shows "a"; when both are missing the loader shows the no-photo placeholder.
     */
    @Override
    public void onPageSelected(int position) {
        // position must be valid; callers only pass 0 after checking that the count is positive,
        // or a page index chosen by the pager.
        Company item = mShopPagerAdapter.getItem(position);
        String imgUrl = item.coverUrl;
        if (TextUtils.isEmpty(imgUrl) && item.lastProductsUrls != null && item.lastProductsUrls.length > 0) {
            imgUrl = item.lastProductsUrls[0];
        }
        DisplayImageOptions options = buildBackdropImageOptions();
        ImageLoader.getInstance().displayImage(imgUrl, mBackDrop, options);
    }

    /**
     * The view is reset before each load so the previous shop's image does not stay visible while
     * the new one loads, and the new image then fades in over 300 ms.
     */
    private DisplayImageOptions buildBackdropImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_product_nophoto)
                .showImageOnFail(R.drawable.ic_product_nophoto)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Logs an event in the shopping guide category with an action only.
     */
    void trackGaEvent(String action) {
        Tracker tracker = mActivity.getGoogleTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_shopping_guide))
                .setAction(action)
                .build());
    }

    /**
     * Adds a label and numeric value, used for titles and ids of tapped items.
     */
    void trackGaEvent(String action, String label, long value) {
        Tracker tracker = mActivity.getGoogleTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_shopping_guide))
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Appends one page of products to the adapter it was created for.
     */
    private class ProductRequestListener implements RequestListener<Product[]> {

        ProductCarouselAdapter mAdapter;

        public ProductRequestListener(ProductCarouselAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mActivity.handleOnRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Product[] items) {
            // Skips the update when the fragment is no longer added.
            if (!isAdded()) {
                return;
            }

            mAdapter.addAll(items);
        }
    }

    /**
     * Fills the banner pager, tag row and shop pager from one landing payload, then reveals the
     * content.
     */
    private class LandingModelRequestListener implements RequestListener<LandingModel> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mActivity.handleOnRequestFailure(spiceException);
            // The spinner is hidden on failure too, so it never keeps spinning.
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(LandingModel landingModel) {
            mCollectionPagerAdapter.setItems(Arrays.asList(landingModel.banners));
            // Rebinding the indicator after setItems refreshes its dots to the new banner count.
            mIndicator.setViewPager(mCollectionsPager);
            // Tags are appended with addAll, while banners and shops replace their lists.
            mTagsAdapter.addAll(Arrays.asList(landingModel.services));

            mShopPagerAdapter.setItems(Arrays.asList(landingModel.shops));
            // As in initShopPager, the first shop's backdrop is drawn by hand because the pager
            // sends no callback for its first page.
            if (mShopPagerAdapter.getCount() > 0) {
                onPageSelected(0);
            }

            hideLoaderAndShowContent();
        }
    }

    private void showShopFragment(int shopId, String shopName) {
        showFragment(CompanyDetailFragment.newInstance(shopId, shopName));
    }

    private void showUserFragment(int userId, String userName) {
        showFragment(ProfileFragment.newInstance(userId, userName));
    }

    private void showProductFragment(int productId, String title) {
        // there we have to create some stub product
        Product product = new Product();
        product.id = productId;
        product.title = title;
        showFragment(StreamDetailFragment.newInstance(product));
    }

    /**
     * Collection ids from banners are widened to long for the "collection_id" argument, matching
     * the other collection paths.
     */
    private void showCollectionFragment(int collectionId) {
        Bundle args = new Bundle();
        args.putLong("collection_id", collectionId);
        args.putString("collection_owner",
                getString(R.string._zen_mall));
        Fragment fragment = CollectionDetailFragment.newInstance(args);
        showFragment(fragment);
    }

    /**
     * Assumes the scroll view's only child is a ViewGroup whose child at index 1 is the content.
     * It gives that layout MATCH_PARENT height anchored to the top, hides the spinner and makes
     * the content visible.
     */
    void hideLoaderAndShowContent() {
        ViewGroup parentLayout = (ViewGroup) mScrollView.getChildAt(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        parentLayout.setLayoutParams(params);
        mProgress.setVisibility(View.GONE);
        parentLayout.getChildAt(1).setVisibility(View.VISIBLE);
    }

    /**
     * mEmptyLayoutStub is nulled once handled and after unbind, so the network-error layout is set
     * up at most once per bound view and never on an unbound one; a later network error shows it
     * again.
     */
    public void onEventMainThread(ErrorProcessor.Error error) throws ExecutionException, InterruptedException,
            CacheCreationException {
        // Only NETWORK_UNAVAILABLE errors are handled; any other type falls through both branches
        // unchanged.
        if (error.type == ErrorProcessor.Error.NETWORK_UNAVAILABLE && mEmptyLayoutStub != null) {
            handleNetworkError(mEmptyLayoutStub, new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    // A tap while still offline does nothing, leaving the error layout on screen.
                    if (NetworkVerifier.isNetworkAvailable(mActivity)) {
                        mProgress.setVisibility(View.VISIBLE);
                        ((View) button.getParent()).setVisibility(View.GONE);

                        // Only landing, stories and collections are retried, those not loaded yet;
                        // the product carousels are not re-requested here.
                        requestLandingData();
                        if (mStoriesAdapter.getRealItemCount() == 0) requestStories();
                        if (mCollectionsAdapter.getRealItemCount() == 0) requestCollections();
                    }
                }
            });
            mEmptyLayoutStub = null;
        } else if (error.type == ErrorProcessor.Error.NETWORK_UNAVAILABLE && getView() != null && getView().findViewById(R.id.retry_button) != null) {
            // A retry failed again: the error layout inflated before is shown again.
            ((View) getView().findViewById(R.id.retry_button).getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Banner pager: each page is an image that opens the target of its banner type.
     */
    private class ShoppingCollectionPagerAdapter extends PagerAdapter {
        /**
         * Starts as an empty list so getCount and requestLandingData work before any landing
         * response.
         */
        private List<Banner> mBanners = Collections.emptyList();

        public void setItems(List<Banner> models) {
            mBanners = models;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_shopping_pager_collection,
                    collection, false);
            ImageView image = (ImageView) view.findViewById(R.id.item_image);
            ImageLoader.getInstance().displayImage(mBanners.get(position).imageUrl, image);
            addOnClickListener(view, position);

            // The inflated page is both added to the container and returned as its key, which is
            // what isViewFromObject checks.
            collection.addView(view);
            return view;
        }

        private void addOnClickListener(View image, final int position) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner is read from mBanners at tap time, so a page tapped after
                    // setItems uses the current list.
                    Banner item = mBanners.get(position);
                    // Both shop and user collection banners open the collection detail; a banner
                    // type not listed here ignores the tap.
                    switch (item.type) {
                        case Banner.TYPE_SHOP_COLLECTION:
                            showCollectionFragment(item.contextId);
                            trackGaEvent("banner_shop_collection_click", item.title, item.contextId);
                            break;
                        case Banner.TYPE_SHOP:
                            showShopFragment(item.contextId, item.title);
                            trackGaEvent("banner_shop_click", item.title, item.contextId);
                            break;
                        case Banner.TYPE_PRODUCT:
                            showProductFragment(item.contextId, item.title);
                            trackGaEvent("banner_collection_click", item.title, item.contextId);
                            break;
                        case Banner.TYPE_USER:
                            showUserFragment(item.contextId, item.title);
                            trackGaEvent("banner_user_click", item.title, item.contextId);
                            break;
                        case Banner.TYPE_USER_COLLECTION:
                            showCollectionFragment(item.contextId);
                            trackGaEvent("banner_user_collection_click", item.title, item.contextId);
                            break;
                    }
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shop pager: each page shows a company card with avatar, up to three product previews and a
     * follow toggle.
     */
    private class ShopPagerAdapter extends PagerAdapter {
        private List<Company> mItems = Collections.emptyList();

        public void setItems(List<Company> followerItems) {
            mItems = followerItems;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_shopping_company,
                    collection, false);
            bindItemView(view, position);
            collection.addView(view);
            return view;
        }

        private void bindItemView(View view, final int position) {
            final Company item = mItems.get(position);
            TextView title = (TextView) view.findViewById(R.id.item_title);
            TextView subTitle = (TextView) view.findViewById(R.id.item_subtitle);
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            ImageView preview1 = (ImageView) view.findViewById(R.id.item_preview1);
            ImageView preview2 = (ImageView) view.findViewById(R.id.item_preview2);
            ImageView preview3 = (ImageView) view.findViewById(R.id.item_preview3);

            title.setText(item.name);
            subTitle.setText(item.description);
            ImageLoader.getInstance().displayImage(item.urlCard, avatar);

            // Previews are filled only up to the number of URLs, so with two URLs preview3 keeps
            // whatever it showed before.
            if (item.lastProductsUrls != null && item.lastProductsUrls.length > 0) {
                ImageLoader.getInstance().displayImage(item.lastProductsUrls[0], preview1);

                if (item.lastProductsUrls.length > 1) {
                    ImageLoader.getInstance().displayImage(item.lastProductsUrls[1], preview2);
                }

                if (item.lastProductsUrls.length > 2) {
                    ImageLoader.getInstance().displayImage(item.lastProductsUrls[2], preview3);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(CompanyDetailFragment.newInstance(
                            item.id, item.name, item.urlCard));
                    trackGaEvent("shop_item_click", item.name, item.id);
                }
            });
            bindFollowButton(view, item, position);
        }

        /**
         * The button shows the stored follow state when the page is created, and each tap toggles
         * it.
         */
        private void bindFollowButton(View view, final Company item, final int position) {
            final Button followButton = (Button) view.findViewById(R.id.follow_button);
            drawButton(item, followButton);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Company company = mItems.get(position);
                    // The local state is flipped before the request. For company id 42 not yet
                    // followed, it becomes true and the URL is "api/v1/follow/42/?type=2".
                    company.isFollowing = !company.isFollowing;

                    String action = "follow";
                    if (!company.isFollowing) {
                        action = "unfollow";
                    }
                    String url = "api/v1/" + action + "/" + company.id + "/?type=2";

                    SpringAndroidSpiceRequest<MessageResponse> request =
                            new BasePOSTRequest<>(MessageResponse.class, new MessageResponse(), url);
                    // No listener is passed, so the request's result never changes the state
                    // flipped above.
                    mActivity.getServiceManager().execute(request, null);

                    // The button is redrawn directly because, with the default getItemPosition,
                    // notifyDataSetChanged does not rebuild pages that already exist.
                    drawButton(company, followButton);
                    notifyDataSetChanged();

                    trackGaEvent("follow_shop_click", item.name, item.id);
                }
            });
        }

        /**
         * A followed company gets the unfollow label, check icon and normal control color;
         * otherwise the follow label, plus icon and accent color.
         */
        private void drawButton(Company follower, Button followButton) {
            if (follower.isFollowing) {
                followButton.setText(R.string._unfollow);
                followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfollow_check, 0, 0, 0);
                followButton.setTextColor(ContextCompat.getColor(followButton.getContext(),
                        R.color.color_control_normal));
            } else {
                followButton.setText(R.string._follow);
                followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_plus, 0, 0, 0);
                followButton.setTextColor(ContextCompat.getColor(followButton.getContext(),
                        R.color.color_accent));
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Used by onPageSelected; like List.get, it throws for positions outside the current list.
         */
        public Company getItem(int position) {
            return mItems.get(position);
        }
    }
}
