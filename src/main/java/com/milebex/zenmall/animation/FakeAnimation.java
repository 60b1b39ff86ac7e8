/*
 * An Animation subclass that adds nothing, so it applies no transformation of its own.
 */
package com.milebex.zenmall.animation;

import android.view.animation.Animation;

public class FakeAnimation extends Animation{
}
