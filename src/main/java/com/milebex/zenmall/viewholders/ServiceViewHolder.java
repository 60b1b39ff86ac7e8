/*
 * Shows a Service as a checkbox whose label and checked state come from the item on each bindView;
 * the view is looked up once in the constructor rather than through ButterKnife.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.CheckBox;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Service;

public class ServiceViewHolder extends BindableViewHolder<Service, BindableViewHolder.ActionListener<Service>> {
    public final CheckBox checkbox;

    @SuppressWarnings("ConstantConditions")
    public ServiceViewHolder(final View itemView) {
        super(itemView);

        checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void bindView(final int position, final Service item, final ActionListener<Service> actionListener) {
        super.bindView(position, item, actionListener);

        checkbox.setText(item.getTitle());
        // Nothing in this class writes a toggle back to item.isChecked.
        checkbox.setChecked(item.isChecked);
    }
}
