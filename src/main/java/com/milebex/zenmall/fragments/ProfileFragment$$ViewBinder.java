/*
 * Connects a ProfileFragment to its inflated layout. bind looks up nine views by id, casts each to
 * its field's type and stores it on the target. For the avatar, the follow button and the
 * edit-profile button it also installs a click listener that calls the matching fragment method.
 * unbind sets the same nine fields back to null. bind must run on an inflated hierarchy before any
 * of these fields are read, and ProfileFragment calls it through ButterKnife.bind in onCreateView.
 */
package com.milebex.zenmall.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;
import com.milebex.zenmall.widget.CircleImageView;

public class ProfileFragment$$ViewBinder<T extends com.milebex.zenmall.fragments.ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each result is cast and assigned, and any listener is
    // set on it, before the next lookup overwrites it.
    View view;
    // The quoted text is only the description used in the error when the id is absent from the
    // layout; a required lookup fails instead of returning null.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'onProfilePictureClick'");
    target.mAvatar = finder.<CircleImageView>castView(view, R.id.avatar, "field 'mAvatar'");
    // The listener captures target, so the click reaches the fragment that was bound;
    // DebouncingOnClickListener drops clicks that come right after another debounced click.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onProfilePictureClick();
        }
      });
    view = finder.findRequiredView(source, R.id.shop_name, "field 'mUserName'");
    target.mUserName = finder.<TextView>castView(view, R.id.shop_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.btn_followers, "field 'mFollowers'");
    target.mFollowers = finder.<TextView>castView(view, R.id.btn_followers, "field 'mFollowers'");
    view = finder.findRequiredView(source, R.id.btn_following, "field 'mFollowing'");
    target.mFollowing = finder.<TextView>castView(view, R.id.btn_following, "field 'mFollowing'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_indicator, "field 'mTabLayout'");
    target.mTabLayout = finder.<TabLayout>castView(view, R.id.tab_indicator, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.follow_button, "field 'mFollowButton' and method 'onFollowButtonClick'");
    target.mFollowButton = finder.<Button>castView(view, R.id.follow_button, "field 'mFollowButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onFollowButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_edit_profile, "field 'mSettingsButton' and method 'onEditProfileClick'");
    target.mSettingsButton = finder.<ImageButton>castView(view, R.id.btn_edit_profile, "field 'mSettingsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onEditProfileClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay attached to the views
    // and still hold target.
    target.mToolbar = null;
    target.mAvatar = null;
    target.mUserName = null;
    target.mFollowers = null;
    target.mFollowing = null;
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mFollowButton = null;
    target.mSettingsButton = null;
  }
}
