/*
 * Runs either a discovery poll for one printer or the dispatch of a job action to a listener. Type
 * 0 loops every 100 ms, checking whether the discovery has found the device. It stops discovery
 * before every exit and reports found with the host, or not found on throttle expiry or interrupt.
 * Type 1 maps the ordinal of the request's JobAction to one handler class and notifies the
 * listener only if it is of that class. The no-argument constructor leaves firstArg and target
 * null, so both must be set before run.
 */
package reconnect;

import arc.network.ActionRequest;
import app.printer.discovery2.PrinterDeviceInfo;
import app.discovery.PrinterDiscovery;
import jobrest.FenvoriaCancelHandler;
import jobrest.FenvoriaCopyOperation;
import jobrest.FenvoriaDeleteHandler;
import jobrest.FenvoriaEchoOperation;
import jobrest.FenvoriaFaxOperation;
import jobrest.FenvoriaJobDataHandler;
import jobrest.FenvoriaJobHandler;
import jobrest.FenvoriaManuscriptOperation;
import jobrest.FenvoriaPinHandler;
import jobrest.FenvoriaSaveHandler;
import jobrest.FenvoriaSendOperation;
import jobrest.FenvoriaStatusHandler;
import app.job2.CancelFenvoriaJobCommand;
import app.job2.EndFenvoriaCommand;
import app.job2.GetFenvoriaTokenCommand;
import app.job2.PerformFenvoriaJobCommand;
import job.SylphCancelResult;
import job.SylphCopyResult;
import job.SylphDeleteResult;
import job.SylphFaxResult;
import job.SylphJobResult;
import job.SylphManuscriptResult;
import job.SylphStatusResult;
import app.concurrent.JobEventListener;
import app.print.model2.PrintJob;
import app.state.JobAction;
import app.net.Throttle;

import java.util.concurrent.CancellationException;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import reconnect.ConnectionHelper.ReconnectTask.SearchTask;
import reconnect.ConnectionHelper.ReconnectTask.SearchTask.PollStarter;

// Runs one of two jobs, chosen by $type.
public final class PollTask implements Runnable {
	/**
	 * 0 polls discovery for a printer, 1 dispatches a job action to a listener.
	 */
	public final int $type;
	/**
	 * Type 0 holds the PollStarter whose this$1 chain receives the outcome; type 1 holds the
	 * ActionRequest.
	 */
	public Object firstArg;
	/**
	 * Type 0 holds the PrinterDeviceInfo being looked for; type 1 holds the JobEventListener.
	 */
	public Object target;

	public PollTask(PrinterDeviceInfo device, PollStarter parentTask) {
		this.$type = 0;
		this.firstArg = parentTask;
		this.target = device;
	}

	public PollTask() {
		this.$type = 1;
	}

	@Override
	public void run() {
		switch ($type) {
			case 0: {
				// Polls the discovery until the printer shows up or the time runs out.
				PrinterDiscovery discovery = PrinterDiscovery.getInstance();
				Throttle throttle = new Throttle(20000);
				// The loop exits only through return, so case 0 never falls into case 1.
				for (; ; ) {
					boolean needsThrottle = throttle.tryTick();
					SearchTask searchTask = ((PollStarter) firstArg).this$1;
					// Once tryTick returns true, the search is given up and reported as not found.
					if (needsThrottle) {
						discovery.stopDiscovery(MyApplication.getAppContext());
						searchTask.this$0.val$b.onPrinterNotFound();
						return;
					}
					PrinterDeviceInfo device = (PrinterDeviceInfo) target;
					if (ConnectionHelper.isFound(device, discovery)) {
						final String printerName = ConnectionHelper.findHost(device, discovery);
						discovery.stopDiscovery(MyApplication.getAppContext());
						searchTask.this$0.val$b.onPrinterFound(printerName);
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// The interrupt flag is restored before reporting, so code later on this
						// thread can still see it.
						Thread.currentThread().interrupt();
						discovery.stopDiscovery(MyApplication.getAppContext());
						searchTask.this$0.val$b.onPrinterNotFound();
						return;
					}
				}
			}
			case 1: {
				ActionRequest action = (ActionRequest) firstArg;
				// The dispatch depends on the ordinal, so reordering the JobAction constants
				// changes which case runs.
				int ordinal = ((JobAction) action.action).ordinal();
				JobEventListener listener = (JobEventListener) target;
				switch (ordinal) {
					// Cases 14 and 20 pass the command's text and job to onJobStatusChanged. Every
					// other case calls onJobUpdated.
					case 14:
						if (listener instanceof FenvoriaSaveHandler) {
							GetFenvoriaTokenCommand command = (GetFenvoriaTokenCommand) action;
							final PrintJob printJob = command.job;
							listener.onJobStatusChanged(command.text, printJob);
						}
						break;
					case 15:
						// Each case casts the action to the result type paired with that ordinal.
						// For ordinal 15, a listener of this handler class gets the delete
						// result's job; any other listener gets nothing.
						if (listener instanceof FenvoriaDeleteHandler) {
							listener.onJobUpdated(((SylphDeleteResult) action).job);
						}
						break;
					case 16:
						if (listener instanceof FenvoriaCancelHandler) {
							listener.onJobUpdated(((SylphCancelResult) action).job);
						}
						break;
					case 17:
						if (listener instanceof FenvoriaManuscriptOperation) {
							listener.onJobUpdated(((SylphManuscriptResult) action).job);
						}
						break;
					case 18:
						if (listener instanceof FenvoriaCopyOperation) {
							listener.onJobUpdated(((SylphCopyResult) action).job);
						}
						break;
					case 19:
						if (listener instanceof FenvoriaStatusHandler) {
							listener.onJobUpdated(((SylphStatusResult) action).job);
						}
						break;
					case 20:
						if (listener instanceof FenvoriaPinHandler) {
							PerformFenvoriaJobCommand command = (PerformFenvoriaJobCommand) action;
							final PrintJob printJob = command.job;
							listener.onJobStatusChanged(command.text, printJob);
						}
						break;
					case 21:
						if (listener instanceof FenvoriaFaxOperation) {
							listener.onJobUpdated(((SylphFaxResult) action).job);
						}
						break;
					case 22:
						if (listener instanceof FenvoriaJobHandler) {
							listener.onJobUpdated(((SylphJobResult) action).job);
						}
						break;
					case 23:
						if (listener instanceof FenvoriaJobDataHandler) {
							listener.onJobUpdated(((EndFenvoriaCommand) action).job);
						}
						break;
					case 24:
						if (listener instanceof FenvoriaSendOperation) {
							listener.onJobUpdated(((CancelFenvoriaJobCommand) action).job);
						}
						break;
					case 25:
						if (listener instanceof FenvoriaEchoOperation) {
							// This action carries no job, so null is passed.
							listener.onJobUpdated(null);
						}
						break;
					// An ordinal outside 14 to 25 is logged as an error and nothing is dispatched.
					default:
						CNMLACmnLog.outObjectInfo(2, this, "run", "Error Occurred.");
						break;
				}
				return;
			}
		}
	}
}
