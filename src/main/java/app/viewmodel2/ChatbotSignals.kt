/*
 * Holds a large set of MutableLiveData<Void?> fields that act as payload-less triggers shared
 * through one ViewModel. Code posts to a field to announce that something happened, and observers
 * react to the notification rather than to a value, since the only value a Void? can hold is null.
 * Every field is public and mutable, so any component that obtains this ViewModel can both fire
 * and observe any trigger, and no order of calls is enforced. A nested Listener interface
 * separately declares a setup-completion callback.
 */
package app.viewmodel2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ChatbotSignals : ViewModel() {
    /**
     * Firing means setValue(null) on the main thread or postValue(null) from elsewhere; LiveData
     * notifies active observers on every set even though the value stays null, and a field set at
     * least once also hands that null to observers attached later, so a late subscriber can react
     * to an old trigger.
     */
    val signal01 = MutableLiveData<Void?>()
    val signal02 = MutableLiveData<Void?>()
    val signal03 = MutableLiveData<Void?>()
    val signal04 = MutableLiveData<Void?>()
    val signal05 = MutableLiveData<Void?>()
    val signal06 = MutableLiveData<Void?>()
    val signal07 = MutableLiveData<Void?>()
    val signal08 = MutableLiveData<Void?>()
    val signal09 = MutableLiveData<Void?>()
    val signal10 = MutableLiveData<Void?>()
    val signal11 = MutableLiveData<Void?>()
    val signal12 = MutableLiveData<Void?>()
    val signal13 = MutableLiveData<Void?>()
    val signal14 = MutableLiveData<Void?>()
    val signal15 = MutableLiveData<Void?>()
    val signal16 = MutableLiveData<Void?>()
    val signal17 = MutableLiveData<Void?>()
    val signal18 = MutableLiveData<Void?>()
    val signal19 = MutableLiveData<Void?>()
    val signal20 = MutableLiveData<Void?>()
    val signal21 = MutableLiveData<Void?>()
    val signal22 = MutableLiveData<Void?>()
    val signal23 = MutableLiveData<Void?>()
    val signal24 = MutableLiveData<Void?>()
    val signal25 = MutableLiveData<Void?>()
    val signal26 = MutableLiveData<Void?>()
    val signal27 = MutableLiveData<Void?>()
    val signal28 = MutableLiveData<Void?>()
    val signal29 = MutableLiveData<Void?>()
    val signal30 = MutableLiveData<Void?>()
    val signal31 = MutableLiveData<Void?>()
    val signal32 = MutableLiveData<Void?>()
    val signal33 = MutableLiveData<Void?>()
    val signal34 = MutableLiveData<Void?>()
    val signal35 = MutableLiveData<Void?>()
    val signal36 = MutableLiveData<Void?>()
    val signal37 = MutableLiveData<Void?>()
    val signal38 = MutableLiveData<Void?>()
    val signal39 = MutableLiveData<Void?>()
    val signal40 = MutableLiveData<Void?>()
    val signal41 = MutableLiveData<Void?>()
    val signal42 = MutableLiveData<Void?>()
    val signal43 = MutableLiveData<Void?>()
    val signal44 = MutableLiveData<Void?>()
    val signal45 = MutableLiveData<Void?>()
    val signal46 = MutableLiveData<Void?>()
    val signal47 = MutableLiveData<Void?>()
    val signal48 = MutableLiveData<Void?>()
    val signal49 = MutableLiveData<Void?>()
    val signal50 = MutableLiveData<Void?>()
    val signal51 = MutableLiveData<Void?>()
    val signal52 = MutableLiveData<Void?>()
    val signal53 = MutableLiveData<Void?>()
    val LoadingSStarted = MutableLiveData<Void?>()
    val badIntensityPrinterRouterConfirmed = MutableLiveData<Void?>()
    val diagnosticsCanceled = MutableLiveData<Void?>()
    val confirmActionClicked = MutableLiveData<Void?>()
    val failureDismissClicked = MutableLiveData<Void?>()
    val failureConfirmed = MutableLiveData<Void?>()
    val noRouterSelected = MutableLiveData<Void?>()
    val phonePrinterActionClicked = MutableLiveData<Void?>()
    val nextEvent = MutableLiveData<Void?>()
    val retryEvent = MutableLiveData<Void?>()
    val closeEvent = MutableLiveData<Void?>()
    val startEvent = MutableLiveData<Void?>()
    val dialogRequest = MutableLiveData<Void?>()
    val clickSignal = MutableLiveData<Void?>()
    val backEvent = MutableLiveData<Void?>()

    /** Told when a setup has completed. */
    interface Listener {
        // Implementers receive one callback with no arguments and no result.
        fun onSetupComplete()
    }
}
