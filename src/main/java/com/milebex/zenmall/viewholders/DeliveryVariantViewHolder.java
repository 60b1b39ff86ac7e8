/*
 * Shows one delivery option in a list row: its title, description, price and a radio button that
 * follows the item's checked flag. The constructor binds the annotated views once, and bindView
 * refills them for each item the adapter passes in.
 */
package com.milebex.zenmall.viewholders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.DeliveryVariant;

import java.util.Locale;

public class DeliveryVariantViewHolder extends BindableViewHolder<DeliveryVariant, BindableViewHolder.ActionListener<DeliveryVariant>> {

    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_description)
    TextView description;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.radio_button)
    public RadioButton radioButton;

    public DeliveryVariantViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, DeliveryVariant item, ActionListener<DeliveryVariant> actionListener) {
        super.bindView(position, item, actionListener);
        title.setText(item.title);
        description.setText(item.description);
        // A zero price shows the free label instead of a number.
        if (item.price == 0) {
            price.setText(R.string._free);
        } else {
            // Groups thousands with the default locale's separator, then turns any comma into a
            // space. For example, 1500 under an English locale becomes "1,500", then "1 500", and
            // is shown as "1 500 Р".
            String formattedSum = String.format(Locale.getDefault(), "%,d", item.price).replace(',', ' ');
            price.setText(formattedSum + " Р");
        }

        radioButton.setChecked(item.isChecked);
    }

}
