package app.concurrent;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class EnumSetConstructor implements ObjectConstructor<Object>
{
    public final Type type;
    public EnumSetConstructor(Type type)
    {
        this.type = type;
    }

    /**
     * Returns an empty EnumSet of the first type argument; for example, EnumSet<Color> gives
     * EnumSet.noneOf(Color.class). A raw type, or an argument that is not a Class, throws JsonIOException.
     */
    @Override
    public final Object construct() {
        Type type = this.type;
        if (!(type instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumSet type: " + type.toString());
        }
        Type type2 = ((ParameterizedType)type).getActualTypeArguments()[0];
        if (type2 instanceof Class) {
            return EnumSet.noneOf((Class)type2);
        }
        throw new JsonIOException("Invalid EnumSet type: " + type.toString());
    }
}
