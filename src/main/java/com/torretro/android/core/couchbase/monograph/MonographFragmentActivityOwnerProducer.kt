/*
 * Supplies the fragment's host activity as a no-argument function, so the activity is only looked
 * up when the function is invoked.
 */
package com.torretro.android.core.couchbase.monograph

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class MonographFragmentActivityOwnerProducer(private val fragment: Fragment) : Function0<FragmentActivity> {
    override operator fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
