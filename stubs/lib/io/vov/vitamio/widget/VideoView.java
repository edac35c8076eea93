/*
 * Stand-in for the Vitamio player library's VideoView, built on the platform's VideoView. It
 * reports the buffer as full to the listener when playback starts.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	private MediaPlayer.OnBufferingUpdateListener bufferingListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (bufferingListener != null)
			bufferingListener.onBufferingUpdate(new MediaPlayer(), 100);
	}
}
