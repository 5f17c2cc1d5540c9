package print.service;

import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print.PrintService;

import print.session.BaseSession;

/**
 * Passes a running session's progress to the print service, which broadcasts it to the printing
 * screen.
 */
public final class PrintServiceNotifier {
    public final PrintService service;

    public PrintServiceNotifier(PrintService service) {
        this.service = service;
    }

    public final void notifyPrintedPages(int count) {
        Intent intent = new Intent("action.print_service.notify_pages");
        intent.putExtra("extra.num_printed_pages", count);
        service.broadcastManager.sendBroadcast(intent);
    }

    public final void notifyPrintedSheets(int count) {
        service.progress = count;
        Intent intent = new Intent("action.print_service.notify_sheets");
        intent.putExtra("extra.num_printed_sheets", count);
        service.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Maps the session state to the service status; states 6 and 7 map by the session's error
     * detail. The status is sent again when only the support code changes.
     */
    public final void updateStatus(int state) {
        synchronized (service) {
            int prevStatus = service.status;
            String prevSupport = service.supportCode;
            BaseSession session = service.currentTask;
            service.supportCode = session != null ? session.getDescription() : null;
            int status;
            switch (state) {
                case 1:
                    status = 1;
                    break;
                case 2:
                case 4:
                    status = 3;
                    break;
                case 3:
                    status = 4;
                    break;
                case 5:
                    status = 12;
                    break;
                case 6:
                case 7:
                    switch (session != null ? session.getStatus() : 0) {
                        case 1:
                            status = 6;
                            break;
                        case 2:
                            status = 7;
                            break;
                        case 3:
                            status = 8;
                            break;
                        case 4:
                            status = 9;
                            break;
                        case 5:
                            status = 13;
                            break;
                        case 6:
                            status = 11;
                            break;
                        case 7:
                        case 8:
                            status = 10;
                            break;
                        case 9:
                            status = 16;
                            break;
                        default:
                            throw new IllegalStateException("Unknown error");
                    }
                    break;
                default:
                    throw new IllegalStateException("Unknown status");
            }
            if (status != prevStatus
                    || (service.supportCode != null && !service.supportCode.equals(prevSupport))) {
                service.sendStatus(status);
            }
        }
    }
}
