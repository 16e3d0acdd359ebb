/*
 * Shows the subscriptions screen. onCreate loads the layout, places a MySubscriptionListFragment
 * in the my_subscription_fragment container, and then collects the view model's
 * subscriptionListItems. The size of each list it emits is written into the contextual menu's
 * right button. The view model comes from a factory looked up in the Koin scope, and both are
 * lazy, so neither exists until the collector first touches viewModel.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module
import com.torretro.android.core.fragment.MySubscriptionListFragment
import com.torretro.android.core.viewmodel.mysubscription.MySubscriptionsViewModel
import com.torretro.android.core.viewmodel.mysubscription.MySubscriptionsViewModelFactory
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class MySubscriptionsActivity : BaseNavigationActivity() {

    private val viewModelFactory: MySubscriptionsViewModelFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<MySubscriptionsViewModelFactory>()
    }

    private val viewModel: MySubscriptionsViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[MySubscriptionsViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscriptions)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.my_subscription_fragment, MySubscriptionListFragment())
            .commit()

        // Setup observers for data
        lifecycleScope.launch {
            // Each emission overwrites the button text. For example, a list of 3 items shows "3".
            // The collection runs in lifecycleScope until that scope is cancelled.
            viewModel.subscriptionListItems.collect { items ->
                getSubscriptionListSize(items.size)
            }
        }
    }

    fun getSubscriptionListSize(number: Int) {
        // The safe calls skip both steps when mAppContextualMenu or its rightButton is null, so
        // that emission shows no count.
        mAppContextualMenu?.rightButton?.text = number.toString()
        mAppContextualMenu?.rightButton?.setTextColor(ContextCompat.getColor(this, R.color.default_text_color))
    }

    override fun currentModule(): Module = Module.MySubscriptions
}
