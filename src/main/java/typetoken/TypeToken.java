/*
 * Captures a full generic type such as List<String>, which erasure would otherwise lose, and keeps
 * it canonicalized with its raw class and a cached hash, so tokens compare by type.
 */
package typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {
    public final Class<? super T> rawType;
    public final int hash;
    public final Type type;

    @SuppressWarnings({ "unchecked" })
    public TypeToken() {
        // An anonymous subclass such as new TypeToken<List<String>>() {} records its type argument
        // in its generic superclass, giving type List<String> and rawType List.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superClass;
            if (parameterized.getRawType() == TypeToken.class) {
                type = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
                rawType = (Class<? super T>) $Gson$Types.getRawType(type);
                hash = type.hashCode();
                return;
            }
        } else if (superClass == TypeToken.class) {
            throw new IllegalStateException(
        "TypeToken must be created with a type argument: new TypeToken<...>() {}; "
            + "When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    @SuppressWarnings({ "unchecked" })
    public TypeToken(Type type) {
        // Null is rejected before canonicalizing, so equal types given in different forms yield
        // equal tokens and hashes.
        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
            && $Gson$Types.equals(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
