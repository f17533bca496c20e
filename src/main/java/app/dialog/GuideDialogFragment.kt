/*
 * Full-screen guide dialog that inflates four animated pages into a ViewPager, adds one indicator
 * dot per page, and plays only the animation of the page being shown. onCreateView creates the
 * binding and then calls buildGuidePages, which reads it, so that order must hold. helpFlag picks
 * which page backgrounds appear and whether the skip button stays hidden until the last page.
 * After layout the pager height is set to the tallest page, and dismiss cancels every animation.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.AnimationCardBinding
import app.ui.binding.AnimationItemBinding
import app.ui.binding.AnimationOverlayBinding
import app.ui.binding.BlurDialogBinding
import app.ui.binding.DialogGuideBinding
import com.airbnb.lottie.LottieAnimationView
import com.evrarel.jalnonor.R
import ext.afterLayout
import ext.dp

class GuideDialogFragment: FullScreenDialogFragment() {
	private var binding: DialogGuideBinding? = null
	private val requireBinding get() = binding!!
	/**
	 * Lazy and removed from the shared map, so the value is taken once per fragment and later
	 * reads return the cached result; a missing or non-Boolean entry yields false.
	 */
	private val helpFlag by lazy { KeyValueStore.instance.map.remove(ARGS_IS_HELP) as? Boolean ?: false }

	/**
	 * Kept in page order so that onPageSelected can match a page position to its animation by
	 * index.
	 */
	private val guideViews = ArrayList<LottieAnimationView>()
	/**
	 * One-based number of the selected page: page index 2 is stored as 3.
	 */
	private var currentPage = 1

	private fun buildGuidePages() {
		// Cleared so that building the pages again after the view is recreated does not keep
		// animations from the old views.
		guideViews.clear()
		val vp = requireBinding.vpGuide
		val listBinding = ArrayList<ViewBinding>()

		// 1
		AnimationItemBinding.inflate(LayoutInflater.from(requireActivity()), vp, false).also {
			listBinding.add(it)
			guideViews.remove(it.animation)
			guideViews.add(it.animation)
			// Page 0 gets playAnimation() here because onPageSelected does not fire for the page shown first.
			it.animation.playAnimation()
		}

		// 2
		AnimationCardBinding.inflate(LayoutInflater.from(requireActivity()), vp, false).also {
			listBinding.add(it)
			guideViews.remove(it.animation)
			guideViews.add(it.animation)
		}

		// 3
		AnimationOverlayBinding.inflate(LayoutInflater.from(requireActivity()), vp, false).also {
			listBinding.add(it)
			guideViews.remove(it.animation)
			guideViews.add(it.animation)
			// Help mode shows this page's background, while the next page's blur background is
			// shown only outside help mode.
			it.background.visibility = if (helpFlag) View.VISIBLE else View.GONE
		}

		// 4
		BlurDialogBinding.inflate(LayoutInflater.from(requireActivity()), vp, false).also {
			listBinding.add(it)
			guideViews.remove(it.animation)
			guideViews.add(it.animation)
			it.blurBackground.visibility = if (helpFlag) View.GONE else View.VISIBLE
			// The confirm button on the last page closes the guide.
			it.confirmButton.setOnClickListener { v -> onDoneClick(v) }
		}

		val dotContainer = requireBinding.dotContainer
		listBinding.forEachIndexed { i, _ ->
			val dot = ImageView(requireActivity())
			// The view must be added first, because addView gives the dot its LinearLayout layout
			// params, which the cast two lines down needs.
			dotContainer.addView(dot)
			dot.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
			dot.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
			(dot.layoutParams as LinearLayout.LayoutParams).marginStart = if (i == 0) 0 else dp(6)
			dot.isSelected = i == 0
			dot.setImageResource(R.drawable.ic_pager_indicator)
		}
		
		val views = listBinding.map { it.root }
		vp.adapter = GuidePagerAdapter(views)
		// With four pages, a limit of 4 keeps every page instantiated, so the adapter does not
		// remove views that guideViews still refers to.
		requireBinding.vpGuide.offscreenPageLimit = 4
		requireBinding.vpGuide.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

			override fun onPageSelected(position: Int) {
				// The dot count equals the page count, so n - 1 is the last page index.
				val n = requireBinding.dotContainer.childCount
                // Outside help mode, the skip button appears once the last page is reached and is
                // never hidden again.
                if (!helpFlag && position == n - 1) {
                    if (requireBinding.skipButton.visibility == View.INVISIBLE) {
                        requireBinding.skipButton.visibility = View.VISIBLE
                    }
                }

				for (i in 0 until n) {
					requireBinding.dotContainer.getChildAt(i)?.isSelected = i == position
				}

				// Only the selected animation plays and all others pause, so switching pages never
				// leaves two animations running.
				for (i in 0 until guideViews.size) {
					if (i == position) {
						guideViews[i].playAnimation()
					} else {
						guideViews[i].pauseAnimation()
					}
				}

				currentPage = position + 1
			}

			override fun onPageScrollStateChanged(state: Int) {}
		})
		// 适配wrap_content
		vp.afterLayout { updatePagerHeight() }

		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
		// it appears on the last page.
		if (!helpFlag) {
            requireBinding.skipButton.visibility = View.INVISIBLE
        }
		requireBinding.skipButton.setOnClickListener { onSkipClick(it) }
	}

	/**
	 * Uses each page's measured height from the finished layout. For heights 400, 520 and 480 the
	 * pager gets 520, and an empty list gives 0.
	 */
	private fun updatePagerHeight() {
		// adapter的view height
		val pagerAdapter = requireBinding.vpGuide.adapter as GuidePagerAdapter
		// 由于这里是加载比较固定的4个layout，所以不要求view的高宽一致
		// 这里我们取出最大的高度来显示
		val maxHeight = pagerAdapter.views
			.map { it.measuredHeight }
			.maxOrNull() ?: 0
		requireBinding.vpGuide.layoutParams.height = maxHeight
		// Changing layoutParams alone does not re-measure the view, so a layout pass is requested.
		requireBinding.vpGuide.requestLayout()
	}

	private fun onDoneClick(v: View) {
		dismiss()
	}

	private fun onSkipClick(v: View) {
		dismiss()
	}

	override fun dismiss() {
		super.dismiss()
		// Cancels the animations after the dialog is dismissed, so paused or offscreen animations
		// are stopped as well.
		guideViews.forEach { it.cancelAnimation() }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = DialogGuideBinding.inflate(inflater, container, false)
		buildGuidePages()
		return requireBinding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// From here on requireBinding throws, so nothing may touch the views after onDestroyView.
		binding = null
	}

	/**
	 * Serves a fixed list of prebuilt views. instantiateItem returns the view itself as the page
	 * key, so isViewFromObject only needs to compare the two, and destroyItem removes that same
	 * view.
	 */
	class GuidePagerAdapter(val views: List<View>): PagerAdapter() {

		override fun getCount(): Int = views.size

		override fun isViewFromObject(view: View, `object`: Any): Boolean {
			return view == `object`
		}

		override fun instantiateItem(container: ViewGroup, position: Int): Any {
			val v = views[position]
			container.addView(v)
			return v
		}

		override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
			container.removeView(views[position])
		}
	}

	companion object {
		private const val ARGS_IS_HELP = "ARGS_IS_HELP"
	}
}
