/*
 * A navigation-drawer panel that shows the signed-in user's name, email, role, specialty and
 * practice setting, and lets the user edit their profile or contact details or switch content
 * entitlement. Call setupView once, after the view is attached. It wires the click listeners,
 * registers an observer on the view model's account LiveData, then asks for cached info and, when
 * online, a server fetch. Each result reaches setAccountInfo through that observer, which fills
 * the labels and rebuilds the content section. Picking another entitlement clears the stored
 * database selection, runs the prodlist use case, reloads account info and navigates to the main
 * screen.
 */
package com.torretro.android.core.views.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.TooltipCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.torretro.android.core.R
import com.torretro.android.core.auth.msal.MsalAuthenticationManager
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCaseImpl
import com.torretro.android.core.databinding.LayoutEditUserProfileBinding
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCaseImpl
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AccountInfo
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.DimensionUtils
import com.torretro.android.core.utils.DrawerUtil
import com.torretro.android.core.utils.ResultWrapper
import com.torretro.android.core.utils.formatTitleSubtitle
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show
import com.torretro.android.core.utils.toggleVisibility
import com.torretro.android.core.viewmodel.myaccount.MyAccountViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MyAccountView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {

    private val sharedPreferencesManager: SharedPreferencesManager =
        SharedPreferencesManager.getInstance(context)
    private val msalAuthenticationManager: MsalAuthenticationManager =
        LexiApplication.getApplication().msalAuthenticationManager
    private var popupWindow: PopupWindow? = null
    private val binding: LayoutEditUserProfileBinding
    /**
     * Koin resolves this lazily on first access, so the view model comes from the container and
     * not from the view's lifecycle owner.
     */
    private val viewModel: MyAccountViewModel by inject()
    private var lexiApplication: LexiApplication = LexiApplication.getApplication()


    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this with attachToParent true makes the inflated layout's views children of this
        // LinearLayout.
        binding = LayoutEditUserProfileBinding.inflate(inflater, this, true)
    }

    /**
     * The observer is registered before any fetch is requested, so both cached and server results
     * reach it.
     */
    fun setupView(activity: Activity,drawerUtil: DrawerUtil) {
        setupClickListeners(drawerUtil,activity)
        setupLiveData(drawerUtil)
        viewModel.getCachedUserAccountInfo()
        val loadingView = binding.loadingView;
        // The spinner stays up while cached data is shown. Only a server result or a failure hides
        // it, so while offline, when no fetch is started, it is not shown.
        if (LexiApplication.isOnline()) {
            loadingView.show();
            viewModel.fetchAccountInfo()
        } else {
            loadingView.hide();
        }

    }

    private fun setupLiveData(drawerUtil: DrawerUtil) {
        // findViewTreeLifecycleOwner returns null until the view is attached to a window with a
        // lifecycle owner, so the !! throws if setupView runs earlier.
        viewModel.accountInfoLiveData.observe(findViewTreeLifecycleOwner()!!) { result ->
            if (result is ResultWrapper.Success) {
                val data = result.data
                // A cached success, where fromServer is false, leaves the spinner up because a
                // server fetch may still be running.
                if(result.fromServer) {
                    binding.loadingView.hide()
                }
                setAccountInfo(data)
            }
            if (result is ResultWrapper.Failure) {
                result.exception.printStackTrace()
                binding.loadingView.hide()
                // On failure, the account info last saved in shared preferences is shown instead.
                setAccountInfo(sharedPreferencesManager.getAccountInfo())
            }

        }
    }

    /**
     * Name and email always come from shared preferences, not from the argument. A null argument
     * or null ssoMemberDetails hands null values to formatTitleSubtitle.
     */
    private fun setAccountInfo(userAccountInfo: AccountInfo?) {
        binding.userName.text = sharedPreferencesManager.userName
        binding.userEmail.text = sharedPreferencesManager.email
        val gray = context.getColor(R.color.dark_grey_text);
        binding.roleTv.text = formatTitleSubtitle(context.getString(R.string.role), userAccountInfo?.ssoMemberDetails?.roleDisplay, gray)
        binding.specialityTv.text = formatTitleSubtitle(context.getString(R.string.speciality), userAccountInfo?.ssoMemberDetails?.specialtyDisplay, gray)
        binding.practiceSettingsTv.text = formatTitleSubtitle(context.getString(R.string.practice_settings), userAccountInfo?.ssoMemberDetails?.practiceSettingDisplay, gray)
        // The tooltip repeats the label's own text, so a long-press shows it in full.
        TooltipCompat.setTooltipText(binding.userName, binding.userName.text);
        TooltipCompat.setTooltipText(binding.userEmail, binding.userEmail.text);
        setupContent();
    }

    private fun toggleEditContentVisibility(shouldBeVisible:Boolean) {
        binding.editContentIcon.toggleVisibility(shouldBeVisible)
        binding.devider2.toggleVisibility(shouldBeVisible)
        binding.yourContentTitle.toggleVisibility(shouldBeVisible)
        binding.contentTv.toggleVisibility(shouldBeVisible)
        binding.editContentLink.toggleVisibility(shouldBeVisible)
    }
    private fun setupContent(){
        // With zero or one entitlement the content section stays hidden and there is nothing to
        // switch to. It appears only with two or more.
        if(viewModel.sharedPreferencesManager.getAvailableEntitlements().size < 2){
            toggleEditContentVisibility(false)
            return;
        }
        toggleEditContentVisibility(true);
        // Reassigning the listener on every call replaces the previous one instead of stacking
        // them.
        binding.yourContentTitle.setOnClickListener { showTooltip(it) }
        binding.contentTv.text = formatTitleSubtitle(context.getString(R.string.content), viewModel.sharedPreferencesManager.getEntitlementDisplayName(viewModel.sharedPreferencesManager.getCurrentEntitlement()), context.getColor(R.color.dark_grey_text))
    }

    private fun showTooltip(anchorView: View) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tooltipView = inflater.inflate(R.layout.content_tooltip_layout, null)
        // The popup is kept in the field so onDrawerClosed can dismiss it.
        popupWindow = PopupWindow(tooltipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Measuring with UNSPECIFIED gives the tooltip's natural height before it is shown, which
        // the offset below needs.
        tooltipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val height = tooltipView.measuredHeight
        // Places the tooltip above the anchor instead of below it
        val verticalOffset = -anchorView.height - height + DimensionUtils.dpToPx(10)
        popupWindow?.setOutsideTouchable(true)
        tooltipView.setOnClickListener {
            popupWindow?.dismiss()
        }
        // The 15dp x offset is measured from the anchor's start edge, because of Gravity.START.
        popupWindow?.showAsDropDown(anchorView, DimensionUtils.dpToPx(15), verticalOffset, Gravity.START)
    }

    private fun setupClickListeners(drawerUtil: DrawerUtil,activity: Activity) {
        binding.backBtn.setOnClickListener { drawerUtil.setupInitialDrawerView() }
        binding.editProfileLink.setOnClickListener {
            // Both edit links call openEditProfile, differing only in the boolean flag, and close
            // the drawer afterwards.
            msalAuthenticationManager.openEditProfile(activity, true)
            drawerUtil.closeDrawer()
        }
        binding.editContactInfoLink.setOnClickListener {
            msalAuthenticationManager.openEditProfile(activity, false)
             drawerUtil.closeDrawer()
        }
        binding.editContentLink.setOnClickListener {
            val currentEntitlement = viewModel.sharedPreferencesManager.getCurrentEntitlementDisplayName()
            val  entitlementsNames = viewModel.sharedPreferencesManager.getAvailableEntitlements().map { it.displayName }.toMutableList()
            // With a single entitlement, the picker dialog is skipped and index 0 is chosen
            // directly. The dialog receives the current display name along with the list.
            if(entitlementsNames.size ==1) {
                selectEntitlement(0,activity)
            } else {
                DialogUtils.showFormattedDialogWithSpinner(activity, true, entitlementsNames, currentEntitlement) { position -> this.selectEntitlement(position, activity) }
            }
        }
        // Only onDrawerClosed acts. It dismisses the content tooltip so it does not stay on screen
        // once the drawer is gone.
        drawerUtil.setDrawerCloseListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                if (popupWindow?.isShowing==true)
                    popupWindow?.dismiss()
            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        })

    }

    private fun selectEntitlement(position:Int, activity: Activity){
        // The position indexes getAvailableEntitlements in the same order as the display-name list
        // built in the click listener, so a dialog index maps to the matching entitlement. A
        // position outside that list throws.
        val entlement = sharedPreferencesManager.getAvailableEntitlements()[position].entitlement
        val application = context.applicationContext as LexiApplication
        // The selected database set is emptied before the new entitlement's product list is
        // loaded.
        sharedPreferencesManager.setSelectedDatabaseSet(LinkedHashSet())
        GetProdlistUseCaseImpl(
            application.accountManager,
            EdgeServiceAPIClient.getClient(application).lexiMobileEdgeService,
            sharedPreferencesManager,
            context,
            application
        ).apply {
            sendUsage(activity, entlement)
            // Inside the callback, account info is fetched again with invokeBlocking before
            // continueToMainAfterLogin is called, so the main screen starts after that request has
            // run.
            invokeWithEntitlement(entlement) {
                GetAccountInfoFromEdgeServiceUseCaseImpl(
                    EdgeServiceAPIClient.getClient(application).lexiMobileEdgeService,
                    sharedPreferencesManager
                ).invokeBlocking()
                NavigationManager.continueToMainAfterLogin(context)
            }
        }


    }
}
