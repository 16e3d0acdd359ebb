/*
 * Shows the account info cached in shared preferences as a profile panel. Construction inflates
 * the layout into this LinearLayout. setupView must then be called with the host activity and a
 * DrawerUtil. It fills in the texts, shows or hides the specialty rows, and wires the back and
 * edit-profile buttons.
 */
package com.torretro.android.core.views.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.TooltipCompat
import com.torretro.android.core.databinding.LayoutEditUserProfileBinding
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.DrawerUtil
import com.torretro.android.core.utils.capitalizeEveryWord
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show

class UserProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val binding: LayoutEditUserProfileBinding
    private var lexiApplication: LexiApplication = LexiApplication.getApplication()

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated views become children of this layout and
        // binding.root needs no separate adding.
        binding = LayoutEditUserProfileBinding.inflate(inflater, this, true)
    }

    fun setupView(activity: Activity, drawerUtil: DrawerUtil) {
        val userInfo = SharedPreferencesManager.getInstance(context)
            .userAccountInfoFromSharedPreferences
        // If no account info is stored, the safe calls set the name and email texts to null, which
        // leaves them empty.
        binding.userName.text = userInfo?.name
        binding.userEmail.text = userInfo?.email
        binding.roleValue.text = userInfo?.role.capitalizeEveryWord()
        val specialties = userInfo?.specialty
        // The specialty label and value appear only for a non-null specialty, so a missing
        // specialty or missing account info hides both rows.
        if (specialties != null) {
            binding.specialityValue.text = specialties.capitalizeEveryWord()
            binding.specialityTv.show()
            binding.specialityValue.show()
        } else {
            binding.specialityTv.hide()
            binding.specialityValue.hide()
        }
        binding.backBtn.setOnClickListener {
            // Back returns the drawer to its initial view instead of closing it.
            drawerUtil.setupInitialDrawerView()
        }
        binding.editProfileLink.setOnClickListener({
            LexiApplication.getApplication().msalAuthenticationManager.openEditProfile(activity)
            // The drawer is closed after the edit-profile request is handed to
            // msalAuthenticationManager.
            drawerUtil.closeDrawer()
        })
        // The long-press tooltips repeat the name and email, and a null value clears the tooltip.
        TooltipCompat.setTooltipText(binding.userName, userInfo?.name)
        TooltipCompat.setTooltipText(binding.userEmail, userInfo?.email)
    }
}
