package com.sellerex.id.ui

import android.view.View

/**
 * A sliding page: the fragment that shows it and its view.
 */
internal class PanelHolder(val fragment: BaseFragment?, val view: View)
