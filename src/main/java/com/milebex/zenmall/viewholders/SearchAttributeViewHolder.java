/*
 * Shows one search-filter attribute as a checkbox. The constructor looks up the checkbox once, and
 * bindView sets its label and checked state from the item.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.CheckBox;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.SearchFilterAttribute;

public class SearchAttributeViewHolder extends BindableViewHolder<SearchFilterAttribute, BindableViewHolder.ActionListener<SearchFilterAttribute>> {

    public final CheckBox checkbox;

    public SearchAttributeViewHolder(View itemView) {
        super(itemView);
        // The lookup is done once here, so bindView does no view search for each row.
        checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void bindView(int position, SearchFilterAttribute item, ActionListener<SearchFilterAttribute> actionListener) {
        super.bindView(position, item, actionListener);
        checkbox.setText(item.name);
        // The checked state is only read from the item here; this class attaches no change
        // listener to the checkbox.
        checkbox.setChecked(item.isChecked);
    }

}
