package com.sellerex.id.ui

/**
 * The back and close bar of entries shown in mobile landscape, where the head takes the side of
 * the screen.
 */
class TabletHeaderFragment : PhoneToolbar()
