/*
 * Shows the user's delivery addresses in a list, with a button to add one and row actions to edit
 * or delete. The address adapter is kept across view recreation, and the list is fetched from
 * "api/v1/deliveryaddress" only while that adapter is empty. Address objects posted on the
 * EventBus replace the row with the same id or are appended. Each Address carries its own
 * removeButtonVisibility, which the code keeps hidden on every row whenever fewer than two
 * addresses are listed. onAttach must run before onCreateView, because the view setup uses the
 * host activity stored there.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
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
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.models.Address;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.DeleteRequest;
import com.milebex.zenmall.viewholders.AddressItemViewHolder;
import com.milebex.zenmall.viewholders.ItemActionListener;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import org.springframework.http.HttpStatus;

/**
 * Passes itself to the adapter as the ItemActionListener, so row edit and delete actions come back
 * to the methods below.
 */
public class CartAddressListFragment extends BaseFragment implements ItemActionListener {
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    @Bind(R.id.empty_list_message)
    TextView mEmptyListMessage;

    /**
     * Set in onAttach by casting the context, so any host that is not a DrawerActivity fails there
     * with a ClassCastException.
     */
    private DrawerActivity mActivity;

    /**
     * Kept while the fragment instance lives, so a view rebuilt after returning from the back
     * stack reuses the loaded rows instead of refetching.
     */
    private AddressAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that a tap on the home arrow reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cart_address_list, container, false);
        ButterKnife.bind(this, view);

        getActivity().setTitle(R.string._addresses);

        // Depends on mActivity having been set in onAttach before the view is built.
        mActivity.setDrawerIndicatorEnabled(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        if (mAdapter == null) {
            mAdapter = new AddressAdapter();
        }

        // Set again on each new view because the adapter may be a reused instance.
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // A fetch that returned zero addresses leaves the adapter empty, so each rebuilt view
        // fetches again.
        if (mAdapter.getItems().isEmpty()) {
            getUserAddresses();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (DrawerActivity) context;
        // Registration lasts from attach to detach, so address events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Address address) {
        // Replace an existing address with the same id, if any
        boolean isNewItem = true;

        // With an empty adapter the search is skipped, and the address falls through to the append
        // branch.
        if (mAdapter.getItemCount() > 0) {
            for (Address i : mAdapter.getItems()) {
                if (i.id == address.id) {
                    // If this is the only listed address, its replacement also keeps the remove
                    // button hidden. For example, editing the sole address with id 5 swaps in the
                    // new object with GONE.
                    if (mAdapter.getItemCount() == 1) {
                        address.removeButtonVisibility = View.GONE;
                    }
                    // The for-each loop has no index, so the position is looked up again before
                    // replacing the row.
                    int pos = mAdapter.getItems().indexOf(i);
                    mAdapter.set(pos, address);
                    isNewItem = false;
                    break;
                }
            }
        }

        // Otherwise append it as a new address
        if (isNewItem) {
            mAdapter.add(address);

            // Going from one address to two, for example, shows the remove button on both rows; a
            // first address added to an empty list stays hidden.
            if (mAdapter.getItemCount() > 1) {
                mAdapter.showRemoveButtonOnItems();
            } else {
                mAdapter.hideRemoveButtonOnItems();
            }

            mEmptyListMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int id = item.getItemId();

        // The home arrow pops this fragment off the back stack and reports the event as handled.
        if (id == android.R.id.home) {
            getFragmentManager().popBackStack();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    private void getUserAddresses() {
        // The progress bar stays visible until one of the two callbacks below hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        BaseGetRequest<Address[]> request = new BaseGetRequest<>(Address[].class, "api/v1/deliveryaddress");
        mActivity.getServiceManager().execute(request, new RequestListener<Address[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Address[] addresses) {
                // The results are appended to whatever the adapter already holds.
                mAdapter.addAll(Arrays.asList(addresses));
                mProgressBar.setVisibility(View.GONE);

                // With zero or one address, the remove buttons are hidden, so a single address
                // offers no delete action.
                if (addresses.length < 2) {
                    mAdapter.hideRemoveButtonOnItems();
                }

                if (addresses.length == 0) {
                    mEmptyListMessage.setVisibility(View.VISIBLE);
                } else {
                    mEmptyListMessage.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick(R.id.fab)
    public void onFabClick(FloatingActionButton fab) {
        AddressFragment fragment;

        // The first listed address id is passed with ACTION_CREATE. With no addresses, only the
        // action is passed.
        if (mAdapter.getItemCount() > 0) {
            Address address = mAdapter.getItem(0);
            fragment = AddressFragment.newInstance(address.id, AddressFragment.ACTION_CREATE);
        } else {
            fragment = AddressFragment.newInstance(AddressFragment.ACTION_CREATE);
        }

        // The list is swapped out and the step added to the back stack, so Back returns here with
        // the retained adapter.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();

        // Google Analytics
        mGoogleTracker.send(
                new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_cart))
                .setAction("add_delivery_address")
                .setLabel("delivery_address_list")
                .build()
        );
    }

    /**
     * Row taps are ignored; only the edit and delete actions do anything.
     */
    @Override
    public void OnItemClickListener(int position, Object Item) {

    }

    @Override
    public void onEditClick(int position) {
        // Opens the same screen as the button, but with ACTION_EDIT and the id of the tapped row.
        Address address = mAdapter.getItem(position);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, AddressFragment.newInstance(address.id, AddressFragment.ACTION_EDIT))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDeleteClick(final int position) {
        // Nothing is deleted unless the user confirms with OK.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string._deleting_address);
        alert.setMessage(getString(R.string._deleting_address_confirmation));
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The position was captured when the dialog was built and is read again only when
                // OK is pressed.
                Address address = mAdapter.getItems().get(position);

                // The delete request is sent with the address id. Failures go to the activity's
                // shared handler, and success needs no further work.
                mActivity.getServiceManager().execute(new DeleteRequest(address.id, "api/v1/deliveryaddress/"), new RequestListener<HttpStatus>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(HttpStatus status) {
                    }
                });

                // The row is removed locally right after the request is dispatched, without
                // waiting for the server's reply.
                mAdapter.removeChild(position);

                // For example, deleting one of two addresses leaves one row, whose remove button
                // is then hidden.
                if (mAdapter.getItemCount() < 2) {
                    mAdapter.hideRemoveButtonOnItems();
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog and leaves the list untouched.
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    /**
     * Uses one row layout for every position and passes the stored listener to each row when it is
     * bound.
     */
    private class AddressAdapter extends RecyclerBindableAdapter<Address, AddressItemViewHolder> {
        private ItemActionListener listener;

        @Override
        protected AddressItemViewHolder viewHolder(View view, int viewType) {
            return new AddressItemViewHolder(view);
        }

        @Override
        protected int layoutId(int position) {
            return R.layout.item_cart_address;
        }

        @Override
        protected void onBindItemViewHolder(AddressItemViewHolder viewHolder, int position, int viewType) {
            // Gives the holder its position, item and the listener, so a row action can be
            // reported back with its index.
            viewHolder.bindView(position, getItem(position), listener);
        }

        public void setActionListener(ItemActionListener listener) {
            this.listener = listener;
        }

        /**
         * Changes the flag on the model objects and then refreshes the whole list, so every bound
         * row redraws with the new visibility.
         */
        public void hideRemoveButtonOnItems() {
            for (Address address : getItems()) {
                address.removeButtonVisibility = View.GONE;
            }

            notifyDataSetChanged();
        }

        public void showRemoveButtonOnItems() {
            for (Address address : getItems()) {
                address.removeButtonVisibility = View.VISIBLE;
            }

            notifyDataSetChanged();
        }
    }

}
