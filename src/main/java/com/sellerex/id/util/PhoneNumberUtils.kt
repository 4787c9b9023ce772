/*
 * Wraps libphonenumber to parse, validate and format phone numbers. It limits SMS use to regions
 * that appear both in the remote SMS_REGIONS list and in libphonenumber's supported regions.
 * getSmsRegions rereads the remote configuration on each call, and both isInSmsRegions and
 * getSimRegionCode go through it.
 */
package com.sellerex.id.util

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.sellerex.id.SupercellId
import java.util.Locale

internal object PhoneNumberUtils {
  fun getSmsRegions(): List<String> {
    val smsRegions = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SMS_REGIONS)
    if (smsRegions.isNullOrEmpty()) {
      return listOf()
    }

    val phoneNumberUtil = PhoneNumberUtil.getInstance()
    val supportedRegions = phoneNumberUtil.supportedRegions
    // Codes unknown to libphonenumber are dropped, and duplicates collapse because intersect
    // builds a set.
    return supportedRegions.intersect(smsRegions).toList()
  }

  fun parsePhoneNumber(phoneNumberString: String, regionCode: String): Phonenumber.PhoneNumber? {
    return try {
      val phoneNumberUtil = PhoneNumberUtil.getInstance()
      val phoneNumber = Phonenumber.PhoneNumber()
      // The region code is used only for numbers written without a leading plus and country code;
      // a parse failure returns null.
      phoneNumberUtil.parseAndKeepRawInput(phoneNumberString, regionCode, phoneNumber)
      phoneNumber
    } catch (e: NumberParseException) {
      null
    }
  }

  fun isValidPhoneNumber(phoneNumber: Phonenumber.PhoneNumber?): Boolean {
    if (phoneNumber == null) {
      return false
    }
    return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)
  }

  fun isInSmsRegions(number: Phonenumber.PhoneNumber?): Boolean {
    val regionCode = getRegionCode(number) ?: return false
    return getSmsRegions().any { it == regionCode }
  }

  fun hasValidLength(number: Phonenumber.PhoneNumber): Boolean =
    PhoneNumberUtil.getInstance().getNationalSignificantNumber(number).length > 3

  fun getRegionCode(number: Phonenumber.PhoneNumber?): String? =
    number?.let { PhoneNumberUtil.getInstance().getRegionCodeForNumber(it) }

  fun formatInternational(number: Phonenumber.PhoneNumber?): String {
    if (number == null) {
      return ""
    }

    val formattedNumber = PhoneNumberUtil.getInstance()
      .format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)

    // drop the leading "+COUNTRY_CODE " part
    val prefix = "+${number.countryCode} "
    // If the formatted text doesn't begin with exactly that prefix, it is returned whole.
    return if (formattedNumber.startsWith(prefix))
      formattedNumber.substring(prefix.length)
    else
      formattedNumber
  }

  fun formatForDisplay(number: String): String {
    var result = number
    try {
      val phoneNumberUtil = PhoneNumberUtil.getInstance()
      // Region "ZZ" means no default region, so only numbers that start with a plus and a country
      // code parse. Other numbers keep the original string, without the direction marks.
      val phoneNumber = phoneNumberUtil.parse(number, "ZZ")
      // Wrapped in LEFT-TO-RIGHT EMBEDDING ... POP DIRECTIONAL FORMATTING
      result = "\u202A" +
        PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL) +
        "\u202C"
    } catch (e: NumberParseException) {
    }
    return result
  }

  fun formatE164(number: Phonenumber.PhoneNumber): String =
    PhoneNumberUtil.getInstance()
      .format(number, PhoneNumberUtil.PhoneNumberFormat.E164)

  fun getSimRegionCode(context: Context?): String? {
    val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    val simCountryIso = telephonyManager
      ?.simCountryIso
      ?.toUpperCase(Locale.ENGLISH)
      ?: return null
    // A null SIM country returns null, but an empty one falls back to the device locale. Either
    // way, the code is returned only if it is one of the SMS regions.
    return if (simCountryIso.isNotEmpty()) {
      getSmsRegions()
        .firstOrNull { it == simCountryIso }
    } else {
      // no SIM country, use the device country instead
      val deviceRegionCode = Locale.getDefault().country
      getSmsRegions()
        .firstOrNull { it == deviceRegionCode }
    }
  }
}
