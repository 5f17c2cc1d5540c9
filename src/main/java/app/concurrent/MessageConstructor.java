package app.concurrent;

import com.google.gson.JsonIOException;

public final class MessageConstructor implements v_2<Object>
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
    public final Object a()
    {
        String string = this.message;
        throw new JsonIOException(string);
    }
}
