/*
 * Marker interface extending BaseListener that declares no methods of its own.
 */
package net.mivorio.dev9576.app166775;

public interface ConnectionListener extends BaseListener {
}
