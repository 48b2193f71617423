package net.mivorio.dev9576.app166775;

/**
 * Stand-in for the choice listener of the share-chooser code copied from ActionBarSherlock: true stops the chosen
 * share target from being started and recorded.
 */
interface VetoListener {
	boolean isVetoed();
}
