/*
 * Shows a simple dialog with an optional title, an optional message and one action button, set up
 * through newInstance. newInstance stores the texts, the close-button flag and the message
 * alignment in the fragment arguments, and keeps the click callback in a field. onViewCreated
 * reads the arguments back and shows only the views whose text is non-null. onResume sizes the
 * window to 90 percent of the screen width, with a height that fits its content.
 */
package com.torretro.android.core.views

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.torretro.android.core.databinding.FragmentBaseDialogBinding
import com.torretro.android.core.utils.hide

class BaseLexiDialog : DialogFragment() {

    private lateinit var binding: FragmentBaseDialogBinding
    /**
     * Set only by newInstance; it runs just before the dialog dismisses when the right button is
     * tapped.
     */
    private var onRightButtonClickListener: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            FragmentBaseDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDialogUI()
    }

    private fun setupDialogUI() {
        val title = requireArguments().getString(DIALOG_TITLE_KEY)
        val message = requireArguments().getString(DIALOG_MESSAGE_KEY)
        val okButtonText = requireArguments().getString(DIALOG_OK_BUTTON_TEXT_KEY)
        val hideCloseBtn = requireArguments().getBoolean(HIDE_CLOSE_BUTTON, false)
        // Gravity.START applies when no alignment was stored, and the same value is used for both
        // title and message.
        val alignment = requireArguments().getInt(MESSAGE_TEXT_ALIGNMENT, Gravity.START)

        title?.let {
            binding.dialogTitle.text = it
            binding.dialogTitle.visibility = View.VISIBLE
            binding.dialogTitle.gravity = alignment
        }

        message?.let {
            binding.dialogMessage.text = it
            binding.dialogMessage.visibility = View.VISIBLE
            binding.dialogMessage.gravity = alignment
        }

        // With null button text, the button keeps its layout state and gets no click handler, so
        // the callback never runs.
        okButtonText?.let {
            binding.dialogButtonRight.text = it
            binding.dialogButtonRight.visibility = View.VISIBLE
            binding.dialogButtonRight.setOnClickListener {
                onRightButtonClickListener?.invoke()
                dismiss()
            }
        }

        // A hidden close button gets no handler; otherwise tapping it dismisses the dialog without
        // calling the right-button callback.
        if (hideCloseBtn){
            binding.closeBtn.hide()
        } else {
            binding.closeBtn.setOnClickListener {
                dismiss()
            }
        }

    }

    companion object {
        const val OFFLINE_MODE_DIALOG = "OfflineModeDialog"
        private const val DIALOG_TITLE_KEY = "dialog_title"
        private const val DIALOG_MESSAGE_KEY = "dialog_message"
        private const val DIALOG_OK_BUTTON_TEXT_KEY = "dialog_ok_button_text"
        private const val HIDE_CLOSE_BUTTON = "hide_close_button"
        private const val MESSAGE_TEXT_ALIGNMENT = "message_text_alignment"

        /**
         * Null texts are stored as null, which leaves the matching view untouched when the dialog
         * is set up.
         */
        fun newInstance(
            title: String?,
            message: String?,
            okButtonText: String?,
            hideCloseButton: Boolean = false,
            messageTextAlignment: Int = Gravity.START,
            onRightButtonClickListener: (() -> Unit)?
        ): BaseLexiDialog {
            val fragment = BaseLexiDialog()
            fragment.onRightButtonClickListener = onRightButtonClickListener
            val args = Bundle()
            args.putString(DIALOG_TITLE_KEY, title)
            args.putString(DIALOG_MESSAGE_KEY, message)
            args.putString(DIALOG_OK_BUTTON_TEXT_KEY, okButtonText)
            args.putBoolean(HIDE_CLOSE_BUTTON, hideCloseButton)
            args.putInt(MESSAGE_TEXT_ALIGNMENT, messageTextAlignment)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // On a 1080-pixel-wide screen this gives 972 pixels; toInt drops any fraction.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        dialog?.window?.setLayout(
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
