/*
 * Takes a plan to act on and returns nothing, so callers receive no result.
 */
package app.function

interface MonitoringNotificationPlanHandler {
    fun handlePlan(plan: MonitoringNotificationPlan)
}
