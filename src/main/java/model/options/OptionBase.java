package model.options;

/**
 * Marker of the option records.
 */
public interface OptionBase {
}
