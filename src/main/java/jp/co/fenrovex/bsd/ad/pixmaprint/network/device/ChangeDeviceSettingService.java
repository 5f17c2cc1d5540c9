/*
 * Bound service that starts a settings-change thread: startDeviceSetting builds an initialized
 * CLSSPrintSettings carrying only the agreement value, passes it with serial number, MAC address
 * and handler to a new ChangeSettingThread, starts it and returns it to the caller.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.device;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import clss.CLSSPrintSettings;

public class ChangeDeviceSettingService extends Service {

	IBinder binder = new ServiceBinder(this);
	
	public ChangeSettingThread startDeviceSetting(String serialNumber, byte[] macAddress, int agreement, Handler handler){
		
		CLSSPrintSettings setting = new CLSSPrintSettings();
		setting.init();
		
		// Set after init() so init cannot overwrite it.
		setting.pli_agreement = agreement;
		
		ChangeSettingThread thread = new ChangeSettingThread(serialNumber, this, macAddress, setting, handler);
		thread.start();
		
		return thread;	 
	}	
		
	@Override
	public IBinder onBind(Intent intent) {
		
		return binder;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		
		// Returning true makes Android call onRebind when clients bind again.
		return true;
	}

}
