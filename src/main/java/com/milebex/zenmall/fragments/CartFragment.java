/*
 * Shows the user's cart as a list of orders, each holding product rows, and deletes, edits and
 * checks out those orders through REST requests run on the host activity's service manager.
 * onCreateView binds the views, installs a CartAdapter with this fragment as its action listener,
 * loads the orders and, unless settings already say so, checks whether the user has a delivery
 * address. Row actions reach the fragment through the CartActionListener callbacks. Product edits
 * and saved addresses arrive as EventBus events delivered on the main thread. When the cart ends
 * up empty, the same recycler is switched to a two-column grid of suggested products.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.CartAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.EditOrderProductDialog;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Address;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.ProductType;
import com.milebex.zenmall.models.ProductTypeMessage;
import com.milebex.zenmall.models.ShopItem;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.BasePUTRequest;
import com.milebex.zenmall.services.requests.DeleteRequest;
import com.milebex.zenmall.services.requests.GetUserOrdersRequest;
import com.milebex.zenmall.viewholders.CartActionListener;
import com.milebex.zenmall.viewholders.ProductViewHolder;
import com.milebex.zenmall.widget.ItemOffsetDecoration;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Callback positions index orders inside the adapter and do not count header views, which is why
 * every notifyItemChanged call adds getHeadersCount.
 */
public class CartFragment extends BaseFragment implements CartActionListener{

