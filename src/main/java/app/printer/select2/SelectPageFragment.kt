/*
 * Binds fragment_select to a SignalViewModel and gives the root view focus, so it receives key
 * events. The back key then finishes the activity through BackKeyListener.
 */
package app.printer.select2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.binding.TwoTextItemBinding
import app.viewmodel2.SignalViewModel
import com.google.firebase.inappmessaging.internal.ViewModelLookup
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Fragment that displays the select page layout.
 *
 * Binds the view model and sets up back key handling in [onViewCreated].
 */
class SelectPageFragment : Fragment(R.layout.fragment_select) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = TwoTextItemBinding(view, null)
        // The view model is looked up with the parent fragment as owner, or with the activity when
        // there is no parent, rather than with this fragment.
        val owner: ViewModelStoreOwner =
            if (parentFragment == null) {
                requireActivity()
            } else {
                requireParentFragment()
            }
        binding.setViewModel(
            ViewModelLookup.get(SignalViewModel::class.java, owner) as SignalViewModel
        )

        view.setOnKeyListener(BackKeyListener(this))
        view.setOnTouchListener(ConsumeTouchListener())
        // A View.OnKeyListener gets key events only while its view has focus, so the view is made
        // focusable in touch mode and then asked for focus.
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }
}
