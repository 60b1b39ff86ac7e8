/*
 * Shows one story in a collapsing-toolbar screen. The backdrop, title and text come straight from
 * the launching Intent extras, so the screen fills in before any network reply. onCreate binds the
 * views, sets up the toolbar, builds the header and the product grid, then requests the full story
 * by its id. On success StoryRequestListener stores the story, fills the header subtitle, builds a
 * footer with a follower count, an avatar strip, a like button and a similar-stories list, and
 * adds one image per product. Only then does it request similar stories, whose adapter the footer
 * has just created. Tapping a product or a similar story opens another screen.
 */
package com.milebex.zenmall.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ImagesAdapter;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.Story;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.BasePOSTRequest;
import com.milebex.zenmall.viewholders.ImageViewHolder;
import com.milebex.zenmall.viewholders.SimilarStoryViewHolder;
import com.milebex.zenmall.widget.ItemOffsetDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity to display a story collection
 */
public class StoryDetailActivity extends BaseActivity implements View.OnClickListener, BindableViewHolder.ActionListener<String> {

    /**
     * Intent extra keys that callers set before starting this activity; the story id also builds
     * each request path.
     */
    public static final String STORY_ID = "story_id";
    public static final String STORY_IMG_URL = "story_img_url";
    public static final String STORY_TITLE = "story_title";
    public static final String STORY_TEXT = "story_text";

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.backdrop)
    ImageView mBackdrop;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;

    /**
     * Grid adapter of product image URLs, added in the order of mStory.products, which the click
     * handler indexes by position.
     */
    SimpleBindableAdapter<String> mAdapter;
    /**
     * Created while the footer is built after a successful story load; it is null until then, and
     * requestSimilarStories fills it.
     */
    SimpleBindableAdapter<Story> mSimilarAdapter;

    /**
     * Horizontal strip of follower avatars found in the footer; a like adds the current user's
     * avatar to it.
     */
    RecyclerView mPeopleWhoLikedStoryRecycler;

    /**
     * Null until the story request succeeds; product clicks and the footer read it.
     */
    Story mStory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);

        // Fields marked with Bind are set only here, so every step below that touches them must
        // come after this call.
        ButterKnife.bind(this);

        configureToolbar();

        // The header is built first because initRecyclerView attaches it, and the request is sent
        // last so its listener finds mAdapter in place.
        View header = displayInitialData();

        initRecyclerView(header);

        requestStoryDetailData();
    }

    @Override
    public void onClick(View v) {
        // Toolbar navigation clicks go to the parent activity in the same task rather than just
        // finishing this one.
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Setups toolbar
     */
    private void configureToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(this);

        mCollapsingToolbar.setTitle(getIntent().getStringExtra(STORY_TITLE));
        // A transparent expanded title hides the toolbar title while the bar is expanded; the
        // header view shows the same title in full.
        mCollapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Displays header image, title and text
     * @return view with title and text
     */
    private View displayInitialData() {
        //Display image
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(STORY_IMG_URL), mBackdrop);

        //Fill information
        View header = getLayoutInflater().inflate(R.layout.header_story_detail, null, false);
        // The header is inflated without a parent so the adapter can hold it; showSubTitle later
        // finds item_subtitle in this same view through getHeader(0).
        TextView title = ((TextView) header.findViewById(R.id.item_title));
        TextView text = ((TextView) header.findViewById(R.id.text));
        title.setText(getIntent().getStringExtra(STORY_TITLE));
        text.setText(getIntent().getStringExtra(STORY_TEXT));

        return header;
    }

    /**
     * Initiates recycler list
     * @param header view with title and subtitle
     */
    private void initRecyclerView(View header) {
        //We need header view

        mAdapter = new SimpleBindableAdapter<>(R.layout.item_square_image, ImageViewHolder.class);

        // The header sits ahead of the product images, which arrive only after the story request.
        mAdapter.addHeader(header);

        // The column count comes from a resource, so it can vary by screen configuration; an 8 dp
        // offset spaces the cells.
        int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(Utils.dpToPx(8)));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setActionListener(this);
    }

    /**
     * Request story detail data including products
     */
    private void requestStoryDetailData() {
        // A missing id extra defaults to 0, which gives the path api/v1/stories/0.
        SpringAndroidSpiceRequest<Story> request = new BaseGetRequest<>(Story.class, "api/v1/stories/"
                + getIntent().getIntExtra(STORY_ID, 0));
        mServiceManager.execute(request, new StoryRequestListener());
    }

    /**
     * Opens Product Detail screen with the product at the given position
     * @param position of item
     */
    @Override
    public void OnItemClickListener(int position, String item) {
        Intent i = new Intent(this, PlaceHolderActivity.class);
        // position indexes mStory.products directly; images are only added after mStory is set, so
        // any clickable image comes with a loaded story.
        i.putExtra("product_id", mStory.products[position].id);
        i.putExtra(PlaceHolderActivity.TOP_SCREEN, PlaceHolderActivity.PRODUCT_SCREEN);
        i.putExtra("just_finish_when_up", true);
        startActivity(i);
    }

    /**
     * Inner class so it can fill the activity's adapters and fields directly from the response.
     */
    private class StoryRequestListener implements RequestListener<Story> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures go to the base activity's shared handler, and the grid keeps only the
            // header built from the Intent.
            handleOnRequestFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(Story story) {
            //Set story
            mStory = story;

            //Show subtitle
            showSubTitle();

            // The footer must be built before requestSimilarStories runs, because building it
            // creates mSimilarAdapter.
            addFooter();

            //Display products
            for (Product product : story.products) {
                mAdapter.add(product.imageUrl);
            }

            //Now we can load similar stories
            requestSimilarStories();
        }

        /**
         * Reads the first header of mAdapter, the view from displayInitialData, sets its subtitle
         * to a fixed prefix plus the shop name and makes it visible.
         */
        void showSubTitle(){
            ((TextView) mAdapter.getHeader(0).findViewById(R.id.item_subtitle)).setText("История от " + mStory.shopName);
            ((TextView) mAdapter.getHeader(0).findViewById(R.id.item_subtitle)).setVisibility(View.VISIBLE);
        }

        void addFooter(){
            // This count drives the "rated" text. A story sent without its follower array has
            // none, which the like button and the avatar list below read too.
            if (mStory.followers == null) {
                mStory.followers = new User[0];
            }
            int followersCount = mStory.followers.length;
            View footer = getLayoutInflater().inflate(R.layout.footer_story_detail, null, false);

            //Display "x user rated"
            TextView usersCount = (TextView) footer.findViewById(R.id.saves_count);
            displayUserLikedCountText(usersCount, followersCount);

            //Initiate recycler with avatar images
            initUsersRecycler(footer);

            //Initiates "check similar stories" recycler
            initSimilarStoriesRecycler(footer);

            //Bind like button
            bindLikeButton(footer, usersCount);

            mAdapter.addFooter(footer);
        }

        /**
         * With zero followers the text is left unset and its visibility is not changed; otherwise
         * it reads the rated label plus a plural string, so 3 followers picks the plural form for
         * 3 and formats the number 3 into it.
         */
        void displayUserLikedCountText(TextView usersCount, int followersCount) {
            if (followersCount != 0) {
                usersCount.setText(
                        getString(R.string._story_rated) + " " + getResources().getQuantityString(R.plurals.peoples, followersCount, followersCount));
                usersCount.setVisibility(View.VISIBLE);
            }
        }

        void bindLikeButton(View footer, TextView usersCount) {
            Button button = (Button) footer.findViewById(R.id.item_action_save);
            // A user who already follows sees no button, so the shown count can only go up once on
            // this screen.
            if (mStory.isFollowing) {
                button.setVisibility(View.GONE);
            } else {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button hides at once, so it cannot be tapped again and add the
                        // avatar twice.
                        v.setVisibility(View.GONE);
                        // The strip was hidden when there were no followers; it is shown here so
                        // the new avatar appears.
                        if (mPeopleWhoLikedStoryRecycler.getVisibility() == View.GONE) {
                            mPeopleWhoLikedStoryRecycler.setVisibility(View.VISIBLE);
                        }
                        // The count shows one more before the server answers, so 2 followers
                        // display as 3; mStory.followers itself is not changed.
                        displayUserLikedCountText(usersCount, mStory.followers.length + 1);
                        ImagesAdapter adapter = ((ImagesAdapter) mPeopleWhoLikedStoryRecycler.getAdapter());
                        // This cast relies on initUsersRecycler having installed an ImagesAdapter
                        // on the strip.
                        adapter.addImage(getCurrentUser().getAvatarUrl(Attachment.ImageSize.SMALL));
                        executeFollowStoryRequest();
                    }
                });
            }
        }

        void executeFollowStoryRequest() {
            // Uses the same id as the GET request, with the same default of 0 when the extra is
            // missing.
            int storyId = getIntent().getIntExtra(STORY_ID, 0);
            SpringAndroidSpiceRequest<MessageResponse> request = new BasePOSTRequest<>(MessageResponse.class, new MessageResponse(), "api/v1/follow/"
                    + storyId + "/?type=7");
            // No listener is passed, so the result of the follow request is not reported back to
            // this screen.
            mServiceManager.execute(request, null);
            mPeopleWhoLikedStoryRecycler.scrollToPosition(0);
        }

        void initUsersRecycler(View footer){
            //Set recycler for like

            mPeopleWhoLikedStoryRecycler = (RecyclerView) footer.findViewById(R.id.last_saved_users);
            // An empty follower list hides the strip until a like shows it again.
            if (mStory.followers == null || mStory.followers.length == 0) {
                mPeopleWhoLikedStoryRecycler.setVisibility(View.GONE);
            }
            // Nested scrolling is off so this strip does not take part in the outer list's
            // scrolling.
            mPeopleWhoLikedStoryRecycler.setNestedScrollingEnabled(false);
            mPeopleWhoLikedStoryRecycler.setHasFixedSize(true);
            mPeopleWhoLikedStoryRecycler.setLayoutManager(
                    new LinearLayoutManager(StoryDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
            mPeopleWhoLikedStoryRecycler.addItemDecoration(
                    new VerticalDividerItemDecoration.Builder(StoryDetailActivity.this)
                            .color(Color.TRANSPARENT)
                            .sizeResId(R.dimen.follower_list_divider_height)
                            .build());
            // One small avatar URL per follower, in the story's follower order.
            List<String> avatarUrls = new ArrayList<>();
            for (User user : mStory.followers) {
                avatarUrls.add(user.getAvatarUrl(Attachment.ImageSize.SMALL));
            }
            ImagesAdapter adapter = new ImagesAdapter(avatarUrls, null);
            mPeopleWhoLikedStoryRecycler.setAdapter(adapter);

        }

        /**
         * Builds the vertical similar-stories list and creates mSimilarAdapter empty;
         * requestSimilarStories fills it later.
         */
        void initSimilarStoriesRecycler(View footer){
            RecyclerView recycler = (RecyclerView) footer.findViewById(R.id.similar);
            recycler.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(StoryDetailActivity.this, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            mSimilarAdapter = new SimpleBindableAdapter<>(R.layout.item_story_similar, SimilarStoryViewHolder.class);
            recycler.setAdapter(mSimilarAdapter);
            mSimilarAdapter.setActionListener(new BindableViewHolder.ActionListener<Story>() {
                @Override
                public void OnItemClickListener(int position, Story item) {
                    // Opens a new StoryDetailActivity for the tapped story with the same extras
                    // this screen reads, so it can show the image, title and text before its own
                    // request returns.
                    Intent i = new Intent(StoryDetailActivity.this, StoryDetailActivity.class);
                    i.putExtra(StoryDetailActivity.STORY_ID, item.id);
                    i.putExtra(StoryDetailActivity.STORY_IMG_URL, item.getBigImageUrl());
                    i.putExtra(StoryDetailActivity.STORY_TITLE, item.title);
                    i.putExtra(StoryDetailActivity.STORY_TEXT, item.body);
                    startActivity(i);
                }
            });
        }
    }

    //Loads similar stories
    void requestSimilarStories(){
        // Same id as the story request, defaulting to 0, with a /similar suffix; this is only
        // called after the story request succeeds.
        SpringAndroidSpiceRequest<Story[]> request = new BaseGetRequest<>(Story[].class, "api/v1/stories/"
                + getIntent().getIntExtra(STORY_ID, 0) + "/similar");

        getServiceManager().execute(request, new RequestListener<Story[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Story[] stories) {
                // Relies on mSimilarAdapter having been created in addFooter, which runs before
                // this request is sent.
                mSimilarAdapter.addAll(Arrays.asList(stories));
            }
        });
    }

}
