/*
 * Lets the user set the monograph font size as a percentage with a SeekBar and saves every change
 * to the notes database through mAccountManager. The stored percentage is read once in onCreate.
 * The bar's progress is that percentage minus mMinValue, so progress 0..250 maps to 50..300
 * percent.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import android.widget.SeekBar

import com.torretro.android.core.databinding.ActivityTextSizeBinding
import com.torretro.android.core.enums.Module

import kotlin.math.roundToInt

class TextSizeActivity : BaseNavigationActivity() {

    // Declare ViewBinding
    private lateinit var binding: ActivityTextSizeBinding

    private var mMinValue = 50 // default: 50
    private var mMaxValue = 300 // default: 300
    private var mInterval = 10 // default: 10
    private var fontSize = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Initialize ViewBinding
        binding = ActivityTextSizeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        fontSize = mAccountManager.getNotesDb().getMonographFontSizePercentage()

        setupUI()

    }

    private fun setupUI() {
        // Setup seekbar; its progress is the font size offset by mMinValue
        binding.fontSizeSeeker.setMax(mMaxValue - mMinValue)
        binding.fontSizeSeeker.setProgress(fontSize - mMinValue)

        binding.fontSizeSeeker.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var progressInput = progress

                // Turns progress back into a percentage, then snaps it to the nearest multiple of
                // mInterval. For example, progress 127 gives 177, 17.7 rounds to 18, and 180 is
                // saved; the bar itself is not moved to the snapped value.
                progressInput += mMinValue
                if (progressInput > mMaxValue) {
                    progressInput = mMaxValue
                } else if (progressInput < mMinValue) {
                    progressInput = mMinValue
                } else if (mInterval != 1 && progressInput % mInterval != 0) {
                    val roundedVal = (progressInput.toFloat() / mInterval.toFloat()).roundToInt()
                    progressInput = mInterval * roundedVal
                }

                // Saves on every change, including those caused by setProgress in setup and in
                // reset, not only those from user drags.
                mAccountManager.getNotesDb().setMonographFontSize(progressInput)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Setup reset button
        binding.textSizeResetButton.setOnClickListener {
            // Reset moves the bar to progress 50, which is 100 percent, and also writes 100
            // directly, so the value is stored even when the progress does not change.
            binding.fontSizeSeeker.setProgress(Integer.parseInt("100") - mMinValue)
            mAccountManager.getNotesDb().setMonographFontSize(Integer.parseInt("100"))
        }
    }

    override fun currentModule(): Module {
        return Module.TextSize
    }
}
