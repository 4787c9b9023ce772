package com.sellerex.id.ui.register

/**
 * The email tab of the contact details page: the email page as it is when SMS is off.
 */
internal class ContactEmailFragment : EnterEmailFragment()
