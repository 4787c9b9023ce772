package com.sellerex.id.ui.profilepiceditor;

import com.sellerex.id.ui.DialogButton;

/**
 * Indexed by DialogButton ordinal. Any unlisted constant stays 0 and matches no case.
 */
public final class ProfilePicEditorDialogResultMap {
    // Maps dialog result ordinals to switch case indices.
    public static final int[] $SwitchMap$com$supercell$id$ui$DialogResult = new int[DialogButton.values().length];

    static {
        $SwitchMap$com$supercell$id$ui$DialogResult[DialogButton.NEGATIVE.ordinal()] = 1;
        $SwitchMap$com$supercell$id$ui$DialogResult[DialogButton.POSITIVE.ordinal()] = 2;
    }
}
