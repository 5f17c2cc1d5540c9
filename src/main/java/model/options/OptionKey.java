/*
 * A string-valued option. Two keys are equal when the other object is an OptionKey with an equal
 * value; null, other types and a null value on the other key give false.
 */
package model.options;

public final class OptionKey implements OptionBase {
    public String value = "";

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            return ((OptionKey) obj).value.equals(this.value);
        } catch (Exception unused) {
            return false;
        }
    }
}
