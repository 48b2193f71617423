/*
 * Final subclass of AbstractAudioSource that adds no members of its own.
 */
package net.mivorio.dev9576.app166775;

public final class PlaceholderOne extends AbstractAudioSource {
}
