/*
 * Shows the app-info menu entries as a vertical list and sends each tapped entry's Module to
 * NavigationManager. Because it extends BaseNavigationActivity, setting the bound root view also
 * builds the drawer and toolbar for the AppInfo module.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.adapters.MenuViewAdapter
import com.torretro.android.core.databinding.ActivityAppInfoBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.utils.MenuUtils

class AppInfoActivity : BaseNavigationActivity() {
    /**
     * The activity itself, kept as the context the click listener uses for navigation.
     */
    private var context: Context = this
    private lateinit var binding: ActivityAppInfoBinding
    private lateinit var recyclerView: RecyclerView

    override fun currentModule(): Module {
        return Module.AppInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs after setContentView, so the recycler from the binding is attached and the base
        // drawer already exists.
        setupMenuLayout()
    }

    private fun setupMenuLayout() {
        recyclerView = binding.mainRecycler
        val lman = LinearLayoutManager(this)
        recyclerView.layoutManager = lman
        val items = MenuUtils.appInfoMenuItems()
        // Each click passes the tapped item's Module to NavigationManager with this activity as
        // the context.
        val adapter = MenuViewAdapter(this, items, null, object : OnItemClickListener<Module> {
            override fun onItemClick(item: Module) {
                NavigationManager.goToModule(context, item)
            }
        })
        recyclerView.adapter = adapter
    }
}
