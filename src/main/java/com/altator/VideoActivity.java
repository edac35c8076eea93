/*
 * Shows the videos of one channel: a gallery of the first five entries, rows for the rest below
 * with a row that loads the next page, a channel menu, a search box and icons that switch to the
 * other screens. Channels and loaded videos live in the static lists SplashScreen.mListChannel and
 * SplashScreen.mListRecently, so they outlive a trip to the detail screen and are reused on
 * return, while other exits clear the video list through close(). Requests go through Loader and
 * answers arrive as broadcasts: the channel receiver fills the menu, picks the first channel and
 * asks for its videos, and the recent receiver replaces the list on page 1 or appends to it, then
 * rebuilds the rows. Every call site unregisters a receiver before registering it again, and
 * mStrID and mIntPage must be set before doGetRecent because they form the broadcast action.
 */
package com.altator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.controller.Loader;
import com.altator.custom.IndicatorView;
import com.altator.item.ChannelItem;
import com.altator.item.VideoItem;
import com.altator.model.ChannelParser;
import com.altator.model.VideoParser;

import java.util.ArrayList;

public class VideoActivity extends Activity {
	/**
	 * Only this many entries of the shared list go to the gallery; the rest become rows in
	 * mLayoutRecent.
	 */
	private final int MAX_GALLERY = 5;
	/**
	 * Paging stops here even when the server reports more pages.
	 */
	private final int MAX_PAGE = 5;
	
	private Resources resources;
	private Intent thisIntent;
	
	private RecentAdapter mAdapter;
	
	private ImageView mIVSearch, mIVLive, mIVSchedule, mIVHistory, mIVSetting, mIVVideo;
	private IndicatorView mIndicator;
	private Gallery mGallery;
	private ScrollView mScrollMain, mScrollCategory;
	private TableLayout mLayoutCategory, mLayoutRecent;
	
	private TextView mTVRecentBottom;
	private ImageView mIVCategory;
	
	private LinearLayout mLayoutSearch, layoutMain;
	private EditText mETKeyword;

