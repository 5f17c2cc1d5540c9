/*
 * Checked exception that carries only a message string.
 */
package app.obratia;

public final class ProtocolException2 extends Exception
{
	public ProtocolException2(String desc)
	{
		super(desc);
	}
}
