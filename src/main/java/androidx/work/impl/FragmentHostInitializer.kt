package androidx.work.impl

import androidx.fragment.app.Fragment

/**
 * Lazy initializer of a fragment's value; kind 1 gives the object hosting the fragment.
 */
class FragmentHostInitializer(private val owner: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> (owner as Fragment).requireHost()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
