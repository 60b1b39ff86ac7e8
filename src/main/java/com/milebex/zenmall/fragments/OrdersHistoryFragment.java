/*
 * Loads orders with GetUserOrdersRequest, shows them in a vertical list with a header flag on the
 * first order of each run from one company, and opens an order's detail on click. The activity is
 * stored in onAttach and used by onCreateView, which binds the views, builds a new adapter and
 * starts the request each time the view is created.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.models.Order;
import com.milebex.zenmall.services.requests.GetUserOrdersRequest;
import com.milebex.zenmall.viewholders.OrderHistoryViewHolder;

import java.util.Arrays;
import java.util.List;

public class OrdersHistoryFragment extends BaseFragment implements BindableViewHolder.ActionListener<Order> {

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    @Bind(R.id.empty_list_message)
    TextView mEmptyListMessage;

    private DrawerActivity mActivity;
    private SimpleBindableAdapter<Order> mAdapter;

    //region Override lifecycle methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected, where the up button
        // is handled.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_orders_history, container, false);
        // Must run before any use of the three bound fields, which stay null until the binder
        // assigns them.
        ButterKnife.bind(this, root);

        getActivity().setTitle(R.string._order_history);
        // Uses mActivity, which onAttach set before onCreateView runs.
        mActivity.setDrawerIndicatorEnabled(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new SimpleBindableAdapter<>(R.layout.item_orders_history, OrderHistoryViewHolder.class);
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);

        getOrdersHistory();

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set holder activity
        mActivity = (DrawerActivity) context;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean shouldConsume = false;

        // The up button pops this screen and consumes the event; any other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            shouldConsume = true;
        } else shouldConsume = super.onOptionsItemSelected(item);

        return shouldConsume;
    }
    //endregion

    //region Callbacks

    @Override
    public void OnItemClickListener(int position, Order item) {
        // Replaces the content frame with the order's detail, passing its id, code and company
        // avatar; adding to the back stack lets back return to this list.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, OrderDetailFragment.newInstance(item.id, item.code, item.companyAvatarUrl))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }
    //endregion

    //region Private methods
    private void getOrdersHistory() {
        mProgressBar.setVisibility(View.VISIBLE);

        SpiceManager serviceManager = mActivity.getServiceManager();
        serviceManager.execute(new GetUserOrdersRequest("notEqStatus=0"), new RequestListener<Order[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
                // The failure is reported through the activity; the empty message stays hidden.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Order[] orders) {
                mProgressBar.setVisibility(View.GONE);

                if (orders.length == 0)
                    mEmptyListMessage.setVisibility(View.VISIBLE);
                else {
                    // The first order always starts a group and each later one starts a new group
                    // when its companyId differs from the previous one, so companyIds 5, 5, 7, 5
                    // set headers at positions 0, 2 and 3; orders are not sorted here.
                    orders[0].showHeader = true;

                    for (int i = 1; i < orders.length; i++)
                        if (orders[i].companyId != orders[i - 1].companyId) {
                            orders[i].showHeader = true;
                        }

                    // The list holds the same Order objects, so the header flags set above reach
                    // the adapter.
                    List<Order> ordersList = Arrays.asList(orders);
                    mAdapter.addAll(ordersList);
                }
            }
        });
    }
    //endregion
}
