/*
 * Models one print session: public fields hold the job options and the target printer, and start
 * chooses a ProtocolHandler from protocolType and protocolId and then opens it with the notifier.
 * After that, the status, state, description and cancel calls are passed on to that handler. Until
 * start has built a handler, the getters return defaults (status 0, state 1, description null) and
 * cancel returns -1. createPrintSettingsInfo copies the settings object into a
 * CLSSPrintSettingsInfo, with fixed constants in the slots that PrintSettings does not supply.
 */
package app.print.session;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.printsettings.PrintSettings;

import print.session.BaseSession;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

import print.service.PrintServiceNotifier;

public final class PrintJob2 extends BaseSession {
    public int paperSize;
    public int colorMode;
    public boolean duplex;
    public int quality;
    public int inputTray;
    public boolean collate;
    public int copies;
    public ArrayList documents;
    public ProtocolHandler protocol;
    public int protocolType;
    public int protocolId;
    public String address;
    public int pageCount;
    public PrintSettings settings;
    public String jobName;
    public int orientation;
    public Context context;
    public int outputTray;
    public boolean started;

    @Override
    public final int getStatus() {
        if (this.protocol != null) {
            int status = this.protocol.getStatus();
            return status;
        } else {
            return 0;
        }
    }

    @Override
    public final int getState() {
        int state = this.protocol != null ? this.protocol.getState() : 1;
        return state;
    }

    @Override
    @Nullable
    public final String getDescription() {
        String description = this.protocol != null ? this.protocol.getDescription() : null;
        return description;
    }

    @Override
    public final int start(PrintServiceNotifier notifier) {
        int result;
        // The flag is set before the handler is chosen, so a second call throws even when the
        // first one failed on an unknown protocol.
        if (this.started) {
            throw new IllegalStateException("this method can be invoked only once");
        }

        this.started = true;
        // protocolType 1 selects PrintJobController whatever protocolId holds; otherwise
        // protocolId decides, so type 2 with id 3 gives PrintJob and type 2 with id 5 throws.
        if (this.protocolType == 1) {
            this.protocol = new PrintJobController(this);
        } else {
            switch (this.protocolId) {
                case 0: {
                    // Protocol 0 runs the one-job-per-sheet sequence over the network connection.
                    this.protocol = new PrintJobController(this);
                    break;
                }
                case 3: {
                    this.protocol = new PrintJob(this);
                    break;
                }
                default:
                    throw new IllegalStateException("Unknown protocol " + this.protocolId);
            }
        }

        // The handler's open result is returned unchanged as the result of start.
        result = this.protocol.open(notifier);
        return result;
    }

    @Override
    public final int cancel() {
        int result;
        if (this.protocol != null) {
            // Returns 0 as soon as the handler's cancel has been called, whatever that cancel
            // achieves.
            this.protocol.cancel();
            result = 0;
        } else {
            result = -1;
        }

        return result;
    }

    public final CLSSPrintSettingsInfo createPrintSettingsInfo() {
        CLSSPrintSettingsInfo setsInfo = new CLSSPrintSettingsInfo();
        // Needs settings to be non-null, or this throws a NullPointerException.
        setsInfo.set(this.settings.paperSize, this.settings.media, this.settings.border, this.settings.color,
                this.settings.duplex, this.settings.quality, this.settings.inputBin, this.settings.paperGap,
                this.settings.loadMediaType, this.settings.multitrayType, this.settings.multitrayPos, 65535, 65535,
                65535, this.settings.colorModeIntent, 65535, Integer.MAX_VALUE,
                Integer.MAX_VALUE, 4294967295L, 4294967295L, 65535, 65535, 65535, 65535, 65535, 65535,
                4294967295L, 4294967295L, this.settings.imageCorrection, this.settings.sharpness,
                this.settings.printScaling, this.settings.borderlessExtension, 4294967295L);
        return setsInfo;
    }
}
