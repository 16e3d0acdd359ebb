/*
 * Shows a search box where the user finds an institution and signs in through that institution's
 * identity provider. Once two or more characters are typed, the code asks AuthViewModel for
 * matching institutions and shows the observed list in a suggestion card. Clicking a row stores
 * that provider and starts the sign-in with its domain hint. When a login result arrives, the
 * stored provider is saved, the fragment pops itself and LoginActivity is told of an SSO login.
 * The view model's isLoading value shows or dismisses a progress dialog.
 */
package com.torretro.android.core.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.adapters.ProviderAdapter
import com.torretro.android.core.databinding.SignInAnotherWayBinding
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.utils.UserType
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show
import com.torretro.android.core.utils.toggleVisibility
import com.torretro.android.core.viewmodel.AuthViewModel
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import com.torretro.android.core.views.LexiProgressDialog
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class SignInAnotherWayFragment : Fragment() {
    lateinit var binding: SignInAnotherWayBinding

    private var progressDialog: LexiProgressDialog? = null
    private val viewModelFactory: AuthViewModelFactory by lazy {
        getKoinScope().get()
    }
    /**
     * Created through ViewModelProvider with this fragment as owner, using the factory Koin
     * resolves on first access.
     */
    val viewModel: AuthViewModel by lazy {
        ViewModelProvider(
                this, viewModelFactory
        ).get(AuthViewModel::class.java)
    }

    /**
     * Set only when a suggestion row is clicked; while it is null, a login result still pops the
     * fragment but saves nothing and skips successfulLogin.
     */
    private var tempProvider: LexiIdentityProvider? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        binding = SignInAnotherWayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing the text also runs afterTextChanged with an empty string, which hides the card
        // and the clear button.
        binding.siyowSearchview.clearText.setOnClickListener {
            binding.suggestionsCardview.hide()
            binding.siyowSearchview.suggestionsEdittext.text?.clear()
        }

        binding.imageViewBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        binding.siyowSearchview.suggestionsEdittext.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        p0.toString().run {
                            binding.siyowSearchview.clearText.toggleVisibility(isNotEmpty())

                            if (isEmpty()) {
                                binding.suggestionsCardview.hide()
                            } else if (length != 1) {
                                viewModel.getInstitution(this)
                                // Removing earlier observers first keeps one observer per
                                // keystroke from piling up, each of which would rebuild the list
                                // on every update.
                                viewModel.institutionList.removeObservers(viewLifecycleOwner)
                                viewModel.institutionList.observe(viewLifecycleOwner) {
                                    onSignInOtherSetup(it?.filterNotNull() ?: emptyList())
                                }
                            }
                        }
                    }

                    override fun beforeTextChanged(
                            p0: CharSequence?,
                            p1: Int,
                            p2: Int,
                            p3: Int,
                    ) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                }
        )

        // A null result is ignored; any non-null result counts as a finished login.
        viewModel.msalLoginResult.observe(viewLifecycleOwner) {
            it?.run {
                // LiveData calls observers on the main thread, where runOnUiThread runs the block
                // at once, so loading is off and the fragment popped before the provider is saved.
                activity?.runOnUiThread {
                    viewModel.toggleLoading(false)
                    requireActivity().supportFragmentManager.popBackStack()
                }
                // The cast requires the host activity to be LoginActivity and throws otherwise.
                tempProvider?.let { provider ->
                    SharedPreferencesManager.getInstance(requireContext())
                            .saveSelectedProvider(provider)
                    (activity as LoginActivity).successfulLogin(UserType.SSO)
                }
            }
        }

        setupLoading()

        // Focuses the search field and asks for the keyboard so the user can type at once.
        binding.siyowSearchview.suggestionsEdittext.requestFocus()

        val imm = requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(
                binding.siyowSearchview.suggestionsEdittext, InputMethodManager.SHOW_IMPLICIT
        )
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after it is read, so only the first resume after it is set turns
        // loading on.
        if (viewModel.isSSO) {
            viewModel.toggleLoading(true)
            viewModel.isSSO = false
        }
    }

    private fun setupLoading() {
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                // Each true value makes a new dialog and overwrites the reference, so a false
                // value dismisses only the latest one.
                progressDialog = LexiProgressDialog.newInstance()
                progressDialog?.show(requireActivity().supportFragmentManager, "progress_dialog")

            } else {
                progressDialog?.dismiss()
            }
        }
    }

    fun onSignInOtherSetup(lexiIdentityProviders: List<LexiIdentityProvider>) {
        // An empty or all-null result hides the card; otherwise every update builds a fresh
        // adapter that replaces the old one.
        if (lexiIdentityProviders.isEmpty()) {
            binding.suggestionsCardview.hide()
            return
        }

        binding.suggestionsCardview.show()
        ProviderAdapter(lexiIdentityProviders).apply {
            binding.siyowSearchSuggestions.adapter = this
            binding.siyowSearchSuggestions.layoutManager = LinearLayoutManager(requireContext())
            // Null rows are ignored; the provider is remembered before login starts so the result
            // observer can save it.
            onProviderClicked = { provider ->
                provider?.let { prov ->
                    tempProvider = prov
                    val domainHint = prov.domainHint
                    val activity = requireActivity()
                    viewModel.loginWithOther(domainHint, activity)
                }
            }
        }
    }

    override fun onDestroy() {
        //hide the keyboard
        val imm = requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses whichever view in the activity has focus; if none has, the keyboard is left as it
        // is.
        requireActivity().currentFocus?.let { view ->
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        super.onDestroy()
    }
}
