/*
 * Runs the settings screen: a bottom menu that swaps to other screens, a stream-quality choice
 * saved under the "Quality" key of the private "Settings" preferences, FAQ and About pop-ups
 * filled from raw text resources, image-cache clearing on a worker thread, and sign-in or sign-out
 * for a DetikID account. settings() binds views and listeners and reads resources and preferences.
 * It must run before rotation(), which uses resources and mLayoutMain. Sign-in goes from the
 * dialog to doLogin, which registers loginReceiver for the "Signing In..." action and starts a
 * Loader. loginReceiver then parses the reply and, on code "100", stores the values kept in
 * mStrDetikID and mStrDetikPass.
 */
package com.altator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.controller.Loader;
import com.altator.item.DetikID;
import com.altator.model.DetikIdHandler;
import com.altator.util.Utils;
import com.altator.util.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Settings extends Activity {
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int MENU_LOGIN = 3;
	/**
	 * Quality codes stored under "Quality"; showSelectedQuality treats any value other than LOW as
	 * HIGH.
	 */
	public static final int LOW = 1;
	public static final int HIGH = 2;
	private static LayoutInflater inflater;
	private ImageView mIVLive, mIVSchedule, mIVHistory, mIVSetting, mIVVideo;
	private SharedPreferences mPref;
	private TextView mTVQuality, mTVLogin;
	private ImageView mRadioHigh, mRadioLow;
	private LinearLayout mLayoutMain, mTabQuality;
	private RelativeLayout mLayoutQuality, mLayoutFaq, mLayoutAbout, mLayoutClearCache, mLayoutLogin;
	private PopupWindow mPopDetail;
	private ProgressDialog mProgressDialog;
	private Resources resources;
	private String mStrDetikID, mStrDetikPass;
	private DetikID detikID;
	/**
	 * Popup size in pixels, set by rotation() before any popup opens; mIntError holds the string
	 * resource that mError shows.
	 */
	private int mIntHeight = 0, mIntWidth = 0, mIntError = R.string.not_connected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.settings);

		settings();
		// Applies the current orientation so the background fits from the start; later changes
		// arrive through onConfigurationChanged.
		rotation(resources.getConfiguration().orientation);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Google Analytics
		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Names the screen on the tracker before sending the view hit, so the hit is filed under
		// "Settings".
		easyTracker.set("&cd", "Settings");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super already finishes this activity; back() also starts MainActivity, so Back returns
		// to the main screen.
		back();
	}

	private void back() {
		Intent intent = new Intent(Settings.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sign-in receiver stays while the screen is paused, so the reply is not lost.
		didLogin();
		// Dismissing here keeps a sign-in progress dialog from outliving the activity when no
		// reply came.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	private void clearCache() {
		// The progress dialog stays up until the worker thread below has run all three cache
		// calls.
		mProgressDialog = ProgressDialog.show(this, "", "Removing cache");

		// Clears on a separate thread so the UI thread is not held while the cache calls run.
		Thread clearThread = new Thread() {
			@Override
			public void run() {
				SplashScreen.imageLoader.clearMemoryCache();
				SplashScreen.imageLoader.clearQueue();
				SplashScreen.imageLoader.clearFileCache();
				mProgressDialog.dismiss();
			}
		};
		clearThread.start();
	}

	private void settings() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = getResources();
		mPref = getSharedPreferences("Settings", MODE_PRIVATE);
		// DetikID reads and writes the stored account through the same preferences that hold
		// "Quality".
		detikID = new DetikID(mPref);

		mIVLive = (ImageView) findViewById(R.id.menu_live);
		mIVSchedule = (ImageView) findViewById(R.id.menu_schedules);
		mIVHistory = (ImageView) findViewById(R.id.menu_history);
		mIVSetting = (ImageView) findViewById(R.id.menu_setting);
		mIVVideo = (ImageView) findViewById(R.id.menu_video);

		mTVQuality = (TextView) findViewById(R.id.txt_quality);
		mTVLogin = (TextView) findViewById(R.id.txt_login);

		mLayoutMain = (LinearLayout) findViewById(R.id.layout_main);
		mTabQuality = (LinearLayout) findViewById(R.id.setting_tab_quality);
		mLayoutQuality = (RelativeLayout) findViewById(R.id.setting_quality);
		mLayoutFaq = (RelativeLayout) findViewById(R.id.faq);
		mLayoutAbout = (RelativeLayout) findViewById(R.id.about);
		mLayoutClearCache = (RelativeLayout) findViewById(R.id.empty_cache);
		mLayoutLogin = (RelativeLayout) findViewById(R.id.login);

		// Quality Radio
		mRadioHigh = (ImageView) findViewById(R.id.quality_high);
		mRadioLow = (ImageView) findViewById(R.id.quality_low);

		// Activate Setting Menu
		mIVSetting.setImageResource(R.drawable.setting_on);
		// The settings icon is shown as active and made inert, since this is the current screen.
		mIVSetting.setClickable(false);
		mIVSetting.setFocusable(false);

		// Listener Menu
		mIVLive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		mIVSchedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each menu target is started and this activity finished, so screens replace one
				// another instead of stacking.
				Intent intent = new Intent(Settings.this, JadwalActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mIVHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, History.class);
				startActivity(intent);
				finish();
			}
		});

		mIVVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, VideoActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Listener Quality Menu
		mLayoutQuality.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap opens or shuts the quality choices.
				if (mTabQuality.getVisibility() == View.VISIBLE)
					mTabQuality.setVisibility(View.GONE);
				else
					mTabQuality.setVisibility(View.VISIBLE);
			}
		});

		// Listener FAQ
		mLayoutFaq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw resource supplies the text and the layout supplies the frame; FAQ and
				// About differ only in these two ids.
				showDetailDialog(R.raw.faq, R.layout.dialog);
			}
		});

		// Listener About
		mLayoutAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetailDialog(R.raw.about, R.layout.dialog_about);
			}
		});

		// Listener Clear Cache
		mLayoutClearCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCache();
			}
		});

		// Listener Quality Setting
		mRadioHigh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePref(HIGH);
			}
		});

		mRadioLow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePref(LOW);
			}
		});

		// Listener Login
		mLayoutLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an account stored, a tap signs out by clearing it and resetting the label;
				// otherwise it opens the sign-in dialog.
				if (detikID.cekDetikID()) {
					mTVLogin.setText(R.string.login_detikid);
					detikID.removeDetikID();
				} else {
					showDialog(MENU_LOGIN);
				}
			}
		});

		// Runs after every view is bound, since it writes to both radio images and both labels.
		loadPref();
	}

	private void loadPref() {
		// Falls back to LOW when no quality was ever saved.
		int selected = mPref.getInt("Quality", LOW);

		showSelectedQuality(selected);

		if (detikID.cekDetikID()) {
			mTVLogin.setText(R.string.logout_detikid);
		} else {
			mTVLogin.setText(R.string.login_detikid);
		}
	}

	private void savePref(int selected) {
		SharedPreferences.Editor edit = mPref.edit();
		edit.putInt("Quality", selected);
		// commit writes synchronously, so the value is stored before the radios update.
		edit.commit();

		showSelectedQuality(selected);
	}

	private void showSelectedQuality(int selected) {
		// For example, a stored 1 selects the low radio and label, while 2 or any other number
		// selects high.
		if (selected == Settings.LOW) {
			mRadioLow.setImageResource(R.drawable.btn_radio_on_holo_light);
			mRadioHigh.setImageResource(R.drawable.btn_radio_off_holo_light);
			mTVQuality.setText(R.string.low);
		} else {
			mRadioHigh.setImageResource(R.drawable.btn_radio_on_holo_light);
			mRadioLow.setImageResource(R.drawable.btn_radio_off_holo_light);
			mTVQuality.setText(R.string.high);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		rotation(newConfig.orientation);
	}

	private void rotation(int orientation) {
		// Example: a 1080x1920 portrait screen gives a popup of 972 by 1536 pixels.
		mIntHeight = (int) (resources.getDisplayMetrics().heightPixels * 0.8);
		mIntWidth = (int) (resources.getDisplayMetrics().widthPixels * 0.9);

		// A FAQ or About popup already open is resized to the new screen size.
		if (mPopDetail != null && mPopDetail.isShowing())
			mPopDetail.update(mIntWidth, mIntHeight);

		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			mLayoutMain.setBackgroundResource(R.drawable.background_land);
		else
			mLayoutMain.setBackgroundResource(R.drawable.background_port);
	}

	private void showDetailDialog(int rawText, int layout) {
		View v = inflater.inflate(layout, null);
		TextView text = (TextView) v.findViewById(R.id.txt_dialog);
		ImageView close = (ImageView) v.findViewById(R.id.dialog_close);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopDetail.dismiss();
			}
		});

		try {
			InputStream in = resources.openRawResource(rawText);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies the resource in 512-byte chunks; a 1300-byte file takes reads of 512, 512 and
			// 276 bytes before -1 ends the loop.
			byte[] data = new byte[512];
			int rd;

			while ((rd = in.read(data, 0, data.length)) != -1) {
				bos.write(data, 0, rd);
			}

			in.close();

			// toString decodes the bytes with the platform default charset.
			text.setText(bos.toString());
			bos.close();
		} catch (Exception e) {
			;
		}

		// A focusable popup sized by the last rotation() values; the close button dismisses
		// whatever mPopDetail refers to at tap time.
		mPopDetail = new PopupWindow(v, mIntWidth, mIntHeight, true);
		mPopDetail.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case MENU_LOGIN:
			final EditText user, pass;
			View v = inflater.inflate(R.layout.login_detikid, null);

			user = (EditText) v.findViewById(R.id.et_id);
			pass = (EditText) v.findViewById(R.id.et_pass);

			dialog = new AlertDialog.Builder(this).setView(v).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String dStrUser, dStrPass;
					// The username is trimmed but the password is used exactly as typed.
					dStrUser = user.getText().toString().trim();
					dStrPass = pass.getText().toString();
					// Both fields must be non-empty; a lone space as username counts as empty
					// after trimming.
					if (!dStrUser.equals("") && !dStrPass.equals("")) {
						// Google Analytics
						EasyTracker easyTracker = EasyTracker.getInstance(Settings.this);
						easyTracker.send(MapBuilder.createEvent("Settings", "Login detikID", dStrUser, 0L).build());

						mStrDetikID = dStrUser;
						// Only the Utils.md5 result of the password is kept and sent, never the
						// typed text.
						mStrDetikPass = Utils.md5(dStrPass);

						mProgressDialog = ProgressDialog.show(Settings.this, null, "Signing In...");
						mProgressDialog.setCancelable(true);
						// Drops any receiver left from an earlier attempt before doLogin registers
						// it again, so it is never registered twice.
						didLogin();
						// Only the username is URI-encoded: "a b" becomes
						// "&username=a%20b&password=" followed by the hash.
						doLogin("&username=" + Uri.encode(mStrDetikID) + "&password=" + mStrDetikPass);
						// Removing rather than dismissing makes showDialog build a fresh dialog
						// with empty fields next time instead of reusing this one.
						removeDialog(MENU_LOGIN);
					} else {
						// The dialog still closes after the button, and since it is not removed,
						// reopening reuses it with its text.
						mIntError = R.string.insert_user_pass;
						runOnUiThread(mError);
					}
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(MENU_LOGIN);
				}
			}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Reads mIntError when it runs, so callers set the field first.
	 */
	private Runnable mError = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(Settings.this, mIntError, Toast.LENGTH_SHORT).show();
		}
	};

	private void doLogin(String content) {
		// The filter action equals the text passed to Loader; the receiver handles only intents
		// carrying that action.
		registerReceiver(loginReceiver, new IntentFilter("Signing In..."));
		new Loader(this, "Signing In...").post(content, "Signing In...");
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// HTTP_RESPONSE holds the raw reply bytes; null or empty is reported as not connected.
			byte[] response = intent.getByteArrayExtra("HTTP_RESPONSE");
			if (response != null && response.length > 0) {
				try {
					String[] result, error;
					DetikIdHandler handler = new DetikIdHandler();
					XMLParser xml = new XMLParser();
					xml.setHandler(handler);
					xml.setContent(new ByteArrayInputStream(response));
					xml.parse();

					result = handler.getData();
					// result[0] goes to Utils.getErrorStatus; error[0] is the code and error[1]
					// the message, shown whether or not sign-in worked.
					error = Utils.getErrorStatus(result[0]);

					// Only code "100" counts as success; the ID, hash and result[1] are then
					// stored and the label switches to sign-out.
					if (error[0].equals("100")) {
						mTVLogin.setText(R.string.logout_detikid);
						detikID.saveDetikID(mStrDetikID, mStrDetikPass, result[1]);
					}
					Toast.makeText(Settings.this, error[1], Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					mIntError = R.string.parse_error;
					runOnUiThread(mError);
				}
			} else {
				mIntError = R.string.not_connected;

				runOnUiThread(mError);
			}
			// Unregisters after every reply, so each attempt handles one response.
			didLogin();
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	};

	/**
	 * Unregisters loginReceiver and ignores the exception unregisterReceiver throws when nothing
	 * is registered, so it can be called at any point.
	 */
	private void didLogin() {
		try {
			unregisterReceiver(loginReceiver);
		} catch (Exception e) {
			;
		}
	}
}
