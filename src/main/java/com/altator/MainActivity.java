/*
 * Runs the home screen: two channel thumbnails that open the stream player, a search box, a bottom
 * menu to the other screens and a banner. onCreate removes the title bar and binds views and
 * listeners in settings(). It then uses rotation() to pick the background, title image and
 * thumbnail direction for the orientation. Menu items and a successful search start the next
 * screen and finish this one, while the thumbnails leave it open underneath. Back runs exit(),
 * which tears down the image loader and channel list held as static fields on SplashScreen before
 * finishing.
 */
package com.altator;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.item.Banner;
import com.altator.stream.ExtendVideoViewStream;

public class MainActivity extends Activity {
	
	private Resources r;
	private Banner adView;
	
	private ImageView mIVLive;
	private ImageView mIVSchedule;
	private ImageView mIVHistory;
	private ImageView mIVSetting;
	private ImageView mIVVideo;
	private ImageView thumbnailTrans7;
	private ImageView thumbnailTransTv;
	private ImageView title;
	
	private ImageView mIVSearch;
	private EditText  mETKeyword;
	private LinearLayout mLayoutSearch;	
	/**
	 * Holds the two thumbnails; rotation() sets its direction straight from the orientation value.
	 */
	private LinearLayout layoutStream;
	private LinearLayout layoutMain;
	private TableLayout mTabBanner;

    /**
     * String resource shown by mError; set to empty_search by an empty search and never set back.
     */
    private int mIntError = R.string.not_connected;
    
    private Runnable mError = new Runnable() {
        
    	@Override
    	public void run() {
    		Toast.makeText(MainActivity.this, mIntError, Toast.LENGTH_SHORT).show();
    	}
    };

	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		r = getResources();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.main);
		
		// Binds layoutStream, layoutMain and title, which rotation() uses right after.
		settings();
		
		int currentOrientation = r.getConfiguration().orientation;
		rotation(currentOrientation);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
   
        Tracker easyTracker = EasyTracker.getInstance(this);
        // Every start sends an app view named Home; the name stays set on the tracker for later
        // hits.
        easyTracker.set("&cd", "Home");
        easyTracker.send(MapBuilder.createAppView().build());
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }

	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	rotation(newConfig.orientation);
    }
	
	
    private void rotation(int orientation){
    	// Portrait (1) maps to VERTICAL, landscape (2) lays out horizontally
    	layoutStream.setOrientation(orientation);
    	
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutMain.setBackgroundResource(R.drawable.background_land);
			// Landscape and portrait each get their own background and title image; any
			// non-landscape value takes the portrait pair.
			title.setImageResource(R.drawable.title_livestreaming_land);
		}else{
			layoutMain.setBackgroundResource(R.drawable.background_port);
			title.setImageResource(R.drawable.title_livestreaming_port);
		}
	}
	
	private void settings(){
		
		// The shared loader is prepared before its memory cache is cleared, each time this screen
		// is created.
		SplashScreen.instanceImageLoader(this);
    	SplashScreen.imageLoader.clearMemoryCache();
		
    	adView = new Banner(this);
    	mTabBanner = (TableLayout)findViewById(R.id.layout_ads);
    	
		mIVLive = (ImageView)findViewById(R.id.menu_live);
		mIVSchedule = (ImageView)findViewById(R.id.menu_schedules);
		mIVHistory = (ImageView)findViewById(R.id.menu_history);
		mIVSetting = (ImageView)findViewById(R.id.menu_setting);
		mIVVideo = (ImageView)findViewById(R.id.menu_video);
		
		thumbnailTrans7 = (ImageView)findViewById(R.id.thumbnail_trans7);
		thumbnailTransTv = (ImageView)findViewById(R.id.thumbnail_transtv);
		title = (ImageView)findViewById(R.id.imageTitle);
		
		mIVSearch   = (ImageView)findViewById(R.id.btn_search);
		mETKeyword  = (EditText)findViewById(R.id.txt_keyword);
		mLayoutSearch = (LinearLayout)findViewById(R.id.layout_search);
		layoutStream= (LinearLayout)findViewById(R.id.layout_thumbnail);
		layoutMain  = (LinearLayout)findViewById(R.id.layout_main);

		// The live icon marks this screen as the current one and ignores taps.
		mIVLive.setClickable(false);
		mIVLive.setFocusable(false);
		mIVLive.setImageResource(R.drawable.livetv_on);
		
		if(mIVSearch != null)
        mIVSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the search bar; opening it focuses the keyword field and raises the
				// keyboard.
				if(mLayoutSearch.getVisibility() == View.VISIBLE){
					mLayoutSearch.setVisibility(View.GONE);
				}else{
					mLayoutSearch.setVisibility(View.VISIBLE);
					mETKeyword.requestFocus();
					
					InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mETKeyword, 0);

				}
				
			}
		});
        
        mETKeyword.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled. An empty trimmed keyword shows the toast and
				// returns false; otherwise the keyboard is hidden and VideoSearch opens at page 1
				// while this screen finishes.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String dStrKey = mETKeyword.getText().toString().trim();
					if(dStrKey == null || dStrKey.equals("")){
						mIntError = R.string.empty_search;
						runOnUiThread(mError);
					}else{
						InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mETKeyword.getWindowToken(), 0);
						
						Intent intent = new Intent(MainActivity.this, VideoSearch.class);
						intent.putExtra("Keyword", dStrKey);
						intent.putExtra("page", 1);
						startActivity(intent);
						finish();
						return true;
					}
				}
				return false;
			}
		});
        
        mIVVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, VideoActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        // Opens the schedule screen and finishes this one, like the other menu items.
        mIVSchedule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, JadwalActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        mIVHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, History.class);
				startActivity(intent);
				finish();
			}
		});
        
        mIVSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, Settings.class);
				startActivity(intent);
				finish();
			}
		});
        
        thumbnailTransTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ExtendVideoViewStream.class);
				// CHANNEL_TAG tells the player which channel to stream; this screen is not
				// finished, so Back from the player returns here.
				intent.putExtra("CHANNEL_TAG", "transtv");
				startActivity(intent);
			}
		});
        
        
        thumbnailTrans7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ExtendVideoViewStream.class);
				intent.putExtra("CHANNEL_TAG", "trans7");
				startActivity(intent);
			}
		});
        
		// Banner is requested, then its view is placed in the layout_ads table.
		adView.downloadBanner("schedule/bottombanner");
		mTabBanner.addView(adView.getBanner());
	}
	
	/**
	 * The channel list, when present, is cleared first. The loader then clears its cache and queue
	 * and stops its thread while still referenced, and only after that is the static field set to
	 * null, so readers of SplashScreen.imageLoader see null until it is assigned again.
	 */
	private void exit(){
    	if(SplashScreen.mListChannel != null)
    		SplashScreen.mListChannel.clear();
    	
    	SplashScreen.instanceImageLoader(this);
    	
    	SplashScreen.imageLoader.clearMemoryCache();
    	SplashScreen.imageLoader.clearQueue();
    	SplashScreen.imageLoader.stopThread();
    	SplashScreen.imageLoader = null;
    	
    	finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exit(), which finishes the screen, and returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}	
}
