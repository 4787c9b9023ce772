package com.sellerex.id.ui.profilepiceditor;

import com.sellerex.id.ui.DialogButton;

/**
 * Indexed by DialogButton ordinal. Any unlisted constant stays 0 and matches no case.
 */
public final class ProfilePicEditorDialogResultMap {
    // Maps dialog result ordinals to switch case indices.
    public static final int[] CASE_BY_DIALOG_BUTTON = new int[DialogButton.values().length];

    static {
        CASE_BY_DIALOG_BUTTON[DialogButton.NEGATIVE.ordinal()] = 1;
        CASE_BY_DIALOG_BUTTON[DialogButton.POSITIVE.ordinal()] = 2;
    }
}
