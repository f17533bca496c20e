package app.gallery

import P1.a_2
import P1.b_2
import P1.c_2
import Q.h_2
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.art.StickerCategoriesTask
import app.base.LazyLoadFragment
import app.transform.ImageLoader
import app.ui.binding.ElementFragmentBinding
import com.bumptech.glide.Glide
import com.evrarel.jalnonor.R
import com.evrarel.jalnonor.network.entity.HttpError
import com.evrarel.jalnonor.network.entity.StickerCategory
import com.evrarel.jalnonor.widget.CustomSmartTabLayout
import event.MessageBus
import network.StickerCallback

class StickerElementFragment: LazyLoadFragment() {
    private var tabLayout: CustomSmartTabLayout? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: b_2? = null
    private var items: c_2? = null

    private var binding: ElementFragmentBinding? = null
    private val requireBinding get() = binding!!

    private var tag: String = "ElementFragment"
    private var size = 16
    /**
     * Created on first use and bound with bindUntilDestroyView.
     */
    private val viewModel by lazy {
        StickerCategoriesTask(bindUntilDestroyView())
    }

    companion object

    override fun loadData() {
        loadStickers()
    }

    override fun retry() {
        loadStickers()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the default "ElementFragment" tag when no "tag" argument is given.
        tag = arguments?.getString("tag", null) ?: tag
        // When arguments exist but lack "size", getInt returns 0, not 16.
        size = arguments?.getInt("size") ?: 16
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so registration outlives view recreation.
        MessageBus.instance.register(this)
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
        MessageBus.instance.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, requireBinding throws until onCreateView inflates again.
        binding = null
    }

    private fun loadStickers() {
        // Each attempt shows the loading view and hides the retry image.
        requireBinding.loadingView.visibility = View.VISIBLE
        requireBinding.retryImage.visibility = View.GONE

        viewModel.execute(callback = object : StickerCallback {
            override fun onStart() {

            }

            override fun onHttpError(httpError: HttpError) {

            }

            override fun onError(e: HttpError) {
                // Shows the retry image, whose click listener calls loadStickers again.
                requireBinding.loadingView?.visibility = View.GONE
                requireBinding.retryImage?.visibility = View.VISIBLE
            }

            override fun success() {
                // An empty result adds no pages.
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

        setupPager()
        setupTabLayout()
    }

    private fun setupTabLayout() {
        tabLayout ?: return

        tabLayout?.setCustomTabView { container, position, _ ->
            val view = layoutInflater.inflate(R.layout.sticker_tab_layout, tabLayout!!.parent as ViewGroup, false) as ImageView
            val options = h_2().R(R.drawable.ic_placeholder).h(R.drawable.ic_placeholder)
            // Without loaded categories, each tab shows the placeholder drawable.
            if (viewModel.items.isNotEmpty()) {
                ImageLoader.with(this).load((viewModel.items[position] as StickerCategory).iconUrl).apply(options).into(view)
            } else {
                Glide.with(this).load(R.drawable.ic_placeholder).apply(options).into(view)
            }
            view
        }
    }

    private fun setupPager() {
        val context = requireContext()
        items = c_2(context)
        pagerAdapter = b_2(childFragmentManager, items!!)
        viewPager?.adapter = pagerAdapter
    }

    private fun populateTabs() {
        if (viewModel.items.isNotEmpty()) {
            (viewModel.items as List<StickerCategory>).forEachIndexed { index, item ->
                val bundle = Bundle()
                bundle.putString("tag", item.id)
                bundle.putString("title", item.title)
                bundle.putInt("size", size)
                // Each category becomes a StickerFragment page with its id, title and the size
                // argument.
                items!!.add(a_2.d(item.id, StickerFragment::class.java, bundle))
            }

            // Many categories scroll instead of sharing the width evenly
            if (viewModel.items.size > 7) {
                // For example, 8 categories scroll, while 7 share the width.
                tabLayout?.setDistributeEvenly(false)
            } else {
                tabLayout?.setDistributeEvenly(true)
            }
        }

        // The adapter is notified before setViewPager, so tabs are built from the updated page
        // list.
        pagerAdapter?.notifyDataSetChanged()
        tabLayout?.setViewPager(viewPager!!)
    }

}
