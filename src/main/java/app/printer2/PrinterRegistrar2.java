/*
 * Registers or refreshes a printer that matches a setup command's payload, as a background task.
 * registerPrinter starts one RegisterTask at a time. Its connect first looks for an already
 * registered printer matching the payload. It then either searches the network again to refresh
 * that printer, or locates a new one and registers it, and reports a numeric result through the
 * RegistrationCallback. When ArcSystemUtils.hasArcFeature is true, the search goes through
 * discoverPrinter, which polls the static discoveredPrinter. Otherwise it uses PrinterSearch or
 * PrinterLocator while a Wi-Fi request named "usage-printer-update" is held.
 */
package app.printer2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.agreement.AgreementCallback;
import app.agreement.SendAfterRegistrationTask;
import app.analytics.AnalyticsLogger;
import arc.network.ArcSystemUtils;
import reconnect.ConnectionHelper;
import app.discovery.PrinterDiscovery;
import app.discovery.ResolveQueue;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import printer.Printer;
import app.net.NetUtils;
import app.net.NetworkUtils;
import app.net.Throttle;
import app.printer.discovery.PrinterSearch;
import app.printer.discovery.Search;
import app.prefs.AgreementSettings;
import printer.registration.PrinterRegistrar;
import app.webarchive.BackgroundTaskRunner;
import app.webarchive.CancelableTask;
import app.tasks3.NetworkHelper;
import app.printer.select3.SetupWizardPresenter;
import app.printer.select3.SetupWizardPresenter.RegistrationCallback;

import java.util.Collection;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import java.util.Iterator;
import java.util.List;

public final class PrinterRegistrar2 extends BackgroundTaskRunner {
   /**
    * Set to null at the start of each discoverPrinter call; the polling loop returns as soon as it
    * is non-null.
    */
   public static PrinterDevice discoveredPrinter;
   /**
    * Cancelled each time discoverPrinter stops, whether by a match, a timeout or an interruption.
    */
   public static final Search waiter = new Search();
   public RegisterTask pendingTask;

   /**
    * Blocks its caller for up to about 60 seconds. Discovery and a 60000 ms Throttle start
    * together, and the loop checks every 500 ms. A printer set after 1.2 s is therefore seen on
    * the check that follows the third sleep, near 1.5 s.
    */
   public static PrinterDevice discoverPrinter(byte[] payload) {
      PrinterDevice result = null;
      discoveredPrinter = null;
      ResolveQueue resolveQueue = new ResolveQueue(new SerialMatchListener(payload));
      ConnectionHelper.startDiscovery(60000, new DiscoveryResultAdapter(resolveQueue));
      Throttle timeout = new Throttle(60000);

      // Poll until a matching printer was reported or the timeout expired.
      while (true) {
         boolean expired = timeout.isExpired();
         if (expired || discoveredPrinter != null) {
            PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
            waiter.cancel();
            result = discoveredPrinter;
            return result;
         }

         try {
            Thread.sleep(500L);
         } catch (Exception e) {
            PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
            waiter.cancel();
            return result;
         }
      }
   }

   /**
    * Only one registration runs at a time. While a task is running this returns false and queues
    * nothing. Otherwise it keeps the new task in pendingTask and returns what start2 reports.
    */
   public final synchronized boolean registerPrinter(int connectionMode, @NonNull ApKey setupCommand, @Nullable String ssid, @NonNull RegistrationCallback callback, @NonNull PrinterRegistrar registrar) {
      if (this.isRunning()) {
         return false;
      }

      this.pendingTask = new RegisterTask(connectionMode, setupCommand, ssid, callback, registrar);
      return this.start2(this.pendingTask);
   }

   /**
    * Holds the inputs for one registration. Result codes passed to the callback are 0 for success,
    * -1 when register fails, -2 when no printer is found, -3 for a missing payload, and 1 for an
    * interruption.
    */
   public static final class RegisterTask extends CancelableTask {
      @NonNull
      public final ApKey setupCommand;
      public final int connectionMode;
      public final PrinterRegistrar registrar;
      @Nullable
      public final String ssid;
      @NonNull
      public final Context appContext;
      public final PrinterSearch connector;
      @NonNull
      public final RegistrationCallback callback;

      public RegisterTask(int connectionMode, @NonNull ApKey setupCommand, @Nullable String ssid, @NonNull RegistrationCallback callback, @NonNull PrinterRegistrar registrar) {
         this.connectionMode = connectionMode;
         this.setupCommand = setupCommand;
         this.ssid = ssid;
         this.callback = callback;
         this.appContext = MyApplication.getAppContext();
         this.connector = new PrinterSearch();
         this.registrar = registrar;
      }

