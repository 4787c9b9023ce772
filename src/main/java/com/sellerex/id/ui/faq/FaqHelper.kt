/*
 * Declares an empty singleton object in the FAQ package with no members.
 */
package com.sellerex.id.ui.faq

object FaqHelper
