package app.measurement;

// Holder of the enum switch ordinal map, which the compiler generates for switch statements.
public final class EnumSwitchMap {
}
