/*
 * A timer task that asks the shared profile service to fetch the profile on each run.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId

import java.util.TimerTask

class ProfileRefreshTask : TimerTask() {

  override fun run() {
    SupercellId.sharedServices.profile.fetchProfile()
  }
}
