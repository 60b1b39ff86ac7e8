/*
 * Shows a dialog where the user picks a gender, services to follow, a price range and a price sort
 * direction, all loaded from and saved to the server through the host activity's SpiceManager.
 * Creating the dialog builds the list, adds one header holding the gender, price and loader views,
 * then requests the saved filters with gender 0. That first reply restores the saved gender and
 * only then installs the gender listener, so each later gender change clears the list and reloads
 * the services for that gender. OK sends the checked service ids plus the header fields as a
 * Filter. Reset sends the user's own sex with no services, and each successful update is posted on
 * the default EventBus.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Filter;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.models.Service;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.GetUserFiltersRequest;
import com.milebex.zenmall.services.requests.UpdateUserFiltersRequest;
import com.milebex.zenmall.viewholders.ServiceViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own service rows. The host activity must be a BaseActivity,
 * because onAttach casts it and every request, tracker and failure handler is reached through it.
 */
public class TrendsConfigurationDialog extends DialogFragment implements BindableViewHolder.ActionListener<Service> {
    private RecyclerView mRecyclerView;
    private BaseActivity mActivity;

    private EditText mLowerPrice;
    private EditText mUpperPrice;

    private RadioGroup mSexGroup;
    private RadioGroup mPriceGroup;

    /**
     * Loader view inside the header, shown when the gender changes and hidden on a failed request
     * or an accepted reply.
     */
    private View mLoaderView;
    private SimpleBindableAdapter<Service> mAdapter;


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = View.inflate(getActivity(), R.layout.dialog_recycler_view, null);
        initRecyclerView(view);
        final AlertDialog.Builder builder = getDialogBuilder(view);
        setCustomTitle(builder);
        // Must run after initRecyclerView, because the header is inflated against mRecyclerView
        // and added to mAdapter. It also relies on onAttach having set mActivity, which the
        // fragment lifecycle does before onCreateDialog.
        addHeader();
        // Gender 0 marks the initial load, so the server's reply decides which gender radio button
        // gets checked.
        getUserFilters(0);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Let the price fields inside the dialog bring up the soft keyboard
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
        return alertDialog;
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Each row is an item_checkbox layout bound by ServiceViewHolder, and row clicks reach
        // OnItemClickListener through the action listener set next.
        mAdapter = new SimpleBindableAdapter<>(R.layout.item_checkbox, ServiceViewHolder.class);
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @NonNull
    private AlertDialog.Builder getDialogBuilder(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setView(view)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving is asynchronous: the dialog closes at once, and the result
                        // arrives later through the EventBus post or the activity's failure
                        // handler.
                        saveCheckedFilters();
                        trackGASaveTrendsFilter();
                        dialog.dismiss();
                    }

