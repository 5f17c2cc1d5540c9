package scheduling

/**
 * Specializes Z8.l_2 to hold Task values.
 */
internal class TaskThreadLocal : Z8.l_2<Task>()
