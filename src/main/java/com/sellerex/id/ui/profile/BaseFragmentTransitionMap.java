/*
 * Lookup table from BaseFragment.AnimationIn ordinals to switch case numbers 1 to 3; any constant
 * not set in the static block stays 0.
 */
package com.sellerex.id.ui.profile;

import com.sellerex.id.ui.BaseFragment;

public final class BaseFragmentTransitionMap {
    // Maps transition ordinals to switch case indices.
    public static final int[] CASE_BY_ANIMATION_IN = new int[BaseFragment.AnimationIn.values().length];

    static {
        CASE_BY_ANIMATION_IN[BaseFragment.AnimationIn.SLIDE_IN.ordinal()] = 1;
        CASE_BY_ANIMATION_IN[BaseFragment.AnimationIn.FADE_IN.ordinal()] = 2;
        CASE_BY_ANIMATION_IN[BaseFragment.AnimationIn.ENTER.ordinal()] = 3;
    }
}
