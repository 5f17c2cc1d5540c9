/*
 * Job payload wrapping a Serializable file list; the no-argument constructor throws
 * NullPointerException.
 */
package app.print.job;

import print.session.JobPayload;

import java.io.Serializable;

public final class PrintJobPayload extends JobPayload 
{
	public PrintJobPayload() { throw null; }
	public PrintJobPayload(Serializable files) { super(files); }
}
