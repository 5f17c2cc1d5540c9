/*
 * Registry interceptor that turns printer records into IjCsPrinterExtension objects, shared
 * through the single instance field.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.printer;

import androidx.annotation.Nullable;

import app.net.ReflectUtils;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Registry;

public final class IjPrinterFactory implements Registry.Interceptor {
    public static final IjPrinterFactory instance = new IjPrinterFactory();

    @Nullable
    @Override
    public final PrinterDevice resolve(int category) {
        // Only category 1 gets a fresh extension object; every other category yields null.
        if (1 == category) {
            return new IjCsPrinterExtension();
        } else {
            return null;
        }
    }

    @Nullable
    @Override
    public final PrinterDevice intercept(PrinterDevice source) {
        // Copies category, addresses and model name through setters, then the remaining annotated
        // fields by reflection, so the new object mirrors source.
        IjCsPrinterExtension out = new IjCsPrinterExtension();
        out.setDeviceCategory(source.getDeviceCategory());
        out.setIpAddress(source.getIpAddress());
        out.setMacAddress(source.getMacAddress());
        out.setModelName(source.getModelName());
        ReflectUtils.copyAnnotatedFields(source, out);
        // A non-zero result from parseCapabilities rejects the printer, and null is returned in
        // place of the copy.
        if (out.parseCapabilities() == 0) {
            return out;
        } else {
            return null;
        }
    }
}
