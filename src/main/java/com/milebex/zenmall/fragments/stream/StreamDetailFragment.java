/*
 * Shows one product's detail screen and handles the user's actions on it: saving to a collection,
 * sale alerts, following the shop, adding to the cart or buying in a Custom Tab. The arguments
 * from newInstance, or the goods_id deep-link parameter, seed mCurrentProduct, and onCreateView
 * draws those values at once and then fetches the full product. ProductDetailRequestListener
 * replaces mCurrentProduct with the server copy and calls displayProductDetails and
 * initSaveSaleButtons. Those fill the view and start the similar and recommended product requests.
 * The click handlers all read and change the shared mCurrentProduct and then update
 * ProductDetailView to match.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.hokolinks.Hoko;
import com.hokolinks.deeplinking.annotations.DeeplinkRoute;
import com.hokolinks.deeplinking.annotations.DeeplinkRouteParameter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.ChromeTabsServiceConnection;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ServiceConnectionCallback;
import com.milebex.zenmall.ShareBroadcastReceiver;
import com.milebex.zenmall.activities.GalleryActivity;
import com.milebex.zenmall.adapters.ImagesAdapter;
import com.milebex.zenmall.adapters.ProductCarouselAdapter;
import com.milebex.zenmall.adapters.SizeSpinnerAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.CartFragment;
import com.milebex.zenmall.fragments.dialogs.CollectionsDialog;
import com.milebex.zenmall.helpers.MatTracker;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.SharingIntentBuilder;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.ProductSize;
import com.milebex.zenmall.models.ProductType;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.services.listeners.AddProductToCartRequestListener;
import com.milebex.zenmall.services.listeners.WantDiscountRequestListener;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.models.SavedUser;
import com.milebex.zenmall.services.requests.AddProductToCartRequest;
import com.milebex.zenmall.services.requests.GetSimilarProductsRequest;
import com.milebex.zenmall.services.requests.SaveRemoveProductToCollectionRequest;
import com.milebex.zenmall.services.requests.WantDiscountRequest;
import com.milebex.zenmall.view.ProductDetailView;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Registers the fragment for goods/:goods_id deep links; the route's goods_id value is injected
 * into mProductId by Hoko.deeplinking().inject in onCreateView.
 */
@DeeplinkRoute("goods/:goods_id")
public class StreamDetailFragment extends BaseFragment implements ServiceConnectionCallback, ProductCarouselAdapter.ProductDetailActionListener {

    public static final String PRODUCT_TITLE = "product_title";
    public static final String PRODUCT_IMAGE_URL = "product_image_url";
    public static final String PRODUCT_PRICE = "product_price";
    public static final String PRODUCT_SALE_PRICE = "product_sale_price";
    public static final String PRODUCT_SALE_PERCENT = "product_sale_percent";
    public static final String PRODUCT_ID = "product_id";
    public static final String TRANSITION_NAME = "transition_name";
    /**
     * Product id used for the network requests, the share intent and the buy URL; set from the
     * PRODUCT_ID argument, or overwritten by the deep-link injection that follows it in
     * onCreateView.
     */
    @DeeplinkRouteParameter("goods_id")
    private long mProductId;
    private ProductDetailView mView;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DrawerActivity mParentActivity;
    /**
     * Product state shared by every handler; first built from the arguments, then replaced by the
     * server response in ProductDetailRequestListener, and changed in place by the save, discount
     * and follow actions.
     */
    private Product mCurrentProduct;
    /**
     * Stays null unless the loaded product has the cart disabled; onDestroy unbinds it only when
     * it was set.
     */
    ChromeTabsServiceConnection mCustomTabsConnection;
    /**
     * Created in showLastSavedUsers; drawAvatarsWhoSavedProduct adds and removes the current
     * user's avatar through it, so it must exist before a save result or an unsave arrives.
     */
    private ImagesAdapter mUsersWhoSavedProductAdapter;

    /**
     * Copies the list item's id, title, image URL, prices and sale percent into the arguments, so
     * the screen can draw a first version before the full product loads.
     */
    public static Fragment newInstance(Product product) {

        Bundle bundle = new Bundle();
        bundle.putLong(PRODUCT_ID, product.id);
        bundle.putString(PRODUCT_TITLE, product.title);
        bundle.putString(PRODUCT_IMAGE_URL, product.imageUrl);
        bundle.putInt(PRODUCT_PRICE, product.price);
        bundle.putInt(PRODUCT_SALE_PRICE, product.salePrice);
        bundle.putString(PRODUCT_SALE_PERCENT, product.salePercent);

        Fragment detailProductFragment = new StreamDetailFragment();
        detailProductFragment.setArguments(bundle);
        return detailProductFragment;

    }

    /**
     * Adds the shared-element transition name to the arguments made by the single-argument
     * overload; onCreateView passes it to the product image view.
     */
    public static Fragment newInstance(Product product, String transitionName) {
        Fragment frag = newInstance(product);
        frag.getArguments().putString(TRANSITION_NAME, transitionName);
        return frag;
    }

