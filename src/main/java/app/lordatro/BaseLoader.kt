package app.lordatro

import app.ui.handlers.ActivityCallbackFunction

class BaseLoader : (Any?, Any?) -> Any? {
    override operator fun invoke(itemType: Any?, pluginLoader: Any?): Any? {
        // Unchecked casts: arguments of any other type throw ClassCastException here.
        val classifier = itemType as P8.c_2<*>
        val typeArgumentList = pluginLoader as List<*>
        // A null result throws NullPointerException.
        val serializers = a7.a_2.h(m9.c_2.a, typeArgumentList, true)!!
        return a7.a_2.e(classifier, serializers, ActivityCallbackFunction(typeArgumentList, 1))
    }
}
