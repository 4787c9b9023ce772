package com.sellerex.id.ui.publicprofile;

/**
 * Indexed by DialogResult ordinal. Any unlisted constant stays 0 and matches no case.
 */
public final class PublicProfileDialogResultMap {
    // Maps dialog result ordinals to switch case indices.
    public static final int[] $SwitchMap$com$supercell$id$ui$DialogResult = new int[com.sellerex.id.ui.DialogResult.values().length];

    static {
        $SwitchMap$com$supercell$id$ui$DialogResult[com.sellerex.id.ui.DialogResult.NEGATIVE.ordinal()] = 1;
        $SwitchMap$com$supercell$id$ui$DialogResult[com.sellerex.id.ui.DialogResult.POSITIVE.ordinal()] = 2;
    }
}
