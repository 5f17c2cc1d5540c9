/*
 * Option type with no state of its own; the shared EMPTY instance serves wherever a DefaultConfig
 * is needed.
 */
package config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.ObjectUtils;

import java.util.Arrays;

public final class DefaultConfig {
    @NonNull
    public static final DefaultConfig EMPTY = new DefaultConfig( 0 );

    public DefaultConfig(){}

    @Override
    public final boolean equals( @Nullable final Object rhs ) {
        if ( (Object) rhs == this ) {
            return true;
        } else if ( !( rhs instanceof DefaultConfig ) ) {
            return false;
        }
        // From here the outcome does not depend on either instance, because every comparison uses
        // constant null arguments, so all DefaultConfig instances compare alike.
        if ( !ObjectUtils.equal( null, null ) ) {
            return false;
        } else if ( !ObjectUtils.equal( null, null ) ) {
            return false;
        } else if ( !ObjectUtils.equal( null, null ) ) {
            return false;
        } else if ( !ObjectUtils.equal( null, null ) ) {
            return false;
        } else {
            return ObjectUtils.equal( null, null );
        }
    }

    @Override
    public final int hashCode() {
        // Hashes a fixed array of constants, so every instance has the same hash code.
        Object[] values = new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null};
        return Arrays.hashCode(values);
    }

    public DefaultConfig( int unused ){}
}
