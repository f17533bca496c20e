/*
 * Shows a full-screen dialog titled from an entry removed once from the shared KeyValueStore,
 * falling back to a fixed string, with a close button that dismisses. The binding exists only
 * between onCreateView and onDestroyView.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.FullScreenDialogFragment
import app.core.KeyValueStore
import app.ui.binding.FragmentUnlockStreetBinding
import com.evrarel.jalnonor.R

class UnlockStreetFragment : FullScreenDialogFragment() {

    companion object


    private var title: String? = null

    private var _binding: FragmentUnlockStreetBinding? = null
    private val binding: FragmentUnlockStreetBinding
        get() = _binding!!

    private fun onCloseClicked(view: View?) {
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUnlockStreetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Removing rather than reading means the title appears only once; a recreated view, or a
        // stored value that is not a String, falls back to the default.
        title = KeyValueStore.instance.map.remove("KEY_UNLOCKSTREET_TITLE") as? String
        binding.titleText.text = title ?: getString(R.string.unlock_street_title)

        binding.closeButton.setOnClickListener { onCloseClicked(it) }
    }
}
