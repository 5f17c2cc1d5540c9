package scanner

import printer.Printer

/**
 * A selected device that only scans. It keeps the Printer members the scan screen reads: its
 * nickname and its scan settings list.
 */
open class ScannerDevice : Printer()
