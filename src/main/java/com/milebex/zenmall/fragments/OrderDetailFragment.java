/*
 * Shows one order: its code in the activity title, the company logo, and its product rows loaded
 * from the backend. newInstance stores the id, code and logo URL as arguments. onAttach keeps the
 * host, which must be a DrawerActivity. onCreateView sets the title, asks the host to hide the
 * drawer indicator and starts GetOrderByIdRequest through the host's service manager. On success
 * the listener hides the progress bar and fills the list with the order's rows; the Up item pops
 * the back stack.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.models.ShopItem;
import com.milebex.zenmall.services.requests.GetOrderByIdRequest;
import com.milebex.zenmall.viewholders.ConfirmationProductViewHolder;

/**
 * One order from the order history with its products.
 */
public class OrderDetailFragment extends BaseFragment {

    /**
     * Argument keys, read in onCreateView and getOrderDetail.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_CODE = "order_code";
    public static final String COMPANY_LOGO_URL = "company_logo_url";

    private DrawerActivity mActivity;
    private RecyclerView mRecyclerView;
    private View mProgressBar;

    /**
     * The values go into arguments, which the fragment manager restores when it recreates the
     * fragment.
     */
    public static Fragment newInstance(int id, String code, String logoUrl) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ORDER_ID, id);
        args.putString(ORDER_CODE, code);
        args.putString(COMPANY_LOGO_URL, logoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a DrawerActivity makes this cast throw ClassCastException.
        mActivity = (DrawerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order_detail, container, false);

        // The title is set each time the view is created, including when the fragment comes back
        // from the back stack.
        mActivity.setTitle(getString(R.string.order_detail_title, getArguments().getString(ORDER_CODE)));
        mActivity.setDrawerIndicatorEnabled(false);

        ImageView logo = (ImageView) root.findViewById(R.id.logo);
        ImageLoader.getInstance().displayImage(getArguments().getString(COMPANY_LOGO_URL), logo);

        mProgressBar = root.findViewById(R.id.progress);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The order is requested again whenever the view is recreated, so the list always reflects
        // a fresh answer.
        getOrderDetail();

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            // Up removes this screen by popping the most recent back-stack entry.
            getFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void getOrderDetail() {
        // Stays visible until one of the two listener methods hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        mActivity.getServiceManager().execute(new GetOrderByIdRequest(getArguments().getInt(ORDER_ID)),
                new RequestListener<Order>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // On failure the host reports the error, the progress bar goes away and
                        // the list stays without an adapter.
                        mActivity.handleOnRequestFailure(spiceException);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(Order order) {
                        // The answer can come after the user has left this screen.
                        if (isAdded()) {
                            mProgressBar.setVisibility(View.GONE);

                            // A new adapter is built for each answer. Each ShopItem of order.rows
                            // is bound into item_shipping_product by
                            // ConfirmationProductViewHolder.
                            SimpleBindableAdapter<ShopItem> adapter = new SimpleBindableAdapter<>(
                                    R.layout.item_shipping_product, ConfirmationProductViewHolder.class);
                            adapter.addAll(order.rows);
                            mRecyclerView.setAdapter(adapter);
                        }
                    }
                });
    }
}
