/*
 * Does two jobs that share two loosely typed fields. With factory as a UnaryFunction and cache as
 * a KeyedMap, as the secondary constructor sets them, resolveCached returns a per-class
 * serializer. Each class's serializer is built once and kept behind a soft reference. With factory
 * as an Rpc and cache as a Bundle, filterMessage sends that Bundle whenever a successful task's
 * result contains the google.messenger key.
 */
package app.printing

import android.os.Bundle
import supplier.CacheEntry
import supplier.CacheValue
import supplier.Cacheable
import supplier.KeyedMap
import app.functions.UnaryFunction
import app.messaging.FailureExecutor
import com.google.android.gms.cloudmessaging.Rpc as MessengerHelper
import app.messaging.SuccessExecutor
import app.serialization.Serializer
import app.kotlin.classes.JavaClassMappings.Companion.toJavaClass
import app.tasks.MessageInterceptor
import com.google.android.gms.tasks.Task as TaskResult
import java.lang.ref.SoftReference
import reflect.ClassifierRef

class PushMessageProcessor() : MessageInterceptor, Cacheable {

    @JvmField
    var factory: Any? = null

    @JvmField
    var cache: Any? = null

    constructor(factory: UnaryFunction) : this() {
        this.factory = factory
        cache = KeyedMap<Any?>()
    }

    // double-checked lookup of the soft-referenced codec for the class
    override fun resolveCached(c: ClassifierRef<*>): Serializer<*>? {
        // The map must already hold a CacheEntry for every class asked for, because a missing
        // entry makes this cast throw.
        val cacheEntry = (cache as KeyedMap<*>).get(c.toJavaClass()) as CacheEntry

        var cachedValue: Any? = cacheEntry.reference.get()

        if (cachedValue == null) {
            // Locking the entry lets only one thread build the serializer for a class. The re-read
            // picks up a value another thread stored while this one waited.
            synchronized(cacheEntry) {
                cachedValue = cacheEntry.reference.get()
                if (cachedValue == null) {
                    // Wrapping the result keeps a null serializer cached, separate from a
                    // reference that was cleared or never set.
                    val computedValue = CacheValue((factory as UnaryFunction).invoke(c) as Serializer<*>?)
                    cachedValue = computedValue
                    cacheEntry.reference = SoftReference(computedValue)
                }
            }
        }

        return (cachedValue as CacheValue<*>).value as Serializer<*>?
    }

    override fun filterMessage(task: TaskResult<*>): Any {
        var result = task
        val helper = factory as MessengerHelper

        // Failed tasks, and results without the key, are returned unchanged.
        if (result.isSuccessful()) {
            val bundle = result.getResult() as Bundle?
            if (bundle != null && bundle.containsKey("google.messenger")) {
                result = helper.send(cache as Bundle).continueWith(FailureExecutor.INSTANCE, SuccessExecutor.INSTANCE)
            }
        }
        return result
    }

}
