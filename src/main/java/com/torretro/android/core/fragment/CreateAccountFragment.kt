/*
 * Builds the registration form, checks its input when the button is tapped and passes a Register
 * built from it to the host. The form's views are found in onCreateView and cleared in
 * onDestroyView, so setRegistrationComponentsEnabled does nothing while no view exists. Submit
 * collects every problem before showing any, so one dialog lists all of them. Only a form without
 * problems disables itself and reaches the callback. The host then re-enables the form or ends the
 * activity with finishWithResult.
 */
package com.torretro.android.core.fragment

import android.app.Activity
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.torretro.android.core.R
import com.torretro.android.core.managers.Register

/**
 * Registration form: first and last name, email (entered twice), password (entered twice),
 * occupation, practice setting and country. A complete, consistent form is handed to the
 * [CallBack] as a [Register] and the form is disabled until the host calls
 * [setRegistrationComponentsEnabled] again; a form with gaps or mismatches shows what is wrong.
 * The account type ("kTrialAccount" or "kIAPAccount") picks the button label.
 */
class CreateAccountFragment : Fragment() {

    interface CallBack {
        fun onClickedButton(register: Register)
    }

    /**
     * Held by the fragment itself, so it outlives view recreation; only setCallBack changes it.
     */
    private var callBack: CallBack? = null

    private var etFirstName: EditText? = null
    private var etLastName: EditText? = null
    private var etEmail: EditText? = null
    private var etConfirmEmail: EditText? = null
    private var etPassword: EditText? = null
    private var etConfirmPassword: EditText? = null
    private var spnOccupation: Spinner? = null
    private var spnSetting: Spinner? = null
    private var spnCountry: Spinner? = null
    private var btnRegister: Button? = null

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.registration, container, false)
        etFirstName = view.findViewById(R.id.etFirstName)
        etLastName = view.findViewById(R.id.etLastName)
        etEmail = view.findViewById(R.id.etEmailAddress)
        etConfirmEmail = view.findViewById(R.id.etConfirmEmailAddress)
        etPassword = view.findViewById(R.id.etPassword)
        etConfirmPassword = view.findViewById(R.id.etConfirmedPassword)
        spnOccupation = view.findViewById(R.id.spnOccupation)
        spnSetting = view.findViewById(R.id.spnSetting)
        spnCountry = view.findViewById(R.id.spnCountry)
        btnRegister = view.findViewById(R.id.btnRegister)

        spnOccupation?.adapter = choices(R.array.occupationList)
        spnSetting?.adapter = choices(R.array.settingList)
        spnCountry?.adapter = choices(R.array.countryList)

        // Only the exact value "kIAPAccount" gets the subscribe label; "kTrialAccount", any other
        // value or a missing argument gets the create-account label.
        btnRegister?.setText(
            if (arguments?.getString(ARG_ACCOUNT_TYPE) == IAP_ACCOUNT) R.string.subscribe_button_title
            else R.string.create_account_button_text
        )
        btnRegister?.setOnClickListener { submit() }
        return view
    }

    override fun onDestroyView() {
        // Clearing the view references lets the destroyed view be freed while the fragment itself
        // lives on; the safe calls elsewhere rely on these nulls.
        etFirstName = null
        etLastName = null
        etEmail = null
        etConfirmEmail = null
        etPassword = null
        etConfirmPassword = null
        spnOccupation = null
        spnSetting = null
        spnCountry = null
        btnRegister = null
        super.onDestroyView()
    }

    private fun choices(arrayRes: Int): ArrayAdapter<CharSequence> =
        ArrayAdapter.createFromResource(requireContext(), arrayRes, android.R.layout.simple_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

    private fun submit() {
        val firstName = etFirstName?.text?.toString()?.trim().orEmpty()
        val lastName = etLastName?.text?.toString()?.trim().orEmpty()
        val email = etEmail?.text?.toString()?.trim().orEmpty()
        val confirmEmail = etConfirmEmail?.text?.toString()?.trim().orEmpty()
        val password = etPassword?.text?.toString().orEmpty()
        val confirmPassword = etConfirmPassword?.text?.toString().orEmpty()
        // Position 0 of the occupation and setting lists is their prompt, i.e. nothing chosen.
        val occupationInt = spnOccupation?.selectedItemPosition ?: 0
        val settingInt = spnSetting?.selectedItemPosition ?: 0
        // Country is checked only for empty text, so unlike occupation and setting, any entry with
        // text counts as a choice, the first one included.
        val country = spnCountry?.selectedItem?.toString().orEmpty()

        val problems = mutableListOf<String>()
        // One incomplete message covers any number of missing fields. The confirm fields are not
        // part of this check but are caught by the match checks below, e.g. a password with an
        // empty confirmation gives the mismatch message.
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty() ||
            occupationInt <= 0 || settingInt <= 0 || country.isEmpty()
        ) {
            problems.add(getString(R.string.incomplete_registration_title))
        }
        // The format check runs only on a non-empty email, so an empty one gives just the
        // incomplete message.
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            problems.add(getString(R.string.invalid_email_message))
        }
        // Two empty emails are equal, so no mismatch is reported for them.
        if (email != confirmEmail) {
            problems.add(getString(R.string.emails_dont_match_message))
        }
        if (password != confirmPassword) {
            problems.add(getString(R.string.passwords_dont_match_message))
        }
        // Example: an empty last name plus two different passwords shows two lines, the incomplete
        // text and the password mismatch, and nothing is sent.
        if (problems.isNotEmpty()) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.registration_error_title)
                .setMessage(problems.joinToString("\n"))
                .setPositiveButton(R.string.ok_button_text, null)
                .show()
            return
        }

        // Occupation and setting carry both the shown text and the list position; countryCode gets
        // the same country text as country.
        val register = Register(
            firstName = firstName,
            lastName = lastName,
            email = email,
            password = password,
            occupation = spnOccupation?.selectedItem?.toString().orEmpty(),
            setting = spnSetting?.selectedItem?.toString().orEmpty(),
            country = country,
            occupationInt = occupationInt,
            settingInt = settingInt,
            countryCode = country
        )
        // Disabled until the host reports the outcome, so the form is not sent twice.
        setRegistrationComponentsEnabled(false)
        callBack?.onClickedButton(register)
    }

    /** Enables or disables every field and the button of the form. */
    fun setRegistrationComponentsEnabled(enabled: Boolean) {
        // Safe calls make this a no-op for views already cleared by onDestroyView.
        listOf(
            etFirstName, etLastName, etEmail, etConfirmEmail, etPassword, etConfirmPassword,
            spnOccupation, spnSetting, spnCountry, btnRegister
        ).forEach { it?.isEnabled = enabled }
    }

    /** Finishes the host activity with [resultCode]. */
    fun finishWithResult(resultCode: Int) {
        // Does nothing when the fragment is not attached to an activity.
        val activity: Activity = activity ?: return
        activity.setResult(resultCode)
        activity.finish()
    }

    companion object {
        private const val ARG_ACCOUNT_TYPE = "account_type"
        /**
         * Compared with the account type argument only to pick the button label; the trial type
         * has no constant here.
         */
        private const val IAP_ACCOUNT = "kIAPAccount"

        /** A form for an account of [accountType]: "kTrialAccount" or "kIAPAccount". */
        fun instance(accountType: String): CreateAccountFragment =
            CreateAccountFragment().apply {
                arguments = Bundle().apply { putString(ARG_ACCOUNT_TYPE, accountType) }
            }
    }
}
