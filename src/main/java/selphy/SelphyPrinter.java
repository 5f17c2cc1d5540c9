package selphy;

import printer.Printer;

/**
 * A SELPHY compact photo printer. Its home menu offers photo print, photo layout and document
 * print only.
 */
public class SelphyPrinter extends Printer {
}
