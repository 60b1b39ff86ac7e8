/*
 * A shared transition that animates a view's bounds, its transform and its image matrix together
 * over 500 ms. It needs API 21, the level at which these transition classes first exist.
 */
package com.milebex.zenmall.transitions;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ProductDetailTransition extends TransitionSet {
    public static final int TRANSITION_SET_DURATION = 500;

    public ProductDetailTransition() {
        // ORDERING_TOGETHER starts all three child transitions at once instead of one after
        // another.
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform())
                .addTransition(new ChangeImageTransform());
        setDuration(TRANSITION_SET_DURATION);
    }
}
