/*
 * Empty generic marker interface declaring no methods beyond its type parameter.
 */
package app.transport.event;

public interface PayloadMarker<T> {
}
