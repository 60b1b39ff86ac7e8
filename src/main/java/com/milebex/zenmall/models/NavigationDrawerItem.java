package com.milebex.zenmall.models;

/**
 * A row of the navigation drawer. A row with a divider starts a new group of rows (the cart and
 * the settings rows), so a divider is drawn above it.
 */
public class NavigationDrawerItem {

    private final String mTitle;
    private final int mIcon;
    private final boolean mHasDivider;

    public NavigationDrawerItem(String title, int icon) {
        this(title, icon, false);
    }

    public NavigationDrawerItem(String title, int icon, boolean hasDivider) {
        mTitle = title;
        mIcon = icon;
        mHasDivider = hasDivider;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Drawable resource id, -1 when none was given.
     */
    public int getIcon() {
        return mIcon;
    }

    public boolean hasDivider() {
        return mHasDivider;
    }
}
