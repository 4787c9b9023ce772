package com.sellerex.id.ui.profile;

import com.sellerex.id.ui.BaseFragment;

/**
 * Indexed by Transition ordinal. Constants that are not listed keep 0, which matches no case, so a
 * switch over them falls to default.
 */
public final class BaseFragmentTransitionMap {
    // Maps transition ordinals to switch case indices.
    public static final int[] $SwitchMap$com$supercell$id$ui$BaseFragment$Transition = new int[BaseFragment.AnimationIn.values().length];

    static {
        $SwitchMap$com$supercell$id$ui$BaseFragment$Transition[BaseFragment.AnimationIn.SLIDE_IN.ordinal()] = 1;
        $SwitchMap$com$supercell$id$ui$BaseFragment$Transition[BaseFragment.AnimationIn.FADE_IN.ordinal()] = 2;
        $SwitchMap$com$supercell$id$ui$BaseFragment$Transition[BaseFragment.AnimationIn.ENTER.ordinal()] = 3;
    }
}
