/*
 * Immutable event carrying a non-null payload, a fixed DEFAULT priority, no code and optional
 * product data. Equality accepts any EventBase whose code is null and whose payload, priority and
 * product data match, and hashCode mixes those same three fields.
 */
package app.transport.event;

import androidx.annotation.Nullable;

public final class Event<T> extends EventBase<T> {
    public final T payload;
    public final DeliveryMode priority;
    public final ProductData productData;

    /**
     * The unchecked cast to T is not verified at runtime, so a payload of the wrong type only
     * fails where it is later used as T.
     */
    @SuppressWarnings("unchecked")
    public Event(Object payload, @Nullable ProductData productData) {
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = (T) payload;
        this.priority = DeliveryMode.DEFAULT;
        this.productData = productData;
    }

    @Override
    @Nullable
    public final Integer getCode() {
        return null;
    }

    @Override
    public final T getPayload() {
        return payload;
    }

    @Override
    public final DeliveryMode getPriority() {
        return priority;
    }

    @Override
    @Nullable
    public final ProductDataBase getProductData() {
        return productData;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof EventBase) {
            EventBase<?> other = (EventBase<?>) o;
            // An EventBase with a non-null code is never equal to this event, because this event's
            // code is always null.
            if (other.getCode() == null) {
                if (payload.equals(other.getPayload()) && priority.equals(other.getPriority())) {
                    if (productData == null ? other.getProductData() == null : productData.equals(other.getProductData())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // codeは常にnullのため、そのハッシュは0として扱う
        int h = ((1000003 * 1000003 ^ payload.hashCode()) * 1000003 ^ priority.hashCode()) * 1000003;
        // Null product data contributes 0, consistent with equals treating two null product data
        // values as equal.
        return (productData == null ? 0 : productData.hashCode()) ^ h;
    }

    @Override
    public final String toString() {
        return "Event{code=null, payload=" + payload + ", priority=" + priority + ", productData=" + productData + "}";
    }
}
