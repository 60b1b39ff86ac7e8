/*
 * Connects a ProductDetailView to the widgets of its layout. bind looks up each required id under
 * source through the Finder and casts the result into the matching public field. For eight ids it
 * also installs a debounced click listener that calls the target's handler. unbind later sets all
 * 23 fields back to null. The Finder hides whether source is an activity, a view or a dialog, so
 * the same code serves each.
 */
package com.milebex.zenmall.view;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

/**
 * The generic bound lets bind write the fields and call the handlers of ProductDetailView or any
 * subclass of it.
 */
public class ProductDetailView$$ViewBinder<T extends ProductDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws, with the quoted description in its message, when the id is
   * missing from source, so binding only succeeds on a layout that contains every id below.
   * castView likewise fails when the view is not of the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup; the listeners capture target and finder, not this variable, so
    // reassigning it does not affect an earlier listener.
    View view;
    view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.item_logo, "field 'companyLogo'");
    target.companyLogo = finder.castView(view, R.id.item_logo, "field 'companyLogo'");
    view = finder.findRequiredView(source, R.id.item_price, "field 'priceView'");
    target.priceView = finder.castView(view, R.id.item_price, "field 'priceView'");
    view = finder.findRequiredView(source, R.id.item_name, "field 'productName'");
    target.productName = finder.castView(view, R.id.item_name, "field 'productName'");
    view = finder.findRequiredView(source, R.id.item_company_name, "field 'companyName'");
    target.companyName = finder.castView(view, R.id.item_company_name, "field 'companyName'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.collection_name, "field 'collectionName' and method 'onCollectionNameClick'");
    target.collectionName = finder.castView(view, R.id.collection_name, "field 'collectionName'");
    // DebouncingOnClickListener ignores further clicks until a re-enable step, posted to the main
    // thread after the first click, has run, so a quick double tap fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCollectionNameClick();
      }
    });
    view = finder.findRequiredView(source, R.id.item_description, "field 'productDescription'");
    target.productDescription = finder.castView(view, R.id.item_description, "field 'productDescription'");
    view = finder.findRequiredView(source, R.id.item_image, "field 'productPhoto' and method 'onProductImageClick'");
    target.productPhoto = finder.castView(view, R.id.item_image, "field 'productPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onProductImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    view = finder.findRequiredView(source, R.id.new_price, "field 'salePrice'");
    target.salePrice = finder.castView(view, R.id.new_price, "field 'salePrice'");
    view = finder.findRequiredView(source, R.id.item_action_buy, "field 'addToCartButton' and method 'onAddToCartClick'");
    target.addToCartButton = finder.castView(view, R.id.item_action_buy, "field 'addToCartButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam casts the clicked View to the Button the handler expects; the method names and
        // indexes appear only in the error message if the cast fails.
        target.onAddToCartClick(finder.<Button>castParam(p0, "doClick", 0, "onAddToCartClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.item_action_save, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = finder.castView(view, R.id.item_action_save, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaveClick(finder.<Button>castParam(p0, "doClick", 0, "onSaveClick", 0));
      }
    });
    // Follows the same pattern as the save button: the field receives the Button, and clicks pass
    // it on to onSaleAlertClick.
    view = finder.findRequiredView(source, R.id.sale_alert, "field 'saleAlertButton' and method 'onSaleAlertClick'");
    target.saleAlertButton = finder.castView(view, R.id.sale_alert, "field 'saleAlertButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSaleAlertClick(finder.<Button>castParam(p0, "doClick", 0, "onSaleAlertClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.saves_count, "field 'savesCount'");
    target.savesCount = finder.castView(view, R.id.saves_count, "field 'savesCount'");
    // The follow button is bound as an ImageButton and its handler takes no argument, so no
    // castParam call is needed.
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followShopButton' and method 'onFollowShopClick'");
    target.followShopButton = finder.castView(view, R.id.follow_button, "field 'followShopButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFollowShopClick();
      }
    });
    view = finder.findRequiredView(source, R.id.color_spinner, "field 'colorSpinner'");
    target.colorSpinner = finder.castView(view, R.id.color_spinner, "field 'colorSpinner'");
    view = finder.findRequiredView(source, R.id.size_spinner, "field 'sizeSpinner'");
    target.sizeSpinner = finder.castView(view, R.id.size_spinner, "field 'sizeSpinner'");
    view = finder.findRequiredView(source, R.id.last_saved_users, "field 'lastSavedUsers'");
    target.lastSavedUsers = finder.castView(view, R.id.last_saved_users, "field 'lastSavedUsers'");
    view = finder.findRequiredView(source, R.id.this_shop_products, "field 'collectionProducts'");
    target.collectionProducts = finder.castView(view, R.id.this_shop_products, "field 'collectionProducts'");
    view = finder.findRequiredView(source, R.id.similar, "field 'similarProducts'");
    target.similarProducts = finder.castView(view, R.id.similar, "field 'similarProducts'");
    view = finder.findRequiredView(source, R.id.products_saved_by_users_title, "field 'savedByUsersTitle'");
    target.savedByUsersTitle = finder.castView(view, R.id.products_saved_by_users_title, "field 'savedByUsersTitle'");
    view = finder.findRequiredView(source, R.id.products_saved_by_users, "field 'productsSavedByUsers'");
    target.productsSavedByUsers = finder.castView(view, R.id.products_saved_by_users, "field 'productsSavedByUsers'");
    // shop_info and button_more have no fields on the target; they are looked up only to attach
    // listeners, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.shop_info, "method 'onCompanyInfoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCompanyInfoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.button_more, "method 'onShowMoreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowMoreClick();
      }
    });
  }

  /**
   * Nulls each of the 23 fields that bind assigned, so the target no longer references the
   * layout's views; reading a field after this gives null, while the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.coordinatorLayout = null;
    target.companyLogo = null;
    target.priceView = null;
    target.productName = null;
    target.companyName = null;
    target.collectionName = null;
    target.productDescription = null;
    target.productPhoto = null;
    target.toolbar = null;
    target.collapsingToolbar = null;
    target.salePrice = null;
    target.addToCartButton = null;
    target.saveButton = null;
    target.saleAlertButton = null;
    target.savesCount = null;
    target.followShopButton = null;
    target.colorSpinner = null;
    target.sizeSpinner = null;
    target.lastSavedUsers = null;
    target.collectionProducts = null;
    target.similarProducts = null;
    target.savedByUsersTitle = null;
    target.productsSavedByUsers = null;
  }
}
