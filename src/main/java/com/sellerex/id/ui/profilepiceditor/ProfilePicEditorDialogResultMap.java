package com.sellerex.id.ui.profilepiceditor;

import com.sellerex.id.ui.DialogResult;

/**
 * Indexed by DialogResult ordinal. Any unlisted constant stays 0 and matches no case.
 */
public final class ProfilePicEditorDialogResultMap {
    // Maps dialog result ordinals to switch case indices.
    public static final int[] $SwitchMap$com$supercell$id$ui$DialogResult = new int[DialogResult.values().length];

    static {
        $SwitchMap$com$supercell$id$ui$DialogResult[DialogResult.NEGATIVE.ordinal()] = 1;
        $SwitchMap$com$supercell$id$ui$DialogResult[DialogResult.POSITIVE.ordinal()] = 2;
    }
}
