package reconnect;

import android.content.Context;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import app.discovery.CallbackHolder;
import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import app.discovery.TimeoutTask;
import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printer.Printer;

/**
 * Starts the NSD printer discovery of PrinterDiscovery and reads its results for a printer.
 */
public final class ConnectionHelper {

	private ConnectionHelper() {
	}

	/**
	 * Starts a discovery that stops and reports onTimeout after timeout ms.
	 */
	public static void startDiscovery(int timeout, PrinterDiscovery.DiscoveryCallback callback) {
		Context context = MyApplication.getAppContext();
		PrinterDiscovery discovery = PrinterDiscovery.getInstance();
		startDiscoveryWithoutTimeout(callback);
		synchronized (discovery) {
			discovery.refreshTimer = new Timer();
			discovery.refreshTimer.schedule(new TimeoutTask(context, callback), timeout);
		}
	}

	/**
	 * Starts a discovery that runs until stopDiscovery.
	 */
	public static void startDiscoveryWithoutTimeout(PrinterDiscovery.DiscoveryCallback callback) {
		PrinterDiscovery discovery = PrinterDiscovery.getInstance();
		discovery.stopDiscovery(MyApplication.getAppContext());
		discovery.scanning.set(true);
		discovery.startDiscovery(MyApplication.getAppContext(), callback);
	}

	/**
	 * Sends the results of the running discovery to callback, or starts one for it.
	 */
	public static void setDiscoveryListener(PrinterDiscovery.DiscoveryCallback callback) {
		PrinterDiscovery discovery = PrinterDiscovery.getInstance();
		if (discovery.scanning.get()) {
			discovery.callbackHolder = new CallbackHolder(discovery, callback);
		} else {
			startDiscoveryWithoutTimeout(callback);
		}
	}

	/**
	 * Whether the discovery found the printer, by its NSD uuid.
	 */
	public static boolean isFound(Printer printer, PrinterDiscovery discovery) {
		return printer.getNsdUuid() != null && discovery.printers.containsKey(printer.getNsdUuid());
	}

	/**
	 * The host the discovery found the printer at, or null.
	 */
	public static String getFoundIpAddress(Printer printer, PrinterDiscovery discovery) {
		PrinterInfo info = discovery.printers.get(printer.getNsdUuid());
		return (info != null) ? info.host : null;
	}

	public static String findHost(Printer printer, PrinterDiscovery discovery) {
		return getFoundIpAddress(printer, discovery);
	}

	/**
	 * Stops the running discovery that looks for the printer.
	 */
	public static void cancelDiscovery(Printer printer) {
		PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
	}

	/**
	 * Outcome of connect: the printer still answers at its address, the check could not start,
	 * it was found at a new address, or it was not found.
	 */
	public interface ConnectionCallback {
		void onIpAddressConfirmed();

		void onStatusErrorDetected();

		void onCurrentIpAddressDetected(String ipAddress);

		void onTrackingFailed();
	}

	/** Reply of requestDeviceInfo. */
	public interface DeviceInfoCallback {
		void onReceived(PrinterDeviceInfo info);

		void onFailed();
	}

	/**
	 * Checks that the printer still answers at its address (same MAC); otherwise looks for it by
	 * discovery. Returns 0 when the check started (callback follows), else 1 after
	 * onStatusErrorDetected.
	 */
	public static int connect(PrinterDeviceInfo printer, ConnectionCallback callback) {
		ReconnectTask task = new ReconnectTask(printer, callback);
		if (requestDeviceInfo(printer.getIpAddress(), task) != 0) {
			callback.onStatusErrorDetected();
			return 1;
		}
		return 0;
	}

	/** Reads the device info of the printer at ip; returns the finder's start result. */
	public static int requestDeviceInfo(String ip, DeviceInfoCallback callback) {
		final CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
		final AtomicBoolean replied = new AtomicBoolean(false);
		finder.setReceiver(new CNMLDeviceWifiFinder.ReceiverInterface() {
			@Override
			public void foundDevicesNotify(CNMLDeviceFinderInterface f, int index) {
				if (replied.compareAndSet(false, true)) {
					f.stopFindDevice();
					callback.onReceived(new PrinterDeviceInfo((CNMLDevice) f.getFoundDevices().get(index)));
				}
			}

			@Override
			public void findDeviceFinishNotify(CNMLDeviceFinderInterface f, int statusCode) {
				if (replied.compareAndSet(false, true)) {
					callback.onFailed();
				}
			}

			@Override
			public void foundDevicesV6Notify(CNMLDeviceWifiFinder f, int result) {
			}
		});
		return finder.startFindDevice(ip);
	}

	/** Receives the search result; reports to the connect callback once. */
	public static final class SearchListener {
		public final ConnectionCallback callback;
		public final AtomicBoolean reported = new AtomicBoolean(false);

		SearchListener(ConnectionCallback callback) {
			this.callback = callback;
		}

		public void onPrinterFound(String host) {
			if (reported.compareAndSet(false, true)) {
				callback.onCurrentIpAddressDetected(host);
			}
		}

		public void onPrinterNotFound() {
			if (reported.compareAndSet(false, true)) {
				callback.onTrackingFailed();
			}
		}
	}

	/** Confirms the printer at its address; searches for it when the address no longer matches. */
	public static final class ReconnectTask implements DeviceInfoCallback {
		public final PrinterDeviceInfo printer;
		public final ConnectionCallback callback;
		public final SearchListener val$b;

		ReconnectTask(PrinterDeviceInfo printer, ConnectionCallback callback) {
			this.printer = printer;
			this.callback = callback;
			this.val$b = new SearchListener(callback);
		}

		@Override
		public void onReceived(PrinterDeviceInfo info) {
			String mac = info.device.getMacAddress();
			if (mac != null && mac.equals(printer.device.getMacAddress())) {
				callback.onIpAddressConfirmed();
			} else {
				new SearchTask(this).run();
			}
		}

		@Override
		public void onFailed() {
			new SearchTask(this).run();
		}

		/** Starts discovery, resolving same-model printers by MAC, and polls it by NSD uuid. */
		public static final class SearchTask implements Runnable {
			public final ReconnectTask this$0;

			SearchTask(ReconnectTask task) {
				this.this$0 = task;
			}

			@Override
			public void run() {
				PollStarter starter = new PollStarter(this);
				ResolveQueue queue = new ResolveQueue(new MatchSearchListener(this$0.printer, starter));
				startDiscovery(20000, new WifiFinderStopCallback(this$0.printer, queue, starter));
				new Thread(starter).start();
			}

			/** Runs the discovery poll on its own thread. */
			public static final class PollStarter implements Runnable {
				public final SearchTask this$1;

				PollStarter(SearchTask task) {
					this.this$1 = task;
				}

				@Override
				public void run() {
					new PollTask(this$1.this$0.printer, this).run();
				}
			}
		}
	}
}