	/**
	 * Gallery position, kept in step with the indicator and restored when the screen is rebuilt
	 * from the shared list.
	 */
	private int mIntSelected = 0;
	private LayoutInflater inflater;
	/**
	 * mIntMaxPage stays 0 until a response reports the total, so no next row is offered before
	 * then.
	 */
	private int mIntPage = 1, mIntMaxPage = 0;
	/**
	 * The id picks the request and the broadcast action; the name is the heading and the analytics
	 * label and decides whether a menu tap is a channel switch.
	 */
	private String mStrID = "", mStrName = "";
	private ProgressDialog mProgressDialog;
	/**
	 * Read by mError, so it must be set before mError is run.
	 */
	private int mIntError = R.string.not_connected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video);
		
		settings();
		loadData();
		rotation(resources.getConfiguration().orientation);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}	

	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	 	super.onConfigurationChanged(newConfig);
	 	rotation(resources.getConfiguration().orientation);
	}	
	
	/**
	 * Without channels, the menu comes first and its receiver then starts the video request; with
	 * channels but no videos, page 1 is requested; with both, the screen is rebuilt from the
	 * shared list without a request.
	 */
	private void loadData() {
		if (SplashScreen.mListChannel.size() == 0) {
			didGetChannel();
			doGetChannel();
		} else {
			loadChannel();
			
			// Arriving without an "id" extra, the first channel is shown.
			if (mStrID == null || mStrID.equals("")) {
				mStrID = SplashScreen.mListChannel.get(0).mStrID;
				mStrName = SplashScreen.mListChannel.get(0).mStrName;
			}
			
			if (SplashScreen.mListRecently.size() == 0) {
				mIntPage = 1;
				didGetRecent();
				doGetRecent(true);
			} else {
				// The list survived a trip to the detail screen, which passed page and max page
				// back through the intent, so all rows are rebuilt from index MAX_GALLERY without
				// clearing.
				mAdapter.notifyDataSetChanged();
				mIndicator.setMaxItem(SplashScreen.mListRecently.size() > MAX_GALLERY ? MAX_GALLERY : SplashScreen.mListRecently.size());
				mIndicator.setCurrent(mIntSelected);
				mGallery.setSelection(mIntSelected);
				addRecentBottom(false);
			}
		}
	}
	
	/**
	 * Emptying the shared list makes the next visit to this screen load page 1 again, because
	 * loadData tests its size.
	 */
	private void close() {
		SplashScreen.mListRecently.clear();
	}
	
	@Override
	protected void onDestroy() {
		// The receivers stay while the screen is paused, so a response that arrives then is still
		// shown; they and the loading dialog go with the screen.
		didGetChannel();
		didGetRecent();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}	
	
	@Override
	public void onBackPressed() {
		// The list is cleared after finish(), so MainActivity starts while this screen still holds
		// the list.
		super.onBackPressed();
		Intent intent = new Intent(VideoActivity.this, MainActivity.class);
	    startActivity(intent);
	    finish();	    
	    close();
	}
	
	private void settings() {
		// Dropping cached and queued images before views are built keeps loads for the previous
		// screen from landing here.
		SplashScreen.imageLoader.clearMemoryCache();
		SplashScreen.imageLoader.clearQueue();
		resources = getResources();
		
		// The shared lists are created on first use so the size checks in loadData and the adapter
		// never meet null.
		if (SplashScreen.mListRecently == null) SplashScreen.mListRecently = new ArrayList<VideoItem>();
		if (SplashScreen.mListChannel == null) SplashScreen.mListChannel = new ArrayList<ChannelItem>();
		
		thisIntent = getIntent();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mGallery = (Gallery) findViewById(R.id.gallery);
		mIndicator = (IndicatorView) findViewById(R.id.foto_index);
		mLayoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		mLayoutCategory = (TableLayout) findViewById(R.id.menu_category);
		mLayoutRecent = (TableLayout) findViewById(R.id.list_recent);
		layoutMain = (LinearLayout) findViewById(R.id.layout_main);	
		mScrollCategory = (ScrollView) findViewById(R.id.scroll_category);
		mScrollMain = (ScrollView) findViewById(R.id.main_scroll);
		
		mIVSearch = (ImageView) findViewById(R.id.btn_search);
		mIVLive = (ImageView) findViewById(R.id.menu_live);
		mIVSchedule = (ImageView) findViewById(R.id.menu_schedules);
		mIVHistory = (ImageView) findViewById(R.id.menu_history);
		mIVSetting = (ImageView) findViewById(R.id.menu_setting);
		mIVVideo = (ImageView) findViewById(R.id.menu_video);
		mIVCategory = (ImageView) findViewById(R.id.btn_category);
		
		mETKeyword = (EditText) findViewById(R.id.txt_keyword);
		mTVRecentBottom = (TextView) findViewById(R.id.txt_head_recent);
		
		mAdapter = new RecentAdapter();
		
		// These extras come back from the detail screen so paging resumes where it stopped; "page"
		// defaults to 1 and "max_page" to 0.
		mStrID = thisIntent.getStringExtra("id");
		mStrName = thisIntent.getStringExtra("name");
		mIntPage = thisIntent.getIntExtra("page", 1);
		mIntMaxPage = thisIntent.getIntExtra("max_page", 0);
		
		// This screen is the current menu entry, so its icon is shown as on and takes no clicks.
		mIVVideo.setClickable(false);
		mIVVideo.setFocusable(false);
		mIVVideo.setImageResource(R.drawable.videos_on);
		
		mIVCategory.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mScrollCategory.getVisibility() == View.VISIBLE) mScrollCategory.setVisibility(View.GONE);
				else mScrollCategory.setVisibility(View.VISIBLE);
			}
		});
		
		if (mIVSearch != null) {
			mIVSearch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (mLayoutSearch.getVisibility() == View.VISIBLE) mLayoutSearch.setVisibility(View.GONE);
					else {
						 mLayoutSearch.setVisibility(View.VISIBLE);
						 mETKeyword.requestFocus();
						 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					     imm.showSoftInput(mETKeyword, 0);
					}
				}
			});
		}
		
		mETKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	String dStrKey = mETKeyword.getText().toString().trim();
	            	// An empty or blank keyword shows a toast and returns false so the editor
	            	// keeps its default handling.
	            	if (dStrKey == null || dStrKey.equals("")) {
	            		mIntError = R.string.empty_search;
	            		runOnUiThread(mError);
	            		return false;
	            	}
	            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(mETKeyword.getWindowToken(), 0);
	            	Intent intent = new Intent(VideoActivity.this, VideoSearch.class);
	        	    intent.putExtra("Keyword", dStrKey);
	        	    intent.putExtra("page", 1);
	                startActivity(intent);
	                // Leaving for a search clears the list so a later visit reloads from page 1.
	                close();
	                finish();
	                return true;
	            }
	            return false;
	        }
	    });
		
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(new galleryClick());
		// Tracks the centred gallery item so the indicator and a later restore agree; with nothing
		// selected both fall back to 0.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mIntSelected = position;
				mIndicator.setCurrent(mIntSelected);	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mIntSelected = 0;
				mIndicator.setCurrent(mIntSelected);
			}
		});
		
		mIVLive.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every menu icon clears the shared list before switching screens.
				close();
				Intent intent = new Intent(VideoActivity.this, MainActivity.class);
			    startActivity(intent);
			    finish();
			}
		});
		
		mIVSchedule.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoActivity.this, JadwalActivity.class);
			    startActivity(intent);
			    finish();
			}
		});
		
		mIVHistory.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoActivity.this, History.class);
			    startActivity(intent);
			    finish();
			}
		});
		
		mIVSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoActivity.this, Settings.class);
			    startActivity(intent);
			    finish();
			}
		});
		
	}
	
	/**
	 * Add all item to bottom list
	 */
	private void addRecentBottom(boolean remove) {
		// With remove true it is called after a response and adds only the newly loaded rows; with
		// false it rebuilds every row past the gallery.
		int count = 0, i = 0, j = 0;
		mTVRecentBottom.setText(mStrName);
		// A new first page clears the rows even when it fits in the gallery alone.
		if (mIntPage == 1 && remove) mLayoutRecent.removeAllViews();
		// Five or fewer entries all fit in the gallery, so no rows and no next row are added.
		if ((count = SplashScreen.mListRecently.size()) > MAX_GALLERY) {
			i = MAX_GALLERY;
			if (mIntPage != 1) {
				if (remove) {
					mLayoutRecent.removeViewAt(mLayoutRecent.getChildCount() - 1);
					// The last child is the next row tapped for this page; new rows start at
					// (mIntPage - 1) * 10, so on page 2 with 20 entries it adds indexes 10 to 19.
					i = (mIntPage - 1) * 10;
				}
			}
			
			for (j = i; j < count; j++) {
				mLayoutRecent.addView(addToView(SplashScreen.mListRecently.get(j)));
			}
			
			// Example: page 2 of 7 adds a next row, page 5 of 7 does not because of MAX_PAGE.
			if (mIntPage < mIntMaxPage && mIntPage < MAX_PAGE) {
				mLayoutRecent.addView(addNext());
			}
		}
	}
	
	/**
	 * Undoes a failed page load: the page number drops back and the spinning, disabled next row is
	 * replaced by a fresh one that can be tapped again; on page 1 nothing changes.
	 */
	private void removeNext() {
		if (mIntPage > 1) {
			mIntPage--;
			mLayoutRecent.removeViewAt(mLayoutRecent.getChildCount() - 1);
			mLayoutRecent.addView(addNext());
		}
	}
	
	/**
	 * Builds the row that loads the next page when tapped; its progress bar starts hidden.
	 */
	private View addNext() {
		View v = inflater.inflate(R.layout.next_loader, null);	
		final ProgressBar bar = (ProgressBar) v.findViewById(R.id.ProgressBar);
		bar.setVisibility(View.GONE);
		
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				// Disabling the row blocks a second tap from requesting the same page twice.
				v.setClickable(false);
				v.setFocusable(false);
				mIntPage++;
				didGetRecent();
				doGetRecent(false);
			}
		});
		return v;
	}
	
	/**
	 * View item video to bottom list
	 */
	private View addToView(final VideoItem item) {
		// Builds one row for an entry past the gallery; the delete icon is hidden here and a tap
		// opens the detail screen.
		View v = inflater.inflate(R.layout.list_item, null);
		
		TextView program = (TextView) v.findViewById(R.id.program);
		TextView title = (TextView) v.findViewById(R.id.name);
		TextView hits = (TextView) v.findViewById(R.id.hits);
		ImageView img_delete = (ImageView) v.findViewById(R.id.delete);
		ImageView img_video = (ImageView) v.findViewById(R.id.img_url);
		
		if (item.mStrProgram != null) {
			program.setText(item.mStrProgram);
		}
		
		if (item.mStrTitle != null) {
			title.setText(item.mStrTitle);
		}
				
		hits.setText(item.mIntHits + " views");
		
		img_delete.setVisibility(View.GONE);
		
		img_video.setTag(item.mStrImg);
		SplashScreen.imageLoader.DisplayImage(item.mStrImg, img_video, true);
	 	
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDetail(item);
			}
		});
		
		return v;
	}

	/**
	 * Passes the channel and paging state along so that returning can restore this screen; the
	 * shared list is not cleared on this path, so loadData reuses it.
	 */
	private void toDetail(VideoItem item) {
		Intent intent = new Intent(VideoActivity.this, VideoDetail.class);
		intent.putExtra("mode", "video");
		intent.putExtra("id", item.mStrID);
		intent.putExtra("name", item.mStrTitle);
		intent.putExtra("program", item.mStrProgram);
		intent.putExtra("img", item.mStrImg);
		intent.putExtra("synopsis", item.mStrSynopsis);
		intent.putExtra("url", item.mStrUrl);
		intent.putExtra("hits", item.mIntHits);
		intent.putExtra("comment_id", item.mStrIDComment);
		intent.putExtra("max_page", mIntMaxPage);
		intent.putExtra("page", mIntPage);
		intent.putExtra("CHANNEL_TAG", mStrID);
		intent.putExtra("CHANNEL_NAME", mStrName);
		startActivity(intent);
        finish();
	}
	
	/**
	 * Only the background image depends on orientation.
	 */
	private void rotation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutMain.setBackgroundResource(R.drawable.background_land);
			}
		else {
			layoutMain.setBackgroundResource(R.drawable.background_port);
		}			
	}
		
	/**
	 * Load channel to menu
	 */
	private void loadChannel() {
		// Clearing first lets a fresh channel response replace the menu instead of adding to it.
		mLayoutCategory.removeAllViews();
		int count = SplashScreen.mListChannel.size();
		
		for (int i = 0; i < count; i++) {
			ChannelItem item = SplashScreen.mListChannel.get(i);
			mLayoutCategory.addView(addChannel(item.mStrName, item.mStrID));
		}
	}
	
	private View addChannel(final String name, final String id) {
		View v = inflater.inflate(R.layout.category_item, null);
		Button txtName = (Button) v.findViewById(R.id.txt_category);
		
		if (name != null) txtName.setText(name);
		
		txtName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the current channel reloads page 1 without an analytics screen view;
				// another channel also resets the gallery position.
				mIntPage = 1;
				boolean isView = false;
				if (!mStrName.equals(name)) {
					mStrID = id;
					mStrName = name;
					mIntSelected = 0;
					isView = true;
				}
				didGetRecent();
				doGetRecent(isView);
				mScrollCategory.setVisibility(View.GONE);
			}
		});
		
		return v;
	}	
	
	/**
	 * Request all category.
	 */
	private void doGetChannel() {
		// The dialog is cancelable, so loading may go on in the background after the user
		// dismisses it.
		mProgressDialog = ProgressDialog.show(this, "", "Loading...", true);
		mProgressDialog.setCancelable(true);
		
		// Registered before the request starts, so an early answer is not missed.
		registerReceiver(channel, new IntentFilter("GET_CHANNEL"));
		Loader loader = new Loader(VideoActivity.this, "GET_CHANNEL");
		loader.loadCategory();
	}
	
	/**
	 * Remove Register category.
	 */
	private void didGetChannel() {
		// Unregistering a receiver that is not registered throws, and this is called on destroy
		// and before every registration, so the exception is ignored.
		try {
			unregisterReceiver(channel);
		} catch (Exception e) {}
	}
	
	/**
	 * Result from category.
	 */
	private BroadcastReceiver channel = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistered at once because a single answer is expected.
			didGetChannel();
			byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");
			if (b != null && b.length > 0) {
				try {
					// A fixed "Special Show" entry is appended after the parsed channels; its id
					// sends doGetRecent to Loader.loadSpecial.
					SplashScreen.mListChannel.clear();
					ChannelParser parser = new ChannelParser(b);
					SplashScreen.mListChannel = parser.parse();
					ChannelItem show = new ChannelItem();
					show.mStrID = "Special Show";
					show.mStrName = "Special Show";
					SplashScreen.mListChannel.add(show);
					mIntPage = 1;
					// The first channel becomes current, throwing into the catch below when the
					// parsed list is empty and so has no entry before "Special Show".
					mStrID = SplashScreen.mListChannel.get(0).mStrID;
					mStrName = SplashScreen.mListChannel.get(0).mStrName;
					
					loadChannel();
					
					// The dialog stays open here because doGetRecent reuses a dialog that is still
					// showing.
					didGetRecent();
					doGetRecent(true);
				} catch (Exception e) {
					mIntError = R.string.parse_error;
					runOnUiThread(mError);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			} else {
				mIntError = R.string.not_connected;
				runOnUiThread(mError);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * Appends a later page to the shared list.
	 */
	private void addToList(ArrayList<VideoItem> list) {
		int total = list.size();
		for (int i = 0; i < total; i++) {
			SplashScreen.mListRecently.add(list.get(i));
		}
	}
	
	/**
	 * Request all recently video
	 */	
	private void doGetRecent(boolean isView) {
		// A dialog still open from the channel request is reused rather than stacked.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, "", "Loading...", true);
			mProgressDialog.setCancelable(true);
		}
		
		// Callers always unregister first, so the receiver is never registered twice. It listens for
		// this channel and page alone, so the late answer of a request left by cancelling the
		// dialog is not taken for this one.
		String action = "GET_RECENT" + mStrID + mIntPage;
		registerReceiver(recent, new IntentFilter(action));
		
		//GA
		Tracker easyTracker = EasyTracker.getInstance(this);
		// A screen view is sent only for a new channel; an event labelled with channel name and
		// page is sent for every request.
		if (isView) {
			easyTracker.set("&cd", "Videos/" + mStrName);
			easyTracker.send(MapBuilder.createAppView().build());
		}
		easyTracker.send(MapBuilder.createEvent("Videos", 
				mStrName, 
				String.valueOf(mIntPage),
				0L)
		.build());
		
		Loader loader = new Loader(VideoActivity.this, action);
		// The "Special Show" entry has its own loader call; all other ids load by channel and
		// page.
		if (mStrID.equals("Special Show")) loader.loadSpecial(mIntPage);
		else loader.loadRecently(mStrID, mIntPage);
	}
	
	/**
	 * Remove Register for recently video
	 */
	private void didGetRecent() {
		// Ignores the exception thrown when the receiver is not registered.
		try {
			unregisterReceiver(recent);
		} catch (Exception e) {}
	}
	
	/**
	 * Result from recently
	 */
	private BroadcastReceiver recent = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");
			if (b != null && b.length > 0) {
				try {
					
					VideoParser parser = new VideoParser(b);
					
					// The reported total caps the next row, together with MAX_PAGE.
					mIntMaxPage = parser.getTotalPage();
					// Page 1 replaces the list and resets the gallery; later pages only append
					// rows.
					if (mIntPage == 1) {
						mScrollMain.fullScroll(ScrollView.FOCUS_UP);
						// Parsed before the shared list is cleared, so a failure keeps the list
						// that the gallery still shows.
						ArrayList<VideoItem> first = parser.parse();
						SplashScreen.mListRecently.clear();
						SplashScreen.mListRecently = first;
						mAdapter.notifyDataSetChanged();
						mIndicator.setMaxItem(SplashScreen.mListRecently.size() > MAX_GALLERY ? MAX_GALLERY : SplashScreen.mListRecently.size());
						mIndicator.setCurrent(mIntSelected);
						mGallery.setSelection(mIntSelected);
					} else {
						ArrayList<VideoItem> item = parser.parse();
						addToList(item);
					}
					
					addRecentBottom(true);
				} catch (Exception e) {
					// A parse failure steps the page back so the next row can retry the same page.
					removeNext();
					mIntError = R.string.parse_error;
					runOnUiThread(mError);
				}
			} else {
				mIntError = R.string.not_connected;
				runOnUiThread(mError);
				removeNext();
			}
			
			// The dialog closes on success and on failure alike.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			// Stores the current page in the activity's intent, the extra settings() reads.
			thisIntent.putExtra("page", mIntPage);	
			
			// Unregistered after handling, so the next request can register again.
			didGetRecent();
		}
	};
	
	/**
	 * Shows the message named by mIntError as a short toast.
	 */
	private Runnable mError = new Runnable(){
		public void run(){
    		Toast.makeText(VideoActivity.this, mIntError, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Multiplies by screen density and truncates; at density 1.5, 333 dp gives 499 px.
	 */
	public int convertDensityPixel(int dip) {
		return (int) (dip*getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Holds the views of one gallery item so a reused view skips the lookups.
	 */
	static class ViewBig {
		ImageView dBannerImg;
		TextView dTVName;
		TextView dTVProgram;
		TextView dTVHits;
	}
	
	/**
	 * Serves at most the first MAX_GALLERY entries of the shared list to the gallery.
	 */
	public class RecentAdapter extends BaseAdapter {
		
		private int mIntWidth = 0, mIntHeight = 0;
		
		public RecentAdapter() {
			mIntWidth = convertDensityPixel(320);
			mIntHeight = convertDensityPixel(200);
			// Screens at least 600 dp wide, on Android 3.2 and later, get larger items; at density
			// 2.0 they are 1200 by 750 px instead of 640 by 400.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && resources.getConfiguration().screenWidthDp >= 600) {
				mIntWidth = convertDensityPixel(600);
				mIntHeight = convertDensityPixel(375);
			}
		}
		
		@Override
		public int getCount() {
			// Example: 12 entries give a count of 5, 3 entries give 3.
			return SplashScreen.mListRecently.size() > MAX_GALLERY ? MAX_GALLERY : SplashScreen.mListRecently.size();
		}

		@Override
		public Object getItem(int position) {
			return SplashScreen.mListRecently.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items are looked up by position, so the id is unused.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewBig holderBig;
			// New views get their fixed size and holder; recycled views reuse the holder stored in
			// their tag.
			if (convertView == null) {
				holderBig = new ViewBig();
				convertView = inflater.inflate(R.layout.video_item, null);
				holderBig.dBannerImg = (ImageView) convertView.findViewById(R.id.video_image);
				holderBig.dTVName = (TextView) convertView.findViewById(R.id.name);
				holderBig.dTVProgram = (TextView) convertView.findViewById(R.id.program);
				holderBig.dTVHits = (TextView) convertView.findViewById(R.id.hits);
				
				convertView.setLayoutParams(new Gallery.LayoutParams(mIntWidth, mIntHeight));
				convertView.setTag(holderBig);
			} else {
				holderBig = (ViewBig) convertView.getTag();
			}
			
			VideoItem temp = SplashScreen.mListRecently.get(position);
			// A null entry leaves the recycled view showing its old content.
			if (temp != null) {
				holderBig.dBannerImg.setTag(temp.mStrImg);
				SplashScreen.imageLoader.DisplayImage(temp.mStrImg, holderBig.dBannerImg, false);
				holderBig.dTVName.setText(temp.mStrTitle);
				holderBig.dTVProgram.setText(temp.mStrProgram);
				holderBig.dTVHits.setText(temp.mIntHits + " views");
			}
			
			return convertView;
		}
	}
	
	/**
	 * Gallery positions are below MAX_GALLERY, so they index the shared list directly.
	 */
	private class galleryClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			final VideoItem item = SplashScreen.mListRecently.get(position);
			toDetail(item);
		}
	}

}
