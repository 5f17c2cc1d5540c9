/*
 * Two destinations the app can navigate to: ApplicationTop and ServiceNavigation.
 */
package app.cpc

sealed class NavigationTarget {
    data object ApplicationTop : NavigationTarget()
    data object ServiceNavigation : NavigationTarget()
}
