/*
 * Stateless singleton; data object supplies equals, hashCode and toString "Ok".
 */
package app.viewmodel2

data object Ok
