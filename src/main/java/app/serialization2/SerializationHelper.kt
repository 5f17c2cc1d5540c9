/*
 * Gathers unrelated static helpers behind a SettingSource whose zza picks one of two suppliers by
 * the type code. addSaturated and produce update an AtomicLong request counter with
 * compare-and-set retry loops that treat Long.MAX_VALUE as unbounded: one adds with saturation,
 * the other subtracts and never goes below zero. serializerOf finds a kotlinx.serialization
 * serializer for a class purely by reflection, trying several strategies in a fixed order and
 * calling findSerializer for companion objects. The remaining helpers seal list builders, check or
 * clear array slots, and wrap lazy and singleton-list creation.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.serialization2

import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.o5_2
import com.google.android.gms.internal.measurement.r5_2
import supplier.EnumSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.NamedCompanion
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass
import app.measurement.SettingSource

class SerializationHelper(val type: Int) : SettingSource {
	/**
	 * Only type 2 selects the first supplier; every other value, including zero or negative ones,
	 * uses the second.
	 */
	override fun zza(): Any? {
		return when (type) {
			2 -> (O4_2.supplier.get() as N4_2).V()
			else -> (o5_2.supplier.get() as r5_2).a()
		}
	}

	companion object {
		/**
		 * Returns the value before the addition, not the new one; for example cur 5 and l 3 store
		 * 8 and return 5, while a counter already at Long.MAX_VALUE is left unchanged and MAX is
		 * returned.
		 */
		@JvmStatic
		fun addSaturated(al: AtomicLong, l: Long): Long {
			while (true) {
				val cur = al.get()
				if (cur == Long.MAX_VALUE) return Long.MAX_VALUE
				val update = saturatingAdd(cur, l)
				// If another thread changed the counter since it was read, the swap fails and the
				// loop reads it again.
				if (al.compareAndSet(cur, update)) return cur
			}
		}

		@JvmStatic
		fun saturatingAdd(l: Long, l1: Long): Long {
			val res = l + l1
			// With non-negative operands a negative sum can only come from overflow, so
			// Long.MAX_VALUE - 1 plus 2 wraps negative and is clamped to Long.MAX_VALUE.
			return if (res < 0) Long.MAX_VALUE else res
		}

		/**
		 * checkIsMutable runs before the builder is marked read-only, and an empty builder is
		 * replaced by the shared Empty instance.
		 */
		fun complete(b: w8.ListBuilder): w8.ListBuilder {
			b.checkIsMutable()
			b.isReadOnly = true
			return if (b.length > 0) b else w8.ListBuilder.Empty
		}

		/**
		 * Checks only the first count slots and throws at the first null it finds, naming that
		 * index in the message.
		 */
		fun requireNonNullElements(count: Int, os: Array<Any?>) {
			for (i in 0 until count) {
				if (os[i] == null) throw NullPointerException("at index $i")
			}
		}

		/**
		 * Lookup order: plain enum (one with neither Serializable nor Polymorphic),
		 * Companion.serializer(args), object INSTANCE.serializer(), annotated named companion, nested
		 * $serializer.INSTANCE, then PolymorphicSerializer when Polymorphic is present or Serializable
		 * names PolymorphicSerializer.
		 */
		fun serializerOf(c: KClass<*>, vararg b: KSerializer<*>): KSerializer<*>? {
			val c = c.java
			val args = b.copyOf()
			// An enum gets the plain EnumSerializer only when it has neither annotation; an
			// annotated enum falls through to the generated-serializer lookups below.
			val isEnum: Boolean = if (!c.isEnum) false else {
				val annotation1 = c.getAnnotation(Serializable::class.java)
				if (annotation1 != null) {
					false
				} else {
					val annotation2 = c.getAnnotation(Polymorphic::class.java)
					if (annotation2 != null) {
						false
					} else {
						true
					}
				}
			}
			if (isEnum) {
				return EnumSerializer(c.canonicalName, c.enumConstants as Array<Enum<*>>)
			}

			// Serializer exposed by the default companion object
			val companion = try {
				val declaredField = c.getDeclaredField("Companion")
				declaredField.isAccessible = true
				declaredField.get(null)
			} catch (e: Throwable) {
				null
			}
			val serializer1 = if (companion == null) null else findSerializer(companion, *args)
			if (serializer1 != null) return serializer1

			// Object declaration: a single static INSTANCE field and a single no-arg serializer() method
			val serializer2 = run {
				val canonicalName = c.canonicalName
				if (canonicalName == null || canonicalName.startsWith("java.") || canonicalName.startsWith("kotlin.")) {
					return@run null
				}
				// singleOrNull requires exactly one matching field, so a class with no INSTANCE
				// field, or with an ambiguous one, skips this strategy.
				val instanceField = c.declaredFields.singleOrNull {
					it.name == "INSTANCE" && it.type == c && Modifier.isStatic(it.modifiers)
				} ?: return@run null
				val instance = instanceField.get(null)
				val serializerMethod = c.methods.singleOrNull {
					it.name == "serializer" && it.parameterTypes.isEmpty() && it.returnType == KSerializer::class.java
				} ?: return@run null
				serializerMethod.invoke(instance) as? KSerializer<*>
			}
			if (serializer2 != null) return serializer2

			// Companion with a custom name, marked by annotation; then the nested $serializer object
			val namedCompanionClass = c.declaredClasses.firstOrNull { it.getAnnotation(NamedCompanion::class.java) != null }
			val namedCompanion = if (namedCompanionClass != null) {
				try {
					val declaredField = c.getDeclaredField(namedCompanionClass.simpleName)
					declaredField.isAccessible = true
					declaredField.get(null)
				} catch (e: Throwable) {
					null
				}
			} else {
				null
			}
			var serializer3 = if (namedCompanion == null) null else findSerializer(namedCompanion, *args)
			if (serializer3 == null) {
				// Only NoSuchFieldException is caught here; other reflection errors propagate to
				// the caller.
				serializer3 = try {
					val serializerClass = c.declaredClasses.singleOrNull { it.simpleName == "\$serializer" }
					serializerClass?.getField("INSTANCE")?.get(null) as? KSerializer<*>
				} catch (e: NoSuchFieldException) {
					null
				}
			}
			if (serializer3 != null) return serializer3

			return run {
				val annotation1 = c.getAnnotation(Polymorphic::class.java)
				if (annotation1 == null) {
					val annotation2 = c.getAnnotation(Serializable::class.java)
					// Matches a class annotated with Serializable(with =
					// PolymorphicSerializer::class) even when it has no Polymorphic annotation.
					if (annotation2 != null && annotation2.with == PolymorphicSerializer::class) {
						PolymorphicSerializer(c.kotlin)
					} else {
						null
					}
				} else {
					PolymorphicSerializer(c.kotlin)
				}
			}
		}

		fun createBuffer(): w8.ListBuilder {
			return w8.ListBuilder(10)
		}

		/**
		 * Looks up a serializer overload with exactly args.size KSerializer parameters, so two
		 * type-argument serializers select serializer(KSerializer, KSerializer). getDeclaredMethod
		 * only finds methods declared on the runtime class itself.
		 */
		fun findSerializer(serializerLookup: Any, vararg args: KSerializer<*>): KSerializer<*>? {
			return try {
				// Every parameter is declared as KSerializer<*>, so only overloads taking exactly
				// args.size serializers match.
				val types = Array(args.size) { KSerializer::class.java }
				val method = serializerLookup.javaClass.getDeclaredMethod("serializer", *types)
				val result = method.invoke(serializerLookup, *args)
				if (result is KSerializer<*>) result else null
			} catch (e: NoSuchMethodException) {
				null
			} catch (e: InvocationTargetException) {
				val ex = e.cause
				// Exceptions thrown inside serializer() are wrapped again around the underlying
				// cause, keeping the cause's message or else the original one.
				if (ex != null) throw InvocationTargetException(ex, ex.message ?: e.message) else throw e
			}
		}

		fun isInterface(c: KClass<*>): Boolean {
			return c.java.isInterface
		}

		fun <T> createLazy(
			mode: LazyThreadSafetyMode,
			initializer: Function0<T>
		): Lazy<T> {
			return when (mode) {
				LazyThreadSafetyMode.SYNCHRONIZED -> lazy(mode, initializer)
				LazyThreadSafetyMode.PUBLICATION -> lazy(mode, initializer)
				LazyThreadSafetyMode.NONE -> lazy(mode, initializer)
			}
		}

		fun <T> createSynchronizedLazy(
			initializer: Function0<T>
		): Lazy<T> {
			return lazy(initializer)
		}

		fun singletonListOf(obj: Any?): List<Any?> {
			val list1 = Collections.singletonList(obj)
			return list1
		}

		/**
		 * Subtracts the produced count l unless the counter is unbounded. For example, cur 3 and l
		 * 5 give -2, which is reported through RxJavaPlugins and stored as 0.
		 */
		fun produce(al: AtomicLong, l: Long) {
			while (true) {
				val cur = al.get()
				if (cur == Long.MAX_VALUE) return
				var update = cur - l
				if (update < 0) {
					io.reactivex.plugins.RxJavaPlugins.onError(IllegalStateException("More produced than requested: $update"))
					update = 0
				}
				if (al.compareAndSet(cur, update)) return
			}
		}

		fun clearAt(i: Int, os: Array<Any?>) {
			// An index at or past the end of the array is ignored instead of throwing.
			if (i >= os.size) return
			os[i] = null
		}
	}
}
