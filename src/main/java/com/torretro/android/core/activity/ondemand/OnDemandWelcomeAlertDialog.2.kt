package com.torretro.android.core.activity.ondemand

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torretro.android.core.R
import com.torretro.android.core.utils.IndentedBulletPointsList
import com.torretro.android.core.utils.notoSansTypography

@Preview
@Composable
fun PreviewOnDemandScreen() {
    // Previews only the new-user layout. The empty lambda ignores dismissal.
    OnDemandWelcomeAlertDialog(isNewUser = true) {}
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnDemandWelcomeAlertDialog(isNewUser: Boolean, onDismissRequest: () -> Unit) {
    val offsetValue = if (isNewUser) 160.dp else 0.dp

    BasicAlertDialog(
        onDismissRequest = onDismissRequest,
        modifier = Modifier.padding(top = offsetValue).offset(y = -offsetValue),
        content = {
            MaterialTheme (
                typography = notoSansTypography()
            ) {
                Column(
                    modifier = Modifier
                        .background(colorResource(id = R.color.drawer_background_color))
                        .padding(start = 32.dp, top = 32.dp, end = 32.dp, bottom = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(id = R.string.welcome_on_demand),
                        color = colorResource(id = R.color.black_text),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Image(
                        painterResource(id = R.drawable.utd_lexi_logo_home_wheel),
                        contentDescription = null,
                        modifier = Modifier.padding(top = 10.dp, bottom = 24.dp).scale(0.9f).align(Alignment.CenterHorizontally)
                    )

                    if (isNewUser) {
                        Text(
                            text = stringResource(id = R.string.new_on_demand),
                            modifier = Modifier
                                .padding(bottom = 16.dp),
                            fontSize = 24.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                        )

                        Text(
                            text = buildAnnotatedString {
                                withStyle(style = SpanStyle(fontWeight = FontWeight.SemiBold)) {
                                    append(stringResource(id = R.string.new_user_on_demand_message_1))
                                }
                                append(stringResource(id = R.string.new_user_on_demand_message_2))
                                withStyle(style = SpanStyle(fontWeight = FontWeight.SemiBold)) {
                                    append("\"Offline Databases\"")
                                }
                                append(" section.")
                            },
                            fontSize = 14.sp,
                        )

                    } else {
                        Text(
                            text = stringResource(id = R.string.new_databases_are_now_live),
                            modifier = Modifier
                                .padding(bottom = 16.dp),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                        )

                        IndentedBulletPointsList(
                            items = stringResource(id = R.string.on_demand_existing_user).split(";")
                        )
                    }

                    // New users get a button sized to its text. Existing users get one that spans
                    // the full column width.
                    val buttonModifier = if (isNewUser) {
                        Modifier.padding(24.dp)
                    } else {
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 32.dp)
                    }
                    val buttonColors = ButtonColors(
                        containerColor = colorResource(id = R.color.colorPrimaryButton),
                        contentColor = Color.White,
                        disabledContainerColor = Color.Gray,
                        disabledContentColor = Color.Gray
                    )

                    Button(
                        onClick = { onDismissRequest() },
                        modifier = buttonModifier,
                        shape = RectangleShape,
                        colors = buttonColors,
                    ) {
                        Text(text = "DOWNLOAD", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        },
    )
}
