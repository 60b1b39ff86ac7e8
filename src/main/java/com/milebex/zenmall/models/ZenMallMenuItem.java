/*
 * Wraps an existing MenuItem and forwards each MenuItem call to it unchanged, adding no state or
 * behaviour of its own. Reads return the wrapped item's values and writes change the wrapped item,
 * so the wrapper and the menu that owns the inner item always see the same title, icon, flags and
 * listeners. The setters return whatever the wrapped item returns rather than this wrapper, so in
 * a chain such as wrapper.setTitle(t).setIcon(i) only the first call passes through the wrapper.
 * equals and hashCode are not overridden, so the wrapper is not equal to the item it wraps.
 */
package com.milebex.zenmall.models;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A MenuItem that hands every call to the item it wraps.
 */
public class ZenMallMenuItem implements MenuItem {

    /**
     * The only state of the wrapper; all reads and writes go to this item, so there is no copy
     * here that could fall out of step with the menu.
     */
    private final MenuItem mMenuItem;

    /**
     * menuItem is stored as given with no null check, so a null here only shows up as a
     * NullPointerException on the first forwarded call.
     */
    public ZenMallMenuItem(MenuItem menuItem) {
        mMenuItem = menuItem;
    }

    /**
     * The id comes from the wrapped item, so a handler that switches on getItemId matches the same
     * cases for the wrapper as for the inner item.
     */
    @Override
    public int getItemId() {
        return mMenuItem.getItemId();
    }

    @Override
    public int getGroupId() {
        return mMenuItem.getGroupId();
    }

    @Override
    public int getOrder() {
        return mMenuItem.getOrder();
    }

    /**
     * Returns the wrapped item's own result (by the MenuItem contract, that item itself), not this
     * wrapper, so further chained setters go straight to the inner item.
     */
    @Override
    public MenuItem setTitle(CharSequence title) {
        return mMenuItem.setTitle(title);
    }

    @Override
    public MenuItem setTitle(int title) {
        return mMenuItem.setTitle(title);
    }

    @Override
    public CharSequence getTitle() {
        return mMenuItem.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return mMenuItem.setTitleCondensed(title);
    }

    @Override
    public CharSequence getTitleCondensed() {
        return mMenuItem.getTitleCondensed();
    }

    /**
     * Both icon setters change the wrapped item's icon; the wrapper keeps no drawable, so getIcon
     * reflects a change made through either object.
     */
    @Override
    public MenuItem setIcon(Drawable icon) {
        return mMenuItem.setIcon(icon);
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        return mMenuItem.setIcon(iconRes);
    }

    @Override
    public Drawable getIcon() {
        return mMenuItem.getIcon();
    }

    /**
     * Tint list, tint mode and blend mode are all held by the wrapped item; a value set here is
     * visible through the inner item at once.
     */
    @Override
    public MenuItem setIconTintList(ColorStateList tint) {
        return mMenuItem.setIconTintList(tint);
    }

    @Override
    public ColorStateList getIconTintList() {
        return mMenuItem.getIconTintList();
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode tintMode) {
        return mMenuItem.setIconTintMode(tintMode);
    }

    @Override
    public MenuItem setIconTintBlendMode(BlendMode blendMode) {
        return mMenuItem.setIconTintBlendMode(blendMode);
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return mMenuItem.getIconTintMode();
    }

    @Override
    public BlendMode getIconTintBlendMode() {
        return mMenuItem.getIconTintBlendMode();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        return mMenuItem.setIntent(intent);
    }

    @Override
    public Intent getIntent() {
        return mMenuItem.getIntent();
    }

    /**
     * The modifier forms pass the modifier masks through unchanged; the wrapper neither checks nor
     * combines them.
     */
    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return mMenuItem.setShortcut(numericChar, alphaChar);
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
        return mMenuItem.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return mMenuItem.setNumericShortcut(numericChar);
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar, int numericModifiers) {
        return mMenuItem.setNumericShortcut(numericChar, numericModifiers);
    }

    @Override
    public char getNumericShortcut() {
        return mMenuItem.getNumericShortcut();
    }

    @Override
    public int getNumericModifiers() {
        return mMenuItem.getNumericModifiers();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return mMenuItem.setAlphabeticShortcut(alphaChar);
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers) {
        return mMenuItem.setAlphabeticShortcut(alphaChar, alphaModifiers);
    }

    @Override
    public char getAlphabeticShortcut() {
        return mMenuItem.getAlphabeticShortcut();
    }

    @Override
    public int getAlphabeticModifiers() {
        return mMenuItem.getAlphabeticModifiers();
    }

    /**
     * Checkable and checked state live only on the wrapped item, so toggling through the wrapper
     * or through the menu gives the same result.
     */
    @Override
    public MenuItem setCheckable(boolean checkable) {
        return mMenuItem.setCheckable(checkable);
    }

    @Override
    public boolean isCheckable() {
        return mMenuItem.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        return mMenuItem.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mMenuItem.isChecked();
    }

    /**
     * Visibility and enabled state are read from and written to the wrapped item, so the menu
     * redraws from the same flags the wrapper reports.
     */
    @Override
    public MenuItem setVisible(boolean visible) {
        return mMenuItem.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return mMenuItem.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        return mMenuItem.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return mMenuItem.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return mMenuItem.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        return mMenuItem.getSubMenu();
    }

    /**
     * The listener is installed on the wrapped item; the wrapper keeps no reference to it.
     */
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        return mMenuItem.setOnMenuItemClickListener(menuItemClickListener);
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return mMenuItem.getMenuInfo();
    }

    /**
     * This setter returns nothing, unlike setShowAsActionFlags below, which returns the wrapped
     * item's result so it can be chained.
     */
    @Override
    public void setShowAsAction(int actionEnum) {
        mMenuItem.setShowAsAction(actionEnum);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return mMenuItem.setShowAsActionFlags(actionEnum);
    }

    /**
     * Both action view setters install the view on the wrapped item; getActionView then returns
     * that same view.
     */
    @Override
    public MenuItem setActionView(View view) {
        return mMenuItem.setActionView(view);
    }

    @Override
    public MenuItem setActionView(int resId) {
        return mMenuItem.setActionView(resId);
    }

    @Override
    public View getActionView() {
        return mMenuItem.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return mMenuItem.setActionProvider(actionProvider);
    }

    @Override
    public ActionProvider getActionProvider() {
        return mMenuItem.getActionProvider();
    }

    /**
     * The wrapped item's result is returned as is: true when the action view was expanded, false
     * otherwise, and the same for collapse below.
     */
    @Override
    public boolean expandActionView() {
        return mMenuItem.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return mMenuItem.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return mMenuItem.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return mMenuItem.setOnActionExpandListener(listener);
    }

    /**
     * Content description and tooltip text are stored on the wrapped item and read back from it.
     */
    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        return mMenuItem.setContentDescription(contentDescription);
    }

    @Override
    public CharSequence getContentDescription() {
        return mMenuItem.getContentDescription();
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        return mMenuItem.setTooltipText(tooltipText);
    }

    @Override
    public CharSequence getTooltipText() {
        return mMenuItem.getTooltipText();
    }

    /**
     * Forwarded like the rest, so the action-button and overflow answers are those of the wrapped
     * item.
     */
    @Override
    public boolean requiresActionButton() {
        return mMenuItem.requiresActionButton();
    }

    @Override
    public boolean requiresOverflow() {
        return mMenuItem.requiresOverflow();
    }
}
