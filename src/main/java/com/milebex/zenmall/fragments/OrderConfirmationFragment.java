/*
 * Drives the checkout screen for one order whose id, company id and image URLs arrive as fragment
 * arguments. onCreateView starts several asynchronous requests: the company's terms pages, the
 * user's addresses, the order itself, and the delivery variants for the checked address. Their
 * results arrive in any order and meet in shared fields, and the total is shown by whichever of
 * order and delivery variants finishes second. Checking an address, or receiving an Address event,
 * reloads the delivery variants. The order button gathers the checked address, delivery variant,
 * payment method and comment, then hands them to OrderProcessingActivity for a result.
 */
package com.milebex.zenmall.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.OrderProcessingActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.models.Address;
import com.milebex.zenmall.models.Company;
import com.milebex.zenmall.models.DeliveryVariant;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.models.ShopItem;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.GetCompanyInfoRequest;
import com.milebex.zenmall.services.requests.GetDeliveryVariantsRequest;
import com.milebex.zenmall.services.requests.GetOrderByIdRequest;
import com.milebex.zenmall.viewholders.ConfirmationAddressViewHolder;
import com.milebex.zenmall.viewholders.ConfirmationProductViewHolder;
import com.milebex.zenmall.viewholders.DeliveryVariantViewHolder;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements the address list's item-click listener, so it is registered as that adapter's
 * ActionListener once the addresses have loaded.
 */
