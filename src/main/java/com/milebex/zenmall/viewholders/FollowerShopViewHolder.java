/*
 * Renders a shop row: its name, subtitle, avatar, a backdrop chosen from the cover or recent
 * products, and a follow toggle. bindView fills the views, then configureFollowButton draws the
 * button state and sends clicks to the FollowerActionListener with the row position and item.
 * Unlike the collection row, the button is drawn for every item, and its visibility is never
 * changed here.
 */
package com.milebex.zenmall.viewholders;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.FollowerItem;

public class FollowerShopViewHolder extends BindableViewHolder<FollowerItem, FollowerViewHolder.FollowerActionListener> {

    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_subtitle)
    TextView subTitle;
    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.backdrop)
    ImageView backdrop;
    @Bind(R.id.follow_button)
    Button followButton;

    public FollowerShopViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, FollowerItem item, FollowerViewHolder.FollowerActionListener actionListener) {
        super.bindView(position, item, actionListener);
        title.setText(item.title);
        subTitle.setText(item.subTitle);
        // The avatar always loads with the loader's default options, and imgUrl is passed as is.
        ImageLoader.getInstance().displayImage(item.imgUrl, avatar);

        // The backdrop prefers the cover URL, then the first recent product image. If both are
        // absent, the backdrop shows the no-photo image.
        if (!TextUtils.isEmpty(item.coverUrl)) {
            ImageLoader.getInstance().displayImage(item.coverUrl, backdrop);
        } else if (item.lastProductsImgUrls != null && item.lastProductsImgUrls.size() > 0) {
            String url = item.lastProductsImgUrls.get(0);
            ImageLoader.getInstance().displayImage(url, backdrop);
        } else {
            backdrop.setImageResource(R.drawable.ic_product_nophoto);
        }

        configureFollowButton(position, item, actionListener);
    }

    /**
     * Draws the button for the item's follow state, then replaces the click listener so a recycled
     * row reports this bind's position and item.
     */
    private void configureFollowButton(final int position, final FollowerItem follower, final FollowerViewHolder.FollowerActionListener actionListener) {
        drawButton(follower);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onFollowButtonClick(position, follower);
            }
        });
    }

    /**
     * A followed shop gets the unfollow label, the check icon and the control-normal colour. Any
     * other shop gets the follow label, the plus icon and the accent colour. Both colours are read
     * from the button's context.
     */
    private void drawButton(FollowerItem follower) {
        if (follower.isFollowing) {
            followButton.setText(R.string._unfollow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfollow_check, 0, 0, 0);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_control_normal));
        } else {
            followButton.setText(R.string._follow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_plus, 0, 0, 0);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_accent));
        }
    }
}
