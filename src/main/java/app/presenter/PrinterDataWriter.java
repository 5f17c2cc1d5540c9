/*
 * Inserts an encoded description of a printer device into the capability content provider. The row
 * gets version 2 and _id 0. DeliveryPrinterInfo encodes the device, its scanner type, a package
 * name and the device's Android ID, and the resulting data and parameters go into the row.
 * Encoding errors and insert failures are both swallowed, so the caller gets no signal of failure.
 */
package app.presenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.platform.ContentResolverHolder;


import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.CapabilityContract;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DeliveryPrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public final class PrinterDataWriter{
	public ContentResolverHolder contentResolverHolder;

	public final void insertPrinterInfo(@NonNull PrinterDevice printerDevice) {
		new CapabilityContract();
		ContentResolver cr = contentResolverHolder.contentResolver;
		String androidId = Settings.Secure.getString(cr, "android_id");
		ContentValues contentValues = new ContentValues();
		contentValues.clear();
		contentValues.put("version", Integer.valueOf(2));
		contentValues.put("_id",Integer.valueOf(0));
		int scannerType = 0;
		// Devices other than IjCsPrinterExtension are encoded with scanner type 0.
		if (printerDevice instanceof IjCsPrinterExtension) {
			scannerType = ((IjCsPrinterExtension)printerDevice).getScannerType();
		}
		try {
			DeliveryPrinterInfo encoded = new DeliveryPrinterInfo()
					.setEncodeParms(printerDevice, scannerType, "com.example.mobileapp", androidId)
					.excecuteEncode();
			contentValues.put("data", encoded.mData);
			contentValues.put("parms", encoded.mParms);
		} catch (CLSS_Exception ignore) {
			// On an encoding failure the values become null, and the insert below still runs with
			// them. Any exception it throws is swallowed.
			contentValues = null;
		}
		try {
			Uri uri = CapabilityContract.capabilityUri;
			cr.insert(uri, contentValues);
			return;
		} catch (Exception e) {
			return;
		}
	}
}
