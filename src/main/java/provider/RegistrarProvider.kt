package provider

import androidx.fragment.app.Fragment
import app.di2.SettingsComponent

/**
 * Lazy initializer of a fragment's PrinterRegistrar, built on the fragment's context (kind 1).
 */
class RegistrarProvider(private val owner: Any?, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> SettingsComponent.create((owner as Fragment).requireContext()).buildUseCase()
        else -> throw IllegalArgumentException("kind $kind")
    }
}
