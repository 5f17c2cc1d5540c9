/*
 * Registry hook that creates IjPrinter objects: resolve maps category 3 to a new instance, and
 * intercept rebuilds a generic device as an IjPrinter unless its model supports JPEG direct or
 * that check throws.
 */
package printer;

import app.net.ReflectUtils;

import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Registry;

public final class PrinterFactory implements Registry.Interceptor {

    public static final PrinterFactory INSTANCE = new PrinterFactory();

    @Override
    public @Nullable PrinterDevice resolve(final int category) { return 3 == category ? new IjPrinter() : null; }

    @Override
    public @Nullable final PrinterDevice intercept(final PrinterDevice lf) {

        try { if (CLSSUtility.isSupportJpegDirect(lf.getModelName())) return null; }
        catch (final CLSS_Exception ex)
        {
            return null;
        }

        final IjPrinter ij = new IjPrinter();

        ij.setDeviceCategory(lf.getDeviceCategory());
        ij.setIpAddress(lf.getIpAddress());
        ij.setMacAddress(lf.getMacAddress());
        ij.setModelName(lf.getModelName());

        // Annotated fields are copied after the identity fields and before capabilities are
        // parsed.
        ReflectUtils.copyAnnotatedFields(lf, ij);

        // Only a copy whose capabilities parse with result 0 is returned; otherwise null.
        return ij.parseCapabilities() == 0 ? ij : null;
    }
}
