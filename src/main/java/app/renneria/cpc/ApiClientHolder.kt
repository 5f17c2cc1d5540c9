/*
 * Wraps a CoroutineContextHolder so its IO dispatcher travels with this holder.
 */
package app.renneria.cpc

class ApiClientHolder(val session: CoroutineContextHolder) {

}
