package app.ui.handlers

import kotlin.reflect.KClassifier
import kotlin.reflect.KType

/** The classifier of the first type argument in types (kind 1, the only kind built). */
class ActivityCallbackFunction(val types: List<KType>, val kind: Int) : () -> KClassifier? {
    override fun invoke(): KClassifier? = types[0].classifier
}
