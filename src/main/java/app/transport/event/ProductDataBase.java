/*
 * Abstract type exposing one nullable product ID that product data equality compares.
 */
package app.transport.event;

import androidx.annotation.Nullable;

public abstract class ProductDataBase {
    @Nullable
    public abstract Integer getProductId();
}
