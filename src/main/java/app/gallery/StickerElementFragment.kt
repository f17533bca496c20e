/*
 * Lazily loads sticker categories through StickerCategoriesTask, showing a loading view while the
 * request runs and a tappable retry image if it fails. The view pager and its adapter are built
 * empty in onCreateView, and on success populateTabs adds one StickerFragment page per category to
 * that shared FragmentPagerItems list. Tabs are custom image views whose icons are read from the
 * task's items by page position. The fragment is registered with RxBus from onCreate until
 * onDestroy, while the binding exists only between onCreateView and onDestroyView.
 */
package app.gallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.art.StickerCategoriesTask
import app.base.LazyLoadFragment
import com.bumptech.glide.request.RequestOptions
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import app.ui.binding.ElementFragmentBinding
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.network.entity.StickerCategory
import com.evrarel.jalnonor.widget.CustomSmartTabLayout
import com.hwangjr.rxbus.RxBus
import network.StickerCallback

/** The loaded sticker categories (StickerCategoriesTask.getItems). */
private val StickerCategoriesTask.items get() = getItems()

class StickerElementFragment: LazyLoadFragment() {
    private var tabLayout: CustomSmartTabLayout? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: FragmentPagerItemAdapter? = null
    private var items: FragmentPagerItems? = null

    private var binding: ElementFragmentBinding? = null
    // Throws if used before onCreateView or after onDestroyView, because binding is cleared there.
    private val requireBinding get() = binding!!

    private var tag: String = "ElementFragment"
    private var size = 16
    // Created on first access, so the task is bound when loading first happens rather than when
    // the fragment is constructed.
    private val viewModel by lazy {
        StickerCategoriesTask(bindUntilDestroyView())
    }

    companion object {}

    override fun loadData() {
        loadStickers()
    }

    override fun retry() {
        loadStickers()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the current tag when there are no arguments or the "tag" entry is absent.
        tag = arguments?.getString("tag", null) ?: tag
        // When arguments exist but lack "size", getInt returns the default 16.
        size = arguments?.getInt("size", 16) ?: 16
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RxBus registration follows the fragment's lifetime, not its view's, and is matched by
        // the unregister in onDestroy.
        RxBus.get().register(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        binding = ElementFragmentBinding.inflate(inflater, container, false)
        setupViews(requireBinding.root)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun loadStickers() {
        // Each attempt resets the state that error() sets: spinner shown, retry image hidden.
        requireBinding.loadingView.visibility = View.VISIBLE
        requireBinding.retryImage.visibility = View.GONE

        viewModel.execute(object : StickerCallback {
            override fun start() {

            }

            override fun finish(httpError: HttpError?) {

            }

            override fun error(e: HttpError) {
                requireBinding.loadingView?.visibility = View.GONE
                requireBinding.retryImage?.visibility = View.VISIBLE
            }

            override fun success() {
                requireBinding.loadingView.visibility = View.GONE
                // An empty category list hides the spinner without showing the retry image, so the
                // pager stays empty.
                if (viewModel.items.isNotEmpty()) {
                    populateTabs()
                }
            }

        })
    }

    private fun setupViews(contentView: View) {
        tabLayout = requireBinding.tabLayout
        viewPager = requireBinding.viewPager
        requireBinding.retryImage.setOnClickListener { loadStickers() }

        // The adapter must exist before the tab layout is configured; the tab view factory runs
        // only once populateTabs calls setViewPager.
        setupPager()
        setupTabLayout()
    }

    private fun setupTabLayout() {
        tabLayout ?: return

        tabLayout?.setCustomTabView { container, position, _ ->
            val view = layoutInflater.inflate(R.layout.sticker_tab_layout, tabLayout!!.parent as ViewGroup, false) as ImageView
            val options = RequestOptions().placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder)
            // With no categories loaded, the tab shows the placeholder drawable instead of
            // indexing into an empty list.
            if (viewModel.items.isNotEmpty()) {
                Glide.with(this).load((viewModel.items[position] as StickerCategory).iconUrl).apply(options).into(view)
            } else {
                Glide.with(this).load(R.drawable.ic_placeholder).apply(options).into(view)
            }
            view
        }
    }

    private fun setupPager() {
        val context = requireContext()
        items = FragmentPagerItems(context)
        pagerAdapter = FragmentPagerItemAdapter(childFragmentManager, items!!)
        viewPager?.adapter = pagerAdapter
    }

    private fun populateTabs() {
        if (viewModel.items.isNotEmpty()) {
            (viewModel.items as List<StickerCategory>).forEachIndexed { index, item ->
                val bundle = Bundle()
                // Each page gets the category id as its tag, the title, and this fragment's size;
                // the id also serves as the page title.
                bundle.putString("tag", item.id)
                bundle.putString("title", item.title)
                bundle.putInt("size", size)
                items!!.add(FragmentPagerItem.of(item.id, StickerFragment::class.java, bundle))
            }

            // Many categories scroll instead of sharing the width evenly
            if (viewModel.items.size > 7) {
                tabLayout?.setDistributeEvenly(false)
            } else {
                tabLayout?.setDistributeEvenly(true)
            }
        }

        // The adapter is notified after all pages are added, then setViewPager builds one tab per
        // page through the custom tab view.
        pagerAdapter?.notifyDataSetChanged()
        tabLayout?.setViewPager(viewPager!!)
    }

}
