/*
 * Full-screen player activity for one on-demand video whose URL, id and title arrive as the intent
 * extras "url", "id" and "name". onCreate sets up the window and the Vitamio VideoView. onStart
 * reports the screen to Google Analytics and starts playback, onResume resumes, onPause pauses and
 * onStop stops it, so playback follows the visible lifecycle. The back key finishes the activity.
 */
package com.altator.stream;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class ExtendVODStream extends Activity {
	private VideoView mVideoView;
	private ProgressBar mProgressBar;

	private String mStrUrl, mStrID, mStrTitle;

	private Intent thisIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.extend_videoview_streaming);
		settings();
	}

	private void settings() {
		// When the Vitamio check returns false, setup stops here and no URI or listener is set on
		// any view.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		mVideoView = (VideoView) findViewById(R.id.video);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_video);

		thisIntent = getIntent();
		mStrUrl = thisIntent.getStringExtra("url");
		mStrID = thisIntent.getStringExtra("id");
		mStrTitle = thisIntent.getStringExtra("name");

		mVideoView.setVideoURI(Uri.parse(mStrUrl));
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
				// The first buffering update hides the spinner; later updates find it gone and do
				// nothing.
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void startVideo() {
		mVideoView.start();
	}

	private void resumeVideo() {
		mVideoView.resume();
	}

	private void pauseVideo() {
		mVideoView.pause();
	}

	private void stopVideo() {
		mVideoView.stopPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//during activity destroyed won't stop video
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//do nothing while activity switching
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeVideo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

		Tracker easyTracker = EasyTracker.getInstance(this);
		// "&cd" is the screen-name field, so id 7 and title News give "VOD/7/News".
		easyTracker.set("&cd", "VOD/" + mStrID + "/" + mStrTitle);
		easyTracker.send(MapBuilder.createAppView().build());

		startVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//don't stop video, just back to background
		pauseVideo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		// onStop fully stops playback, while onPause only pauses it.
		stopVideo();
	}

	//if back pressed, activity destroyed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Back is consumed and finishes the activity; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = true;
			finish();
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
