package app.transport.event;

import androidx.annotation.Nullable;

public abstract class EventBase<T> {
    @Nullable
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract DeliveryMode getPriority();

    @Nullable
    public abstract ProductDataBase getProductData();
}
