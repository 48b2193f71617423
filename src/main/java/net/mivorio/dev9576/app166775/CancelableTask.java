/*
 * Subtype of Cancelable that adds no methods of its own.
 */
package net.mivorio.dev9576.app166775;

public interface CancelableTask extends Cancelable {
}