      @Override
      public final Void call() {
         try {
            this.connect();
         } catch (InterruptedException e) {
            this.callback.onRegistrationResult(1, null);
         }

         return null;
      }

      /**
       * Steps run in order: check the SSID in mode 0, queue the communication dialog, optionally
       * wait, match the payload against registered printers, then refresh the match or find and
       * register a new printer.
       */
      public final void connect() throws InterruptedException {
         if (this.connectionMode == 0) {
            String ssid = this.ssid;
            // Mode 0 (logged as "infra") cannot go on without the SSID the device is connected to.
            if (ssid == null) {
               throw new IllegalStateException("ssidConnectedToPrinter cannot be null.");
            }

            this.callback.getPresenter().setTargetSsid(ssid);
         }

         SetupWizardPresenter presenter = this.callback.getPresenter();
         if (presenter.getView() != null) {
            // Append the event to the presenter's pending view events.
            MutableStateFlow stateFlow;
            Object events;
            // compareAndSet retries if another thread changed the list between the read and the
            // write, so no queued event is lost. plus builds a new list and leaves the old value
            // untouched.
            do {
               stateFlow = presenter.getStateFlow();
            } while (!stateFlow.compareAndSet(events = stateFlow.getValue(), CollectionsKt.plus((Collection) (List) events, SetupWizardPresenter.ViewEvent.ShowCommunicationDialog.INSTANCE)));
         } else {
            // With no view attached, the setup executor is cancelled, yet connect still carries
            // on.
            presenter.getSetupExecutor().cancel();
         }

         // Only mode 0 with setup command kind 0 waits 6 s before searching.
         if (this.connectionMode == 0 && this.setupCommand.kind == 0) {
            Thread.sleep(6000L);
         }

         byte[] payload = this.setupCommand.payload;
         if (payload == null) {
            this.callback.onRegistrationResult(-3, null);
            return;
         }

         // Look for an already registered printer matching the payload.
         PrinterRegistrar registrar = this.registrar;
         Printer current = registrar.getSelectedPrinter();
         PrinterDevice printer;
         // The selected printer is checked first. Only if it doesn't match is the whole list
         // scanned, and the first match is taken.
         if (PrinterValidator.matches(current, payload)) {
            printer = (PrinterDevice) current;
         } else {
            printer = null;
            Iterator iterator = registrar.printerManager.getPrinters().iterator();
            while (iterator.hasNext()) {
               Printer candidate = (Printer) iterator.next();
               if (PrinterValidator.matches(candidate, payload)) {
                  printer = (PrinterDevice) candidate;
                  break;
               }
            }
         }

         int result = 0;
         // isRegistered picks the branch: a known printer is searched for again to get fresh data,
         // and an unknown one is located and then registered.
         boolean isRegistered = printer != null;

         PrinterDevice updated;
         if (isRegistered) {
            // Without the ARC feature, a broadcast search by serial runs for up to 60000 ms while
            // the Wi-Fi request is held.
            if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
               try {
                  NetworkHelper.INSTANCE.requestWifi("usage-printer-update");
                  String broadcastAddress = NetUtils.getBroadcastAddress(this.appContext);
                  Printer found = this.connector.searchBySerial(60000, broadcastAddress, payload);
                  if (found instanceof PrinterDevice) {
                     updated = (PrinterDevice) found;
                  } else {
                     updated = null;
                  }
               } finally {
                  // Runs whether the search returns or throws, so the Wi-Fi request is always
                  // released.
                  NetworkHelper.INSTANCE.releaseWifi("usage-printer-update");
               }
            } else {
               updated = discoverPrinter(payload);
            }

            if (updated == null) {
               this.callback.onRegistrationResult(-2, null);
               // Mode 0 logs "infra", mode 1 logs "direct", and any other value logs null.
               AnalyticsLogger.logClsPrinterRegister(this.connectionMode == 0 ? "infra" : this.connectionMode == 1 ? "direct" : null, "registered_printer_failure", null);
               return;
            }

            AnalyticsLogger.logClsPrinterRegister(this.connectionMode == 0 ? "infra" : this.connectionMode == 1 ? "direct" : null, "registered_printer_success", printer);
            // Mode 0 gives connection type 0; every other mode, including values other than 1,
            // gives type 1.
            updated.setConnectionType(this.connectionMode == 0 ? 0 : 1);
            updated.setConnectedApparatusName(NetworkUtils.getWifiSsid(this.appContext));
         } else {
            if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
               try {
                  NetworkHelper.INSTANCE.requestWifi("usage-printer-update");
                  // An interrupted search here counts as not found and is reported as -2 rather
                  // than reaching call.
                  printer = PrinterLocator.findPrinter(payload);
               } catch (InterruptedException e) {
                  printer = null;
               } finally {
                  NetworkHelper.INSTANCE.releaseWifi("usage-printer-update");
               }
            } else {
               PrinterDevice discovered = discoverPrinter(payload);
               if (discovered == null) {
                  this.callback.onRegistrationResult(-2, null);
                  return;
               }

               // The NSD identifiers are read from the discovered device and copied onto the
               // object that waitForPrinter returns.
               String nsdUuid = discovered.getNsdUuid();
               String nsdMdl = discovered.getNsdMdl();
               try {
                  NetworkHelper.INSTANCE.requestWifi("usage-printer-update");
                  printer = PrinterLocator.waitForPrinter(discovered);
               } catch (InterruptedException e) {
                  printer = null;
               } finally {
                  NetworkHelper.INSTANCE.releaseWifi("usage-printer-update");
               }

               if (printer != null) {
                  printer.setNsdUuid(nsdUuid);
                  printer.setNsdMdl(nsdMdl);
               }
            }

