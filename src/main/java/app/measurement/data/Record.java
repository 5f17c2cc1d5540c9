/*
 * Mutable holder for a label, version, token and client context that declares the scan-job
 * listener type but defines no methods of its own.
 */
package app.measurement.data;

import app.units.ClientContext;

import scan.job.ScanJobTask;

public final class Record implements ScanJobTask.ScanJobListener {
    public String label;
    public String version;
    public String token;
    public ClientContext context;

    public Record() {
    }
}
