/*
 * Implements the Firebase ComponentFactory by passing the container straight to AbtRegistrar.a and
 * returning its result unchanged.
 */
package app.firebase.abt;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class AbtComponentFactory implements ComponentFactory {
    @Override
    public Object create(ComponentContainer container) {
        return AbtRegistrar.a(container);
    }
}
