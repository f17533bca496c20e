package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.PagerTabsBinding
import com.evrarel.jalnonor.R
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

/**
 * The My Art page of the main screen: a tab strip over a pager of three tabs, the arts the user
 * coloured (MyArtFragment2), the user's own creations (MyArtFragment3) and the favourites
 * (MyArtFragment).
 */
class MyArtPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = PagerTabsBinding.inflate(inflater, container, false)
        val tabs = FragmentPagerItems.with(requireContext())
            .add(R.string.my_art_tab_coloured, MyArtFragment2::class.java)
            .add(R.string.my_art_tab_created, MyArtFragment3::class.java)
            .add(R.string.my_art_tab_favourites, MyArtFragment::class.java)
            .create()
        binding.pager.adapter = FragmentPagerItemAdapter(childFragmentManager, tabs)
        binding.tabs.setViewPager(binding.pager)
        return binding.root
    }
}
