/*
 * Stand-in for the Vitamio player library's MediaPlayer: only the buffering listener the app uses.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
