package app.copy;

import printer.Printer;

/** The printer a copy job goes to. */
public final class CopyTargetInfo {
    public Printer printer;
}
