/*
 * Fluent builder for SearchHandler, obtained through aSearchHandler because the constructor is
 * private. Each with-method stores its argument and returns the same builder, so calls can be
 * chained in any order. build creates the handler from the stored activity and search view. It
 * then passes in the callback and the drawer parts, and calls setup last, after those setters.
 */
package com.torretro.android.core.search

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.ce.view.floatingsearchview.FloatingSearchView
import com.torretro.android.core.dao.AccountManager

/** To use SearchHandler for displaying search bar in any screen */
class SearchHandlerBuilder private constructor() {

    private var activity: AppCompatActivity? = null
    private var searchView: FloatingSearchView? = null
    private var searchHandlerCallBack: SearchHandlerCallBack? = null

    private var accountManager: AccountManager? = null
    private var drawerLayout: DrawerLayout? = null
    private var drawerLeft: View? = null

    fun withActivity(activity: AppCompatActivity): SearchHandlerBuilder {
        this.activity = activity
        return this
    }

    fun withSearchView(searchView: FloatingSearchView): SearchHandlerBuilder {
        this.searchView = searchView
        return this
    }

    fun withSearchHandlerCallBack(searchHandlerCallBack: SearchHandlerCallBack): SearchHandlerBuilder {
        this.searchHandlerCallBack = searchHandlerCallBack
        return this
    }

    fun withAccountManager(accountManager: AccountManager): SearchHandlerBuilder {
        this.accountManager = accountManager
        return this
    }

    /**
     * The layout and its left view are set together so they always come from the same call.
     */
    fun withDrawerLayoutAndDrawerLeft(drawerLayout: DrawerLayout, drawerLeft: View): SearchHandlerBuilder {
        this.drawerLayout = drawerLayout
        this.drawerLeft = drawerLeft
        return this
    }

    /**
     * Activity, search view and callback must be set first, or the !! throws a
     * NullPointerException; the drawer values may stay null.
     */
    fun build(): SearchHandler {
        return SearchHandler(activity!!, searchView!!).apply {
            setSearchHandlerCallBack(searchHandlerCallBack!!)
            setDrawerLayout(drawerLayout)
            setDrawerLeft(drawerLeft)
            setup()
        }
    }

    companion object {
        fun aSearchHandler(): SearchHandlerBuilder {
            return SearchHandlerBuilder()
        }
    }
}
