/*
 * Renders a contact page in Compose inside the shared navigation shell. The activity inflates a
 * layout that holds a ComposeView and gives it ContactUsScreen, which applies a theme and stacks a
 * general customer-service block above an organization block. Phone and email entries can be
 * tapped. A tap builds an ACTION_DIAL or ACTION_SENDTO intent from the same string resource the
 * entry displays and starts it from the composition's context. Email taps catch
 * ActivityNotFoundException, while dial taps start their intent directly.
 */
package com.torretro.android.core.activity.v2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module
import com.torretro.android.core.utils.notoSansTypography

class ContactUsActivity : BaseNavigationActivity() {

    /**
     * Tells the base navigation activity which module this screen belongs to.
     */
    override fun currentModule(): Module {
        return Module.ContactUs
    }

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must contain a ComposeView with id compose_view; otherwise findViewById
        // yields null and the setContent call below fails.
        setContentView(R.layout.default_compose_layout)
        val composeView = findViewById<ComposeView>(R.id.compose_view)
        composeView.setContent {
            ContactUsScreen()
        }
    }
}

/**
 * Applies Noto Sans typography to all Material text below and stacks the two sections in one
 * Column, with the general contact details first.
 */
@Composable
fun ContactUsScreen() {
    MaterialTheme(
        typography = notoSansTypography(),
        content = {
            Column() {
                ContactUsGeneralUI()
                QNFContactInfo()
            }
        }
    )
}

/**
 * Emits a Column and two Rows with no wrapper of its own, so they land directly in the caller's
 * Column and stack vertically, each spanning the full width.
 */
@Composable
fun QNFContactInfo() {

    // Read during composition because the click lambdas below run later, outside any composable
    // scope, and need a context to resolve strings and start activities.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 30.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(id = R.string.qnfPharmacyAndDrugControlDepartment),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("qnfName")
        )

        Text(
            text = stringResource(id = R.string.qnfAddress1),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("qnfAddressLine1")
        )

        Text(
            text = stringResource(id = R.string.qnfAddress2),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("qnfAddressLine2")
        )
    }

    // Arrangement.Center centers the single Text horizontally within the full-width Row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The modifier applies padding before clickable, so the 5 dp end gap lies outside the
        // tappable area.
        Text(
            text = stringResource(id = R.string.lqnfPhoneNumber),
            color = colorResource(id = R.color.colorPrimary),
            modifier = Modifier
                .padding(end = 5.dp)
                .align(Alignment.CenterVertically)
                .clickable {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is involved.
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    // The number comes from the same resource the Text shows, so the displayed and
                    // dialed values always match.
                    val phone = context.getString(R.string.lqnfPhoneNumber)
                    callIntent.data = Uri.parse("tel:$phone")
                    context.startActivity(callIntent)
                }
                .testTag("qnfPhone"),
            fontSize = 16.sp
        )
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = R.string.qnfEmail),
            modifier = Modifier
                .padding(end = 5.dp)
                .align(Alignment.CenterVertically)
                .clickable {
                    // ACTION_SENDTO with a mailto: URI resolves only to apps that handle that
                    // scheme, such as mail clients, not to any app that accepts shared text.
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    val email = context.getString(R.string.qnfEmail)
                    emailIntent.data = Uri.parse("mailto:$email")
                    try {
                        context.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        // No app handles mailto addresses on this device; the tap does nothing.
                    }
                }
                .testTag("qnfEmail"),
            fontSize = 16.sp
        )
    }

}

/**
 * Lays out the customer-service section as full-width, centered text: semi-bold headings alternate
 * with detail lines, and the US number, international number and email lines can be tapped.
 */
@Composable
fun ContactUsGeneralUI() {
    // horizontalAlignment is Start, but every child fills the width and centers its own words with
    // TextAlign.Center.
    Column(horizontalAlignment = Alignment.Start) {
        // Captured here for the click lambdas below, which run outside composition.
        val context = LocalContext.current

        // Chained paddings add up: this Text gets 30 dp above and 24 dp on each side, and its
        // testTag gives UI tests a handle on the line.
        Text(
            text = stringResource(id = R.string.contact_customer_service),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.dp)
                .padding(horizontal = 24.dp)
                .testTag("contactCustomerService")
        )

        Text(
            text = stringResource(id = R.string.hours_service),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp)
        )

        Text(
            text = stringResource(id = R.string.contact_info),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
                .testTag("timings")
        )

        Text(
            text = stringResource(id = R.string.phone),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp)
        )

        Text(
            text = stringResource(id = R.string.united_states_and_canada),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
        )

        // clickable comes after the 24 dp horizontal padding, so in a 360 dp wide column the tap
        // target is the middle 312 dp, not the full row.
        Text(
            text = stringResource(id = R.string.us_number),
            color = colorResource(id = R.color.colorPrimary),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
                .testTag("localPhone")
                .clickable {
                    // Same dial pattern as the organization phone, using the US number resource
                    // for both the text and the tel: URI.
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    val phone = context.getString(R.string.us_number)
                    callIntent.data = Uri.parse("tel:$phone")
                    context.startActivity(callIntent)
                }
        )

        Text(
            text = stringResource(id = R.string.all_other_countries),
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp)
                .testTag("internationalPhoneText")
        )

        // Same layout and dial behaviour as the US number line, with the international number
        // resource behind both its text and its intent.
        Text(
            text = stringResource(id = R.string.intr_number),
            color = colorResource(id = R.color.colorPrimary),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
                .testTag("internationalPhone")
                .clickable {
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    val phone = context.getString(R.string.intr_number)
                    callIntent.data = Uri.parse("tel:$phone")
                    context.startActivity(callIntent)
                }
        )

        // This heading is a literal string, not a resource, so it reads the same in every locale.
        Text(
            text = "Email",
            color = colorResource(id = R.color.black_text),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 24.dp)
        )

        // Tapping opens a mail app addressed to the customer-service resource value; a device with
        // no mailto handler ignores the tap.
        Text(
            text = stringResource(id = R.string.customerservice_email),
            color = colorResource(id = R.color.colorPrimary),
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 24.dp)
                .clickable {
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    val email = context.getString(R.string.customerservice_email)
                    emailIntent.data = Uri.parse("mailto:$email")
                    try {
                        context.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        // No app handles mailto addresses on this device; the tap does nothing.
                    }
                }
        )
    }
}
