/*
 * Shows one saved address in a list row and forwards edit and delete taps as position-based
 * callbacks. The constructor binds the row's views. bindView fills them from an Address and keeps
 * the position and listener that both click handlers read later. A tap before the first bindView
 * therefore does nothing.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Address;

public class AddressItemViewHolder extends BindableViewHolder<Address, BindableViewHolder.ActionListener<Address>> {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.address)
    TextView address;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.remove)
    Button removeButton;

    /**
     * Set in bindView; the handlers report this value, so a recycled holder always reports the
     * position of its latest bind.
     */
    int position;
    ItemActionListener actionListener;

    public AddressItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindView(int position, Address address, ActionListener<Address> actionListener) {
        super.bindView(position, address, actionListener);

        this.position = position;
        // The cast throws ClassCastException unless the given listener is an ItemActionListener. A
        // null listener passes the cast and turns both click handlers into no-ops.
        this.actionListener = (ItemActionListener) actionListener;
        if (address.isPrimary) {
            this.title.setText(R.string._main_address);
        } else {
            this.title.setText(R.string._secondary_address);
        }
        userName.setText(address.getFullName());
        this.address.setText(address.toString());
        // The value is taken straight from the model, so it must be one of View.VISIBLE,
        // View.INVISIBLE or View.GONE.
        removeButton.setVisibility(address.removeButtonVisibility);
    }

    @OnClick(R.id.action_edit)
    public void onEditButtonClick() {
        if (actionListener != null) {
            actionListener.onEditClick(position);
        }
    }

    @OnClick(R.id.remove)
    public void onDeleteButtonClick() {
        if (actionListener != null) {
            actionListener.onDeleteClick(position);
        }
    }


}
