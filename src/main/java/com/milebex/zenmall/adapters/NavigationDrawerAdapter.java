/*
 * Binds drawer menu entries to rows of item_navigation_drawer, reusing a row view when the list
 * hands one back. The item list is held as given, so its order fixes the positions, and each item
 * id is simply its position. Every bind resets each part of the row (icon, title, divider and cart
 * mark), because a reused view still shows the previous row.
 */
package com.milebex.zenmall.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milebex.zenmall.R;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.models.NavigationDrawerItem;

import java.util.ArrayList;

/**
 * Drawer menu rows: icon and title, a divider above a row that starts a group, and on the cart row
 * a mark while the cart is not empty (DrawerActivity.isProductsInCart; the drawer calls
 * notifyDataSetChanged when it changes). Positions are DrawerActivity screen indices.
 */
public class NavigationDrawerAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list is kept, not copied, so later changes to it need notifyDataSetChanged.
     */
    private final ArrayList<NavigationDrawerItem> mItems;

    public NavigationDrawerAdapter(Context context, ArrayList<NavigationDrawerItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NavigationDrawerItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navigation_drawer, parent, false);
        }
        NavigationDrawerItem item = getItem(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // An icon of -1 means no icon; the drawable is cleared so a reused row does not keep an
        // earlier icon.
        if (item.getIcon() != -1) {
            icon.setImageResource(item.getIcon());
        } else {
            icon.setImageDrawable(null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.getTitle());

        convertView.findViewById(R.id.divider).setVisibility(item.hasDivider() ? View.VISIBLE : View.GONE);

        // The mark appears only on the cart position, only with a DrawerActivity context, and only
        // while that activity reports products in the cart; any other context never shows it.
        boolean cartNotEmpty = position == DrawerActivity.SCREEN_CART
                && mContext instanceof DrawerActivity && ((DrawerActivity) mContext).isProductsInCart();
        convertView.findViewById(R.id.cart_mark).setVisibility(cartNotEmpty ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
