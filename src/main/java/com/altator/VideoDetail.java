/*
 * Shows one video's details and plays it. The fields passed in the launching Intent become
 * mVideoItem and fill the header at once, while doGetDetail registers a one-shot receiver and asks
 * a Loader to fetch that video's page. The receiver parses the response into mVideoDetail, which
 * supplies the stream URL, share URL, adult flag and related list. Playing writes the item to the
 * History table on a worker thread and then opens the stream screen. Menu buttons, related rows
 * and Back each start another screen and finish this one; the mode extra decides where Back and
 * the video menu lead.
 */
package com.altator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.controller.Loader;
import com.altator.item.VideoDetailItem;
import com.altator.item.VideoItem;
import com.altator.model.VideoDetailParser;
import com.altator.stream.ExtendVODStream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class VideoDetail extends Activity{
	private LayoutInflater inflater;
	/**
	 * Size of the warning popup. The values are zero until rotation() runs, so onCreate must call
	 * rotation before any popup can be shown.
	 */
	private int mIntHeight = 0, mIntWidth = 0;
	private String mStrChannelName = "", mStrChannelID = "", mStrKeyword = "",
			mStrMode = "";
	/**
	 * mIntError holds the string resource that mError shows. It is set just before each
	 * runOnUiThread(mError). The page, max page and item count come from the launching Intent and
	 * are only passed on when navigating away.
	 */
	private int mIntError = R.string.not_connected, mIntPage = 1,
			mIntMaxPage = 0, mIntMaxItem = 0;
	private Intent thisIntent;
	private Resources resources;
	private ImageView mIVLive, mIVSchedule, mIVHistory, mIVVideo, mIVSetting;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept in a field so the popup's buttons can dismiss it and rotation() can resize it while it
	 * is showing.
	 */
	private PopupWindow mPopDetail;
	private ImageView mIVImg, mIVShare, mIVComment;
	private TextView mTVProgram, mTVTitle, mTVHits;
	private WebView mWebSynopsis;
	private TableLayout mLayoutRelated;
	private VideoItem mVideoItem;
	/**
	 * Starts empty and is replaced only when a response parses successfully, so the play and share
	 * handlers see whatever the last good parse produced.
	 */
	private VideoDetailItem mVideoDetail;
	private RelativeLayout mLayoutVideo;
	private SharedPreferences mPref;
	private ScrollView mMainScroll;
	private LinearLayout layoutMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_detail);
		// settings() looks up every view, reads resources and copies the Intent extras. loadData,
		// rotation and doGetDetail all use those fields, so it must run first.
		settings();
		loadData();
		rotation(resources.getConfiguration().orientation);
		doGetDetail();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The title comes from the Intent extras. A null title is concatenated as the text "null"
		// in the screen name.
		easyTracker.set(Fields.SCREEN_NAME, "Video_Detail/"+mVideoItem.mStrTitle);
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from resources rather than from newConfig. It also recomputes the
		// popup size for the new screen dimensions.
		rotation(resources.getConfiguration().orientation);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Returns the page to the top every time the screen comes back into view.
		mMainScroll.fullScroll(ScrollView.FOCUS_UP);
	}
	
	private void loadData(){
		// Null fields are skipped, so those views keep the text they have in the layout.
		if(mVideoItem.mStrProgram!=null)
			mTVProgram.setText(mVideoItem.mStrProgram);
		if(mVideoItem.mStrTitle!=null)
			mTVTitle.setText(mVideoItem.mStrTitle);
		if(mVideoItem.mStrSynopsis!=null){
			
			// The synopsis is wrapped in a white font because the WebView background was made
			// transparent in settings().
			String synopsis = "<font color=\"white\">" + mVideoItem.mStrSynopsis + "</font>";
			// screenWidthDp exists only from API 13. For example, API 15 at 720dp wide gets size
			// 4, while API 12 keeps the plain wrapper.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && resources.getConfiguration().screenWidthDp>=600)
				synopsis = "<font size=\"4\" color=\"white\">" + mVideoItem.mStrSynopsis + "</font>";
			// The synopsis text is placed into the HTML as it is, without escaping.
			mWebSynopsis.loadData(synopsis, "text/html", "utf-8");		
		}
		mTVHits.setText(mVideoItem.mIntHits+" views");
		mIVImg.setTag(mVideoItem.mStrImg);
		SplashScreen.imageLoader.DisplayImage(mVideoItem.mStrImg, mIVImg, false);
	}
	
	private void showRelated(){
		// The table is cleared before rows are added, so a second response replaces the list
		// instead of adding to it. An empty related list leaves the table blank.
		int count = mVideoDetail.mVideoRelated.size();
		mLayoutRelated.removeAllViews();
		for(int i=0; i<count; i++)
			mLayoutRelated.addView(addToView(mVideoDetail.mVideoRelated.get(i)));			
	}
	
	private View addToView(final VideoItem item){	
		TextView program, title, hits;
		ImageView img_delete, img_video;
		View v=inflater.inflate(R.layout.list_item, null);
		program = (TextView)v.findViewById(R.id.program);
		title = (TextView)v.findViewById(R.id.name);
		hits = (TextView)v.findViewById(R.id.hits);
		img_delete = (ImageView)v.findViewById(R.id.delete);
		img_video = (ImageView)v.findViewById(R.id.img_url);
		
		if(item.mStrProgram!=null)
			program.setText(item.mStrProgram);
		if(item.mStrTitle!=null)
			title.setText(item.mStrTitle);
		hits.setText(item.mIntHits+" views");
		// list_item also has a delete icon, which is hidden for related rows.
		img_delete.setVisibility(View.GONE);
		img_video.setTag(item.mStrImg);
		SplashScreen.imageLoader.DisplayImage(item.mStrImg, img_video, true);
		// Tapping a row opens a new detail screen for that item and finishes this one. The current
		// mode, paging, keyword and channel are passed along so that Back from the new screen
		// returns to the same list.
		v.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VideoDetail.this, VideoDetail.class);
				intent.putExtra("mode", mStrMode);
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
				intent.putExtra("Keyword", mStrKeyword);
				intent.putExtra("count", mIntMaxItem);
				intent.putExtra("CHANNEL_TAG", mStrChannelID);
				intent.putExtra("CHANNEL_NAME", mStrChannelName);
				startActivity(intent);
				finish();
			}
		});
		return v;
	}
	
	private void settings(){
		SplashScreen.instanceImageLoader(this);
		// The shared loader's memory cache and pending queue are emptied before this screen
		// requests its own images.
		SplashScreen.imageLoader.clearMemoryCache();
		SplashScreen.imageLoader.clearQueue();
		
		resources = getResources();
		thisIntent = getIntent();
		
		mVideoDetail = new VideoDetailItem();
		mPref = getSharedPreferences("Settings", MODE_PRIVATE);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutMain = (LinearLayout)findViewById(R.id.layout_main);
		mLayoutRelated = (TableLayout)findViewById(R.id.list_related);
		mLayoutVideo = (RelativeLayout)findViewById(R.id.layout_img_video);
		mMainScroll = (ScrollView)findViewById(R.id.main_scroll);
		
		mIVLive = (ImageView)findViewById(R.id.menu_live);
		mIVSchedule = (ImageView)findViewById(R.id.menu_schedules);
		mIVHistory = (ImageView)findViewById(R.id.menu_history);
		mIVSetting = (ImageView)findViewById(R.id.menu_setting);
		mIVVideo = (ImageView)findViewById(R.id.menu_video);
		mIVImg = (ImageView)findViewById(R.id.video_image);
		mIVShare = (ImageView)findViewById(R.id.btn_share);
		mIVComment = (ImageView)findViewById(R.id.comment);
		
		mTVProgram = (TextView)findViewById(R.id.program);
		mTVTitle = (TextView)findViewById(R.id.name);
		mTVHits = (TextView)findViewById(R.id.hits);
		mWebSynopsis = (WebView)findViewById(R.id.synopsis);
		mWebSynopsis.setBackgroundColor(Color.TRANSPARENT);
		
		// getStringExtra returns null for a missing key. mode picks the destination in back() and
		// in the video menu handler.
		mStrMode = thisIntent.getStringExtra("mode");
		mStrChannelName = thisIntent.getStringExtra("CHANNEL_NAME");
		mStrChannelID = thisIntent.getStringExtra("CHANNEL_TAG");
		mIntMaxPage = thisIntent.getIntExtra("max_page", 0);
		// A missing page extra defaults to 1, and a missing max page or count defaults to 0.
		mIntPage = thisIntent.getIntExtra("page", 1);
		mIntMaxItem = thisIntent.getIntExtra("count", 0);
		mStrKeyword = thisIntent.getStringExtra("Keyword");
		
		mVideoItem = new VideoItem();
		mVideoItem.mStrID = thisIntent.getStringExtra("id");
		mVideoItem.mStrTitle = thisIntent.getStringExtra("name");
		mVideoItem.mStrProgram = thisIntent.getStringExtra("program");
		mVideoItem.mStrIDComment = thisIntent.getStringExtra("comment_id");
		mVideoItem.mStrImg = thisIntent.getStringExtra("img");
		mVideoItem.mStrSynopsis = thisIntent.getStringExtra("synopsis");
		mVideoItem.mStrUrl = thisIntent.getStringExtra("url");
		mVideoItem.mIntHits = thisIntent.getIntExtra("hits", 0);

		mIVVideo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(VideoDetail.this, VideoActivity.class);
				// In mode "video" the user returns to the channel list at the same page. In any
				// other mode, close() empties the recent list and VideoActivity starts with no
				// extras.
				if(mStrMode.equals("video")){
					intent.putExtra("id", mStrChannelID);
					intent.putExtra("name", mStrChannelName);
					intent.putExtra("page", mIntPage);
					intent.putExtra("max_page", mIntMaxPage);
				}
				else
					close();
				startActivity(intent);
				finish();
			}
		});
		mIVLive.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {				
				close();
				Intent intent = new Intent(VideoDetail.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mIVSchedule.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				close();
				Intent intent = new Intent(VideoDetail.this, JadwalActivity.class);	
				startActivity(intent);
				finish();
			}
		});
		mIVHistory.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {				
				close();
				Intent intent = new Intent(VideoDetail.this, History.class);
				startActivity(intent);
				finish();
			}
		});
		mIVSetting.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				close();
				Intent intent = new Intent(VideoDetail.this, Settings.class);
				startActivity(intent);
				finish();					
			}
		});
		mLayoutVideo.setClickable(true);
		mLayoutVideo.setFocusable(true);
		mLayoutVideo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Playing needs a non-empty stream URL from the parsed detail. When the adult flag
				// is set, playback goes through the warning popup, whose play button calls
				// playVideo.
				if(mVideoDetail.mStrVideoUrl!=null && !mVideoDetail.mStrVideoUrl.equals("")){
					if(mVideoDetail.mBoolAdult){
						showRestricted(R.raw.warning, R.layout.dialog_warning);
					}
					else
						playVideo();
				}
				else{
					mIntError = R.string.video_link_empty;
					// This runs on the UI thread already, so runOnUiThread executes mError
					// immediately.
					runOnUiThread(mError);
				}
			}
		});
		mIVShare.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Sharing needs the web URL from the parsed detail; without it the tap does
				// nothing. The analytics event is labelled "title/id" with a value of 0.
				if(mVideoDetail.mStrWebUrl!=null && !mVideoDetail.mStrWebUrl.equals("")){
					EasyTracker easyTracker = EasyTracker.getInstance(VideoDetail.this);
					easyTracker.send(MapBuilder
					      .createEvent("Video_Detail", "Share",  mVideoItem.mStrTitle+"/"+mVideoItem.mStrID, 0L)
					      .build()
					  );
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, mVideoItem.mStrTitle);
					share.putExtra(Intent.EXTRA_TEXT, mVideoDetail.mStrWebUrl);
					startActivity(Intent.createChooser(share, "Share via"));
				}
			}
		});
		mIVComment.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// This screen is not finished here, so Back from the comments returns to it.
				Intent intent = new Intent(VideoDetail.this, CommentActivity.class);
				intent.putExtra("id", mVideoItem.mStrID);
				intent.putExtra("name", mVideoItem.mStrTitle);
				intent.putExtra("comment_id", mVideoItem.mStrIDComment);
				intent.putExtra("url", mVideoItem.mStrUrl);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Fills the popup's text from a raw resource and shows it centred, sized by mIntWidth and
	 * mIntHeight and focusable. The close, cancel and play controls all dismiss it; play starts
	 * playback first.
	 */
	private void showRestricted(int rawText, int layout){
		View v=inflater.inflate(layout, null);
		TextView text;
		ImageView close;
		Button play, cancel;
		
		text = (TextView)v.findViewById(R.id.txt_dialog);
		close = (ImageView)v.findViewById(R.id.dialog_close);
		play = (Button)v.findViewById(R.id.ok);
		cancel = (Button)v.findViewById(R.id.cancel);
		close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				mPopDetail.dismiss();
			}
		});
		play.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				playVideo();
				mPopDetail.dismiss();
			}});
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				mPopDetail.dismiss();
			}});
		
		// Load the warning text from the raw resource
		try {
			InputStream in = resources.openRawResource(rawText);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] data = new byte[512];
			int rd;

			// Copies the resource in chunks of up to 512 bytes until read returns -1. toString
			// decodes the bytes with the platform default charset. Any failure is swallowed and
			// the text view keeps its layout text.
			while ((rd = in.read(data, 0, data.length)) != -1){
				bos.write(data, 0, rd);
			}
			in.close();

			text.setText(bos.toString());
			bos.close();
		} catch (Exception e) {}
		
		mPopDetail = new PopupWindow(v,mIntWidth,mIntHeight, true);
		mPopDetail.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The progress dialog is shown before the worker thread starts. The thread updates History in
	 * three steps: remove any earlier row for this id, trim the table, then insert. A replayed
	 * video therefore keeps a single row. Database errors are swallowed, so playback still starts.
	 */
	private void playVideo(){
		mProgressDialog = ProgressDialog.show(VideoDetail.this, null, "Loading...");
		mProgressDialog.setCancelable(true);
		Runnable task = new Runnable(){
			@Override
			public void run() {
				try{
					SplashScreen.instanceDB(VideoDetail.this);
					SQLiteDatabase dDB = SplashScreen.mMainDB.getWritableDatabase();
					if(cekDB(mVideoItem.mStrID, dDB))
						deleteSelected(mVideoItem.mStrID, dDB);
					deleteLast(dDB);
					insertHistory(dDB);
				} catch(Exception e){}					
				mProgressDialog.dismiss();
				Intent intent = new Intent(VideoDetail.this, ExtendVODStream.class);
				// Passes the stream URL from the parsed detail, not the page URL held in
				// mVideoItem.mStrUrl.
				intent.putExtra("url", mVideoDetail.mStrVideoUrl);
				intent.putExtra("id", mVideoItem.mStrID);
				intent.putExtra("name", mVideoItem.mStrTitle);
				startActivity(intent);
			}
		};
		Thread thread = new Thread(task);
		thread.start();
	}

	

	private void close(){
		// Creates the shared recent list if needed and then empties it, so a list is always
		// present afterwards. It is called before jumping to another menu section.
		if(SplashScreen.mListRecently == null)
			SplashScreen.mListRecently = new ArrayList<>();
		SplashScreen.mListRecently.clear();
	}

	@Override
	protected void onDestroy() {
		// The detail receiver stays while the screen is paused, so a response that arrives then is
		// still shown; it goes with the screen.
		didGetDetail();
		if(mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	private void back(){
		Intent intent;
		// Mode "video" leads to the channel list with its id and name, and "search" leads to the
		// search screen with its keyword and count. Any other mode leads to History. The page and
		// max page are added in all three cases.
		if(mStrMode.equals("video")){
			intent=new Intent(VideoDetail.this, VideoActivity.class);
			intent.putExtra("id", mStrChannelID);
			intent.putExtra("name", mStrChannelName);
		} else if(mStrMode.equals("search")) {
			intent = new Intent(VideoDetail.this, VideoSearch.class);
			intent.putExtra("Keyword", mStrKeyword);
			intent.putExtra("count", mIntMaxItem);
		} else {
			intent = new Intent(VideoDetail.this, History.class);
		}
		intent.putExtra("page", mIntPage);
		intent.putExtra("max_page", mIntMaxPage);
		startActivity(intent);
		finish();
	}
	
	private boolean cekDB(String id, SQLiteDatabase dDB){
		// Returns true only when a History row with this id exists. If the query fails it returns
		// false, and playVideo still inserts the row.
		boolean isExist = false;
		try{
			String []col = {"id"};
			Cursor row = dDB.query("History", col, "id=?", new String[]{String.valueOf(id)}, null, null, null);
			if(row.moveToFirst())
				isExist = true;
			row.close();
		} catch(Exception e){ }		
		return isExist;
	}
	
	private boolean deleteSelected(String id, SQLiteDatabase dDB){
		// Returns whether at least one row was removed; both callers ignore the result.
		return dDB.delete("History", "id=?", new String[]{String.valueOf(id)}) > 0;
	}
	
	// Keeps the history table at no more than 20 entries
	private void deleteLast(SQLiteDatabase dDB){
		String []col = {"id"};
		Cursor row = dDB.query("History", col, null, null, null, null, null);
		// Runs before the insert, so a full table of 20 loses one row: the oldest, which the
		// query returns first (History lists it last).
		if(row.getCount() >= 20){
			row.moveToFirst();
			// Column 0 is the id, because only "id" was selected.
			String id = row.getString(0);
			deleteSelected(id, dDB);
		}
		row.close();
	}
	
	/**
	 * Stores the item as it arrived in the Intent, not the parsed detail. SQLiteDatabase.insert
	 * reports failure by returning -1 rather than throwing.
	 */
	private void insertHistory(SQLiteDatabase dDB){
		ContentValues values = new ContentValues();
		values.put("id", mVideoItem.mStrID);
		values.put("title", mVideoItem.mStrTitle);
		values.put("synopsis", mVideoItem.mStrSynopsis);
		values.put("program_name", mVideoItem.mStrProgram);
		values.put("hits", mVideoItem.mIntHits);
		values.put("url", mVideoItem.mStrUrl);
		values.put("img", mVideoItem.mStrImg);
		values.put("comment_id", mVideoItem.mStrIDComment);
		dDB.insert("History", null, values);
	}
	
	private void rotation(int orientation){
		// The casts truncate. For example, a 720x1280 portrait screen gives a height of 1024 and a
		// width of 648.
		mIntHeight = (int)(resources.getDisplayMetrics().heightPixels * 0.8);
		mIntWidth = (int)(resources.getDisplayMetrics().widthPixels * 0.9);
		// Only a popup that is showing is resized. A popup created later takes the new size from
		// the fields.
		if(mPopDetail!=null && mPopDetail.isShowing()){
			mPopDetail.update(mIntWidth, mIntHeight);
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutMain.setBackgroundResource(R.drawable.background_land);
		} else{
			layoutMain.setBackgroundResource(R.drawable.background_port);
		}
	}
	
	private Runnable mError = new Runnable(){
		@Override
		public void run() {
			// mIntError is read when the runnable runs, so the toast shows the value set most
			// recently.
			Toast.makeText(VideoDetail.this, mIntError, Toast.LENGTH_SHORT).show();
		}};
	
	private void doGetDetail(){
		// A dialog that is already showing is reused instead of being stacked.
		if(mProgressDialog==null || !mProgressDialog.isShowing()){
			mProgressDialog = ProgressDialog.show(this, "", "Loading...", true);
			mProgressDialog.setCancelable(true);
		}
		// From API 33 a receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED limits
		// it to this app's own broadcasts.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(detail, new IntentFilter("GET_DETAIL"), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(detail, new IntentFilter("GET_DETAIL"));
		// The receiver is registered before the load starts, and it filters on the same action
		// string handed to the Loader.
		Loader loader = new Loader(this, "GET_DETAIL");
		loader.loadVideo(mVideoItem.mStrUrl);
	}
	
	private BroadcastReceiver detail = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");
			// A missing or empty HTTP_RESPONSE is reported as no connection. A parser exception is
			// reported as a parse error and leaves the previous mVideoDetail in place.
			if (b != null && b.length > 0){
				try{
					VideoDetailParser parser = new VideoDetailParser(b);
					// The "Quality" preference defaults to LOW when it is unset.
					mVideoDetail = parser.parser(mPref.getInt("Quality", Settings.LOW), "hls");
					showRelated();
				} catch(Exception e){
					mIntError = R.string.parse_error;
					runOnUiThread(mError);
				}
			} else {
				mIntError = R.string.not_connected;
				runOnUiThread(mError);
			}
			
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			
			// Unregisters after the first response, so later broadcasts are ignored until
			// doGetDetail registers the receiver again.
			didGetDetail();
		}

	};

	private void didGetDetail() {
		try{
			// Called from onReceive and onDestroy. unregisterReceiver throws when the
			// receiver is not registered, so repeat calls are swallowed.
			unregisterReceiver(detail);
		} catch(Exception e){}
	}
}
