/*
 * onCreateDialog builds three spinners whose adapters wrap the shared lists mColors and mSizes, so
 * each refill clears those lists in place and then notifies the adapter. populateSpinners can run
 * before or after onCreateDialog, and it only touches views once the colour adapter exists. It
 * fills the colours first, then, through fillSizes, the sizes of the chosen colour, then the
 * quantities. Changing the colour calls fillSizes again and tries to keep the size already
 * selected. On OK, postChanges takes CartFragment's current params for the item, overwrites only
 * what the dialog offered, and posts them.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.SizeSpinnerAdapter;
import com.milebex.zenmall.fragments.CartFragment;
import com.milebex.zenmall.models.ProductSize;
import com.milebex.zenmall.models.ProductType;
import com.milebex.zenmall.models.ProductTypeMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the colour, size and quantity of one cart product. Shown by CartFragment in its child
 * fragment manager; the choice goes back to it as a ProductTypeMessage on EventBus. The variants
 * come from CartFragment, now or through populateSpinners once the cart has loaded.
 */
public class EditOrderProductDialog extends DialogFragment {

    /**
     * Argument keys for the cart item and its sub item; they are read back on every call to
     * getItemPosition and getSubItemPosition.
     */
    public static final String ITEM_POSITION = "item_position";
    public static final String SUB_ITEM_POSITION = "sub_item_position";

    /**
     * The quantity spinner lists 1 to max(MAX_QUANTITY, current count), so a cart count of 12
     * gives 1..12 and is never cut off.
     */
    private static final int MAX_QUANTITY = 10;

    private Spinner mColorSpinner;
    private Spinner mSizeSpinner;
    private Spinner mQuantitySpinner;

    /**
     * Null until populateSpinners has run; postChanges treats null as "not loaded yet" and posts
     * nothing.
     */
    private List<ProductType> mProductTypes;
    /**
     * Final because the adapters hold these exact lists; assigning a new list would leave the
     * spinners showing the old one.
     */
    private final List<String> mColors = new ArrayList<>();
    private final List<ProductSize> mSizes = new ArrayList<>();
    private ArrayAdapter<String> mColorsAdapter;
    private SizeSpinnerAdapter mSizesAdapter;

    public static EditOrderProductDialog newInstance(int itemPosition, int subItemPosition) {
        EditOrderProductDialog dialog = new EditOrderProductDialog();
        Bundle args = new Bundle();
        args.putInt(ITEM_POSITION, itemPosition);
        args.putInt(SUB_ITEM_POSITION, subItemPosition);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_edit_order_product, null);
        mColorSpinner = (Spinner) view.findViewById(R.id.color_spinner);
        mSizeSpinner = (Spinner) view.findViewById(R.id.size_spinner);
        mQuantitySpinner = (Spinner) view.findViewById(R.id.quantity_spinner);

        mColorsAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, mColors);
        mColorsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mColorSpinner.setAdapter(mColorsAdapter);
        mSizesAdapter = new SizeSpinnerAdapter(getActivity(), R.layout.item_spinner, mSizes);
        mSizeSpinner.setAdapter(mSizesAdapter);
        mColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedSize is evaluated before fillSizes clears mSizes, so the old size
                // title survives the colour change when the new colour has it.
                fillSizes(mColors.get(position), getSelectedSize());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Null while the cart is still loading; CartFragment then calls populateSpinners.
        List<ProductType> productTypes = getCartFragment().getProductExistingParams(getItemPosition(), getSubItemPosition());
        // Called only after both adapters are set, which populateSpinners needs in order to get
        // past its early return.
        if (productTypes != null) {
            populateSpinners(productTypes);
        }

        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(R.string.edit_order_product_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postChanges();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Fills the spinners with the product's variants and selects what is in the cart now. Colour
     * and size are hidden for a product without variants.
     */
    public void populateSpinners(List<ProductType> productTypes) {
        // A null list becomes an empty one, so postChanges still proceeds and the colour and size
        // spinners end up hidden.
        mProductTypes = productTypes != null ? productTypes : new ArrayList<ProductType>();
        // Before onCreateDialog there are no spinners yet; it fills them itself.
        if (mColorsAdapter == null) {
            return;
        }
        // Used only to choose the initial selections; the lists themselves come from productTypes.
        ProductTypeMessage current = getCartFragment().getCurrentProductParams(getItemPosition(), getSubItemPosition());

        mColors.clear();
        for (ProductType productType : mProductTypes) {
            // Collects distinct non-null colours in the order they first appear; variants without
            // a colour add nothing.
            if (productType.color != null && !mColors.contains(productType.color)) {
                mColors.add(productType.color);
            }
        }
        mColorsAdapter.notifyDataSetChanged();
        // Keeps the cart's colour if it is still offered, otherwise falls back to the first one.
        // With colours [red, blue] and a cart colour of green, red is selected.
        String currentColor = current != null && mColors.contains(current.color) ? current.color
                : (mColors.isEmpty() ? null : mColors.get(0));
        if (currentColor != null) {
            mColorSpinner.setSelection(mColors.indexOf(currentColor));
        }
        fillSizes(currentColor, current != null ? current.size : null);

        // Set after fillSizes, because mSizes is only known once the colour is chosen.
        mColorSpinner.setVisibility(mColors.isEmpty() ? View.GONE : View.VISIBLE);
        mSizeSpinner.setVisibility(mSizes.isEmpty() ? View.GONE : View.VISIBLE);

        int currentQuantity = current != null ? current.count : 1;
        List<Integer> quantities = new ArrayList<>();
        for (int i = 1; i <= Math.max(MAX_QUANTITY, currentQuantity); i++) {
            quantities.add(i);
        }
        ArrayAdapter<Integer> quantityAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, quantities);
        quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQuantitySpinner.setAdapter(quantityAdapter);
        // The position is the quantity minus 1, so a count of 3 selects index 2. A count of 0 or
        // below is clamped to position 0, which is quantity 1.
        mQuantitySpinner.setSelection(Math.max(currentQuantity, 1) - 1);
    }

    /**
     * Lists the sizes of the colour and keeps the given size selected when the colour has it,
     * otherwise the first available one.
     */
    private void fillSizes(String color, String sizeToSelect) {
        mSizes.clear();
        // With no colour or no variants, mSizes stays empty and the size spinner is hidden.
        if (mProductTypes != null && color != null) {
            for (ProductType productType : mProductTypes) {
                if (color.equals(productType.color) && productType.size != null
                        && !ProductSize.contains(mSizes, productType.size)) {
                    mSizes.add(new ProductSize(productType.size, productType.isAvailable));
                }
            }
        }
        // Notified before setSelection so the spinner already knows the new item count.
        mSizesAdapter.notifyDataSetChanged();

        // An exact title match wins and ends the loop. Otherwise the first available size is
        // chosen. For [S unavailable, M, L] with L wanted, M is taken at i=1 and then replaced by
        // L at i=2. With X wanted, M stays.
        int selection = -1;
        for (int i = 0; i < mSizes.size(); i++) {
            if (mSizes.get(i).title.equals(sizeToSelect)) {
                selection = i;
                break;
            } else if (selection == -1 && mSizes.get(i).isAvailable) {
                selection = i;
            }
        }
        // When nothing matches and no size is available, the spinner keeps whatever position it
        // had.
        if (selection != -1) {
            mSizeSpinner.setSelection(selection);
        }
    }

    private String getSelectedSize() {
        ProductSize size = (ProductSize) mSizeSpinner.getSelectedItem();
        return size != null ? size.title : null;
    }

    private void postChanges() {
        // Starting from the cart's current params keeps the values of any colour or size the
        // dialog did not show.
        ProductTypeMessage message = getCartFragment().getCurrentProductParams(getItemPosition(), getSubItemPosition());
        // Nothing to change before the cart has loaded.
        if (message == null || mProductTypes == null) {
            return;
        }
        // The positions tell the receiver which cart entry the message is for.
        message.itemPosition = getItemPosition();
        message.subItemPosition = getSubItemPosition();
        if (!mColors.isEmpty()) {
            message.color = (String) mColorSpinner.getSelectedItem();
        }
        if (!mSizes.isEmpty()) {
            message.size = getSelectedSize();
        }
        message.count = (Integer) mQuantitySpinner.getSelectedItem();
        EventBus.getDefault().post(message);
    }

    private CartFragment getCartFragment() {
        // Throws ClassCastException when the dialog is not hosted as a child of CartFragment.
        return (CartFragment) getParentFragment();
    }

    private int getItemPosition() {
        // The arguments exist only when the dialog was created through newInstance.
        return getArguments().getInt(ITEM_POSITION);
    }

    private int getSubItemPosition() {
        return getArguments().getInt(SUB_ITEM_POSITION);
    }
}
