package com.evrarel.jalnonor

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.LoadingActivity
import app.ui.binding.DrawerMainBinding

/**
 * The main screen: a drawer over a pager of pages (gallery, daily art, streets, create, my art)
 * chosen by the five labels of the bottom bar. LaunchActivity opens it after the splash.
 */
class MainActivity : LoadingActivity() {

    private lateinit var binding: DrawerMainBinding

    /** The pages, in the order of the bar's labels. */
    private val pages = arrayListOf<Fragment>()

    private lateinit var labels: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val bar = binding.header
        labels = listOf(bar.labelOne, bar.labelTwo, bar.labelThree, bar.labelFour, bar.labelFive)
        // Lazy pages load their data when they become visible, which this behaviour reports.
        bar.pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
        bar.pager.offscreenPageLimit = labels.size
        bar.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectLabel(position)
        })
        labels.forEachIndexed { index, label ->
            label.setOnClickListener { selectPage(index) }
        }
        bar.includedBar.firstButton.setOnClickListener { binding.drawer.openDrawer(Gravity.START) }
        selectLabel(0)
    }

    /** Shows the page of a label; a label whose page has not joined yet only stays selected. */
    fun selectPage(index: Int) {
        if (index < pages.size) {
            binding.header.pager.setCurrentItem(index, false)
        }
        selectLabel(index)
    }

    private fun selectLabel(index: Int) {
        labels.forEachIndexed { i, label ->
            label.isSelected = i == index
            label.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.tab_selected else R.color.tab_normal))
        }
        binding.header.includedBar.titleView.text = labels[index].text
    }

    fun closeDrawer() {
        binding.drawer.closeDrawer(Gravity.START)
    }

    override fun onBackPressed() {
        if (binding.drawer.isDrawerOpen(Gravity.START)) {
            closeDrawer()
        } else {
            super.onBackPressed()
        }
    }
}
