/*
 * Holds the runtime state shared by the job entities, such as CopyJob and FaxJob, and leaves
 * persisted data, settings and the two-sided test to subclasses through abstract methods. Every
 * field is marked Ignore, so Room stores none of it. The constructor sets the defaults and reset
 * returns most fields to them. setJobState is the guarded way to change jobState.
 */
package app.print.model2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Ignore;

import java.util.ArrayList;
import java.util.HashMap;

import device.PrinterDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import result.JobResult;
import app.state.CaptureState;

public abstract class PrintJob {
    @Ignore public JobProcessState jobState;
    @Ignore @NonNull public ArrayList options;
    @Ignore @Nullable public JobResult result;
    @Ignore public String deviceAddress;
    @Ignore @NonNull public String jobNumber;
    @Ignore @NonNull public ArrayList unsupportedSizes;
    @Ignore public boolean printing;
    @Ignore public String label;
    @Ignore public boolean hasPreview;
    @Ignore @Nullable public String pendingJobId;
    @Ignore public int errorCode;
    @Ignore public boolean duplex;
    @Ignore public boolean paused;
    @Ignore public boolean cancelled;
    @Ignore @NonNull public ArrayList errors;
    @Ignore @Nullable public String message;
    @Ignore public boolean hasSettings;
    @Ignore public CaptureState device;
    @Ignore @NonNull public ArrayList warnings;
    @Ignore @NonNull public ArrayList unsupportedResolutions;
    @Ignore public boolean locked;
    @Ignore public JobState status;
    @Ignore public boolean connected;
    @Ignore public boolean dirty;
    @Ignore public boolean busy;
    @Ignore public boolean scanning;
    @Ignore public boolean hasDocument;

    /**
     * Lists marked NonNull start empty here, while deviceAddress, label, pendingJobId and message
     * are left null.
     */
    public PrintJob() {
        this.errorCode = 0;
        this.printing = false;
        this.scanning = false;
        this.cancelled = false;
        this.connected = false;
        this.paused = false;
        this.jobNumber = "-1";
        this.status = JobState.NONE;
        // Assigned directly instead of through setJobState, since a new job has no earlier state
        // to guard.
        this.jobState = JobProcessState.NONE;
        this.result = null;
        this.device = null;
        this.busy = false;
        this.hasPreview = false;
        this.hasDocument = false;
        this.hasSettings = false;
        this.options = new ArrayList();
        this.unsupportedSizes = new ArrayList();
        this.warnings = new ArrayList();
        this.duplex = false;
        this.errors = new ArrayList();
        this.unsupportedResolutions = new ArrayList();
        this.locked = false;
        this.dirty = false;
    }

    public static boolean isDefaultDeviceSupported() {
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        // False when there is no default device or it is not a PrinterDevice, because instanceof
        // is false for null.
        boolean supported = defaultDevice instanceof PrinterDevice ? ((PrinterDevice) defaultDevice).isNcapPlatform() : false;
        return supported;
    }

    /**
     * Unlike the constructor, it leaves errorCode, printing, cancelled, connected, paused, busy,
     * status and device as they are, and it also clears pendingJobId. The lists get new instances,
     * so any earlier reference to an old list keeps its contents.
     */
    public final void reset() {
        this.jobNumber = "-1";
        // Goes through setJobState with NONE, which always applies, so this also leaves
        // CANCELED_FENVORIA.
        this.setJobState(JobProcessState.NONE);
        this.result = null;
        this.hasPreview = false;
        this.hasDocument = false;
        this.hasSettings = false;
        this.options = new ArrayList();
        this.unsupportedSizes = new ArrayList();
        this.warnings = new ArrayList();
        this.duplex = false;
        this.errors = new ArrayList();
        this.unsupportedResolutions = new ArrayList();
        this.locked = false;
        this.pendingJobId = null;
        this.dirty = false;
        this.scanning = false;
    }

    // A canceled state is only left by resetting to NONE.
    public final void setJobState(final JobProcessState s) {
        if (s == JobProcessState.NONE) {
            this.jobState = s;
        } else {
            // Any state other than NONE is ignored once the job is CANCELED_FENVORIA; for example,
            // a call from CANCELED_FENVORIA with any other non-NONE state leaves jobState
            // unchanged.
            if (this.jobState != JobProcessState.CANCELED_FENVORIA) {
                this.jobState = s;
            }

        }
    }

    public abstract String getJobId();

    public abstract String getJobName();

    public abstract int getPreset();

    public abstract HashMap getSettingsMap();

    public abstract boolean isTwoSided();

    public abstract void setOrder(int order);
}
