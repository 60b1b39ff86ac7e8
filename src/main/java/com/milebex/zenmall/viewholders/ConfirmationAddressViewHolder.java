/*
 * Shows one address as a selectable row: bindView fills the phone, full name and address text and
 * sets the radio button from the model's checked flag.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Address;

public class ConfirmationAddressViewHolder extends BindableViewHolder<Address, BindableViewHolder.ActionListener<Address>> {
    /**
     * Public so code outside the holder can read or change the selection; bindView only copies the
     * model's flag into it.
     */
    @Bind(R.id.radio_button)
    public RadioButton radioButton;
    @Bind(R.id.phone_number)
    TextView phone;
    @Bind(R.id.address)
    TextView address;
    @Bind(R.id.user_name)
    TextView userName;

    public ConfirmationAddressViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindView(int position, Address address, ActionListener<Address> actionListener) {
        super.bindView(position, address, actionListener);

        phone.setText(address.phone);
        userName.setText(address.getFullName());
        this.address.setText(address.toString());
        // Each bind sets the check state from the model, so a recycled row never keeps the
        // previous row's selection.
        radioButton.setChecked(address.isChecked);
    }
}
