/*
 * Edits the search filter of the parent SearchResultsFragment in a dialog and posts it on the
 * default EventBus when the user applies or resets. The dialog body is a RecyclerView whose
 * adapter shows either a header or the checkable items of one attribute. The header holds the
 * price fields, the sort radio group, the discount switch and summaries for colors, brands and
 * sizes. Tapping a summary replaces the header with that attribute's items, and a back arrow in
 * the custom title restores it. When the dialog is shown, it requests the available filters for
 * the current query, fills in missing attribute lists and shows the price bounds as hints.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.fragments.SearchResultsFragment;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SearchFilter;
import com.milebex.zenmall.models.SearchFilterAttribute;
import com.milebex.zenmall.services.requests.GetSearchFilterRequest;
import com.milebex.zenmall.viewholders.SearchAttributeViewHolder;

import de.greenrobot.event.EventBus;

/**
 * Registered as the adapter's action listener, so item taps arrive in OnItemClickListener.
 */
public class SearchFiltersDialog extends DialogFragment implements BindableViewHolder.ActionListener<SearchFilterAttribute> {

    // Sort values used by SearchFilter.sortBy / SearchFilter.sortDirection
    private static final int SORT_PRICE = 1;
    /**
     * SORT_PRICE and SORT_CHEAPER are both 1, but they go into different fields, sortBy and
     * sortDirection, so they do not clash.
     */
    private static final int SORT_CHEAPER = 1;
    private static final int SORT_EXPENSIVE = 2;

    /**
     * These fields are bound against mHeaderView, not against the dialog's content view, because
     * they live in the adapter header.
     */
    @Bind(R.id.lower_value)
    EditText mLowerValue;
    @Bind(R.id.upper_value)
    EditText mUpperValue;
    @Bind(R.id.price_group)
    RadioGroup mPriceDirection;
    @Bind(R.id.btn_products_with_discount)
    SwitchCompat mDiscountSwitch;
    @Bind(R.id.color)
    TextView mColorsStatus;
    @Bind(R.id.brand)
    TextView mBrandsStatus;
    @Bind(R.id.size)
    TextView mSizesStatus;

    RecyclerView mRecyclerView;
    /**
     * Set in onAttach. It supplies the service manager used for the filter request and the
     * analytics tracker.
     */
    BaseActivity mActivity;
    /**
     * Taken from the parent fragment in onCreateDialog. Checkbox taps, buildMessage and the
     * request listener all change it in place, while reset replaces it with a new SearchFilter.
     */
    SearchFilter mSearchFilter;
    SimpleBindableAdapter<SearchFilterAttribute> mAdapter;

