/*
 * Binds the company detail screen's views to CompanyDetailFragment's fields and wires three views
 * to its click handlers; unbind clears the view fields again. bind looks up each id under the
 * given source through the Finder, casts the view to the field's type and stores it on the target.
 * It must therefore run after the layout has been inflated and before the fragment reads any of
 * those fields.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

/**
 * Each lookup is checked, so binding either completes for every listed id or fails at the first
 * view that is absent.
 */
public class CompanyDetailFragment$$ViewBinder<T extends CompanyDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting this description when the id is not found under
    // source, so every id listed here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'onProfilePictureClick'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    // The debouncing listener drops a tap that follows too closely on an earlier one before it
    // calls the fragment's handler.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onProfilePictureClick();
        }
      });
    view = finder.findRequiredView(source, R.id.backdrop, "field 'mBackDrop'");
    target.mBackDrop = finder.castView(view, R.id.backdrop, "field 'mBackDrop'");
    view = finder.findRequiredView(source, R.id.avatar_mask, "field 'mAvatarContainer'");
    // Stored without castView because the field is declared as a plain View.
    target.mAvatarContainer = view;
    view = finder.findRequiredView(source, R.id.shop_name, "field 'mShopName'");
    target.mShopName = finder.castView(view, R.id.shop_name, "field 'mShopName'");
    view = finder.findRequiredView(source, R.id.btn_followers, "field 'mFollowers'");
    target.mFollowers = finder.castView(view, R.id.btn_followers, "field 'mFollowers'");
    view = finder.findRequiredView(source, R.id.shop_info, "field 'mShopInfo' and method 'onShopInfoClick'");
    target.mShopInfo = finder.castView(view, R.id.shop_info, "field 'mShopInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShopInfoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'mFollowButton'");
    target.mFollowButton = finder.castView(view, R.id.follow_button, "field 'mFollowButton'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_indicator, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_indicator, "field 'mTabLayout'");
    // close_button has no matching field; it is looked up only so its click handler can be
    // attached.
    view = finder.findRequiredView(source, R.id.close_button, "method 'onCloseDescriptionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCloseDescriptionClick();
        }
      });
  }

  /**
   * Only the fields are cleared. The click listeners stay on their views and keep a reference to
   * the target until those views are discarded.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mCollapsingToolbar = null;
    target.mAvatar = null;
    target.mBackDrop = null;
    target.mAvatarContainer = null;
    target.mShopName = null;
    target.mFollowers = null;
    target.mShopInfo = null;
    target.mDescription = null;
    target.mFollowButton = null;
    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
