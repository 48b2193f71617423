/*
 * Final subclass of AbstractAudioSource that declares no members of its own.
 */
package net.mivorio.dev9576.app166775;

public final class ConfigStore extends AbstractAudioSource {
}