public class OrderConfirmationFragment extends BaseFragment
        implements BindableViewHolder.ActionListener<Address> {

    public static final String COMPANY_ID = "company_id";
    public static final String COMPANY_BACKDROP_URL = "company_backdrop_url";
    public static final String COMPANY_LOGO_URL = "company_logo_url";
    public static final String ORDER_ID = "order_id";

    @Bind(R.id.logo)                 ImageView logoView;
    @Bind(R.id.backdrop)             ImageView backdropImage;
    @Bind(R.id.count)                TextView productCount;
    @Bind(R.id.sum)                  TextView sum;
    @Bind(R.id.delivery_price)       TextView deliveryPrice;
    @Bind(R.id.in_total)             TextView inTotal;
    @Bind(R.id.comment)              EditText comment;
    @Bind(R.id.progress)             ProgressBar mProgressBar;
    @Bind(R.id.product_list)         RecyclerView mProductRecycler;
    @Bind(R.id.addresses)            RecyclerView mAddressRecycler;
    @Bind(R.id.delivery_variants)    RecyclerView mDeliveryRecycler;
    @Bind(R.id.payment_method)       RadioGroup mPaymentGroup;


    /**
     * Set in onAttach, before onCreateView runs. Every request is executed through its service
     * manager.
     */
    private DrawerActivity mActivity;
    private SimpleBindableAdapter<Address> mAddressAdapter;
    private SimpleBindableAdapter<ShopItem> mProductsAdapter;
    private SimpleBindableAdapter<DeliveryVariant> mDeliveryAdapter;
    /**
     * Null until getOrderDetail succeeds. Both makeOrderClick and the total-sum display check it
     * first.
     */
    private Order mOrder;
    /**
     * Both terms URLs stay null until the company request succeeds. Until then
     * openChromeCustomTabs shows its toast instead of opening a page.
     */
    private String mTermsOfDeliveryUrl;
    private String mTermsOfReturnUrl;
    /**
     * Lazily inflated once and shared as the loading header of both the address and delivery
     * adapters. Their success callbacks remove this same instance.
     */
    View loaderHeaderView;


    /**
     * Only fills the argument bundle. onCreateView skips every request and image load when the
     * arguments are missing.
     */
    public static OrderConfirmationFragment newInstance(int id, String logoUrl,
                                                        int companyId, String backdropUrl) {
        OrderConfirmationFragment fragment = new OrderConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt(ORDER_ID, id);
        args.putString(COMPANY_LOGO_URL, logoUrl);
        args.putInt(COMPANY_ID, companyId);
        args.putString(COMPANY_BACKDROP_URL, backdropUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home item.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_confirmation, container, false);
        // The bound fields must be set before the recycler setup and the requests below touch
        // them.
        ButterKnife.bind(this, view);

        getActivity().setTitle(getString(R.string._order_checkout));
        // With the drawer indicator off, the home button is handled by onOptionsItemSelected as a
        // back-stack pop.
        mActivity.setDrawerIndicatorEnabled(false);

        // Layout managers are set first because the requests below attach adapters to these
        // recyclers.
        initProductRecyclerView();
        initAddressRecyclerView();
        initDeliveryRecyclerView();

        if(getArguments() != null) {
            displayCompanyImages();
            requestCompanyInfo();

            // Adapters are fields, so they survive view recreation when the user returns from the
            // back stack. Existing ones are reattached instead of refetched, and the count and sum
            // views get their texts back with the saved view state (freezesText). Delivery
            // variants are still reloaded because the checked address may have changed while away.
            if(mAddressAdapter == null) {
                getUserAddresses();
            } else {
                mAddressRecycler.setAdapter(mAddressAdapter);
                getDeliveryVariants();
            }

            if(mProductsAdapter == null) {
                getOrderDetail();
            } else {
                mProductRecycler.setAdapter(mProductsAdapter);
            }
        }

        return view;
    }

    /**
     * Only stores the two page URLs for the terms buttons. A failure is passed to the activity's
     * common handler, and the URLs then stay null.
     */
    private void requestCompanyInfo() {
        mActivity.getServiceManager().execute(new GetCompanyInfoRequest(getArguments()
                        .getInt(COMPANY_ID)),
                new RequestListener<Company>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Company store) {
                mTermsOfDeliveryUrl = store.deliveryPageUrl;
                mTermsOfReturnUrl = store.returnPageUrl;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (DrawerActivity) activity;
        // Registering here lets onEventMainThread receive posted Address objects. onDetach
        // unregisters the fragment so a detached fragment gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The three init methods only set a vertical LinearLayoutManager and turn off nested
     * scrolling. Adapters are attached later, when data arrives or when existing ones are reused.
     */
    private void initProductRecyclerView() {
        mProductRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false);
        mProductRecycler.setLayoutManager(layoutManager);
    }

    private void initAddressRecyclerView() {
        mAddressRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false);
        mAddressRecycler.setLayoutManager(layoutManager);
    }

    private void initDeliveryRecyclerView() {
        mDeliveryRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false);
        mDeliveryRecycler.setLayoutManager(layoutManager);
    }

    private void displayCompanyImages() {
        //Set the logo and the backdrop image of chosen company
        ImageLoader.getInstance().displayImage(getArguments()
                .getString(COMPANY_LOGO_URL), logoView);
        ImageLoader.getInstance().displayImage(getArguments()
                .getString(COMPANY_BACKDROP_URL), backdropImage);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // Returns to the previous back-stack entry, the same path taken for RESULT_BACK.
                getFragmentManager().popBackStack();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request 5 clears the cart flag first, whatever the result code. Codes
        // other than RESULT_BACK, RESULT_FEED and RESULT_ORDERS_HISTORY leave this screen as is.
        if(requestCode == 5) {
            mActivity.setProductsInCart(false);

            switch (resultCode) {
                case OrderProcessingActivity.RESULT_BACK: {
                    getFragmentManager().popBackStack();
                    break;
                }
                case OrderProcessingActivity.RESULT_FEED: {
                    mActivity.displayView(DrawerActivity.SCREEN_FEED);

                    break;
                }
                case OrderProcessingActivity.RESULT_ORDERS_HISTORY: {
                    mActivity.displayView(DrawerActivity.SCREEN_ORDERS_HISTORY);
                    break;
                }
            }
        }
    }


    @OnClick(R.id.make_order)
    public void makeOrderClick() {
        // Nothing can be sent before the order has loaded.
        if(mOrder == null) { return; }
        // The comment and payment method are written into mOrder even when a check below returns
        // early.
        mOrder.comment = comment.getText().toString();
        mOrder.paymentMethod = getCheckedPaymentMethod();
        // With no addresses at all, a toast asks for one and nothing is sent.
        if(mAddressAdapter.getItemCount() == 0) {
            Toast.makeText(mActivity, "Добавьте адрес доставки", Toast.LENGTH_LONG).show();
            return;
        } else {
            // getCheckedAddress falls back to a new Address, so this read is never made on null.
            mOrder.addressId = getCheckedAddress().id;
        }

        DeliveryVariant deliveryVariant = getCheckedDeliveryVariant();

        // When no variant is checked, getCheckedDeliveryVariant returns a new DeliveryVariant.
        // Here any variant whose id is -1 stops the order silently.
        if(deliveryVariant.variantId == -1) { return; }

        mOrder.deliveryVariantId = deliveryVariant.variantId;

        Intent intent = new Intent(getActivity(), OrderProcessingActivity.class);
        intent.putExtra("order_id", mOrder.id);
        intent.putExtra("comment", mOrder.comment);
        intent.putExtra("payment_method", mOrder.paymentMethod);
        intent.putExtra("address_id", mOrder.addressId);
        intent.putExtra("delivery_variant_id", mOrder.deliveryVariantId);
        intent.putExtra("delivery_price", deliveryVariant.price);
        intent.putExtra("order_code", mOrder.code);
        intent.putExtra("shop_name", mOrder.companyName);
        // For example, products summing to 2500 with a delivery price of 300 send a total_price of
        // 2800.
        intent.putExtra("total_price", mOrder.getProductsSum()
                + deliveryVariant.price);


        // Request code 5 is the one onActivityResult checks to handle this activity's result.
        startActivityForResult(intent, 5);

        // The event is labelled with the chosen payment method's numeric value.
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_cart))
                .setAction("confirm_order")
                .setLabel(String.valueOf(mOrder.paymentMethod))
                .build());
    }

    @OnClick(R.id.create_button)
    public void onAddAddressButtonClick() {
        // The replaced fragment is added to the back stack, so returning rebuilds this view and
        // reuses the saved adapters in onCreateView.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, AddressFragment.newInstance(AddressFragment.ACTION_CREATE))
                .addToBackStack(null)
                .commit();

        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_cart))
                .setAction("add_delivery_address")
                .setLabel("cart")
                .build());

    }

    @OnClick(R.id.action_edit)
    public void onEditAddressButtonClick() {
        // Edits the currently checked address. If none is checked, the id comes from the fallback
        // new Address.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, AddressFragment.newInstance(getCheckedAddress().id, AddressFragment.ACTION_EDIT))
                .addToBackStack(null)
                .commit();
    }

    @OnClick(R.id.terms_of_delivery)
    public void onTermsOfDeliveryClick() {
        openChromeCustomTabs(mTermsOfDeliveryUrl);

    }

    /**
     * An empty or null URL only shows a toast. Otherwise the page opens in a Custom Tab with a
     * visible title and the primary dark color on the toolbar.
     */
    private void openChromeCustomTabs(String url) {
        if(TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity()
                    , "Магазин не предоставил данные о доставке и правилах возврата."
                    , Toast.LENGTH_LONG).show();
        } else {

            CustomTabsIntent.Builder builder
                    = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(getResources()
                    .getColor(R.color.color_primary_dark));

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(mActivity, Uri.parse(url));
        }
    }

    @OnClick(R.id.terms_of_return)
    public void onTermsOfReturnClick() {
        openChromeCustomTabs(mTermsOfReturnUrl);
    }

    private int getCheckedPaymentMethod() {
        int paymentMethod;

        // Any selection other than pay_by_card, including none, counts as cash.
        if(mPaymentGroup.getCheckedRadioButtonId() == R.id.pay_by_card) {
            paymentMethod = Order.PAYMENT_METHOD_CARD;
        } else {
            paymentMethod = Order.PAYMENT_METHOD_CASH;
        }

        return paymentMethod;
    }

    /**
     * Returns the first checked address. If none is checked, a fresh Address is returned, so
     * callers can read id without a null check.
     */
    private Address getCheckedAddress() {
        for (Address address : mAddressAdapter.getItems()) {
            if (address.isChecked) {
                return address;
            }
        }

        return new Address();
    }

    /**
     * Same rule as getCheckedAddress: the first checked variant, or a fresh DeliveryVariant when
     * none is checked or the list is empty.
     */
    private DeliveryVariant getCheckedDeliveryVariant() {
        for (DeliveryVariant deliveryVariant : mDeliveryAdapter.getItems()) {
            if (deliveryVariant.isChecked) {
                return deliveryVariant;
            }
        }

        return new DeliveryVariant();
    }

    /**
     * EventBus calls this on the main thread for each posted Address. It is ignored until
     * getUserAddresses has created the adapter.
     */
    public void onEventMainThread(Address address) {
        if(mAddressAdapter != null) {
            // The incoming address becomes the checked one, whether it replaces an existing entry
            // or is appended.
            address.isChecked = true;

            if(mAddressAdapter.getItemCount() > 0) {
                for (Address addr : mAddressAdapter.getItems()) {
                    addr.isChecked = false;

                    // A matching id means an edited address: it replaces the old entry at the same
                    // index, and delivery variants are reloaded for it.
                    if (addr.id == address.id) {
                        int index = mAddressAdapter.getItems().indexOf(addr);
                        mAddressAdapter.set(index, address);
                        getDeliveryVariants();
                        return;
                    }
                }
            }

            // No id matched, so it is a new address. It is appended and already checked.
            mAddressAdapter.add(address);
            getDeliveryVariants();

        }


    }

    /**
     * Runs only when there is no address adapter yet; onCreateView reattaches an existing one
     * instead.
     */
    private void getUserAddresses() {
        if(mAddressAdapter == null) {
            mAddressAdapter = new SimpleBindableAdapter<>(R.layout.item_shipping_address
                    , ConfirmationAddressViewHolder.class);
        }

        //Show loader header

        mAddressAdapter.addHeader(getLoaderHeaderView());
        mAddressRecycler.setAdapter(mAddressAdapter);

        mActivity.getServiceManager()
                .execute(new BaseGetRequest(Address[].class
                    , "api/v1/deliveryaddress"), new RequestListener<Address[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Address[] addresses) {
                //Hide loader header
                mAddressAdapter.removeHeader(loaderHeaderView);

                // The added objects are the array's own elements, so checking addresses[0] below
                // also checks the first list item.
                mAddressAdapter.addAll(Arrays.asList(addresses));

                if(addresses.length > 0) {
                    addresses[0].isChecked = true;
                }

                // The listener is set only after loading, so clicks during loading reach no
                // handler.
                mAddressAdapter.setActionListener(OrderConfirmationFragment.this);
                // Runs after the first address is checked, because getDeliveryVariants reads the
                // checked address id.
                getDeliveryVariants();
            }
        });

    }

    private View getLoaderHeaderView() {
        if(loaderHeaderView == null) {
            loaderHeaderView = View.inflate(getActivity()
                    , R.layout.item_stream_loader
                    , null);
        }
        return loaderHeaderView;
    }

    private void getDeliveryVariants() {
        // The variants depend on both the order and the checked address, so this reruns whenever
        // the checked address changes.
        int orderId = getArguments().getInt(ORDER_ID);
        int addressId = getCheckedAddress().id;

        if(mDeliveryAdapter == null) {
            mDeliveryAdapter = new SimpleBindableAdapter<>(R.layout.item_shipping_delivery_variant
                    , DeliveryVariantViewHolder.class);
        }

        // The loader header is added on every call, including reloads, and removed only when the
        // request succeeds.
        mDeliveryAdapter.addHeader(getLoaderHeaderView());

        mDeliveryRecycler.setAdapter(mDeliveryAdapter);

        mActivity.getServiceManager()
                .execute(new GetDeliveryVariantsRequest(orderId, addressId),
                new RequestListener<DeliveryVariant[]>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(final DeliveryVariant[] deliveryVariants) {
                        mDeliveryAdapter.removeHeader(loaderHeaderView);

                        // On the first load the variants are added and the single-choice listener
                        // is installed. Later loads only swap the list contents, keeping that
                        // listener.
                        if(mDeliveryAdapter.getItemCount() == 0) {
                            mDeliveryAdapter.addAll(Arrays.asList(deliveryVariants));
                            mDeliveryAdapter.setActionListener(new BindableViewHolder
                                    .ActionListener<DeliveryVariant>() {
                                @Override
                                public void OnItemClickListener(int position, DeliveryVariant item) {
                                    //Only one item in the list can be checked
                                    for (DeliveryVariant deliveryVariant
                                            : mDeliveryAdapter.getItems()) {
                                        deliveryVariant.isChecked = false;
                                    }

                                    item.isChecked = true;

                                    mDeliveryAdapter.notifyDataSetChanged();

                                    displayDeliveryPrice(item);

                                    // Null until getOrderDetail succeeds, which then shows the total.
                                    if(mOrder != null) {
                                        displayTotalSum(item.price, mOrder.getProductsSum());
                                    }

                                }
                            });
                        } else {
                            mDeliveryAdapter.clear();
                            mDeliveryAdapter.addAll(Arrays.asList(deliveryVariants));
                        }


                        // The first variant is checked by default, and its price and total are
                        // shown. An empty response leaves the previous price text in place.
                        if(deliveryVariants.length > 0) {
                            DeliveryVariant deliveryVariant = deliveryVariants[0];
                            deliveryVariant.isChecked = true;

                            displayDeliveryPrice(deliveryVariant);

                            // Null until getOrderDetail succeeds, which then shows the total.
                            if(mOrder != null) {
                                displayTotalSum(deliveryVariant.price, mOrder.getProductsSum());
                            }

                        }

                    }
                });
    }

    /**
     * Single-choice selection for addresses. After unchecking all, the clicked item is checked and
     * the delivery variants are refetched for its id.
     */
    @Override
    public void OnItemClickListener(int position, Address item) {
        //Only one item in the list can be checked
        for (Address address : mAddressAdapter.getItems()) {
            address.isChecked = false;
        }

        item.isChecked = true;

        mAddressAdapter.notifyDataSetChanged();

        getDeliveryVariants();
    }

    /**
     * A price of 0 shows the free string. Otherwise the number is grouped by the default locale,
     * with commas replaced by spaces: in a comma-grouping locale 1500 becomes "1,500", then "1
     * 500".
     */
    private void displayDeliveryPrice(DeliveryVariant deliveryVariant) {

        if(deliveryVariant.price == 0) {
            deliveryPrice.setText(R.string._free);
        } else {
            String price = String.format(Locale.getDefault(), "%,d"
                    , deliveryVariant.price).replace(',', ' ');

            deliveryPrice.setText(price + " \u0420");
        }

    }

    /**
     * The delivery price and order sum are added before formatting. For example, 300 + 12500 =
     * 12800 is shown as "12 800" in a comma-grouping locale.
     */
    private void displayTotalSum(int deliveryPrice, int orderSum) {
        int totalSum = deliveryPrice + orderSum;

        String totalSumString = String.format(Locale.getDefault(), "%,d",
                totalSum).replace(',', ' ');

        inTotal.setText(totalSumString + " \u0420");
    }

    /**
     * The progress bar stays visible until the request ends, and it is hidden on both success and
     * failure.
     */
    private void getOrderDetail() {
        int orderId = getArguments().getInt(ORDER_ID);

        mProgressBar.setVisibility(View.VISIBLE);

        mActivity.getServiceManager().execute(new GetOrderByIdRequest(orderId),
                new RequestListener<Order>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mActivity.handleOnRequestFailure(spiceException);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(final Order order) {
                        // The response can arrive after the fragment has left its activity. In
                        // that case getResources and the views are not touched.
                        if(isAdded()) {
                            mProgressBar.setVisibility(View.GONE);

                            mOrder = order;

                            // A new adapter is created on each success. Because it is kept in a
                            // field, onCreateView reattaches it instead of fetching the order
                            // again.
                            mProductsAdapter = new SimpleBindableAdapter<>(R.layout.item_shipping_product
                                    , ConfirmationProductViewHolder.class);
                            mProductsAdapter.addAll(order.rows);

                            mProductRecycler.setAdapter(mProductsAdapter);

                            //Set the number of the products
                            String productQuantityString = getResources()
                                    .getQuantityString(R.plurals.numberOfProducts, order.rows.size());
                            // The count is shown next to a plural form chosen from the row count,
                            // for example 3 followed by the plural for three.
                            productCount.setText(order.rows.size() + " " + productQuantityString);

                            //Set the sum of the order.
                            String sumString = String.format(Locale.getDefault(), "%,d"
                                    , order.getProductsSum()).replace(',', ' ');

                            sum.setText(sumString + " \u0420");

                            // Delivery variants that came first are added to the total now.
                            if(mDeliveryAdapter != null && mDeliveryAdapter.getRealItemCount() > 0) {
                                displayTotalSum(getCheckedDeliveryVariant().price, order.getProductsSum());
                            }

                        }

                    }
                });
    }


}
