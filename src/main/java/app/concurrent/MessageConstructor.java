package app.concurrent;

public final class MessageConstructor implements v_2<Object>
{
    public final String message;

    public MessageConstructor(String message)
    {
        this.message = message;
    }

    /**
     * Never returns. It always throws C1.p_2 carrying the stored message.
     */
    @Override
    public final Object a()
    {
        String string = this.message;
        throw new C1.p_2(string);
    }
}
