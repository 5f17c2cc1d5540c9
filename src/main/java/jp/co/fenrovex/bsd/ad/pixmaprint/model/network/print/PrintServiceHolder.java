/*
 * Holds a PrintService reference so ImageWriterThread can record failed pages.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print;

public final class PrintServiceHolder
{
    public final PrintService service;

    public PrintServiceHolder(final PrintService service)
    {
        this.service = service;
    }
}
