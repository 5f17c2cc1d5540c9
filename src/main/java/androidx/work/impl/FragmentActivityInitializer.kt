package androidx.work.impl

import androidx.fragment.app.Fragment

/**
 * Lazy initializer of a fragment's value; kind 4 gives the activity the fragment is attached to.
 */
class FragmentActivityInitializer(private val owner: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        4 -> (owner as Fragment).requireActivity()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