    private MatTracker mMatTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Needs the host activity, which is already attached by the time onCreate runs.
        mMatTracker = new MatTracker(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_detail, container, false);
        // ProductDetailView binds the layout's child views and receives this fragment so its
        // clicks can call the public *Click methods.
        mView = new ProductDetailView(view, this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mView.applyProductImageViewTransition(arguments.getString(TRANSITION_NAME));
            mProductId = arguments.getLong(PRODUCT_ID);
        }

        // Runs before the deep-link check, so the toolbar is swapped even when the method returns
        // early below.
        configureToolbar();
        SettingsHelper settings = new SettingsHelper(mParentActivity);
        // When the deep-link injection succeeds and no user email is stored, the bare inflated
        // view is returned and no product is requested.
        if (Hoko.deeplinking().inject(this)) {
            String userEmail = settings.getSetting("userEmail", "");
            if (TextUtils.isEmpty(userEmail)) {
                return view;
            }
        }
        // parseArguments never sets the product id. A product built here therefore keeps Product's
        // initial id, and requestProductDetails treats 0 as a request to use mProductId. The else
        // branch covers a view rebuilt while mCurrentProduct still holds a product with a real id.
        parseArguments();
        setInitialProductViewValues();
        if (mCurrentProduct.id == 0) {
            requestProductDetails(mCurrentProduct.id);
        } else {

            displayProductDetails();
            initSaveSaleButtons();
        }

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a DrawerActivity; every toolbar,
        // service-manager and user call in this class depends on it.
        mParentActivity = (DrawerActivity) activity;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering as sticky hands over a FollowerItem posted earlier with postSticky right
        // away; onEventMainThread removes it after applying it.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onDestroyView() {
        // Reverses configureToolbar: shows the activity's own toolbar again, makes it the action
        // bar and restores the drawer toggle.
        super.onDestroyView();
        mParentActivity.getToolbar().setVisibility(View.VISIBLE);
        mParentActivity.setSupportActionBar(mParentActivity.getToolbar());
        mParentActivity.syncDrawerToggle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCustomTabsConnection != null) {
            // Releases the Custom Tabs binding made in ProductDetailRequestListener for products
            // that open the shop site.
            getActivity().unbindService(mCustomTabsConnection);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_stream_detail, menu);

        // Swaps the cart icon when the activity already knows of products in the cart;
        // buyButtonClick sets that flag.
        if (mParentActivity.isProductsInCart()) {
            menu.findItem(R.id.cart).setIcon(R.drawable.ic_shopping_cart_circle);
        }

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        SharingIntentBuilder intentBuilder = new SharingIntentBuilder(mParentActivity, shareActionProvider);
        // The share intent is built from mProductId and the title argument, so it works before the
        // full product has loaded.
        shareActionProvider.setShareIntent(
                intentBuilder.getProductShareIntent(mProductId, getArguments().getString(PRODUCT_TITLE))
        );
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the activity's toolbar and installs the collapsing toolbar from this layout as the
     * action bar, with an up arrow in place of the drawer indicator.
     */
    private void configureToolbar() {
        mParentActivity.getToolbar().setVisibility(View.GONE);
        mParentActivity.setSupportActionBar(mView.toolbar);
        mParentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mParentActivity.setDrawerIndicatorEnabled(false);
        CollapsingToolbarLayout collapsingToolbar = mView.collapsingToolbar;
        collapsingToolbar.setTitle(getArguments().getString(PRODUCT_TITLE));
        // A transparent expanded title leaves the product name visible only once the toolbar is
        // collapsed.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
    }

    private void parseArguments() {
        Bundle extras = getArguments();
        // Only fills mCurrentProduct when it is still null, so a product already loaded from the
        // server is kept when the view is recreated.
        if (mCurrentProduct == null) {
            mCurrentProduct = new Product();
            mCurrentProduct.imageUrl = extras.getString(PRODUCT_IMAGE_URL);
            mCurrentProduct.title = extras.getString(PRODUCT_TITLE);
            mCurrentProduct.price = extras.getInt(PRODUCT_PRICE);
            mCurrentProduct.salePercent = extras.getString(PRODUCT_SALE_PERCENT);
            // A missing sale price becomes 0.
            mCurrentProduct.salePrice = extras.getInt(PRODUCT_SALE_PRICE, 0);
        }
    }

    private void setInitialProductViewValues() {
        // Before Lollipop there are no shared-element transitions, so the large image is loaded
        // straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mImageLoader.displayImage(mCurrentProduct.getBigImageUrl(), mView.productPhoto);
        } else {
            displayProductPhotoWithTransition();
        }
        mView.productName.setText(mCurrentProduct.title);
        mView.priceView.setText(String.valueOf(mCurrentProduct.price));
        addSaleInfo();
    }

    /**
     * Loads the list's image URL first, which the transition can show at once, then the large
     * image after 500 ms. Because resetViewBeforeLoading is false, the first image stays in place
     * until the large one replaces it.
     */
    private void displayProductPhotoWithTransition() {
        DisplayImageOptions loaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .build();
        mImageLoader.displayImage(mCurrentProduct.imageUrl, mView.productPhoto, loaderOptions);

        loaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(500)
                .build();
        mImageLoader.displayImage(mCurrentProduct.getBigImageUrl(), mView.productPhoto, loaderOptions);
    }

    /**
     * An empty sale percent hides the sale price and offers the sale-alert button. Otherwise the
     * sale price is shown, the regular price is struck through and greyed, and the alert button is
     * hidden.
     */
    private void addSaleInfo() {
        if (TextUtils.isEmpty(mCurrentProduct.salePercent)) {
            mView.salePrice.setVisibility(View.GONE);
            mView.saleAlertButton.setVisibility(View.VISIBLE);
        } else {
            mView.salePrice.setText(mCurrentProduct.getFormattedSalePrice());
            mView.salePrice.setVisibility(View.VISIBLE);
            // Takes salePrice's paint flags and ORs in strike-through before applying them to
            // priceView.
            mView.priceView.setPaintFlags(mView.salePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mView.priceView.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_control_normal));
            mView.saleAlertButton.setVisibility(View.GONE);
        }
    }

    /**
     * A 0 id falls back to mProductId, e.g. requestProductDetails(0) with mProductId 42 creates a
     * placeholder product with id 42 and requests /products/42.
     */
    private void requestProductDetails(long productId) {
        if (productId == 0) {
            productId = mProductId;
        }
        // The placeholder keeps the id in mCurrentProduct until the server response replaces the
        // whole object.
        mCurrentProduct = new Product();
        mCurrentProduct.id = productId;
        executeDetailProductRequest(productId);
    }

    /**
     * Sends an authorized GET for the product; ProductDetailRequestListener handles the result on
     * the request's callback.
     */
    private void executeDetailProductRequest(final long productId) {

        SpringAndroidSpiceRequest<Product> request = new SpringAndroidSpiceRequest<Product>(Product.class) {
            @Override
            public Product loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                return getRestTemplate().exchange("https://api.shop.example/api/v1/products/" + productId, HttpMethod.GET, entity, Product.class).getBody();
            }
        };
        mParentActivity.getServiceManager().execute(request, new ProductDetailRequestListener());
    }

    /**
     * Any RESULT_OK with data is treated as a save into a collection: it updates the local saves
     * count and avatar list, shows "saved in" with the collection_title extra, and tracks the
     * save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            mCurrentProduct.isSaved = true;
            // Incremented before drawAvatarsWhoSavedProduct, which checks for a count of 1 to tell
            // that this is the first save.
            mCurrentProduct.savesCount++;
            drawAvatarsWhoSavedProduct(true);
            mView.saleAlertButton.setVisibility(View.GONE);
            mView.savesCount.setVisibility(View.GONE);
            String collectionTitle = data.getStringExtra("collection_title");
            mView.saveButton.setActivated(true);
            mView.saveButton.setText(getString(R.string._saved_in, collectionTitle));
            Snackbar.make(mView.coordinatorLayout,
                    getString(R.string._product_saved_in, collectionTitle), Snackbar.LENGTH_SHORT).show();
            mParentActivity.showRateDialogIfNeeded();
            mMatTracker.trackProductSave(mCurrentProduct);
        }
    }

    private void drawAvatarsWhoSavedProduct(boolean userSaveProduct) {
        String userAvatarUrl = mParentActivity.getCurrentUser().getAvatarUrl(Attachment.ImageSize.SMALL);
        if (userSaveProduct) {
            // the current user is the first saver: clear the list before adding
            if (mCurrentProduct.savesCount == 1) {
                mUsersWhoSavedProductAdapter.getItemsSource().clear();
            }
            mUsersWhoSavedProductAdapter.addImage(userAvatarUrl);
            if (mView.lastSavedUsers.getVisibility() == View.GONE) {
                mView.lastSavedUsers.setVisibility(View.VISIBLE);
            }
        } else {
            mUsersWhoSavedProductAdapter.removeImage(userAvatarUrl);
        }
    }

    /**
     * Posts to the follow or unfollow endpoint for the product's company with type 2;
     * followShopClick has already flipped the local flag and icon.
     */
    private void executeFollowRequest(final boolean isFollowShop) {
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                return getRestTemplate().exchange(buildUrl(isFollowShop),
                        HttpMethod.POST, entity, MessageResponse.class).getBody();
            }

            private String buildUrl(boolean isFollow) {
                String followEndpoint = "follow";
                if (!isFollow) {
                    followEndpoint = "unfollow";
                }
                return "https://api.shop.example/api/v1/" + followEndpoint + "/" + mCurrentProduct.companyId + "/?type=2";
            }
        };
        mParentActivity.getServiceManager().execute(request, new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(MessageResponse message) {
                // The callback can arrive after the fragment is detached, when getString and the
                // view are not usable.
                if (isAdded()) {
                    String resultMessage;
                    if (isFollowShop) {
                        resultMessage = getString(R.string._now_you_follow_shop_, mCurrentProduct.companyName);
                    } else {
                        resultMessage = getString(R.string._you_unfollow_shop_, mCurrentProduct.companyName);
                    }
                    Snackbar.make(mView.coordinatorLayout, resultMessage, Snackbar.LENGTH_SHORT).show();
                    // Type 2 and the company id match the filter in onEventMainThread, so other
                    // screens listening for FollowerItem can update their follow state.
                    FollowerItem follower = new FollowerItem(2, mCurrentProduct.companyId, isFollowShop);
                    EventBus.getDefault().post(follower);
                }
            }
        });
    }

    /**
     * Cart-enabled products are added to the in-app cart. Any other product sends a buy notice to
     * the server and opens the product's shop URL in a Custom Tab.
     */
    public void buyButtonClick(Button button) {
        if (mCurrentProduct.isCartEnabled) {
            // Disables the button for the request; the button is passed to
            // AddProductToCartRequestListener along with the coordinator layout.
            button.setEnabled(false);
            mParentActivity.getServiceManager().execute(
                    new AddProductToCartRequest(mCurrentProduct.id, buildBodyParams()),
                    new AddProductToCartRequestListener(mParentActivity, mView.coordinatorLayout, button));
            mView.playAddToCartAnimation();
            // Marks the cart as non-empty locally, before the add request has finished, which
            // onCreateOptionsMenu reads to pick the cart icon.
            mParentActivity.setProductsInCart(true);
            // Analytics value uses the sale price when a sale percent is set, e.g. price 2000 and
            // sale price 1500 with percent "25" sends 1500.
            int productPrice = mCurrentProduct.price;
            if (!TextUtils.isEmpty(mCurrentProduct.salePercent)) {
                productPrice = mCurrentProduct.salePrice;
            }
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_cart))
                    .setAction("add_to_cart_click")
                    .setLabel(mCurrentProduct.title)
                    .setValue(productPrice)
                    .build());
        } else {
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_stream))
                    .setAction("buy button click")
                    .setLabel("url=" + mCurrentProduct.productUrl)
                    .setValue(mCurrentProduct.price)
                    .build());
            mMatTracker.trackProductBuy(mCurrentProduct);

            // Sends the POST /products/{id}/buy notice with a null listener, so its result is not
            // handled here.
            mParentActivity.getServiceManager().execute(
                    new SpringAndroidSpiceRequest<HttpStatus>(HttpStatus.class) {
                        @Override
                        public HttpStatus loadDataFromNetwork() throws Exception {
                            HttpEntity entity = new HttpEntity(Utils.getHeadersWithBearer());
                            return getRestTemplate().exchange("https://api.shop.example/api/v1" +
                                    "/products/" + mProductId + "/buy",
                                    HttpMethod.POST, entity, null).getStatusCode();
                        }
                    },
                    null
            );

            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setShowTitle(true);
            intentBuilder.setToolbarColor(getResources().getColor(R.color.color_primary_dark));
            intentBuilder.addDefaultShareMenuItem();

            String actionLabel = getString(R.string._share);
            // The Custom Tabs action button needs a Bitmap, so the vector share icon is drawn onto
            // a bitmap of its intrinsic size.
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(),
                    R.drawable.ic_actionbar_share, getActivity().getTheme());
            assert vectorDrawableCompat != null;
            Bitmap actionIcon = Bitmap.createBitmap(vectorDrawableCompat.getIntrinsicWidth(), vectorDrawableCompat.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(actionIcon);
            vectorDrawableCompat.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawableCompat.draw(canvas);

            // Tapping the share action sends a broadcast to ShareBroadcastReceiver carrying the
            // product's web URL as the intent data.
            Intent actionIntent = new Intent(mParentActivity.getApplicationContext(), ShareBroadcastReceiver.class);
            actionIntent.setData(Uri.parse("https://www.shop.example/h/goods/" + mProductId));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mParentActivity.getApplicationContext(), 0, actionIntent, 0);

            intentBuilder.setActionButton(actionIcon, actionLabel, pendingIntent);

            CustomTabsIntent customTabsIntent = intentBuilder.build();
            // When onServiceConnected has already warmed up Chrome through the binding, the tab
            // can open faster.
            customTabsIntent.launchUrl(mParentActivity, Uri.parse(mCurrentProduct.productUrl));
        }
    }


    /**
     * Builds the add-to-cart body with quantity 1, and with the chosen colour and size only for
     * products that have clones, e.g. {"quantity":1,"color":"Red","size":"M"}.
     */
    private JsonNode buildBodyParams() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode bodyParams = mapper.createObjectNode();
        bodyParams.put("quantity", 1);
        if (!mCurrentProduct.isClonesEmpty()) {
            String productColor = (String) mView.colorSpinner.getSelectedItem();
            // The size spinner holds ProductSize items from SizeSpinnerAdapter, so the cast and
            // .title give the size text.
            String productSize = ((ProductSize) mView.sizeSpinner.getSelectedItem()).title;
            bodyParams.put("color", productColor);
            bodyParams.put("size", productSize);
        }
        return bodyParams;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops this fragment off the back stack; onDestroyView then restores the
                // activity toolbar.
                getFragmentManager().popBackStack();
                break;
            case R.id.cart:
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new CartFragment())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null).commit();
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_cart))
                        .setAction("open_cart")
                        .setLabel("product_detail")
                        .build());
                break;
        }

        // super is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the server product even when the fragment is detached, but touches the view only when
     * it is added.
     */
    private class ProductDetailRequestListener implements RequestListener<Product> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mParentActivity.handleOnRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Product product) {
            mCurrentProduct = product;
            if (isAdded()) {
                displayProductDetails();
                initSaveSaleButtons();
                // Binding the Custom Tabs service only for products that open in the browser lets
                // onServiceConnected warm it up before buyButtonClick launches the tab.
                if (!product.isCartEnabled) {
                    mCustomTabsConnection = new ChromeTabsServiceConnection(StreamDetailFragment.this);
                    CustomTabsClient.bindCustomTabsService(getActivity(), "com.android.chrome", mCustomTabsConnection);
                }
            }
        }

    }

    /**
     * Does nothing while imageUrl is null. An unsaved product opens the collection picker. A saved
     * one is deleted from its collection with a DELETE request, and the success callback reverses
     * the saved state in the view.
     */
    public void saveButtonClick(final Button saveButton) {
        if (mCurrentProduct.imageUrl != null) {
            if (!mCurrentProduct.isSaved) {
                CollectionsDialog dialog = CollectionsDialog.newInstance(mCurrentProduct.id);
                dialog.show(getChildFragmentManager(), CollectionsDialog.class.getName());
            } else {
                mParentActivity.getServiceManager().execute(
                        new SaveRemoveProductToCollectionRequest(mCurrentProduct.id, 0, HttpMethod.DELETE),
                        new RequestListener<MessageResponse>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                mParentActivity.handleOnRequestFailure(spiceException);
                            }

                            @Override
                            public void onRequestSuccess(MessageResponse mr) {
                                // Flips the flag back to unsaved; the delete is only sent when
                                // isSaved was true.
                                mCurrentProduct.isSaved = !mCurrentProduct.isSaved;
                                mCurrentProduct.savesCount--;
                                if (mCurrentProduct.savesCount >= 0) {
                                    mView.savesCount.setText(String.valueOf(mCurrentProduct.savesCount));
                                }
                                saveButton.setText(getString(R.string._save));
                                saveButton.setActivated(false);
                                mView.savesCount.setVisibility(View.VISIBLE);
                                // Replaces the count text just set above with the product's own
                                // getSavesCount() value.
                                mView.savesCount.setText(mCurrentProduct.getSavesCount());
                                if (TextUtils.isEmpty(mCurrentProduct.salePercent)) {
                                    mView.saleAlertButton.setVisibility(View.VISIBLE);
                                }
                                Snackbar.make(mView.coordinatorLayout, R.string._product_deleted, Snackbar.LENGTH_SHORT).show();
                                // Announces the removal with the product id on the EventBus, so
                                // other screens can drop it.
                                EventBus.getDefault().post(new ResultMessage(mCurrentProduct.id, ResultMessage.RESULT_PRODUCT_DELETED));
                                drawAvatarsWhoSavedProduct(false);

                            }
                        });
            }
            // Read at click time, before the async delete flips isSaved, so clicking a saved
            // product logs "remove button click" and an unsaved one "save button click".
            String action = "save";
            if (mCurrentProduct.isSaved) {
                action = "remove";
            }
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_stream))
                    .setAction(action + " button click")
                    .setValue(mCurrentProduct.price)
                    .build());
        }
    }

    /**
     * Sends the request with the current isDiscount, toggles the buttons right away and then flips
     * the flag. For example, false sends false, shows the awaiting-sale text with save hidden, and
     * leaves isDiscount true.
     */
    public void saleAlertButtonClick(Button saleAlertButton) {
        if (mCurrentProduct.imageUrl != null) {
            mParentActivity.getServiceManager().execute(
                    new WantDiscountRequest(mCurrentProduct.id, mCurrentProduct.isDiscount),
                    new WantDiscountRequestListener(mParentActivity, mView.coordinatorLayout, mCurrentProduct.isDiscount)
            );
            if (!mCurrentProduct.isDiscount) {
                mView.savesCount.setVisibility(View.GONE);
                mView.saveButton.setVisibility(View.GONE);
                saleAlertButton.setActivated(true);
                saleAlertButton.setText(R.string._you_awaiting_sale);
            } else {
                saleAlertButton.setActivated(false);
                mView.savesCount.setVisibility(View.VISIBLE);
                mView.saveButton.setVisibility(View.VISIBLE);
                saleAlertButton.setText(R.string._notify_about_sale);
            }
            mCurrentProduct.isDiscount = !mCurrentProduct.isDiscount;
        }
    }

    /**
     * Flips the icon and flag before the request. The follow request's failure callback only
     * reports the error, so the local state stays flipped.
     */
    public void followShopClick() {
        if (mCurrentProduct.isFollowCompany) {
            mView.followShopButton.setImageResource(R.drawable.ic_follow_shop);
        } else {
            mView.followShopButton.setImageResource(R.drawable.ic_unfollow_shop);
        }
        mCurrentProduct.isFollowCompany = !mCurrentProduct.isFollowCompany;
        executeFollowRequest(mCurrentProduct.isFollowCompany);
    }

    /**
     * Fills the whole screen from the server product and starts the similar and recommended
     * requests. It runs after both the initial load and a rebuilt view.
     */
    private void displayProductDetails() {
        mView.addToCartButton.setEnabled(true);
        if (!mCurrentProduct.isCartEnabled) {
            mView.addToCartButton.setText(R.string._go_to_shop);
            mView.sizeSpinner.setVisibility(View.GONE);
            mView.colorSpinner.setVisibility(View.GONE);
        }


        mImageLoader.displayImage(mCurrentProduct.companyAvatarUrl, mView.companyLogo);
        mView.productName.setText(mCurrentProduct.title);
        mView.companyName.setText(mCurrentProduct.companyName);
        mView.collectionName.setText(mCurrentProduct.collectionName);
        // The price and sale texts must be set before addProductCurrency, which appends the
        // currency to whatever text they hold.
        mView.priceView.setText(mCurrentProduct.getFormattedPrice());
        mView.savesCount.setText(mCurrentProduct.getSavesCount());
        addSaleInfo();
        addProductCurrency();
        // With no image URL argument, for example when opened from a deep link, nothing has loaded
        // the photo yet, so the large image is loaded here.
        if (getArguments().getString(PRODUCT_IMAGE_URL) == null) {
            mImageLoader.displayImage(mCurrentProduct.getBigImageUrl(), mView.productPhoto);
        }
        addProductDescription();
        initFollowShopButton();
        showThisCollectionProducts();
        showSimilarProducts();
        showLastSavedUsers();
        // Recommended products are requested only when the product lists at least one recent
        // saver; otherwise that carousel and its title are hidden.
        if (mCurrentProduct.lastSavedUsers.length > 0) {
            showOtherUsersProducts();
        } else {
            mView.productsSavedByUsers.setVisibility(View.GONE);
            mView.savedByUsersTitle.setVisibility(View.GONE);
        }
        // An unavailable product gets a disabled grey button with the "not available" text in
        // place of the spinners.
        if (mCurrentProduct.isAvailable) {
            initSizeAndColorSpinners();
        } else {
            mView.addToCartButton.setEnabled(false);
            mView.addToCartButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_control_normal));
            mView.addToCartButton.setText(R.string._not_available);
        }
    }

    private void addProductCurrency() {

        // RUB gets "Р" appended with no space, e.g. "1500" becomes "1500Р". Any other code is
        // appended after a space, e.g. "20" with USD becomes "20 USD". Both price views are
        // changed even when the sale price is hidden.
        switch (mCurrentProduct.currency) {
            case "RUB":
                mView.priceView.setText(mView.priceView.getText() + "Р");
                mView.salePrice.setText(mView.salePrice.getText() + "Р");
                break;
            default:
                mView.priceView.setText(mView.priceView.getText() + " " + mCurrentProduct.currency);
                mView.salePrice.setText(mView.salePrice.getText() + " " + mCurrentProduct.currency);
        }
    }

    /**
     * Opens the gallery at index 0 with every image URL rewritten from its "m_" form to "l_", e.g.
     * ".../m_55.jpg" becomes ".../l_55.jpg". A null or empty list falls back to the single large
     * image.
     */
    public void productImageClick() {
        String[] imagesUrls = mCurrentProduct.imagesUrls;
        List<String> largeImageList = new ArrayList<>();
        if (imagesUrls != null && imagesUrls.length > 0) {
            for (String imageUrl : imagesUrls) {
                largeImageList.add(imageUrl.replace("m_", "l_"));
            }
        } else {
            largeImageList = new ArrayList<>();
            largeImageList.add(mCurrentProduct.getBigImageUrl());
        }
        GalleryActivity.startActivity(getActivity(), largeImageList, 0);
    }

    private void initSizeAndColorSpinners() {
        // Only cart products with clones get spinners. Colours are collected from every clone, but
        // sizes come only from clones of the first available colour. That colour is added first,
        // so it sits at index 0, the spinner's default selection.
        if (!mCurrentProduct.isClonesEmpty() && mCurrentProduct.isCartEnabled) {
            mView.sizeSpinner.setVisibility(View.VISIBLE);
            mView.colorSpinner.setVisibility(View.VISIBLE);

            final List<String> colors = new ArrayList<>();
            final List<ProductSize> sizes = new ArrayList<>();
            String color = getFirstAvailableColor();
            if (!color.equals("")) {
                colors.add(color);
            }
            // For clones (Red,S,out), (Blue,M,in) and (Red,M,in), the first available colour is
            // Blue, so colours become [Blue, Red] and sizes [M].
            for (ProductType clone : mCurrentProduct.clones) {
                if (!colors.contains(clone.color)) {
                    colors.add(clone.color);
                }
                if (!ProductSize.contains(sizes, clone.size) && color.equals(clone.color)) {
                    sizes.add(new ProductSize(clone.size, clone.isAvailable));
                }
            }
            // No sizes, which includes the case where no clone is available and the colour is "",
            // hides both spinners; the adapters are still attached below.
            if (sizes.isEmpty()) {
                mView.sizeSpinner.setVisibility(View.GONE);
                mView.colorSpinner.setVisibility(View.GONE);
            } else {
                selectAvailableSize(sizes);
            }

            ArrayAdapter<String> colorsAdapter = new ArrayAdapter<>(mParentActivity, R.layout.item_spinner, colors);
            colorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mView.colorSpinner.setAdapter(colorsAdapter);
            // The adapter keeps the same sizes list that onItemSelected clears and refills, so
            // notifyDataSetChanged shows the new sizes.
            final SizeSpinnerAdapter sizesAdapter = new SizeSpinnerAdapter(mParentActivity, R.layout.item_spinner, sizes);
            mView.sizeSpinner.setAdapter(sizesAdapter);
            mView.colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Refills sizes for the chosen colour without duplicates, keeping each size's
                    // availability, then moves the selection to the first available one.
                    String currentColor = colors.get(position);
                    populateSizesByColor(currentColor);
                    selectAvailableSize(sizes);
                    sizesAdapter.notifyDataSetChanged();
                }

                private void populateSizesByColor(String currentColor) {
                    sizes.clear();
                    for (ProductType clone : mCurrentProduct.clones) {
                        if (!ProductSize.contains(sizes, clone.size) && clone.color.equals(currentColor)) {
                            sizes.add(new ProductSize(clone.size, clone.isAvailable));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    /**
     * Selects the first size marked available; if none is, the spinner's selection is left as it
     * was.
     */
    private void selectAvailableSize(List<ProductSize> sizes) {
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i).isAvailable) {
                mView.sizeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Returns the colour of the first clone in list order that is available, or "" when none is.
     */
    private String getFirstAvailableColor() {
        String color = "";
        for (ProductType clone : mCurrentProduct.clones) {
            if (clone.isAvailable) {
                color = clone.color;
                break;
            }
        }
        return color;
    }

    private void addProductDescription() {
        if (TextUtils.isEmpty(mCurrentProduct.description)) {
            // Fixed fallback text shown when the shop sent no description.
            mView.productDescription.setText("Магазин не предоставил описание и характеристики для этого товара.");
        } else {
            mView.productDescription.setText(mCurrentProduct.description);
        }
    }


    /**
     * Sets up the horizontal avatar strip of recent savers and stores its adapter in
     * mUsersWhoSavedProductAdapter for later saves and unsaves. The strip is hidden when
     * savesCount is 0, and drawAvatarsWhoSavedProduct shows it again on the first save.
     */
    private void showLastSavedUsers() {
        RecyclerView lastSavedUsers = mView.lastSavedUsers;
        lastSavedUsers.setNestedScrollingEnabled(false);
        lastSavedUsers.setHasFixedSize(true);
        lastSavedUsers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        lastSavedUsers.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity())
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.follower_list_divider_height)
                .build());

        List<String> savedUsersAvatars = new ArrayList<>();
        // A null savers array yields an empty avatar list.
        if (mCurrentProduct.lastSavedUsers != null) {
            for (SavedUser user : mCurrentProduct.lastSavedUsers) {
                savedUsersAvatars.add(user.avatarUrl);
            }
        }
        if (mCurrentProduct.savesCount == 0) {
            lastSavedUsers.setVisibility(View.GONE);
        }
        mUsersWhoSavedProductAdapter = new ImagesAdapter(savedUsersAvatars, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list of users who saved the product, only when the server sent at
                // least one recent saver.
                if (mCurrentProduct.lastSavedUsers.length != 0) {
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame,
                                    FollowerUserFragment.newInstance(FollowerUserFragment.getUrlByProductId(mCurrentProduct.id)))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });
        lastSavedUsers.setAdapter(mUsersWhoSavedProductAdapter);
    }

    /**
     * The icon shows the action the next tap performs, so a followed shop shows the unfollow
     * image; followShopClick and onEventMainThread use the same mapping.
     */
    private void initFollowShopButton() {
        if (mCurrentProduct.isFollowCompany) {
            mView.followShopButton.setImageResource(R.drawable.ic_unfollow_shop);
        } else {
            mView.followShopButton.setImageResource(R.drawable.ic_follow_shop);
        }
    }

    /**
     * Called for the stub item that showThisCollectionProducts adds at the end of the collection
     * carousel; opens the product's collection, with the company name as its owner.
     */
    @Override
    public void onStubClickListener() {
        Bundle params = new Bundle();
        params.putLong("collection_id", mCurrentProduct.collectionId);
        params.putString("collection_owner", mCurrentProduct.companyName);
        Fragment fragment = CollectionDetailFragment.newInstance(params);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens another detail screen for a tapped carousel product, without a transition name.
     */
    @Override
    public void OnItemClickListener(int position, Product product) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, newInstance(product))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    private void showThisCollectionProducts() {
        RecyclerView otherProductsRecycler = prepareHorizontalRecycler(mView.collectionProducts);
        ProductCarouselAdapter shopProductAdapter = new ProductCarouselAdapter();
        // Lists the other products from the server product, with the trailing stub that leads to
        // the full collection.
        shopProductAdapter.addAll(Arrays.asList(mCurrentProduct.otherShopProducts));
        shopProductAdapter.addStub();
        shopProductAdapter.setActionListener(this);
        otherProductsRecycler.setAdapter(shopProductAdapter);
    }

    private void showSimilarProducts() {
        RecyclerView similarProductsRecycler = prepareHorizontalRecycler(mView.similarProducts);
        getSimilarProducts(similarProductsRecycler);
    }

    /**
     * Requests the first 20 similar products; the similar section is shown only when at least one
     * comes back and the fragment is still added.
     */
    private void getSimilarProducts(final RecyclerView recyclerView) {
        mParentActivity.getServiceManager().execute(
                new GetSimilarProductsRequest(mCurrentProduct.id, "/similar/products?skip=0&count=20"),
                new RequestListener<Product[]>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mParentActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(Product[] products) {
                        if (!isAdded()) {
                            return;
                        }
                        if (products.length != 0) {
                            ProductCarouselAdapter otherShopProductAdapter = new ProductCarouselAdapter();
                            otherShopProductAdapter.addAll(Arrays.asList(products));
                            otherShopProductAdapter.setActionListener(StreamDetailFragment.this);
                            recyclerView.setAdapter(otherShopProductAdapter);
                            mView.showSimilarLayout();
                        }
                    }
                }
        );

    }

    private void showOtherUsersProducts() {
        RecyclerView productsSavedByUsers = prepareHorizontalRecycler(mView.productsSavedByUsers);
        getOtherUsersProducts(productsSavedByUsers);
    }

    /**
     * Requests the first 20 recommended products through the same request class with a different
     * path; a null result or a detached fragment leaves the carousel empty.
     */
    private void getOtherUsersProducts(final RecyclerView productsRecycler) {
        mParentActivity.getServiceManager().execute(
                new GetSimilarProductsRequest(mCurrentProduct.id, "/recommended/products?skip=0&count=20"),
                new RequestListener<Product[]>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mParentActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(Product[] products) {
                        if (!isAdded() || products == null) {
                            return;
                        }
                        ProductCarouselAdapter productAdapter = new ProductCarouselAdapter();
                        productAdapter.addAll(Arrays.asList(products));
                        productAdapter.setActionListener(StreamDetailFragment.this);
                        productsRecycler.setAdapter(productAdapter);
                    }
                }
        );
    }

    /**
     * Gives the recycler a horizontal layout and transparent spacing between items, and returns
     * the same instance for chaining.
     */
    @NonNull
    private RecyclerView prepareHorizontalRecycler(RecyclerView productsRecycler) {
        productsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        productsRecycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity())
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.horizontal_divider_width)
                .build());
        return productsRecycler;
    }

    public void companyInfoClick() {
        Fragment fragment = CompanyDetailFragment.newInstance(mCurrentProduct.companyId, mCurrentProduct.companyName, mCurrentProduct.companyAvatarUrl);
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A saved product shows its collection name and hides the sale alert and count. A product with
     * a sale alert hides the save button and count. Saved takes precedence when both flags are
     * set, and neither flag changes nothing.
     */
    public void initSaveSaleButtons() {
        if (mCurrentProduct.isSaved) {
            mView.saveButton.setText(getString(R.string._saved_in, mCurrentProduct.userCollectionName));
            mView.saveButton.setActivated(true);
            mView.saleAlertButton.setVisibility(View.GONE);
            mView.savesCount.setVisibility(View.GONE);
        } else if (mCurrentProduct.isDiscount) {
            mView.saveButton.setVisibility(View.GONE);
            mView.savesCount.setVisibility(View.GONE);
            mView.saleAlertButton.setActivated(true);
            mView.saleAlertButton.setText(R.string._you_awaiting_sale);
        }
    }

    /**
     * Delivered on the main thread by EventBus, including sticky events replayed by registerSticky
     * in onStart.
     */
    public void onEventMainThread(FollowerItem event) {
        // Only a shop follow of this product's shop applies here.
        if (isVisible() ||
                (event.type != 2 || event.id != mCurrentProduct.companyId)) {
            return;
        }
        // Keeps the follow button in step with a follow or unfollow made on another screen, using
        // the same icon mapping as initFollowShopButton.
        if (mCurrentProduct != null) {
            mCurrentProduct.isFollowCompany = event.isFollowing;

            if (mCurrentProduct.isFollowCompany) {
                mView.followShopButton.setImageResource(R.drawable.ic_unfollow_shop);
            } else {
                mView.followShopButton.setImageResource(R.drawable.ic_follow_shop);
            }
        }

        // Removed only after it has been applied here; the early return above leaves a sticky
        // event in place.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        // Warms up the browser process through the bound service; flags 0 asks for no extra
        // options.
        if (client != null) {
            client.warmup(0L);
        }
    }

    @Override
    public void onServiceDisconnected() {

    }


    /**
     * Shows the product's title and full description in a dialog whose OK button only dismisses
     * it.
     */
    public void showFullDescription() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle(mCurrentProduct.title);
        builder.setMessage(mCurrentProduct.description);
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
