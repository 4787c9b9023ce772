package com.sellerex.id.ui.settings;

/**
 * Indexed by DialogButton ordinal. Any unlisted constant stays 0 and matches no case.
 */
public final class SettingsDialogResultMap {
    // Maps dialog result ordinals to switch case indices.
    public static final int[] CASE_BY_DIALOG_BUTTON = new int[com.sellerex.id.ui.DialogButton.values().length];

    static {
        CASE_BY_DIALOG_BUTTON[com.sellerex.id.ui.DialogButton.NEGATIVE.ordinal()] = 1;
        CASE_BY_DIALOG_BUTTON[com.sellerex.id.ui.DialogButton.POSITIVE.ordinal()] = 2;
    }
}
