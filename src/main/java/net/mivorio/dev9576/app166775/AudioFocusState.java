/*
 * Focus states that tell a loss permitting ducking apart from one that does not.
 */
package net.mivorio.dev9576.app166775;

enum AudioFocusState {
   NoFocusNoDuck,
   NoFocusCanDuck,
   Focused
}
