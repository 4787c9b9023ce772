/*
 * Orders accounts by email or phone number, casting both arguments to IdAccount.
 */
package com.sellerex.id.util

import com.sellerex.id.IdAccount

internal class AccountEmailComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int {
    return compareValues((a as IdAccount).emailOrPhoneNumber(), (b as IdAccount).emailOrPhoneNumber())
  }
}