    TextView mTitle;
    ImageButton mBackButton;
    /**
     * Inflated once and re-added by the back button, so its bound views keep their typed values
     * and switch state while an attribute list is shown.
     */
    View mHeaderView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recycler_view, null, false);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        // contentView is passed only so the header gets layout params. The header is not attached
        // here, because the adapter adds it as a header.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_dialog_search_filters, (ViewGroup) contentView, false);
        // Binding must come before setValuesIfNeeded, which writes into the bound views.
        ButterKnife.bind(this, mHeaderView);
        initRecyclerView();
        // The dialog must be shown by a SearchResultsFragment as its parent fragment, since the
        // cast and the getSearchFilter call depend on that.
        SearchResultsFragment fragment = (SearchResultsFragment) getParentFragment();
        mSearchFilter = fragment.getSearchFilter();
        setValuesIfNeeded();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setView(contentView);
        addButtons(builder);
        addCustomTitle(builder);
        // Building the dialog does not fetch anything; the filter request is deferred to the show
        // listener.
        return requestFiltersAndBuildDialog(builder, fragment.getSearchQuery());
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new SimpleBindableAdapter<SearchFilterAttribute>(R.layout.item_checkbox,
                SearchAttributeViewHolder.class);
        mAdapter.setActionListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // The header takes the first adapter position, so the list starts with the filter
        // controls.
        mAdapter.addHeader(mHeaderView);
    }

    private void addButtons(AlertDialog.Builder builder) {
        // buildMessage writes the header's inputs into mSearchFilter and returns that same object,
        // which subscribers then receive. hide() only hides the window and does not dismiss the
        // dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(buildMessage());
                trackGaEvents();
                getDialog().hide();
            }
        }).setNeutralButton(R.string._reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset replaces the filter with a new one and posts it, so later taps and
                // requests work on the fresh object.
                mSearchFilter = new SearchFilter();
                EventBus.getDefault().post(mSearchFilter);
                getDialog().hide();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().hide();
            }
        });
    }

    private AlertDialog requestFiltersAndBuildDialog(AlertDialog.Builder builder, final String searchQuery) {
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Allow the soft keyboard for the price inputs
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // AlertDialog buttons exist only once the dialog has been created and shown, which
                // is why they are recolored here and not in addButtons.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(getActivity(),
                                R.color.color_control_normal));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(ContextCompat.getColor(getActivity(),
                                R.color.color_control_normal));
                // The filter request for the parent's query is sent each time this listener runs,
                // and its result goes to SearchFilterRequestListener.
                mActivity.getServiceManager()
                        .execute(new GetSearchFilterRequest(searchQuery),
                                new SearchFilterRequestListener());
            }
        });
        return alertDialog;
    }

    private void addCustomTitle(AlertDialog.Builder builder) {
        ViewGroup titleContainer = (ViewGroup) getView();
        View customTitle = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_title, titleContainer, false);
        mTitle = (TextView) customTitle.findViewById(R.id.item_title);
        mTitle.setText(R.string._filters);
        mBackButton = (ImageButton) customTitle.findViewById(R.id.arrow_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reverses onColorsClick: the item rows are cleared, the same header is
                // re-added and the summaries are recounted to reflect new checks.
                mBackButton.setVisibility(View.GONE);
                mTitle.setText(R.string._filters);
                mAdapter.clear();
                mAdapter.addHeader(mHeaderView);
                setAttributesStatuses();
                mRecyclerView.scrollToPosition(0);
            }
        });
        builder.setCustomTitle(customTitle);
    }

    /**
     * Counts the checked items in each list. For example, 2 checked colors give the
     * _checked_with_colon text formatted with 2, while 0 shows the all-colors text. Nothing
     * happens until colors has been set by the parent's filter or by a successful request.
     */
    void setAttributesStatuses() {
        if (mSearchFilter.colors != null) {
            int checked = 0;
            for (SearchFilterAttribute color : mSearchFilter.colors) {
                if (color.isChecked)
                    checked ++;
            }
            if (checked != 0) {
                mColorsStatus.setText(getString(R.string._checked_with_colon, checked));
            } else {
                mColorsStatus.setText(R.string._all_colors);
            }
            checked = 0;
            for (SearchFilterAttribute brand : mSearchFilter.vendors) {
                if (brand.isChecked)
                    checked ++;
            }
            if (checked != 0) {
                mBrandsStatus.setText(getString(R.string._checked_with_colon, checked));
            } else {
                mBrandsStatus.setText(R.string._all_brands);
            }
            checked = 0;
            for (SearchFilterAttribute size : mSearchFilter.sizes) {
                if (size.isChecked)
                    checked ++;
            }
            if (checked != 0) {
                mSizesStatus.setText(getString(R.string._checked_with_colon, checked));
            } else {
                mSizesStatus.setText(R.string._all_sizes);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a BaseActivity, otherwise this cast fails on attach.
        mActivity = (BaseActivity) context;
    }

    private SearchFilter buildMessage() {
        mSearchFilter.isDiscount = mDiscountSwitch.isChecked();
        // The fields are prefilled with the bounds, so an empty field means no bound (0).
        mSearchFilter.priceFrom = Utils.parsePrice(mLowerValue.getText());
        mSearchFilter.priceTo = Utils.parsePrice(mUpperValue.getText());
        setFilterSort(mSearchFilter);
        return mSearchFilter;
    }

    /**
     * When no radio button is checked, the id is -1 and matches no case, so sortBy and
     * sortDirection keep their previous values.
     */
    private void setFilterSort(SearchFilter searchFilter) {
        switch (mPriceDirection.getCheckedRadioButtonId()) {
            case R.id.cheaper:
                searchFilter.sortBy = SORT_PRICE;
                searchFilter.sortDirection = SORT_CHEAPER;
                break;
            case R.id.expensive:
                searchFilter.sortBy = SORT_PRICE;
                searchFilter.sortDirection = SORT_EXPENSIVE;
                break;
            default: {
            }
        }
    }

    /**
     * Maps the stored filter back onto the header, the reverse of buildMessage and setFilterSort.
     * A price of 0 leaves its field empty, so the hint from displayPriceRange shows instead.
     */
    private void setValuesIfNeeded() {
        mDiscountSwitch.setChecked(mSearchFilter.isDiscount);
        if (mSearchFilter.sortBy == SORT_PRICE) {
            switch (mSearchFilter.sortDirection) {
                case SORT_CHEAPER:
                    mPriceDirection.check(R.id.cheaper);
                    break;
                case SORT_EXPENSIVE:
                    mPriceDirection.check(R.id.expensive);
                    break;
                default: {
                }
            }
        }
        if (mSearchFilter.priceFrom != 0) {
            mLowerValue.setText(String.valueOf(mSearchFilter.priceFrom));
        }
        if (mSearchFilter.priceTo != 0) {
            mUpperValue.setText(String.valueOf(mSearchFilter.priceTo));
        }
        setAttributesStatuses();
    }

    /**
     * The hints show the server's bounds. With priceFrom 100, the lower field's hint is the from
     * string, a space and then 100.
     */
    void displayPriceRange(SearchFilter filter) {
        mLowerValue.setHint(getString(R.string.from) + " " + filter.priceFrom);
        mUpperValue.setHint(getString(R.string.to) + " " + filter.priceTo);
    }

    @OnClick({R.id.color_layout, R.id.brand_layout, R.id.size_layout})
    public void onColorsClick(View v) {
        // Taps are ignored until colors exists, so before the request returns, none of the three
        // layouts opens.
        if (mSearchFilter.colors != null) {
            mBackButton.setVisibility(View.VISIBLE);
            // Starts as an empty array, so an unexpected view id adds no rows.
            SearchFilterAttribute[] choices = new SearchFilterAttribute[0];
            switch (v.getId()) {
                case R.id.color_layout:
                    mTitle.setText(R.string._color);
                    choices = mSearchFilter.colors;
                    break;
                case R.id.size_layout:
                    mTitle.setText(R.string._size);
                    choices = mSearchFilter.sizes;
                    break;
                case R.id.brand_layout:
                    mTitle.setText(R.string._brand);
                    choices = mSearchFilter.vendors;
                    break;
            }
            // Removing the header makes the first attribute item sit at position 0, and the back
            // button re-adds the header.
            mAdapter.removeHeader(mHeaderView);
            for (SearchFilterAttribute choice : choices) {
                mAdapter.add(choice);
            }
        }
    }

    @Override
    public void OnItemClickListener(int position, SearchFilterAttribute item) {
        // The flag is toggled on the shared SearchFilterAttribute, so the change is already in
        // mSearchFilter when the filter is applied.
        item.isChecked = !item.isChecked;
        // Adds the header count to the item position. While an attribute list is shown that count
        // is 0 after removeHeader, so tapping the third item notifies position 0 + 2.
        mRecyclerView.getAdapter().notifyItemChanged(mAdapter.getHeadersCount() + position);
    }

    private class SearchFilterRequestListener implements RequestListener<SearchFilter> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures are handed to the activity, and the dialog keeps whatever lists it already
            // had.
            mActivity.handleOnRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(SearchFilter result) {
            // The response can arrive after the dialog is gone, and getString needs an attached
            // fragment.
            if (isAdded())
                displayPriceRange(result);
            // Only missing lists are filled, so lists already in mSearchFilter, and their checked
            // flags, are kept instead of replaced by the response.
            if (mSearchFilter.colors == null)
                mSearchFilter.colors = result.colors;
            if (mSearchFilter.vendors == null)
                mSearchFilter.vendors = result.vendors;
            if (mSearchFilter.sizes == null)
                mSearchFilter.sizes = result.sizes;
        }
    }

    /**
     * The first event is sent on every apply, with the label from buildGaLabelsByInput. A second
     * event is sent only when a price bound is non-zero, so priceFrom 100 and priceTo 0 give the
     * label "from=100;to=0;".
     */
    private void trackGaEvents() {
        getGoogleTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_search))
                .setAction("apply search filter click")
                .setLabel(buildGaLabelsByInput()) //info about which switches were enabled
                .build());
        if (mSearchFilter.priceFrom != 0 | mSearchFilter.priceTo != 0) {
            String label = "from=" + mSearchFilter.priceFrom
                    + ";to=" + mSearchFilter.priceTo
                    + ";";
            getGoogleTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_search))
                    .setAction("apply search filter click")
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Returns "sales;" when the discount switch is on and an empty label otherwise.
     */
    private String buildGaLabelsByInput() {
        StringBuilder sb = new StringBuilder();
        if (mDiscountSwitch.isChecked()) {
            sb.append("sales;");
        }
        return sb.toString();
    }

    private Tracker getGoogleTracker() {
        return mActivity.getGoogleTracker();
    }
}
