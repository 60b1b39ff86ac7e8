/*
 * Backs an AdapterView list of EventLog entries by mapping each event type to one of four row
 * layouts: loader, regular, collage or detail. A row is inflated once, its child views are cached
 * in an EventLogViewHolder tag, and setContent then fills it with a title, an avatar, an optional
 * tap-through to a profile and up to six product previews. The adapter owns mEvents; addItems,
 * addLoader and removeLoader change it and notify the list. A single shared mLoaderItem marks a
 * trailing loading row, which is always inflated fresh. Avatar taps replace the content frame and
 * send an analytics event when NotificationHelper holds a tracker.
 */
package com.milebex.zenmall.adapters;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.NotificationHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.EventLog;
import com.milebex.zenmall.models.EventLogType;
import com.milebex.zenmall.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EventLogAdapter extends BaseAdapter {
	
	/**
	 * View type ids returned by getItemViewType. BaseAdapter recycles views by type, so these must
	 * stay in 0 to VIEW_TYPE_COUNT - 1, and adding a type means raising VIEW_TYPE_COUNT as well.
	 */
	private static final int TYPE_LOADER_ITEM = 0;
	private static final int TYPE_REGULAR_ITEM = 1;
	private static final int TYPE_COLLAGE_ITEM = 2;
	private static final int TYPE_DETAIL_ITEM = 3;
	private static final int VIEW_TYPE_COUNT = 4;
	/**
	 * Built in the constructor from the activity's support fragment manager and the tracker. It
	 * renders FOLLOW rows and supplies the tracker that showFragment checks before sending an
	 * event.
	 */
	private NotificationHelper mNotificationHelper;

	/**
	 * Holds the child views found once per inflated row, so a recycled row skips findViewById. Any
	 * field whose id is absent from the inflated layout holds null.
	 */
	private static class EventLogViewHolder {
		final TextView messageTitle;
	    final TextView timeElapsed;
	    public final CircleImageView image;
	    final ImageView preview1;
	    final ImageView preview2;
	    final ImageView preview3;
	    final ImageView preview4;
	    final ImageView preview5;
	    final ImageView preview6;
	
	    EventLogViewHolder(TextView messageTitle, TextView timeElapsed,
	                       CircleImageView image, ImageView preview1,
	                       ImageView preview2, ImageView preview3, ImageView preview4,
                           ImageView preview5, ImageView preview6) {
	        this.messageTitle = messageTitle;
	        this.timeElapsed = timeElapsed;
	        this.image = image;
	        this.preview1 = preview1;
	        this.preview2 = preview2;
	        this.preview3 = preview3;
	        this.preview4 = preview4;
	        this.preview5 = preview5;
	        this.preview6 = preview6;
	    }
	}
		
	/**
	 * Used for inflation, string lookups, the current user and the fragment manager.
	 */
	private BaseActivity mActivity;
	private List<EventLog> mEvents;
	
	/**
	 * One shared loader instance, so addLoader, removeLoader and isLoaderAdded all look up the
	 * same object through the list's equals-based methods.
	 */
	private final EventLog mLoaderItem;


    /**
     * events must be non-null, because Collections.addAll rejects a null array. Its entries are
     * copied into a new list, so later changes to the array's slots do not reach the adapter.
     */
    public EventLogAdapter(BaseActivity activity, EventLog[] events, Tracker googleTracker) {
		super();
		this.mActivity = activity;

		mEvents = new ArrayList<>();
		Collections.addAll(mEvents, events);

        // The loader entry has id 0 and type LOADER, so getItemId reports 0 for the loader row.
        mLoaderItem = new EventLog(0L, EventLogType.LOADER);

        mNotificationHelper = new NotificationHelper(activity, mActivity.getSupportFragmentManager(), googleTracker);
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}
	
	@Override
	public EventLog getItem(int position) {
		return mEvents.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return mEvents.get(position).id;
	}

	@Override
	public int getItemViewType(int position) {
		// The collage grouping here must match the inflate switch in getView. ListView hands back
		// a convertView only for the same view type, so any mismatch would pair a holder with the
		// wrong layout. For example, FOLLOWING_USER_SAVE_PRODUCT gives 3 here and inflates
		// item_detail_eventlog there.
		EventLog item = mEvents.get(position);
		
		switch (item.type) {
		case EventLogType.LOADER:
			return TYPE_LOADER_ITEM;
		case EventLogType.NEW_SHOPS:
		case EventLogType.I_FOLLOW_USER_COLLECTION:
		case EventLogType.I_FOLLOW_SHOP_COLLECTION:
		case EventLogType.I_FOLLOW_SHOP:
		case EventLogType.FOLLOWING_USER_FOLLOW_SHOP:
		case EventLogType.FOLLOWING_USER_FOLLOW_SHOP_COLLECTION:
		case EventLogType.FOLLOWING_USER_FOLLOW_USER_COLLECTION:
		case EventLogType.FOLLOWING_USER_FOLLOW_USER:
		case EventLogType.I_FOLLOW_USER:
			return TYPE_COLLAGE_ITEM;
		case EventLogType.FOLLOWING_USER_SAVE_PRODUCT:
			return TYPE_DETAIL_ITEM;
		// Every other type shares the regular layout, including types that setContent leaves
		// untouched.
		default:
			return TYPE_REGULAR_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mActivity.getLayoutInflater();

        int itemType = getItemViewType(position);

        // Loader rows ignore convertView and are inflated fresh each time, with no holder tag.
        // Returning before getItem keeps them out of setContent and the elapsed-time text.
        if (itemType == TYPE_LOADER_ITEM) {
            convertView = inflater.inflate(R.layout.item_stream_loader, parent, false);
            return convertView;
        }

        EventLog event = getItem(position);
		
	    TextView messageTitle;
	    TextView timeElapsed;
	    CircleImageView image;
	    ImageView preview1;
	    ImageView preview2;
	    ImageView preview3;
	    ImageView preview4;
	    ImageView preview5;
	    ImageView preview6;

        // A null convertView means there is no recycled row of this type. The layout choice
        // repeats the grouping in getItemViewType.
        if (convertView == null) {
            switch (event.type) {
                case EventLogType.NEW_SHOPS:
                case EventLogType.I_FOLLOW_USER_COLLECTION:
                case EventLogType.I_FOLLOW_SHOP_COLLECTION:
                case EventLogType.I_FOLLOW_SHOP:
                case EventLogType.FOLLOWING_USER_FOLLOW_SHOP:
                case EventLogType.FOLLOWING_USER_FOLLOW_SHOP_COLLECTION:
                case EventLogType.FOLLOWING_USER_FOLLOW_USER_COLLECTION:
                case EventLogType.FOLLOWING_USER_FOLLOW_USER:
                case EventLogType.I_FOLLOW_USER:
                    convertView = inflater.inflate(R.layout.item_collage_eventlog, parent, false);
                    break;
                case EventLogType.FOLLOWING_USER_SAVE_PRODUCT:
                    convertView = inflater.inflate(R.layout.item_detail_eventlog, parent, false);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.item_regular_eventlog, parent, false);
                    break;
            }

            // findViewById returns null for ids the chosen layout lacks, and those nulls are
            // stored in the holder as they are.
            messageTitle = (TextView) convertView.findViewById(R.id.message_title);
            timeElapsed = (TextView) convertView.findViewById(R.id.time_string);
            image = (CircleImageView) convertView.findViewById(R.id.image);
            preview1 = (ImageView) convertView.findViewById(R.id.item_preview1);
            preview2 = (ImageView) convertView.findViewById(R.id.item_preview2);
            preview3 = (ImageView) convertView.findViewById(R.id.item_preview3);
            preview4 = (ImageView) convertView.findViewById(R.id.item_preview4);
            preview5 = (ImageView) convertView.findViewById(R.id.item_preview5);
            preview6 = (ImageView) convertView.findViewById(R.id.item_preview6);

            EventLogViewHolder viewHolder = new EventLogViewHolder(messageTitle,
                    timeElapsed, image, preview1, preview2, preview3, preview4, preview5, preview6);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row comes from the same view type, so the tag set at inflation is an
            // EventLogViewHolder for a matching layout.
            EventLogViewHolder viewHolder = (EventLogViewHolder) convertView.getTag();

            messageTitle = viewHolder.messageTitle;
            timeElapsed = viewHolder.timeElapsed;
            image = viewHolder.image;
            preview1 = viewHolder.preview1;
            preview2 = viewHolder.preview2;
            preview3 = viewHolder.preview3;
            preview4 = viewHolder.preview4;
            preview5 = viewHolder.preview5;
            preview6 = viewHolder.preview6;
        }

        // setContent runs on every bind, recycled or not, because reused views still show the
        // previous event's text, images and listener.
        setContent(messageTitle, image, event, preview1, preview2, preview3, preview4, preview5, preview6);

        // The elapsed time is recomputed from modifyDate on each bind rather than cached, so the
        // text updates whenever a row is rebound.
        timeElapsed.setText(Utils.getTimeElapsed(event.modifyDate, mActivity));

		return convertView;
	}
	
	/**
	 * Chooses the title, avatar and previews by event type. Cases that read nicknames.get(0)
	 * without a check need a non-empty list. FOLLOWING_USER_FOLLOW_USER_COLLECTION and
	 * FOLLOWING_USER_FOLLOW_USER also read index 1, so they need at least two entries.
	 */
	private void setContent(TextView messageTitle, ImageView image, final EventLog event,
        ImageView preview1, ImageView preview2, ImageView preview3, ImageView preview4,
        ImageView preview5, ImageView preview6) {

        // Types without a case, and type 15 with null nicknames, leave the title and image
        // untouched. Only some types open a profile from the image, so a recycled row drops the
        // previous event's listener first.
        image.setOnClickListener(null);
        // Clearing the clickable flag matters because setOnClickListener(null) does not undo the
        // clickable state that an earlier non-null listener switched on.
        image.setClickable(false);
        switch (event.type) {
            case EventLogType.FOLLOW:
                // FOLLOW rows are rendered entirely by NotificationHelper, which receives the same
                // title and avatar views.
                mNotificationHelper.displayFollowItem(messageTitle, image, event);
                break;
            case EventLogType.COMPANY_OF_THE_WEEK:
                // String concatenation turns a null companyName into the text "null" rather than
                // throwing.
                messageTitle.setText(event.companyName + " — " +
                    mActivity.getString(R.string._best_shop_of_the_week));
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);
                break;
            case EventLogType.MOST_POPULAR_PRODUCTS:
                messageTitle.setText(mActivity.getString(R.string._most_popular_products_by_today));
                image.setImageResource(R.drawable.ic_activity_popular);
                break;
            case EventLogType.MOST_SAVED_PRODUCTS:
                messageTitle.setText(mActivity.getString(R.string._most_saved_products_by_today));
                image.setImageResource(R.drawable.ic_activity_mostsaved);
                break;
            // NEW_SHOPS is the only collage type that shows a fixed icon instead of loading
            // avatarUrl. It still fills the six previews from imgUrls, so imgUrls must be
            // non-null.
            case EventLogType.NEW_SHOPS:
                messageTitle.setText(mActivity.getString(R.string._new_shops_of_week));
                image.setImageResource(R.drawable.ic_activity_newshops);
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                break;
            case EventLogType.NEW_BLOG_POST:
                messageTitle.setText(mActivity.getString(R.string._read_in_blog) + ": " + event.blogTitle);
                image.setImageResource(R.drawable.ic_activity_blog);
                break;
            case EventLogType.SALE_SAVED_PRODUCTS:
                // The nickname comes from the signed-in user, not from the event, so
                // getCurrentUser() must return non-null here.
                messageTitle.setText(mActivity.getString(R.string._your_products_sale_notification,
                    mActivity.getCurrentUser().getNickname()));
                image.setImageResource(R.drawable.ic_activity_sale);
                break;
            case EventLogType.FAVORITE_COLLECTION:
                messageTitle.setText(mActivity.getString(R.string._collection) + ": " +
                    event.collectionName);
                image.setImageResource(R.drawable.ic_activity_zmcollection);
                break;

            case EventLogType.JOINED_FRIEND:
                // The null check does not cover an empty list; an empty but non-null nicknames
                // still throws at get(0).
                if (event.nicknames != null) {
                    String socialNetName;
                    // socialNet 2 selects R.string._facebook, and every other value, including 0,
                    // falls to R.string._vkontakte.
                    switch (event.socialNet) {
                        case 2:
                            socialNetName = mActivity.getResources().getString(R.string._facebook);
                            break;
        	            default:
        	                socialNetName = mActivity.getResources().getString(R.string._vkontakte);
        	                break;
                    }

                    messageTitle.setText(mActivity.getString(R.string.your_friend_connected_to_zenmall,
                            event.nicknames.get(0), socialNetName));
                    ImageLoader.getInstance().displayImage(event.avatarUrl, image);
                }
                break;

            case EventLogType.USER_FOLLOW_YOUR_COLLECTION:
                messageTitle.setText(mActivity.getString(R.string.follow_your_collection,
                    event.nicknames.get(0), event.collectionName));
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);

                // The anonymous listener captures the final event, so usersIds.get(0) is read only
                // when the avatar is tapped. A missing user id therefore fails at tap time, not
                // during binding.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = ProfileFragment.newInstance(
                                event.usersIds.get(0), event.nicknames.get(0), event.avatarUrl);
                        showFragment(fragment, "USER_FOLLOW_YOUR_COLLECTION_AVATAR");
                    }
                });
                break;

            // The two collection cases share follow_smbd_collection, with the collection name
            // first and the owner second. The owner is nicknames.get(0) here and companyName in
            // the shop variant.
            case EventLogType.I_FOLLOW_USER_COLLECTION:
                messageTitle.setText(mActivity.getString(R.string.follow_smbd_collection,
                    event.collectionName, event.nicknames.get(0)));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);
                break;

            case EventLogType.I_FOLLOW_SHOP_COLLECTION:
                messageTitle.setText(mActivity.getString(R.string.follow_smbd_collection,
                    event.collectionName, event.companyName));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);
                break;

            // Like the other I_FOLLOW_* cases, this sets no click listener, so the avatar stays
            // non-clickable after the reset at the top of the method.
            case EventLogType.I_FOLLOW_SHOP:
                messageTitle.setText(mActivity.getString(R.string.follow_smbd, event.companyName));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);
                break;

            // Reads nicknames at both 0 and 1; index 0 is also the profile opened from the avatar.
            case EventLogType.FOLLOWING_USER_FOLLOW_USER_COLLECTION:
                messageTitle.setText(mActivity.getString(R.string.now_follow_collection,
                    event.nicknames.get(0), event.collectionName, event.nicknames.get(1)));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = ProfileFragment.newInstance(
                                event.usersIds.get(0), event.nicknames.get(0), event.avatarUrl);
                        showFragment(fragment, "FOLLOWING_USER_FOLLOW_USER_COLLECTION_AVATAR");
                    }
                });
                break;

            case EventLogType.FOLLOWING_USER_SAVE_PRODUCT:
                messageTitle.setText(mActivity.getString(R.string.user_has_saved_product,
                        event.nicknames.get(0), event.productName));
                // Only preview1 gets an image here. Every "/m_" in the first URL becomes "/l_";
                // for example, a URL ending in /m_42.jpg loads as /l_42.jpg. imgUrls needs at
                // least one entry.
                ImageLoader.getInstance().displayImage(event.imgUrls.get(0).replace(
                        "/m_", "/l_"), preview1);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = ProfileFragment.newInstance(
                            event.usersIds.get(0), event.nicknames.get(0), event.avatarUrl);
                        showFragment(fragment, "FOLLOWING_USER_SAVE_PRODUCT_AVATAR");
                    }
                });
                break;

            case EventLogType.I_FOLLOW_USER:
                // I_FOLLOW_USER reuses follow_smbd from I_FOLLOW_SHOP, filled with a nickname
                // instead of a company name.
                messageTitle.setText(mActivity.getString(R.string.follow_smbd, event.nicknames.get(0)));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);
                break;

            case EventLogType.FOLLOWING_USER_FOLLOW_SHOP:
                messageTitle.setText(mActivity.getString(R.string.now_follow, event.nicknames.get(0),
                    event.companyName));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = ProfileFragment.newInstance(
                            event.usersIds.get(0), event.nicknames.get(0), event.avatarUrl);
                        showFragment(fragment, "FOLLOWING_USER_FOLLOW_SHOP_AVATAR");
                    }
                });
                break;

            case EventLogType.FOLLOWING_USER_FOLLOW_USER:
                // Reuses now_follow from FOLLOWING_USER_FOLLOW_SHOP, with nicknames.get(1) in
                // place of the company name.
                messageTitle.setText(mActivity.getString(R.string.now_follow,
                    event.nicknames.get(0), event.nicknames.get(1)));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = ProfileFragment.newInstance(
                                event.usersIds.get(0), event.nicknames.get(0), event.avatarUrl);
                        showFragment(fragment, "FOLLOWING_USER_FOLLOW_USER_AVATAR");
                    }
                });
                break;

            case EventLogType.FOLLOWING_USER_FOLLOW_SHOP_COLLECTION:
                messageTitle.setText(mActivity.getString(R.string.now_follow_collection,
                    event.nicknames.get(0), event.collectionName, event.companyName));
                drawProductImages(event, preview1, preview2, preview3, preview4, preview5, preview6);
                ImageLoader.getInstance().displayImage(event.avatarUrl, image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = ProfileFragment.newInstance(
                                event.usersIds.get(0), event.nicknames.get(0), event.avatarUrl);
                        showFragment(fragment,
                            "FOLLOWING_USER_FOLLOW_SHOP_COLLECTION_AVATAR");
                    }
                });
                break;

            // Unlisted types change nothing here; getView still sets their elapsed time
            // afterwards.
            default:
                break;
            }
    }

    /**
     * Replaces whatever sits in R.id.content_frame and adds the transaction to the back stack, so
     * Back returns to this list. eventLabel becomes the analytics action.
     */
    private void showFragment(Fragment fragment, String eventLabel) {
        mActivity.getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment)
            .addToBackStack(null)
            .commit();

        // The tracker may be null, in which case navigation still happens and no event is sent.
        // The event category is the ga_category_activity string.
        if (mNotificationHelper.getGoogleTracker() != null) {
            Map<String, String> gaEvent = new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.ga_category_activity))
                .setAction(eventLabel).build();
            mNotificationHelper.getGoogleTracker().send(gaEvent);
        }
    }

    /**
     * Fills the six previews in order from imgUrls, which must not be null. With 3 URLs, previews
     * 1–3 load images and 4–6 get the no-photo drawable. URLs past the sixth are ignored. With no
     * URLs, every preview gets the no-photo drawable.
     */
    private void drawProductImages(EventLog eventLog, ImageView preview1, ImageView preview2,
      ImageView preview3, ImageView preview4, ImageView preview5, ImageView preview6) {
        // Every branch writes all six previews, so a recycled row never keeps product images from
        // an earlier event.
        switch (eventLog.imgUrls.size()) {
            case 0:
                preview1.setImageResource(R.drawable.ic_product_nophoto);
                preview2.setImageResource(R.drawable.ic_product_nophoto);
                preview3.setImageResource(R.drawable.ic_product_nophoto);
                preview4.setImageResource(R.drawable.ic_product_nophoto);
                preview5.setImageResource(R.drawable.ic_product_nophoto);
                preview6.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 1:
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(0), preview1);
                preview2.setImageResource(R.drawable.ic_product_nophoto);
                preview3.setImageResource(R.drawable.ic_product_nophoto);
                preview4.setImageResource(R.drawable.ic_product_nophoto);
                preview5.setImageResource(R.drawable.ic_product_nophoto);
                preview6.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 2:
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(0), preview1);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(1), preview2);
                preview3.setImageResource(R.drawable.ic_product_nophoto);
                preview4.setImageResource(R.drawable.ic_product_nophoto);
                preview5.setImageResource(R.drawable.ic_product_nophoto);
                preview6.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 3:
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(0), preview1);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(1), preview2);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(2), preview3);
                preview4.setImageResource(R.drawable.ic_product_nophoto);
                preview5.setImageResource(R.drawable.ic_product_nophoto);
                preview6.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 4:
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(0), preview1);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(1), preview2);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(2), preview3);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(3), preview4);
                preview5.setImageResource(R.drawable.ic_product_nophoto);
                preview6.setImageResource(R.drawable.ic_product_nophoto);
                break;
            case 5:
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(0), preview1);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(1), preview2);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(2), preview3);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(3), preview4);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(4), preview5);
                preview6.setImageResource(R.drawable.ic_product_nophoto);
                break;
            default:
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(0), preview1);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(1), preview2);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(2), preview3);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(3), preview4);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(4), preview5);
                ImageLoader.getInstance().displayImage(eventLog.imgUrls.get(5), preview6);
                break;
        }
    }

    /**
     * Returns the live list, not a copy, so callers that change it must call notifyDataSetChanged
     * themselves.
     */
    public List<EventLog> getItemsSource() {
        return mEvents;
    }

    /**
     * items must be non-null. New events are appended after everything already present, including
     * a loader row if one was added.
     */
    public void addItems(EventLog[] items) {
        Collections.addAll(mEvents, items);
        notifyDataSetChanged();
    }

    /**
     * There is no duplicate check: two calls add the loader twice, and each removeLoader call
     * takes out only the first matching occurrence.
     */
    public void addLoader() {
        mEvents.add(mLoaderItem);
        notifyDataSetChanged();
    }

    public void removeLoader() {
        mEvents.remove(mLoaderItem);
        notifyDataSetChanged();
    }

    /**
     * Tests membership through equals via contains, the same lookup removeLoader relies on.
     */
    public boolean isLoaderAdded() {
        return mEvents.contains(mLoaderItem);
    }
}
