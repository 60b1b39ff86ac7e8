/*
 * Holds the views of one row in a follower list that uses several layouts, chosen by the view type
 * passed to the constructor. The constructor looks up only the views that layout has. Loader rows
 * get only the title and image, rubric rows add a checkbox, and other rows add a subtitle, three
 * product previews and a follow button. The caller then picks the bind method that matches the
 * layout, since each method assumes its views were looked up for that type. Row clicks and follow
 * clicks both go to a FollowerActionListener with the row position and the item.
 */
package com.milebex.zenmall.viewholders;

import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.FollowerBindableAdapter;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerType;
import com.milebex.zenmall.widget.CircleImageView;

public class FollowerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Looked up for every view type, including loader rows.
     */
    public final TextView title;
    public final CircleImageView itemImage;

    /**
     * Read once in the constructor for non-loader rows. drawButton uses it for the not-followed
     * state and flatTextColor for the followed state.
     */
    @ColorInt
    private int accentColor;
    @ColorInt
    private int flatTextColor;
    /**
     * Set only for non-loader rows, so only the non-loader bind methods may use it.
     */
    private ImageLoader mImageLoader;

    public TextView subTitle;

    public ImageView productOne;
    public ImageView productTwo;
    public ImageView productThree;

    public Button followButton;

    public CheckBox checkBox;

    /**
     * type is compared with FollowerBindableAdapter constants. VIEW_TYPE_LOADER skips everything
     * after the title and image, VIEW_TYPE_RUBRIC looks up only the checkbox, and any other value
     * looks up the subtitle, previews and follow button.
     */
    public FollowerViewHolder(View itemView, int type) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        itemImage = (CircleImageView) itemView.findViewById(R.id.item_image);

        if (type != FollowerBindableAdapter.VIEW_TYPE_LOADER) {
            // type 2: rubric item with a checkbox
            if (type == FollowerBindableAdapter.VIEW_TYPE_RUBRIC) {
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            } else {
                subTitle = (TextView) itemView.findViewById(R.id.item_subtitle);

                productOne = (ImageView) itemView.findViewById(R.id.item_preview1);
                productTwo = (ImageView) itemView.findViewById(R.id.item_preview2);
                productThree = (ImageView) itemView.findViewById(R.id.item_preview3);

                followButton = (Button) itemView.findViewById(R.id.follow_button);
            }
            // Both colours are read once here, so drawButton does no resource lookups on each
            // bind.
            accentColor = itemView.getResources().getColor(R.color.color_accent);
            flatTextColor = itemView.getResources().getColor(R.color.flat_button_grey);

            mImageLoader = ImageLoader.getInstance();

        }

    }

    /**
     * Binds nothing, so a loader row shows its layout unchanged.
     */
    public void bindLoaderItem(FollowerItem item, int position) {
        // bind stub
    }

    /**
     * Needs a non-rubric layout. A null imgUrl shows the empty avatar, while an empty but non-null
     * string still goes to the loader. The follow button here is icon-only and is set by
     * configureImageFollowButton.
     */
    public void bindSubscriberItem(FollowerItem item, int position, FollowerActionListener actionListener) {
        title.setText(item.title);
        subTitle.setText(item.subTitle);
        if (item.imgUrl != null) {
            mImageLoader.displayImage(item.imgUrl, itemImage);
        } else {
            itemImage.setImageResource(R.drawable.image_empty_avatar_circle);
        }
        bindOnClickListener(position, item, actionListener);
        configureImageFollowButton(position, item, actionListener);
    }

    /**
     * Needs the rubric layout. The checkbox follows isFollowing, and imgUrl goes to the loader
     * without a null check.
     */
    public void bindRubricItem(FollowerItem item, int position, FollowerActionListener actionListener) {
        title.setText(item.title);
        checkBox.setChecked(item.isFollowing);
        mImageLoader.displayImage(item.imgUrl, itemImage);
        bindOnClickListener(position, item, actionListener);
    }

    /**
     * Needs a non-rubric layout because it sets the subtitle, previews and follow button.
     * lastProductsImgUrls must be non-null, since drawProductImages reads its size.
     */
    public void bindRegularItem(FollowerItem item, int position, FollowerActionListener actionListener) {
        title.setText(item.title);
        setSubTitle(item);
        setAvatar(item);
        bindOnClickListener(position, item, actionListener);

        drawProductImages(item);
        configureFollowButton(position, item, actionListener);
    }

    /**
     * Handles the title, subtitle and avatar like bindSubscriberItem. It also fills the previews
     * and uses the text follow button instead of the icon-only one.
     */
    public void bindUserSavedProductItem(FollowerItem item, int position, FollowerActionListener actionListener) {
        title.setText(item.title);
        subTitle.setText(item.subTitle);
        if (item.imgUrl != null) {
            mImageLoader.displayImage(item.imgUrl, itemImage);
        } else {
            itemImage.setImageResource(R.drawable.image_empty_avatar_circle);
        }
        drawProductImages(item);
        bindOnClickListener(position, item, actionListener);
        configureFollowButton(position, item, actionListener);
    }

    /**
     * With a null listener nothing is set here, so the row keeps whatever click handler it already
     * had.
     */
    private void bindOnClickListener(final int position, final FollowerItem item, final FollowerActionListener actionListener) {
        if (actionListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnItemClickListener(position, item);
                }
            });
        }
    }


    private void setSubTitle(FollowerItem follower) {
        subTitle.setText(follower.subTitle);
        // a rubric item shows no subtitle
        if (follower.type == FollowerType.RUBRIC)
            subTitle.setVisibility(View.GONE);
    }

    /**
     * A null imgUrl shows the empty circular avatar, and any other value goes to the loader.
     */
    private void setAvatar(FollowerItem follower) {
        if (follower.imgUrl != null) {
            mImageLoader.displayImage(follower.imgUrl, itemImage);
        } else {
            itemImage.setImageResource(R.drawable.image_empty_avatar_circle);
        }
        // a rubric item shows no avatar
        if (follower.type == FollowerType.RUBRIC)
            itemImage.setVisibility(View.GONE);
    }

    /**
     * Fills the three preview slots in order from lastProductsImgUrls and gives any empty slot the
     * no-photo image. For example, two URLs fill slots one and two and leave slot three as
     * no-photo. Lists longer than three show only their first three URLs.
     */
    private void drawProductImages(FollowerItem follower) {
        switch (follower.lastProductsImgUrls.size()) {
            case 0:
                productOne.setImageResource(R.drawable.ic_product_nophoto);
                productTwo.setImageResource(R.drawable.ic_product_nophoto);
                productThree.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 1:
                mImageLoader.displayImage(follower.lastProductsImgUrls.get(0), productOne);
                productTwo.setImageResource(R.drawable.ic_product_nophoto);
                productThree.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 2:
                mImageLoader.displayImage(follower.lastProductsImgUrls.get(0), productOne);
                mImageLoader.displayImage(follower.lastProductsImgUrls.get(1), productTwo);
                productThree.setImageResource(R.drawable.ic_product_nophoto);
                break;
            default:
                mImageLoader.displayImage(follower.lastProductsImgUrls.get(0), productOne);
                mImageLoader.displayImage(follower.lastProductsImgUrls.get(1), productTwo);
                mImageLoader.displayImage(follower.lastProductsImgUrls.get(2), productThree);
                break;
        }

    }

    /**
     * Own items only hide the button. Other items get their label, icon and colour from
     * drawButton, plus a click handler that reports this bind's position and item.
     */
    private void configureFollowButton(final int position, final FollowerItem follower, final FollowerActionListener actionListener) {
        if (follower.isOwn) {
            followButton.setVisibility(View.GONE);
        } else {
            drawButton(follower);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onFollowButtonClick(position, follower);
                }
            });
        }
    }

    /**
     * Follows the same flow as configureFollowButton but draws the icon-only button through
     * drawImageButton.
     */
    private void configureImageFollowButton(final int position, final FollowerItem follower, final FollowerActionListener actionListener) {
        if (follower.isOwn) {
            followButton.setVisibility(View.GONE);
        } else {
            drawImageButton(follower);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onFollowButtonClick(position, follower);
                }
            });
        }
    }

    /**
     * Sets only the icon at the end side and leaves text and colour as they were. It then restores
     * visibility in case an earlier bind for an own item hid the button.
     */
    private void drawImageButton(FollowerItem follower) {
        if (follower.isFollowing) {
            followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unfollow_user, 0);
        } else {
            followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_follow_user, 0);
        }
        followButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets text, start icon and colour together so a recycled button shows one consistent state.
     * Visibility is restored because an own item may have hidden the button earlier.
     */
    private void drawButton(FollowerItem follower) {
        if (follower.isFollowing) {
            followButton.setText(R.string._unfollow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfollow_check, 0, 0, 0);
            followButton.setTextColor(flatTextColor);
        } else {
            followButton.setText(R.string._follow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_plus, 0, 0, 0);
            followButton.setTextColor(accentColor);
        }
        followButton.setVisibility(View.VISIBLE);
    }


    /**
     * Adds a follow-button callback to the library's item listener. The holders here call
     * OnItemClickListener for row taps and onFollowButtonClick for the button, each with the row
     * position and item.
     */
    public interface FollowerActionListener extends BindableViewHolder.ActionListener<FollowerItem> {
        void onFollowButtonClick(int position, FollowerItem item);
    }

}
