/*
 * Groups three lazily created clients, each built on first access.
 */
package app.renneria.cpc

internal object CpcServices {

    val lazyPrimary = lazy(RenneRiaApiServiceLazy())

    val lazySecondary = lazy(FallbackClientProvider())

    val lazyTertiary = lazy(InterceptorClientProvider(0))
}
