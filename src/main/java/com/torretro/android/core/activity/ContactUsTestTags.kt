package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements used in the ContactUsActivity class  used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object ContactUsTestTags {
    /**
     * UI tests match these values as exact strings; the constant names can change freely, but a
     * new value must be applied on the screen too.
     */
    const val CONTACT_US_HEADER = "contactUsHeader"
    const val COMPANY_LOGO = "companyLogo"
    const val COMPANY_NAME = "companyName"
    const val ADDRESS_LINE1 = "addressLine1"
    const val ADDRESS_LINE2 = "addressLine2"

    /**
     * Each phone number has two tags, one for the number and one ending in _TEXT for its text.
     */
    const val TOLL_FREE_PHONE = "tollFreePhone"
    const val TOLL_FREE_PHONE_TEXT = "tollFreePhoneText"

    const val INTERNATIONAL_PHONE = "internationalPhone"
    const val INTERNATIONAL_PHONE_TEXT = "internationalPhoneText"

    const val LOCAL_PHONE = "localPhone"
    const val TIMINGS = "timings"
    const val CONTACT_CUSTOMER_SERVICE = "contactCustomerService"

    /**
     * QNF tags mark a second, separate contact block.
     */
    const val QNF_NAME = "qnfName"
    const val QNF_ADDRESS_LINE1 = "qnfAddressLine1"
    const val QNF_ADDRESS_LINE2 = "qnfAddressLine2"
    const val QNF_PHONE = "qnfPhone"
    const val QNF_EMAIL = "qnfEmail"

    const val FACEBOOK_BUTTON = "facebookButton"
    const val TWITTER_BUTTON = "twitterButton"
}
