/*
 * Base activity that turns the fragments a subclass supplies into tabs and into pages of a
 * swipe-toggle pager, with the tab layout and the pager kept in step both ways. Each tab's text
 * comes from the fragment's "title" argument. Subclasses may override the tab listener callbacks,
 * which are empty here, and can hide the tabs or lock swiping while the activity runs.
 */
package co.tallato.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import co.tallato.widgets.SwipeToggleViewPager

import com.google.android.material.tabs.TabLayout

import org.octa.tallato.R

abstract class TabsActivity : MasterActivity(), TabLayout.OnTabSelectedListener {
    
    private var pagerAdapter: TabsPagerAdapter? = null
    
    /**
     * Called twice in onCreate, once for the tab titles and once for the pager, so both calls must
     * return the fragments in the same order for tab i to match page i.
     */
    abstract fun getFragmentsForTabs(): List<Fragment>
    
    override fun getLayoutRes(): Int {
        return R.layout.activity_tabs
    }
    
    fun disableSwipe() {
        findViewById<SwipeToggleViewPager>(R.id.swipeToggleViewPager).setSwipeEnabled(false)
    }
    
    fun enableSwipe() {
        findViewById<SwipeToggleViewPager>(R.id.swipeToggleViewPager).setSwipeEnabled(true)
    }
    
    fun hideTabLayout() {
        findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        for(fragment in getFragmentsForTabs()) {
            val tab: TabLayout.Tab = findViewById<TabLayout>(R.id.tabs).newTab()
            val title: String? = fragment.arguments?.getString("title")
            tab.contentDescription = title + " " + getString(R.string.tab)
            findViewById<TabLayout>(R.id.tabs).addTab(tab.setText(title))
        }
        pagerAdapter = TabsPagerAdapter(supportFragmentManager, getFragmentsForTabs())
        with(findViewById<SwipeToggleViewPager>(R.id.swipeToggleViewPager)) {
            this.adapter = pagerAdapter
        }
        // Pager swipes move the tab indicator and tab taps move the pager; without both listeners
        // the two would drift apart.
        findViewById<SwipeToggleViewPager>(R.id.swipeToggleViewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabs)))
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById<SwipeToggleViewPager>(R.id.swipeToggleViewPager)))
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)

    }
    
    fun showTabLayout() {
        findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {

    }
}
