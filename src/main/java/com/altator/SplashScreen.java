/*
 * Shows a full-screen splash image that matches the orientation for two seconds, then opens
 * MainActivity and finishes. It also holds app-wide static fields: a database, channel and
 * recent-video lists, and an image loader. instanceDB and instanceImageLoader create their objects
 * only on the first call. The timer runnable is posted in onStart, re-posted in onResume after
 * being removed, and removed in onPause, so leaving early cancels the jump to MainActivity.
 */
package com.altator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.altator.item.ChannelItem;
import com.altator.item.VideoItem;
import com.altator.util.ImageLoader;

import java.util.ArrayList;

public class SplashScreen extends Activity {
	public static Database mMainDB;
	public static ArrayList<ChannelItem> mListChannel;
	public static ArrayList<VideoItem> mListRecently;
	/**
	 * Shared with other screens; Settings clears caches through this field.
	 */
	public static ImageLoader imageLoader;
	/**
	 * Splash delay in milliseconds.
	 */
	private int splashTime = 2000;
	private ImageView uiBgSplash;
	private Resources resources;
	private Handler handler = new Handler();
	private Runnable runSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resources = getResources();

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.splashscreen);
		settings();
	}

	@Override
	public void onStart() {
		super.onStart();

		rotation(resources.getConfiguration().orientation);

		runSplash = new Runnable() {
			@Override
			public void run() {
				Intent dIntent = new Intent(SplashScreen.this, MainActivity.class);
				startActivity(dIntent);
				finish();
			}
		};

		handler.postDelayed(runSplash, splashTime);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		rotation(newConfig.orientation);
	}

	public static void instanceImageLoader(Context context) {
		// Creates the loader only once; later calls, whatever context they pass, keep the first
		// instance.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}
	}

	public static void instanceDB(Context context) {
		if (mMainDB == null) {
			mMainDB = new Database(context);
		}
	}

	@Override
	protected void onPause() {
		// With the pending jump removed, leaving the splash does not open MainActivity later.
		handler.removeCallbacks(runSplash);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Removing first leaves at most one pending jump, even though onStart already posted one.
		handler.removeCallbacks(runSplash);
		handler.postDelayed(runSplash, splashTime);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// Back finishes the splash without opening MainActivity, since onPause cancels the pending
		// jump.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void exit() {
		finish();
	}

	private void rotation(int orientation) {
		// uiBgSplash must already be bound by settings(); onCreate does that before onStart calls
		// this.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			uiBgSplash.setImageResource(R.drawable.splacescreen_landscape);
		else
			uiBgSplash.setImageResource(R.drawable.splacescreen_portarait);
	}

	private void settings() {
		uiBgSplash = (ImageView) findViewById(R.id.splash_bg);
	}

}
