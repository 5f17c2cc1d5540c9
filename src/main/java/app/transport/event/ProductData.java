/*
 * Value holder for an optional product ID that compares equal to any ProductDataBase reporting the
 * same ID, with two null IDs counting as equal.
 */
package app.transport.event;

import androidx.annotation.Nullable;

public final class ProductData extends ProductDataBase {
    public final Integer productId;

    public ProductData(@Nullable Integer productId) {
        this.productId = productId;
    }

    @Override
    @Nullable
    public final Integer getProductId() {
        return productId;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through getProductId, so another ProductDataBase subclass with the same ID is
        // equal here; hashCode likewise uses only the ID, taking 0 when it is null.
        if (o instanceof ProductDataBase) {
            Integer otherId = ((ProductDataBase) o).getProductId();
            if (productId == null) {
                return otherId == null;
            }
            return productId.equals(otherId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (productId == null ? 0 : productId.hashCode()) ^ 0xf4243;
    }

    @Override
    public final String toString() {
        return "ProductData{productId=" + productId + "}";
    }
}
