/*
 * Full-screen player for a live channel named by the "CHANNEL_TAG" extra, whose stream URL is
 * fetched at run time rather than passed in. On the first onStart, with no URL yet, doGetLive
 * shows a cancelable dialog, registers liveStream for the "GET_LIVE" action and asks Loader for
 * the "hls" live data. liveStream parses the reply with LiveParser, adds a quality query taken
 * from the "Settings" preferences and starts playback, then dismisses the dialog and unregisters
 * itself. Later onStart calls reuse the URL, and the pause, resume and stop calls follow the
 * activity lifecycle.
 */
package com.altator.stream;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.altator.Settings;
import com.altator.controller.Loader;
import com.altator.model.LiveParser;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class ExtendVideoViewStream extends Activity {
	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	private ProgressDialog mProgressDialog;

	private String mStrUrl;
	/**
	 * getStringExtra returns null when "CHANNEL_TAG" is absent, so settings replaces this default
	 * with the extra or with null.
	 */
	private String mStrChannel = "transtv";

	private Intent thisIntent;
	private SharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.extend_videoview_streaming);
		settings();
	}

	private void settings() {
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		// Private preferences file, read by getQuality.
		mPref = getSharedPreferences("Settings", MODE_PRIVATE);

		mVideoView = (VideoView) findViewById(R.id.video);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_video);

		thisIntent = getIntent();
		mStrChannel = thisIntent.getStringExtra("CHANNEL_TAG");

		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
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
		didGetLive();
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
		easyTracker.set("&cd", "Live_" + mStrChannel);
		easyTracker.send(MapBuilder.createAppView().build());

		// The load runs only while mStrUrl is null or empty, that is, until a reply has been
		// parsed.
		if (mStrUrl != null && !mStrUrl.equals(""))
			startVideo();
		else
			doGetLive();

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
		stopVideo();
	}

	//if back pressed, activity destroyed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back = true;
			finish();
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	private void doGetLive() {
		mProgressDialog = ProgressDialog.show(this, "", "Loading...", true);
		// Cancelling only closes the dialog; liveStream stays registered until a reply arrives or
		// onDestroy runs.
		mProgressDialog.setCancelable(true);

		// The receiver listens on the same action string that is handed to Loader.
		registerReceiver(liveStream, new IntentFilter("GET_LIVE"));
		new Loader(this, "GET_LIVE").loadLive("hls");

	}

	private void didGetLive() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. The catch lets this run both after a reply and again in onDestroy.
			unregisterReceiver(liveStream);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver liveStream = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] response = intent.getByteArrayExtra("HTTP_RESPONSE");
			// A null or empty response skips playback but still falls through to close the dialog
			// and unregister.
			if (response != null) {
				if (response.length > 0) {
					try {
						LiveParser parser = new LiveParser(response);
						// HIGH appends "?quality=high"; the default LOW or any other value appends
						// "?quality=low".
						String quality = (getQuality() == Settings.HIGH ? "?quality=high"
								: "?quality=low");
						// Only "trans7" selects parseTrans7; every other channel value uses
						// parseTransTV.
						if (mStrChannel.equals("trans7")) {
							mStrUrl = parser.parseTrans7();
						} else {
							mStrUrl = parser.parseTransTV();
						}

						// A parsed URL "U" with quality HIGH plays "U?quality=high". Any exception
						// here is swallowed, so the dialog still closes.
						mVideoView.setVideoURI(Uri.parse(mStrUrl + quality));
						startVideo();
					} catch (Exception e) {
					}
				}
			}

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			didGetLive();
		}
	};

	private int getQuality() {
		// A missing "Quality" key yields Settings.LOW, hence the low query.
		return mPref.getInt("Quality", Settings.LOW);
	}
}
