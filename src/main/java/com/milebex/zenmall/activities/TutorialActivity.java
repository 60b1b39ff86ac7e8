/*
 * Runs a paged tutorial: a ViewPager with its page adapter and a circle indicator, plus back,
 * forward and ready buttons. The activity listens both to page changes, which switch which buttons
 * are shown, and to button clicks, which move the pager or leave the tutorial. The ready button
 * opens HomeActivity and finishes this activity.
 */
package com.milebex.zenmall.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.TutorialPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

/**
 * Tutorial activity
 */
public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mTutorialPager;

    private ImageButton mBackButton;
    private ImageButton mForwardButton;
    private Button mReadyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mBackButton = (ImageButton) findViewById(R.id.arrow_back);
        mForwardButton = (ImageButton) findViewById(R.id.arrow_forward);
        // The ready button uses the platform id button1, which is the id onClick matches on.
        mReadyButton = (Button) findViewById(android.R.id.button1);

        setButtonsOnClickListeners();
        setButtonsAnimation();

        mTutorialPager = (ViewPager) findViewById(R.id.pager);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        mTutorialPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        // Registered so onPageSelected can update the buttons whether the user swipes or the
        // arrows move the pager.
        mTutorialPager.addOnPageChangeListener(this);

        // The indicator is attached after the adapter is set, since it takes its pages from the
        // pager.
        indicator.setViewPager(mTutorialPager);
    }


    private void setButtonsAnimation() {

    }

    private void setButtonsOnClickListeners() {
        mBackButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mReadyButton.setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Handles fadeIn and fadeOut animation when screen is finished
     * @param position position of the selected page
     */
    @Override
    public void onPageSelected(int position) {
        // Only positions 0 to 2 change anything, and other positions leave the buttons as they
        // are. The first page hides back and ready, and the middle page shows both arrows.
        switch (position) {
            case 0:
                mBackButton.setVisibility(View.GONE);
                mForwardButton.setVisibility(View.VISIBLE);
                mReadyButton.setVisibility(View.GONE);
                break;
            case 1:
                mBackButton.setVisibility(View.VISIBLE);
                mForwardButton.setVisibility(View.VISIBLE);
                mReadyButton.setVisibility(View.GONE);
                break;
            case 2:
                // On page 2 the forward arrow fades out and the ready button fades in; each
                // animation is set before the visibility change so it plays as the view changes
                // state.
                Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
                        android.R.anim.fade_out);
                Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                        android.R.anim.fade_in);
                mBackButton.setVisibility(View.VISIBLE);
                mForwardButton.setAnimation(animFadeOut);
                mForwardButton.setVisibility(View.GONE);
                mReadyButton.setAnimation(animFadeIn);
                mReadyButton.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_back:
                // Back only moves while the pager is past the first page.
                if (mTutorialPager.getCurrentItem() > 0)
                    mTutorialPager.setCurrentItem(mTutorialPager.getCurrentItem() - 1);
                break;
            case R.id.arrow_forward:
                // Forward moves one page while the current index is below 3.
                if (mTutorialPager.getCurrentItem() < 3)
                    mTutorialPager.setCurrentItem(mTutorialPager.getCurrentItem() + 1);
                break;
            case android.R.id.button1:
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                // finish takes the tutorial off the back stack, so Back from the home screen does
                // not return here.
                finish();
                break;
        }

    }

}
