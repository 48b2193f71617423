/*
 * Empty interface; MediaPlayerWrapper keeps a private field of this type.
 */
package net.mivorio.dev9576.app166775;

public interface PlayerCallback {
}
