/*
 * Shows a full-screen dialog whose title comes from an entry taken once from the shared
 * KeyValueStore, with a fixed string as the fallback, plus a close button that dismisses. The
 * binding is non-null only between onCreateView and onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.FragmentUnlockPicBinding
import com.evrarel.jalnonor.R

class UnlockPicFragment : FullScreenDialogFragment() {

    companion object


    private var title: String? = null

    private var _binding: FragmentUnlockPicBinding? = null
    private val binding: FragmentUnlockPicBinding
        get() = _binding!!

    private fun onCloseClicked(view: View?) {
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUnlockPicBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // remove consumes the entry, so a later view creation shows the fallback title; a
        // non-String value also becomes null.
        title = KeyValueStore.instance.map.remove("KEY_UNLOCKPIC_TITLE") as? String
        binding.titleText.text = title ?: getString(R.string.pro_colorpaint)

        binding.closeButton.setOnClickListener { onCloseClicked(it) }
    }
}
