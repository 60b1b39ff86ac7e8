/*
 * Supplies a fixed three-page tutorial pager. Each page is a TutorialFragment built from a
 * drawable, a text string and a colour resource chosen by position. The position constants match
 * the cases in getItem, and TUTORIAL_PAGE_COUNT limits the positions the pager asks for.
 */
package com.milebex.zenmall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.milebex.zenmall.R;
import com.milebex.zenmall.fragments.TutorialFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    public static final int FIRST_PAGE_POSITION = 0;
    public static final int SECOND_PAGE_POSITION = 1;
    public static final int THIRD_PAGE_POSITION = 2;
    public static final int TUTORIAL_PAGE_COUNT = 3;


    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return TUTORIAL_PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        // The ids stay 0 for any position outside the three cases; the pager does not request such
        // positions because getCount is 3.
        int bitmapResId = 0;
        int textResId = 0;
        int color = 0;

        switch (position) {
            case FIRST_PAGE_POSITION:
                bitmapResId = R.drawable.ic_intro_slideone;
                textResId = R.string.tutorial_text_01;
                // A colour resource id is passed on, not a resolved colour value.
                color = R.color.tutorial_first_plate;
                break;
            case SECOND_PAGE_POSITION:
                bitmapResId = R.drawable.ic_intro_slidetwo;
                textResId = R.string.tutorial_text_02;
                color = R.color.tutorial_second_plate;
                break;
            case THIRD_PAGE_POSITION:
                bitmapResId = R.drawable.ic_intro_slidethree;
                textResId = R.string.tutorial_text_03;
                color = R.color.tutorial_third_plate;
                break;
            default:
                break;
        }
        // Builds a new fragment on each call. FragmentPagerAdapter calls getItem only when no
        // fragment for that position already exists in the manager.
        return TutorialFragment.getInstance(bitmapResId, textResId, color);
    }
}
