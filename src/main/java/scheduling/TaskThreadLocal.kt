package scheduling

/**
 * Specializes ThreadLocal to hold Task values.
 */
internal class TaskThreadLocal : ThreadLocal<Task>()
