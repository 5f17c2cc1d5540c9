/*
 * Single-job command that keeps every base default, with no job assigned.
 */
package job.command;

public final class PlainJobCommand extends SingleJobCommand {
}
