package com.sellerex.id.ui

/**
 * The enum class represent the button in the dialog.
 */
enum class DialogButton {
    /**
     * The button in the dialog that expresses agreement.
     */
    POSITIVE,

    /**
     * The button in the dialog that cancels the current action.
     */
    NEGATIVE,

}