                    private void trackGASaveTrendsFilter() {
                        // The event label is the current user's id as a string, so every save is
                        // tracked per user.
                        mActivity.getGoogleTracker().
                                send(new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.ga_category_filters))
                                        .setAction("save trends filters click")
                                        .setLabel(String.valueOf(mActivity.getCurrentUser().getId()))
                                        .build());
                    }
                })
                .setNeutralButton(R.string._reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset ignores the header fields and the checked rows. It sends the
                        // user's own sex with an empty service list and sets no price or direction
                        // values here.
                        executeUpdateFilterRequest(new Filter(mActivity.getCurrentUser().getSex(), new ArrayList<Long>()));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

    private void setCustomTitle(AlertDialog.Builder builder) {
        final View customTitle = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_title, null, false);
        ((TextView) customTitle.findViewById(R.id.item_title)).setText(R.string._filters);
        builder.setCustomTitle(customTitle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the dialog is shown from an activity that is not a
        // BaseActivity.
        mActivity = (BaseActivity) activity;
    }

    private void addHeader() {
        // Passing mRecyclerView as the parent with attachToRoot false gives the header the list's
        // layout params without attaching it, since the adapter takes the view as its only header.
        final View headerView = mActivity.getLayoutInflater().inflate(R.layout.header_trends_dialog, mRecyclerView, false);
        mLoaderView = headerView.findViewById(R.id.loader);
        mSexGroup = (RadioGroup) headerView.findViewById(R.id.sex_group);
        mPriceGroup = (RadioGroup) headerView.findViewById(R.id.price_group);
        mLowerPrice = (EditText) headerView.findViewById(R.id.lower_value);
        mUpperPrice = (EditText) headerView.findViewById(R.id.upper_value);
        mAdapter.addHeader(headerView);
    }

    private void bindOnGenderChanged() {

        // Installed only after the initial load has checked the saved gender, so restoring that
        // gender does not start a second request.
        mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedButtonId) {
                // Drops the previous gender's services first, so none stay shown while loading or
                // after a failed reload.
                mAdapter.clear();
                showLoader();
                requestCategories(checkedButtonId);
            }
        });

    }

    private void showLoader() {
        mLoaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        mLoaderView.setVisibility(View.GONE);
    }

    private void saveCheckedFilters() {
        List<Long> serviceIds =getCheckedServicesIds();
        int checkedGender = getGenderByCheckedId(mSexGroup.getCheckedRadioButtonId());
        final Filter filter = new Filter(checkedGender, serviceIds);
        // An empty field leaves its bound unset. For example, an empty lower field and an upper
        // field of 500 set only priceTo, parsed by Utils.parsePrice.
        if (!TextUtils.isEmpty(mLowerPrice.getText())) {

            filter.priceFrom = Utils.parsePrice(mLowerPrice.getText());
        }
        if (!TextUtils.isEmpty(mUpperPrice.getText())) {
            filter.priceTo = Utils.parsePrice(mUpperPrice.getText());
        }

        // Maps the checked sort button to a direction: expensive gives descending and cheaper
        // gives ascending.
        switch (mPriceGroup.getCheckedRadioButtonId()) {
            case R.id.expensive:
                filter.priceDirection = Filter.SORT_DIRECTION_DESC;
                break;
            case R.id.cheaper:
                filter.priceDirection = Filter.SORT_DIRECTION_ASC;
                break;
            default:
                // Covers without_filter and the case where no button is checked (id -1), both sent
                // as direction 0.
                filter.priceDirection = 0;
        }
        executeUpdateFilterRequest(filter);
    }

    private void executeUpdateFilterRequest(Filter filter) {
        getServiceManager().execute(new UpdateUserFiltersRequest(filter), new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(MessageResponse messageResponse) {
                // Only a successful update is announced, so subscribers reload their filtered
                // data. A failure goes to the activity's handler and posts nothing.
                EventBus.getDefault().post(new ResultMessage(ResultMessage.RESULT_FILTERS_UPDATED));
            }
        });
    }


    public List<Long> getCheckedServicesIds() {
        final List<Long> serviceIds = new ArrayList<>();

        // Only services now in the adapter count, in adapter order. Because a gender change
        // replaces the list, rows checked under the previous gender are not sent.
        for (Service service : mAdapter.getItems()) {
            if (service.isChecked) {
                serviceIds.add(service.getId());
            }
        }
        return serviceIds;
    }

    private void requestCategories(@IdRes int checkedButtonId) {
        int gender = getGenderByCheckedId(checkedButtonId);
        getUserFilters(gender);
    }

    /**
     * Male maps to 1 and female to 2. Any other id, including for_all or -1 when nothing is
     * checked, maps to 3.
     */
    private int getGenderByCheckedId(@IdRes int checkedButtonId) {
        int gender;

        switch (checkedButtonId) {
            case R.id.male:
                gender = 1;
                break;
            case R.id.female:
                gender = 2;
                break;
            default:
                gender = 3;
                break;
        }
        return gender;
    }

    private SpiceManager getServiceManager() {
        return mActivity.getServiceManager();
    }

    /**
     * Each success for the checked gender replaces the adapter's services with the returned ones
     * and fills the price and direction fields from the response.
     */
    public void getUserFilters(final int gender) {
        // Every call starts its own request, and earlier requests are not cancelled. That is why
        // the success handler drops replies for a gender that is no longer checked: with male
        // changed to female while loading, the male reply fails the check.
        getServiceManager().execute(new GetUserFiltersRequest(gender), new RequestListener<Filter>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideLoader();
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Filter filter) {
                // The response can arrive after the dialog is gone. getString and the views need
                // an attached fragment. A reload for a gender no longer checked is dropped.
                if (isAdded() && (gender == 0 || gender == getGenderByCheckedId(mSexGroup.getCheckedRadioButtonId()))) {
                    hideLoader();
                    // gender 0 is the initial load: restore the saved gender before listening for changes
                    if (gender ==0){
                        checkFilterGender(filter.gender);
                        bindOnGenderChanged();
                    }
                    setPriceRange(filter);
                    setDirection(filter);
                    // Replaces the list, so an earlier reload for the same gender adds no duplicates.
                    mAdapter.clear();
                    mAdapter.addAll(filter.services);
                    mAdapter.notifyDataSetChanged();
                    // The initial load stays at the top with the header in view. Later non-empty
                    // reloads scroll to position 1, the first service row below the single header.
                    if (!filter.services.isEmpty() && gender!=0) {
                        mRecyclerView.smoothScrollToPosition(1);
                    }
                }
            }

            private void setDirection(Filter filter) {
                switch (filter.priceDirection) {
                    case Filter.SORT_DIRECTION_ASC:
                        mPriceGroup.check(R.id.cheaper);
                        break;
                    case Filter.SORT_DIRECTION_DESC:
                        mPriceGroup.check(R.id.expensive);
                        break;
                    default:
                        mPriceGroup.check(R.id.without_filter);
                        break;
                }
            }

            private void setPriceRange(Filter filter) {
                // A zero bound from the server leaves the field's text untouched, while a value
                // such as 150 fills in "150". The hints always show the server's priceMin and
                // priceMax after the from and to labels.
                if (filter.priceFrom!= 0) mLowerPrice.setText(String.valueOf(filter.priceFrom));
                mLowerPrice.setHint(getString(R.string.from) + " " + filter.priceMin);
                if (filter.priceTo!=0) mUpperPrice.setText(String.valueOf(filter.priceTo));
                mUpperPrice.setHint(getString(R.string.to) + " " + filter.priceMax);
            }

            // Gender values outside 1 to 3, such as 0, leave the radio group unchanged.
            private void checkFilterGender(int gender) {
                switch (gender) {
                    case 1:
                        mSexGroup.check(R.id.male);
                        break;
                    case 2:
                        mSexGroup.check(R.id.female);
                        break;
                    case 3:
                        mSexGroup.check(R.id.for_all);
                        break;
                }
            }
        });
    }

    @Override
    public void OnItemClickListener(int position, Service item) {
        // The checked state lives on the Service item itself, and getCheckedServicesIds reads it
        // when OK is pressed.
        item.isChecked = !item.isChecked;
        // Adapter positions include the header, so the item position is offset by the header
        // count. With the one header, item 0 is refreshed at adapter position 1.
        mRecyclerView.getAdapter().notifyItemChanged(mAdapter.getHeadersCount() + position);
    }
}
