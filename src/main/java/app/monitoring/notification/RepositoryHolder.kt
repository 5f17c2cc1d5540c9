/*
 * Holds a NotificationStore that Java callers read as a plain public field.
 */
package app.monitoring.notification

class RepositoryHolder(
        @JvmField val repository: NotificationStore)