            if (printer == null) {
               this.callback.onRegistrationResult(-2, null);
               return;
            }

            // updated is only read on the registered branch; null keeps it definitely assigned.
            updated = null;
         }

         printer.setConnectionType(this.connectionMode == 0 ? 0 : 1);
         // In mode 1, the current Wi-Fi SSID is stored as the printer's direct SSID.
         if (printer instanceof IjCsPrinterExtension && this.connectionMode == 1) {
            ((IjCsPrinterExtension) printer).setDirectSsid(NetworkUtils.getWifiSsid(this.appContext));
         }

         if (isRegistered) {
            // A refreshed printer is reported as 0 straight away, with no agreement step.
            PrinterSettingsUpdater.copySettings(printer, updated, this.registrar);
            this.callback.onRegistrationResult(0, printer);
         } else {
            // Any nonzero return from register turns the result into -1, but the analytics and the
            // agreement step still run.
            if (PrinterRegistration.register(printer, false, this.registrar) != 0) {
               result = -1;
            }

            AnalyticsLogger.logEventWithPrinter("sgs_target_check", printer);
            String mode = null;
            if (this.connectionMode != 0) {
               if (this.connectionMode == 1) {
                  mode = "direct";
               }
            } else {
               mode = "infra";
            }

            AnalyticsLogger.logClsPrinterRegister(mode, "success", printer);
            AgreementSettings agreementSettings = new AgreementSettings(MyApplication.getAppContext());
            final int registrationResult = result;
            final PrinterDevice registeredPrinter = printer;

            // Each of the four outcomes reports the same result and printer. onAgreed and
            // onRejected first queue a view event when a view is attached.
            AgreementCallback agreementCallback = new AgreementCallback() {
               @Override
               public final void onAgreed() {
                  SetupWizardPresenter presenter = RegisterTask.this.callback.getPresenter();
                  if (presenter.getView() != null) {
                     MutableStateFlow stateFlow;
                     Object events;
                     do {
                        stateFlow = presenter.getStateFlow();
                     } while (!stateFlow.compareAndSet(events = stateFlow.getValue(), CollectionsKt.plus((Collection) (List) events, SetupWizardPresenter.ViewEvent.ShowAbpScreenByPpUpdate.INSTANCE)));
                  }

                  RegisterTask.this.callback.onRegistrationResult(registrationResult, registeredPrinter);
               }

               @Override
               public final void onCancelled() {
                  RegisterTask.this.callback.onRegistrationResult(registrationResult, registeredPrinter);
               }

               @Override
               public final void onRejected() {
                  SetupWizardPresenter presenter = RegisterTask.this.callback.getPresenter();
                  if (presenter.getView() != null) {
                     MutableStateFlow stateFlow;
                     Object events;
                     do {
                        stateFlow = presenter.getStateFlow();
                     } while (!stateFlow.compareAndSet(events = stateFlow.getValue(), CollectionsKt.plus((Collection) (List) events, SetupWizardPresenter.ViewEvent.ShowAbpScreenByPrinterStatus.INSTANCE)));
                  }

                  RegisterTask.this.callback.onRegistrationResult(registrationResult, registeredPrinter);
               }

               @Override
               public final void onSuccess() {
                  RegisterTask.this.callback.onRegistrationResult(registrationResult, registeredPrinter);
               }
            };

            Object lock = new Object();
            // The result is not reported here. It reaches callback only through agreementCallback,
            // which is handed to sendTask.
            SendAfterRegistrationTask sendTask = new SendAfterRegistrationTask(printer, agreementSettings, agreementCallback);
            synchronized (lock) {
               (new BackgroundTaskRunner.TaskThread(sendTask)).start();
            }
         }
      }
   }
}
