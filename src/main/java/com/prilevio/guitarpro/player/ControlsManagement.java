/*
 * Contract for showing, hiding and toggling the player controls and fretboard, and for stopping or
 * restarting the idle timer.
 */
package com.prilevio.guitarpro.player;

public interface ControlsManagement {
	public void toggleControls();
	public void showControls();
	public void showControlsAnimated(boolean slowly,boolean fadeout);
	public void hideControls();
	public void hideControlsAnimated(boolean slowly);
	public void stopIdleTimer();
	public void restartIdleTimer();
	public void showFretboard();
	public void hideFretboard();
}
