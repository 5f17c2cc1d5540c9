/*
 * Supplies a value chosen by kind and converts ClassifierRef receivers to Java classes. With kind
 * 2, get reads O4_2's supplier, casts it to N4_2 and returns its zzb result; any other kind does
 * the same through o5_2 and r5_2. Both extensions cast the receiver to
 * ClassBasedDeclarationContainer to reach its jClass.
 */
package app.kotlin.classes

import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.o5_2
import com.google.android.gms.internal.measurement.r5_2
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import reflect.ClassifierRef

class JavaClassMappings(val kind: Int) : ResultSource {
    override fun get(): Any {
        when (this.kind) {
            2 -> {
                return (O4_2.supplier.get() as N4_2).zzb()
            }

            else -> {
                return (o5_2.supplier.get() as r5_2).zzb()
            }
        }
    }

    companion object {
        fun ClassifierRef<*>.toJavaClass(): Class<*> {
            // Throws ClassCastException when the receiver is not a ClassBasedDeclarationContainer.
            return (this as ClassBasedDeclarationContainer).jClass
        }


        // Maps primitive classes to their boxed counterparts.
        fun ClassifierRef<*>.toJavaObjectType(): Class<*> {
            val jClass = (this as ClassBasedDeclarationContainer).jClass
            // Reference types come back unchanged, so String stays String.
            if (!jClass.isPrimitive) {
                return jClass
            }
            // Matches the primitive's Java name, e.g. "int" yields java.lang.Integer and "void"
            // yields java.lang.Void.
            when (jClass.name) {
                "boolean" -> return Boolean::class.javaObjectType
                "char" -> return Char::class.javaObjectType
                "byte" -> return Byte::class.javaObjectType
                "short" -> return Short::class.javaObjectType
                "int" -> return Int::class.javaObjectType
                "float" -> return Float::class.javaObjectType
                "long" -> return Long::class.javaObjectType
                "double" -> return Double::class.javaObjectType
                "void" -> return Void::class.java
                else -> {
                    return jClass
                }
            }
        }
    }
}
