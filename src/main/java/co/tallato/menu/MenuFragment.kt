/*
 * Shows the menu list screen. onViewCreated obtains the view model, attaches a MenuAdapter to the
 * recycler view and observes the view model. Each onResume loads groups chosen from the host
 * activity's launch intent, and the observer then hands them to the adapter. As the adapter's
 * MenuClickManager, it intercepts item clicks that need a connection while offline.
 */
package co.tallato.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.sdk.model.common.Action
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.dynamicmenu.MenuClickManager
import javax.inject.Inject

class MenuFragment : BaseMvvmFragment(), MenuClickManager {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter


    private lateinit var viewModel: MenuViewModel
    private lateinit var menuAdapter: MenuAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(org.octa.tallato.R.layout.fragment_more_info, container, false)
    }

    override fun getAttachedActivity(): Activity? = activity

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        val launchIntent = activity?.intent
        // onResume runs after onViewCreated, so viewModel is set, and the groups reload on every
        // resume. A missing action, or one without menuGroups, passes null, and the view model
        // then falls back to the configured groups.
        val action = launchIntent?.getParcelableExtra<Action>("EXTRA_KEY_ACTION")
        val isMapType = launchIntent?.getBooleanExtra("is_map_type_menu",false) == true
        if (isMapType) {
            viewModel.loadMapGroups()
        } else {
            viewModel.loadMenuGroups(action?.menuGroups)
        }
        val title = launchIntent?.getStringExtra(Intent.EXTRA_TITLE)
        (activity as AppCompatActivity?)?.supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            // A null title leaves whatever title the action bar already had.
            if(title!=null) setTitle(title)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel must be set before observeLiveData subscribes to it and before onResume loads
        // groups.
        viewModel = ViewModelProvider(this, createViewModel(MenuViewModel::class.java)).get(
            MenuViewModel::class.java
        )
        initMenuList()
        observeLiveData()
        analyticsPlatformAdapter.moreInfoScreenDisplayed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Always shows the connection error dialog and reports true.
     */
    override fun onWebViewItemRequiresConnection(): Boolean {
        connectionErrorDialog()
        return true
    }

    override fun onMenuItemClicked(item: MenuItem): Boolean {
        // Only offline clicks on an action whose screen equals native_app_support, ignoring case,
        // are stopped here with the connection error dialog and return true; any other click
        // returns false.
        if (!isOnline) {
            if (item.action?.screen != null && item.action?.screen.equals("native_app_support", true)) {
                connectionErrorDialog()
                return true
            }
        }
        return false
    }

    override fun onLogInInitiated() {}

    override fun onLogOutInitiated() {}

    override fun onActionSheetClicked(actionSheetType: String?) {}

    private fun initMenuList() {
        // The adapter is built only while a context is attached; the recycler view is looked up in
        // this fragment's view.
        context?.let {
            menuAdapter = MenuAdapter( it, this)
            view?.findViewById<LinearRecyclerView>(R.id.moreInfoMenuGroupRecyclerView).apply {
                this?.adapter = menuAdapter
            }
        }
    }

    private fun observeLiveData() {
        // Each emitted list replaces the adapter's groups wholesale; null errors are ignored and
        // others go to handleError.
        viewModel.menuListLiveData.observe(this, Observer { menuGroups ->
            menuAdapter.menuGroups = menuGroups
        })

        viewModel.errorLiveData.observe(this, Observer {
            it?.let {
                handleError(it)
            }
        })
    }

    override fun shouldUseTaskStack() = false

}
