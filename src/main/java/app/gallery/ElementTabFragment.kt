/*
 * Shows a two-tab pager whose tabs each host a StickerWorkFragment, built from the tag, size and
 * uuid this fragment received in its arguments. onAttach reads the arguments. onCreateView
 * inflates the binding and attaches an empty adapter. Tabs are only added when the lazy-load base
 * calls loadData, or again through retry. The fragment is registered on RxBus from onCreate until
 * onDestroy, and the binding exists only between onCreateView and onDestroyView.
 */
package app.gallery

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.hwangjr.rxbus.RxBus
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.base.LazyLoadFragment
import app.ui.binding.PagerTabsBinding
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.widget.CustomSmartTabLayout

open class ElementTabFragment: LazyLoadFragment() {
    /**
     * Default values that onAttach overwrites from the arguments; they are then copied into every
     * tab's Bundle.
     */
    private var size: Int = 16
    private var tag: String = "ElementFragment"
    /**
     * String resource ids, one tab per entry; populateTabs turns each into a title with getString.
     */
    private var tabTitles: Array<Int> = arrayOf(R.string.all, R.string.unused)
    private var fragments: FragmentPagerItems? = null
    private var tabPagerAdapter: FragmentPagerItemAdapter? = null
    private var tabLayout: CustomSmartTabLayout? = null
    private var viewPager: ViewPager? = null
    private var binding: PagerTabsBinding? = null
    /**
     * Non-null view of binding; it throws if read before onCreateView or after onDestroyView has
     * cleared it.
     */
    private val getBinding: PagerTabsBinding get() = binding!!
    private var nowUuid = ""

    private fun bindViews2(contentView: View) {
        tabLayout = getBinding.tabs
        viewPager = getBinding.pager
        setupPager()
        setupListeners()
    }

    private fun setupListeners() {
    }

    private fun setupPager() {
        fragments = FragmentPagerItems(requireContext())
        // Uses childFragmentManager so the page fragments are owned by this fragment.
        tabPagerAdapter = FragmentPagerItemAdapter(childFragmentManager, fragments!!)
        viewPager?.adapter = tabPagerAdapter
    }
    private fun populateTabs() {
        tabTitles.forEach {
            // Every tab gets a Bundle with the same three values, so the tabs differ only by their
            // title.
            fragments!!.add(FragmentPagerItem.of(getString(it), StickerWorkFragment::class.java,
                Bundle().apply {
                    putString("tag", this@ElementTabFragment.tag)
                    putInt("size", this@ElementTabFragment.size)
                    putString("now-uuid", nowUuid)
                }))
        }
        tabPagerAdapter?.notifyDataSetChanged()
        // Runs after the items are added and the adapter is notified, so the tab strip builds one
        // tab per page.
        tabLayout?.setViewPager(viewPager!!)
    }

    override fun loadData() {
        populateTabs()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing "tag" yields null and keeps the current value.
        tag = arguments?.getString("tag", null) ?: tag
        // When arguments exist but lack "size", getInt returns the default 16.
        size = arguments?.getInt("size", 16) ?: 16
        // A missing uuid becomes the empty string.
        nowUuid = arguments?.getString("now-uuid") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PagerTabsBinding.inflate(inflater, container, false)
        bindViews2(getBinding.root)
        return getBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun retry() {
        populateTabs()
    }
}
