/*
 * Something that can be cancelled, optionally interrupting work already running.
 */
package net.mivorio.dev9576.app166775;

public interface Cancelable {
   boolean cancel(boolean mayInterruptIfRunning);
}
