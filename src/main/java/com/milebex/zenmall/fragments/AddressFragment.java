/*
 * Lets the user create or edit a delivery address. The arguments pick the action and an optional
 * address id; onCreateView binds the views, prefills the email and phone prefix, and, when an id
 * is present, fetches the stored address and then its region through the activity's service
 * manager. Picking a city from the autocomplete suggestions sets mRegionId, and any edit to the
 * city text clears it again. On the floating button, checkInput validates the fields, buildAddress
 * copies them into mAddress, and a POST or PUT request is sent, whose listener closes the screen
 * and posts the result on the default EventBus.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.CityAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Address;
import com.milebex.zenmall.models.Region;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.BasePOSTRequest;
import com.milebex.zenmall.widget.DelayAutoCompleteTextView;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class AddressFragment extends BaseFragment {


    /**
     * Argument keys read in onCreate. A missing ADDRESS_ID reads as 0, which means no stored
     * address is loaded.
     */
    public static final String ACTION = "action";
    public static final String ADDRESS_ID = "address_id";

    /**
     * Values for the ACTION argument. onFabClick sends a POST for ACTION_CREATE and a PUT for
     * ACTION_EDIT, and does nothing for any other value.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_EDIT = 1;

    @Bind(R.id.progress) ProgressBar mProgressBar;

    @Bind(R.id.gender_icon) ImageView genderIcon;
    @Bind(R.id.last_name) EditText lastName;
    @Bind(R.id.user_name) EditText firstName;
    @Bind(R.id.middle_name) EditText middleName;
    @Bind(R.id.email) EditText email;
    @Bind(R.id.phone_number) EditText phoneNumber;

    @Bind(R.id.city) DelayAutoCompleteTextView city;
    @Bind(R.id.street) EditText street;
    @Bind(R.id.home_number) EditText homeNumber;
    @Bind(R.id.room_number) EditText roomNumber;
    @Bind(R.id.floor_number) EditText floorNumber;

    /**
     * Set in onAttach by casting the host context, so the host must be a DrawerActivity or
     * attaching throws ClassCastException. onCreateView and every network call depend on it.
     */
    DrawerActivity mActivity;

    /**
     * Null until the stored address loads or buildAddress creates one. buildAddress fills this
     * same object, so fields it does not set, such as the id read by UpdateAddressRequest, survive
     * from the loaded address.
     */
    Address mAddress;

    /**
     * Id of the region picked for the city. A value of 0 means nothing has been picked since the
     * city text last changed, and checkInput refuses to submit in that case.
     */
    private long mRegionId;
    private int mAddressId;
    private int mAction;

    /**
     * Leaves ADDRESS_ID out of the arguments, so the screen starts empty and loads nothing from
     * the server.
     */
    public static AddressFragment newInstance(int action) {

        Bundle args = new Bundle();
        args.putInt(ACTION, action);

        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With ACTION_CREATE, the stored address still prefills the person fields and the city, but
     * not the street, house, flat or floor.
     */
    public static AddressFragment newInstance(int addressId, int action) {
        Bundle args = new Bundle();
        args.putInt(ADDRESS_ID, addressId);
        args.putInt(ACTION, action);

        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed non-null, which holds when the fragment is made through either
        // newInstance.
        mAddressId = getArguments().getInt(ADDRESS_ID);
        mAction = getArguments().getInt(ACTION);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_address, container, false);
        ButterKnife.bind(this, v);

        getActivity().setTitle(getString(R.string._add_address_title));
        // With the drawer indicator off, the toolbar's home button is handled in
        // onOptionsItemSelected as a step back.
        mActivity.setDrawerIndicatorEnabled(false);

        User currentUser = mActivity.getCurrentUser();

        // The request is asynchronous, so the email and phone prefix set below are applied first.
        // A loaded address later overwrites both in displayPersonInfo.
        requestAddressIfNeeded();

        drawGenderIcon(currentUser);
        email.setText(currentUser.getEmail());

        addPhoneFormatter();
        applyNameOnlyTextFilter();
        initCityAutoComplete(v);

        return v;
    }

    private void applyNameOnlyTextFilter() {
        // Accepts letters only. At the first non-letter, the filter returns the letters before it
        // and drops the rest of that insertion, while returning null keeps the input unchanged;
        // pasting "Ann-Marie" leaves "Ann". The same array serves all three name fields.
        InputFilter[] onlyLettersFilter = new InputFilter[1];
        onlyLettersFilter[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; ++i) {
                    if (!Character.isLetter(source.charAt(i))) {
                        return source.subSequence(start, i);
                    }
                }
                return null;
            }
        };

        firstName.setFilters(onlyLettersFilter);
        middleName.setFilters(onlyLettersFilter);
        lastName.setFilters(onlyLettersFilter);
    }

    private void requestAddressIfNeeded() {
        if (mAddressId != 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mActivity.getServiceManager().execute(new BaseGetRequest<>(Address.class, "api/v1/deliveryaddress/" + mAddressId),
                    new RequestListener<Address>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            mActivity.handleOnRequestFailure(spiceException);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onRequestSuccess(Address address) {
                            // Person fields are filled for both actions, but address fields only
                            // when editing. The region is fetched in both cases so the city is
                            // shown.
                            mProgressBar.setVisibility(View.GONE);
                            mAddress = address;
                            displayPersonInfo();
                            if (mAction == ACTION_EDIT)
                                displayAddressInfo();
                            setUserLocation();
                        }
                    });
        }
    }

    private void initCityAutoComplete(View v) {
        // Suggestions are requested only once three characters are typed. CityAdapter loads them
        // through the activity's service manager, and the auto_complete_progress view is handed to
        // the widget as its loading indicator.
        city.setThreshold(3);
        city.setAdapter(new CityAdapter(mActivity, mActivity.getServiceManager()));
        city.setLoadingIndicator((ProgressBar) v.findViewById(R.id.auto_complete_progress));
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Region region = (Region) adapterView.getItemAtPosition(i);
                city.setText(region.getTitle());
                // mRegionId is set only here or when the region loads, each after its text.
                // Typing a city by hand clears it, so checkInput asks for a suggestion to be picked.
                mRegionId = region.getId();
            }
        });
        city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires for the setText calls in this class, which is why every assignment to
                // mRegionId comes after the matching setText.
                mRegionId = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void addPhoneFormatter() {
        // The prefix is written first and the cursor moved to its end so typing continues after
        // it. isPhoneValid requires the text to keep this prefix.
        phoneNumber.setText("+7");
        phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        int pos = phoneNumber.getText().length();
        phoneNumber.setSelection(pos);
    }

    private void drawGenderIcon(User currentUser) {
        // Shows ic_cart_woman when getSex returns 2 and ic_cart_man for any other value.
        if (currentUser.getSex() == 2)
            genderIcon.setImageResource(R.drawable.ic_cart_woman);
        else
            genderIcon.setImageResource(R.drawable.ic_cart_man);
    }

    private void setUserLocation() {
        // Skipped when the address has no region (regionId 0), which leaves the city empty and
        // mRegionId at 0, so the user must pick a city before saving. The result is cached under a
        // key built from the region id.
        if (mAddress.regionId != 0)
            mActivity.getServiceManager().execute(new BaseGetRequest<>(Region.class, "api/v1/regions/" + mAddress.regionId), "region_cache_key_" + mAddress.regionId,
                    0L, new RequestListener<Region>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            mActivity.handleOnRequestFailure(spiceException);
                        }

                        @Override
                        public void onRequestSuccess(Region region) {
                            city.setText(region.getTitle());
                            mRegionId = region.getId();
                        }
                    });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (DrawerActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pops this fragment off the back stack, the same step a successful save takes.
            getFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.home_number_label, R.id.room_number_label, R.id.floor_number_label})
    public void onLabelClick(View view) {
        // A view id without a matching case does nothing; only these three ids are registered in
        // the binding.
        switch (view.getId()) {
            case R.id.home_number_label:
                homeNumber.requestFocus();
                break;
            case R.id.room_number_label:
                roomNumber.requestFocus();
                break;
            case R.id.floor_number_label:
                floorNumber.requestFocus();
                break;
        }
    }

    @OnClick(R.id.fab)
    public void onFabClick(final FloatingActionButton fab) {
        // Nothing is sent while any check fails, because checkInput has already flagged the field.
        if (checkInput()) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Disabled so repeated taps cannot send the request twice while it runs.
            // AddressRequestListener re-enables it only on failure, since a successful save leaves
            // the screen.
            fab.setEnabled(false);

            Address address = buildAddress();

            switch (mAction){
                case ACTION_CREATE:
                    BasePOSTRequest<Address> request = new BasePOSTRequest<>(Address.class, address, "api/v1/deliveryaddress");
                    mActivity.getServiceManager().execute(request, new AddressRequestListener(fab));
                break;
                case ACTION_EDIT:
                    UpdateAddressRequest updateRequest = new UpdateAddressRequest(address);
                    mActivity.getServiceManager().execute(updateRequest, new AddressRequestListener(fab));
                    break;
            }
        }
    }

    private void displayPersonInfo() {
        firstName.setText(mAddress.firstName);
        lastName.setText(mAddress.lastName);
        middleName.setText(mAddress.surName);
        email.setText(mAddress.email);
        phoneNumber.setText(mAddress.phone);
    }

    private void displayAddressInfo() {
        street.setText(mAddress.street);
        homeNumber.setText(mAddress.house);
        roomNumber.setText(mAddress.flat);
        floorNumber.setText(mAddress.floor);
    }

    private Address buildAddress() {
        if (mAddress == null)
            mAddress = new Address();
        // The parts are joined without separators: street "Main", house "5" and flat "12" give
        // "Main512".
        mAddress.name = street.getText().toString() + homeNumber.getText().toString() + roomNumber.getText().toString();
        mAddress.firstName = firstName.getText().toString();
        mAddress.lastName = lastName.getText().toString();
        mAddress.surName = middleName.getText().toString();
        mAddress.email = email.getText().toString();
        String phone = phoneNumber.getText().toString().trim();
        // Keeps only the digits and puts a plus in front, so "+7 912 000" becomes "+7912000".
        mAddress.phone = "+" + phone.replaceAll("\\D+", "");
        mAddress.regionId = mRegionId;
        mAddress.regionName = city.getText().toString();
        mAddress.street = street.getText().toString();
        mAddress.house = homeNumber.getText().toString();
        mAddress.flat = roomNumber.getText().toString();
        mAddress.floor = floorNumber.getText().toString();

        return mAddress;
    }

    private boolean checkInput() {
        // Checks run top to bottom and stop at the first failure, so only one error shows at a
        // time. Middle name and flat number are required, while floor is never checked.
        if (lastName.getText().length() == 0) {
            lastName.setError("Введите вашу фамилию");
            lastName.requestFocus();
            return false;
        } else if (firstName.getText().length() == 0) {
            firstName.setError("Введите ваше имя");
            firstName.requestFocus();
            return false;
        } else if (middleName.getText().length() == 0) {
            middleName.setError("Введите ваше отчество");
            middleName.requestFocus();
            return false;
        } else if (!isValidEmail(email.getText())) {
            email.setError("Указан невалидный email");
            email.requestFocus();
            return false;
        } else if (!isPhoneValid()) {
            phoneNumber.setError("Номер телефона должен начинаться с +7");
            phoneNumber.requestFocus();
            return false;
        } else if (city.getText().length() == 0) {
            city.setError("Вы должны выбрать город");
            city.requestFocus();
            return false;
        } else if (mRegionId == 0) {
            // No city chosen from the suggestions yet: show them for the typed text
            city.performFiltering(city.getText(), 0);
            // No error text is set and focus does not move; the shown suggestions are the only
            // prompt.
            return false;
        } else if (street.getText().length() == 0) {
            street.setError("Введите название улицы");
            street.requestFocus();
            return false;
        } else if (homeNumber.getText().length() == 0) {
            homeNumber.setError("Введите номер дома");
            homeNumber.requestFocus();
            return false;
        } else if (roomNumber.getText().length() == 0) {
            roomNumber.setError("Введите номер квартиры");
            roomNumber.requestFocus();
            return false;
        }
        return true;
    }

    private boolean isPhoneValid() {
        // The length counts every character, including the plus and any formatting. "+79123456789"
        // has 12 characters and passes, while text of 17 or more characters fails.
        return phoneNumber.getText().toString().startsWith("+7") &&
                phoneNumber.getText().length() >= 12 &&
                phoneNumber.getText().length() < 17;
    }

    public static boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty is true for null as well as empty text, so both return false before
        // the pattern runs.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shared by the create and edit requests. It holds the button so a failure can re-enable it.
     */
    private class AddressRequestListener implements RequestListener<Address> {

        private FloatingActionButton fab;

        public AddressRequestListener(FloatingActionButton fab) {
            this.fab = fab;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mActivity.handleOnRequestFailure(spiceException);
            mProgressBar.setVisibility(View.GONE);
            fab.setEnabled(true);
        }

        @Override
        public void onRequestSuccess(Address data) {
            // When the response has no body, the address just built is posted instead, so
            // subscribers always receive an Address.
            if (data == null)
                data = mAddress;
            mProgressBar.setVisibility(View.GONE);
            // Not when the user has already left the screen: it is detached then.
            if (isAdded()) getFragmentManager().popBackStack();
            // Posted even when the fragment is no longer added, so listeners elsewhere still learn
            // of the save.
            EventBus.getDefault().post(data);
        }
    }

    /**
     * Sends the built address as the body of a PUT request with bearer headers. The id in the path
     * is read from mAddress, which buildAddress reuses when editing a loaded address.
     */
    private class UpdateAddressRequest extends SpringAndroidSpiceRequest<Address> {

        private Address address;

        public UpdateAddressRequest(Address address){
            super(Address.class);
            this.address = address;
        }

        @Override
        public Address loadDataFromNetwork() throws Exception {
            HttpEntity<?> requestEntity = new HttpEntity<Object>(address, Utils.getHeadersWithBearer());
            ResponseEntity<Address> response = getRestTemplate().exchange("https://api.shop.example/api/v1/deliveryaddress/" + mAddress.id, HttpMethod.PUT, requestEntity,
                    Address.class);
            // May be null when the response has no body, in which case AddressRequestListener
            // falls back to mAddress.
            return response.getBody();
        }
    }
}
