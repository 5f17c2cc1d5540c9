package app.concurrent;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

public final class MessageConstructor implements ObjectConstructor<Object>
{
    public final String message;

    public MessageConstructor(String message)
    {
        this.message = message;
    }

    /**
     * Never returns. It always throws JsonIOException carrying the stored message.
     */
    @Override
    public final Object construct()
    {
        throw new JsonIOException(message);
    }
}