    /**
     * The same tag is used to show the edit dialog in the child fragment manager and to find it
     * again after orders load.
     */
    public static final String EDIT_PRODUCT_DIALOG_TAG = "edit_product_dialog";
    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    @Bind(R.id.progress) ProgressBar progressBar;
    @Bind(R.id.coordinator) CoordinatorLayout coordinatorLayout;
    /**
     * Created in onCreateView before getUserAddresses runs, because that request's success
     * callback writes the address flag through it.
     */
    SettingsHelper mSettingsHelper;
    /**
     * Assigned in onAttach by casting the context, so the host must be a DrawerActivity or
     * attaching throws ClassCastException.
     */
    private DrawerActivity mActivity;
    /**
     * Holds the orders; when the cart empties, the recycler gets the empty-cart grid adapter
     * instead, while this field still refers to the order adapter.
     */
    private CartAdapter mRegularAdapter;
    private int mSelectedOrderPosition = -1; //position is stored here when asynchronously asking for address so when response comes we know for exactly which object (order) to make order request
    private boolean mSubItemDeleteCanceled = false; //true if user clicked undo delete action
    private boolean mUserHaveAddress = false; //if true user have address and we can make order request immediately

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public CartFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the cart menu does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cart, container, false);
        // Binding must come before any use of recyclerView or progressBar below, including
        // getUserOrders, which shows the progress bar immediately.
        ButterKnife.bind(this, v);

        getActivity().setTitle(R.string._cart);

        // With an empty back stack the cart is a top-level screen and shows the drawer toggle;
        // otherwise the indicator is turned off and home pops the back stack in
        // onOptionsItemSelected.
        if(getFragmentManager().getBackStackEntryCount() == 0){
            mActivity.setDrawerIndicatorEnabled(true);
        }else{
            mActivity.setDrawerIndicatorEnabled(false);
        }

        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Passing this connects the adapter's delete, edit and checkout actions to the callbacks
        // below.
        mRegularAdapter = new CartAdapter(this);
        recyclerView.setAdapter(mRegularAdapter);

        getUserOrders();

        //request addresses only if it is not yet known that user has one, so AddressFragment can be skipped on checkout
        mSettingsHelper = new SettingsHelper(getActivity());
        // The default false makes a first run query the server; nothing in this class ever sets
        // the stored flag back to false.
        mUserHaveAddress = mSettingsHelper.getSetting("user_have_address", false);
        if(!mUserHaveAddress)
            getUserAddresses();

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (DrawerActivity) context;
        // Registers the two onEventMainThread handlers; they stay subscribed from attach until
        // onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_cart, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the address list over the cart; addToBackStack lets back return here.
            case R.id.address:
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new CartAddressListFragment())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();

                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_cart))
                        .setAction("open_delivery_address_list")
                        .build());

                return true;
            case android.R.id.home:
                // look at the number of items on the back stack
                if (getFragmentManager().getBackStackEntryCount() != 0)
                    getFragmentManager().popBackStack();

        }
        // Items not handled above, including home, also reach the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDeleteOrder(final int position) {
        // Nothing is removed unless the user presses OK; the position captured here is read only
        // at that moment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string._deleting_order);
        builder.setMessage(getString(R.string._deleting_order_confirmation));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_cart))
                        .setAction("order_delete")
                        .setLabel(mRegularAdapter.getItem(position).companyName)
                        .build());

                // The delete request is sent first, but the row is removed locally without waiting
                // for it. The success callback therefore sees the already reduced count.
                Order order = mRegularAdapter.getItem(position);
                removeWholeOrder(order.id);
                mRegularAdapter.removeChild(position);

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onMakeOrder(int position) {
        Fragment fragment;
        // With a known address, checkout goes straight to confirmation. Otherwise address creation
        // opens and the position is remembered so the Address event handler can rerun this method.
        if(mUserHaveAddress){
            Order order = mRegularAdapter.getItem(position);
            //in case if company have no products
            String companyBackDropUrl = "";
            if(order.rows != null && !order.rows.isEmpty())
                companyBackDropUrl = order.rows.get(0).productImageUrl;
            fragment = OrderConfirmationFragment.newInstance(order.id, order.companyAvatarUrl,
                    order.companyId, companyBackDropUrl);
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_cart))
                    .setAction("checkout_click")
                    .setLabel(String.valueOf(mActivity.getCurrentUser().getId()))
                    .build());
        }
        else{
             fragment = AddressFragment.newInstance(AddressFragment.ACTION_CREATE);
            // The Address event handler clears this back to -1 after resuming checkout.
            mSelectedOrderPosition = position;
        }

        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Callers remove the order row locally; this method only sends the delete and reacts to its
     * result.
     */
    private void removeWholeOrder(int orderId) {
        mActivity.getServiceManager().execute(new DeleteRequest(orderId, "api/v1/orders/"),
                new RequestListener<HttpStatus>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        mActivity.handleOnRequestFailure(e);
                    }

                    @Override
                    public void onRequestSuccess(HttpStatus successMessage) {
                        // Zero here means the last order has just been removed, so the activity's
                        // in-cart flag is cleared and, if still attached, the empty-cart grid
                        // replaces the list.
                        if (mRegularAdapter.getRealItemCount() == 0) {
                            mActivity.setProductsInCart(false);
                            if (isAdded())
                                showEmptyCartInRecycler();
                        }
                    }
                });
    }

    @Override
    public void onDeleteProduct(final int itemPosition, final int subItemPosition) {
        // The order and row are captured before removal so both the undo action and the deferred
        // server delete can use them.
        final Order cartItem = mRegularAdapter.getItems().get(itemPosition);
        final ShopItem shopItem = cartItem.rows.get(subItemPosition);

        // The row disappears at once; the server delete waits until the snackbar closes without
        // undo.
        removeItemView(itemPosition, cartItem, shopItem);

        Snackbar.make(coordinatorLayout, R.string._product_deleted_from_order, Snackbar.LENGTH_LONG)
                .setAction(R.string._return, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Snackbar calls onDismissed after an action click, so this flag is
                        // already set when onDismissed checks it and the delete request is
                        // skipped.
                        mSubItemDeleteCanceled = true;
                        // If removeItemView dropped the whole order because this was its only row,
                        // the order is first put back at its old position.
                        if (!mRegularAdapter.getItems().contains(cartItem))
                            mRegularAdapter.add(itemPosition, cartItem);
                        // The row is appended, not reinserted: deleting B from rows A, B, C and
                        // then undoing gives A, C, B.
                        cartItem.rows.add(shopItem);
                        mRegularAdapter.notifyItemChanged(itemPosition + mRegularAdapter.getHeadersCount());
                    }
                })
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        //User can cancel product delete. In that case we just return everything on its places (done in SnackBar listener)
                        if (!mSubItemDeleteCanceled) {
                            // If the server delete succeeds, an order left with no rows is deleted
                            // as a whole; otherwise the order is fetched again and replaces the
                            // item at its captured position.
                            mActivity.getServiceManager().execute(new DeleteRequest(shopItem.id, "api/v1/orders_items/"),
                                    new RequestListener<HttpStatus>() {
                                        @Override
                                        public void onRequestFailure(SpiceException e) {
                                            mActivity.handleOnRequestFailure(e);
                                        }

                                        @Override
                                        public void onRequestSuccess(HttpStatus httpStatus) {
                                            if (cartItem.rows.isEmpty())
                                                removeWholeOrder(cartItem.id);
                                            else
                                                updateOrderInfo(cartItem.id, itemPosition);
                                        }
                                    });

                            // getString needs an attached fragment, hence the isAdded guard. The
                            // price is cast to int for the event value, so 19.99 becomes 19.
                            if (isAdded())
                                mGoogleTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.ga_category_cart))
                                        .setAction("product_delete")
                                        .setLabel(shopItem.productTitle)
                                        .setValue((int) shopItem.price)
                                        .build());
                        } else
                            mSubItemDeleteCanceled = false;
                    }
                })
                .show();
    }

    private void removeItemView(int itemPosition, Order cartItem, ShopItem shopItem) {
        //check if not last product in item. if last one, remove whole item
        if (cartItem.rows.size() == 1) {
            // Removing the only row also removes the order from the adapter, so an order is never
            // shown with no rows after a delete.
            cartItem.rows.remove(shopItem);
            mRegularAdapter.removeChild(itemPosition);
        } else {
            cartItem.rows.remove(shopItem);
            // When other rows remain, only this order's view is redrawn, at its adapter position
            // including headers.
            mRegularAdapter.notifyItemChanged(mRegularAdapter.getHeadersCount() + itemPosition);
        }
    }

    /**
     * Resumes a checkout that is waiting for an address. At -1 no checkout is pending and the
     * event changes nothing, not even the address flag.
     */
    public void onEventMainThread(Address address) {
        if (mSelectedOrderPosition != -1) {
            // Setting the flag first makes onMakeOrder take the confirmation branch instead of
            // opening address creation again.
            mUserHaveAddress = true;
            onMakeOrder(mSelectedOrderPosition);
            mSelectedOrderPosition = -1;
        }
    }

    @Override
    public void onEditProduct(int itemPosition, int subItemPosition) {
        // Only positions are passed; the dialog sits in the child fragment manager under
        // EDIT_PRODUCT_DIALOG_TAG so getUserOrders can find it later.
        EditOrderProductDialog dialog = EditOrderProductDialog.newInstance(itemPosition, subItemPosition);
        dialog.show(getChildFragmentManager(), EDIT_PRODUCT_DIALOG_TAG);
    }

    /**
     * Applies edited product params to the order item and saves them on the server
     * @param message
     */
    public void onEventMainThread(ProductTypeMessage message) {
        final Order order = mRegularAdapter.getItem(message.itemPosition);
        final ShopItem shopItem = order.rows.get(message.subItemPosition);
        // The row is changed and redrawn before the PUT, so the edit shows immediately. Success
        // then refetches the whole order.
        shopItem.color = message.color;
        shopItem.size = message.size;
        shopItem.quantity = message.count;

        mRegularAdapter.notifyItemChanged(mRegularAdapter.getHeadersCount() + message.itemPosition);
        // The changed row itself is the request body, sent to the row's own path built from its
        // id.
        mActivity.getServiceManager().execute(new BasePUTRequest(shopItem, "api/v1/orders_items/" + shopItem.id),
                new RequestListener<HttpStatus>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        mActivity.handleOnRequestFailure(e);
                    }

                    @Override
                    public void onRequestSuccess(HttpStatus httpStatus) {
                        updateOrderInfo(order.id, message.itemPosition);
                    }
                });
    }

    /**
     * Get updated order and populate in view
     */
    private void updateOrderInfo(int orderId, final int itemPosition) {

        // The result replaces the adapter item at the position captured when the request started,
        // and a short snackbar confirms the update.
        mActivity.getServiceManager().execute(new BaseGetRequest(Order.class, "api/v1/orders/" + orderId),
                new RequestListener<Order>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        mActivity.handleOnRequestFailure(e);
                    }

                    @Override
                    public void onRequestSuccess(Order order) {
                        mRegularAdapter.set(itemPosition, order);
                        Snackbar.make(coordinatorLayout, R.string._order_updated, Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The tooltip header's do-not-show-again button removes this header and stores false under
     * show_cart_header_tooltip, the setting getUserOrders reads before adding the header.
     */
    private View getHeaderView(final RecyclerBindableAdapter adapter, final SettingsHelper settingsHelper) {
        final View headerView = View.inflate(getActivity(), R.layout.cart_header, null);

        View doNotShowAgain = headerView.findViewById(R.id.do_not_show_again);
        doNotShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.removeHeader(headerView);
                settingsHelper.updateSetting("show_cart_header_tooltip", false);
            }
        });

        return headerView;
    }

    /**
     * Only a non-empty result changes state; an empty list leaves the flag false, so checkout
     * still goes through address creation.
     */
    public void getUserAddresses(){
        mActivity.getServiceManager().execute(new BaseGetRequest(Address[].class, "api/v1/deliveryaddress"),
                new RequestListener<Address[]>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        mActivity.handleOnRequestFailure(e);
                    }

                    @Override
                    public void onRequestSuccess(Address[] addresses) {
                        if (addresses.length > 0) {
                            mUserHaveAddress = true;
                            // Persisting the flag lets onCreateView skip this request on later
                            // openings.
                            mSettingsHelper.updateSetting("user_have_address", true);
                        }
                    }
                });
    }

    private void getUserOrders() {
        // The progress bar stays visible until a response arrives.
        progressBar.setVisibility(View.VISIBLE);
        mActivity.getServiceManager().execute(new GetUserOrdersRequest("eqStatus=0"),
                new RequestListener<Order[]>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        mActivity.handleOnRequestFailure(e);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(Order[] orders) {
                        // A response can arrive after the fragment is detached; the guard protects
                        // getActivity and getChildFragmentManager below.
                        if(isAdded()) {
                            if (orders.length > 0) {
                                progressBar.setVisibility(View.GONE);
                                mActivity.setProductsInCart(true);

                                if (orders.length > 1) { //cart header is shown only if there is more than one order
                                    SettingsHelper settingsHelper = new SettingsHelper(getActivity());
                                    boolean showCartHeaderTooltip = settingsHelper.getSetting("show_cart_header_tooltip", true);
                                    if (showCartHeaderTooltip) {
                                        View headerView = getHeaderView(mRegularAdapter, settingsHelper);
                                        mRegularAdapter.addHeader(headerView);
                                    }
                                }
                            } else {
                                // The progress bar is not hidden here; the empty-cart product
                                // request hides it when it finishes.
                                mActivity.setProductsInCart(false);
                                showEmptyCartInRecycler();
                            }

                            // Runs in both branches; for an empty array nothing is added, and the
                            // order adapter is no longer attached by then.
                            mRegularAdapter.addAll(Arrays.asList(orders));

                            // The dialog's spinners need the loaded orders, so they are filled
                            // only after addAll.
                            passParamsToEditDialogIfNeeded();
                        }
                    }

                    private void passParamsToEditDialogIfNeeded() {
                        // The tag lookup finds an edit dialog already in the child fragment
                        // manager; its arguments carry the order and row positions it was opened
                        // for.
                        EditOrderProductDialog dialog = (EditOrderProductDialog)getChildFragmentManager().findFragmentByTag(EDIT_PRODUCT_DIALOG_TAG);
                        if(dialog != null){
                            int itemPosition = dialog.getArguments().getInt("item_position");
                            int subItemPosition = dialog.getArguments().getInt("sub_item_position");
                            List<ProductType> productTypes = getProductExistingParams(itemPosition, subItemPosition);
                            dialog.populateSpinners(productTypes);
                        }
                    }
                });
    }

    private void showEmptyCartInRecycler() {
        // The same recycler is reconfigured from the order list to a two-column product grid with
        // a header, a footer, side padding, item offsets and a paging scroll listener. Then the
        // suggested products are requested.
        final SimpleBindableAdapter<Product> emptyCartAdapter = new SimpleBindableAdapter<>(
                R.layout.item_stream_product, ProductViewHolder.class);
        emptyCartAdapter.addHeader(getEmptyCartHeaderView());
        emptyCartAdapter.addFooter(getEmptyCartFooterView());
        final GridLayoutManager gridLayoutManager =  new GridLayoutManager(getActivity(), 2);
        final int sidePadding = getResources().getDimensionPixelSize(R.dimen.half_grid_item_spacing);
        recyclerView.setPadding(sidePadding, 0, sidePadding, 0);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(sidePadding));
        recyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, gridLayoutManager));
        recyclerView.setAdapter(emptyCartAdapter);

        setEmptyCartActionListener(emptyCartAdapter);
        executeGetEmptyCartProductRequest(emptyCartAdapter);
    }

    private void setEmptyCartActionListener(SimpleBindableAdapter<Product> emptyCartAdapter) {
        emptyCartAdapter.setActionListener(new BindableViewHolder.ActionListener<Product>() {
            @Override
            public void OnItemClickListener(int position, Product data) {
                // A tapped suggestion opens its detail screen on the back stack, so back returns
                // to the empty cart.
                Fragment detailFragment = StreamDetailFragment.newInstance(data);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, detailFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    private void executeGetEmptyCartProductRequest(final SimpleBindableAdapter<Product> emptyCartAdapter) {
        // Built inline with bearer headers; the query asks for six products starting at offset
        // zero.
        SpringAndroidSpiceRequest<Product[]> springAndroidSpiceRequest = new SpringAndroidSpiceRequest<Product[]>(Product[].class) {
            @Override
            public Product[] loadDataFromNetwork() throws Exception {
                HttpHeaders httpHeaders = Utils.getHeadersWithBearer();
                HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);

                ResponseEntity<Product[]> productOrderItems = getRestTemplate()
                        .exchange("https://api.shop.example/api/v1/products/cart?skip=0&count=6", HttpMethod.GET, requestEntity, Product[].class);

                return productOrderItems.getBody();
            }
        };

        mActivity.getServiceManager().execute(springAndroidSpiceRequest, new RequestListener<Product[]>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                mActivity.handleOnRequestFailure(e);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Product[] products) {
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < products.length; i++) {

                    int gridSpan;
                    //every fifth product spans two columns in the grid
                    if (i % 5 == 0) {
                        gridSpan = 2;
                    } else
                        gridSpan = 1;

                    // With six products, i = 0 and i = 5 get span 2 and the big image URL; i = 1
                    // to 4 span one column.
                    products[i].setGridSpan(gridSpan);
                    if (gridSpan == 2)
                        products[i].imageUrl = products[i].getBigImageUrl();
                }

                // Adding the products is what fills the grid between the header and footer.
                emptyCartAdapter.addAll(Arrays.asList(products));
            }
        });
    }

    private View getEmptyCartHeaderView() {
        return View.inflate(getActivity(), R.layout.cart_empty_header, null);
    }

    private View getEmptyCartFooterView() {
        return View.inflate(getActivity(), R.layout.cart_empty_footer, null);
    }

    /**
     * Returns the row's params list, or null while the adapter is missing or empty. Positions must
     * be valid for the loaded orders.
     */
    public List<ProductType> getProductExistingParams(int itemPosition, int subItemPosition){
        List<ProductType> productTypes = null;
        if(mRegularAdapter != null && mRegularAdapter.getItemCount() != 0){
            Order order = mRegularAdapter.getItem(itemPosition);
            ShopItem shopItem = order.rows.get(subItemPosition);
            productTypes = shopItem.params;
        }
        return productTypes;
    }

    /**
     * Uses the same lookup, but copies the row's product id, color, size and quantity into a new
     * message. These are the fields the ProductTypeMessage handler writes back, with count mapping
     * to quantity.
     */
    public ProductTypeMessage getCurrentProductParams(int itemPosition, int subItemPosition) {
        ProductTypeMessage productTypeMessage = null;
        if(mRegularAdapter != null && mRegularAdapter.getItemCount() != 0){
            Order order = mRegularAdapter.getItem(itemPosition);
            ShopItem shopItem = order.rows.get(subItemPosition);
            productTypeMessage = new ProductTypeMessage();
            productTypeMessage.productId = shopItem.productId;
            productTypeMessage.color = shopItem.color;
            productTypeMessage.size = shopItem.size;
            productTypeMessage.count = shopItem.quantity;
        }
        return productTypeMessage;
    }

    /**
     * Exposes the same tracker this fragment uses for its cart analytics events.
     */
    public Tracker getTracker() {
        return mGoogleTracker;
    }
}
