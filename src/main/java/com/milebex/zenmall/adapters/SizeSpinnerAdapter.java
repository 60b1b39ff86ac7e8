package com.milebex.zenmall.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milebex.zenmall.models.ProductSize;

import java.util.List;

/**
 * Sizes of a product colour in a spinner. The layout's root must be a TextView. Sizes that are not
 * available are shown disabled and cannot be picked from the list.
 */
public class SizeSpinnerAdapter extends ArrayAdapter<ProductSize> {

    public SizeSpinnerAdapter(Context context, int layoutId, List<ProductSize> sizes) {
        super(context, layoutId, sizes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindSize(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindSize(position, super.getDropDownView(position, convertView, parent));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isAvailable;
    }

    private View bindSize(int position, View view) {
        ProductSize size = getItem(position);
        TextView textView = (TextView) view;
        textView.setText(size.title);
        textView.setEnabled(size.isAvailable);
        return view;
    }
}
