/*
 * Abstract type joining ResultCursor and NetworkProbe for one element type, adding no members.
 */
package app.generic;

import core.NetworkProbe;
import core.ResultCursor;

public abstract class AbstractHolder<T> extends ResultCursor<T> implements NetworkProbe<T>
{

}
