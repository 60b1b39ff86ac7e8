/*
 * Holds a collection dialog row and exposes its radio button, when the row layout has one, for
 * code outside the holder to read or set.
 */
package com.milebex.zenmall.viewholders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class CollectionDialogViewHolder extends RecyclerView.ViewHolder {
    /**
     * Nullable lets binding skip a missing radio button, so callers must null-check this field.
     */
    @Nullable
    @Bind(R.id.radio_button)
    public RadioButton radioButton;

    public CollectionDialogViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }
}
