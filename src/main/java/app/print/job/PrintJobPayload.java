package app.print.job;

import app.print.base.JobPayload;

import java.io.Serializable;

public final class PrintJobPayload extends JobPayload 
{
	public PrintJobPayload() { throw null; }
	/**
	 * PrintJobFactory casts this value to ArrayList.
	 */
	public PrintJobPayload(Serializable files) { super(files); }
}
