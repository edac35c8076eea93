/*
 * Shows paged video search results for a keyword and lets the user run a new search or open a
 * result. State arrives through the intent extras (keyword, page, max page, result count), and
 * rows come from the shared static list SplashScreen.mListRecently, which this screen fills and
 * redraws. doGetRecent registers the receiver for one keyword and page and starts a Loader. The
 * receiver parses the response, replaces the list on page 1 or appends to it, redraws the rows,
 * and unregisters. Every navigation button clears the shared list, but opening a result keeps it,
 * so returning here redraws without a fetch.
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.controller.Loader;
import com.altator.item.VideoItem;
import com.altator.model.VideoParser;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Activity whose result rows mirror SplashScreen.mListRecently; the page counters below decide
 * which part of that list is drawn.
 */
public class VideoSearch extends Activity {
	
	private LinearLayout layoutMain;
	
	private ImageView mIVVideo, mIVLive, mIVSchedule, mIVHistory, mIVSetting;

	private TableLayout 	mLayoutSearch;
	private TextView 		mTVSearch;
	private EditText 		mETKeyword;
	
	private String 				mStrKeyword = "";
	/**
	 * mIntPage is the last page requested; mIntMaxPage is the page count the server last reported,
	 * and a "next" row is shown only while mIntPage is below it.
	 */
	private int 				mIntPage = 1, mIntMaxPage = 0;
	private int					mIntMaxItem = 0;
	/**
	 * Holds the string resource that mError shows, so set it before posting mError.
	 */
	private int 				mIntError = R.string.not_connected;
	
	private LayoutInflater	inflater;
	private Resources 		resources;
	private Intent			thisIntent;
	private ProgressDialog  mProgressDialog;
	private ScrollView 	   	mScrollMain;
	
	/**
	 * Shows the message whose id was last stored in mIntError.
	 */
	private Runnable mError = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(VideoSearch.this,
					mIntError, Toast.LENGTH_SHORT).show();
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // settings() must run before loadData() and rotation(), because it binds layoutMain and
        // reads the keyword and page those two use.
        setContentView(R.layout.video_search);
        settings();
        loadData();
        rotation(resources.getConfiguration().orientation);
    }
    
    @Override
    protected void onStart() {
     super.onStart();
     EasyTracker.getInstance(this).activityStart(this);
     Tracker easyTracker = EasyTracker.getInstance(this);
     // The screen name is set on the tracker before the app view is sent, so the hit is recorded
     // under "Search".
     easyTracker.set("&cd", "Search");
     easyTracker.send(MapBuilder.createAppView().build());
    }
    @Override
    protected void onStop() {
     super.onStop();
     EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * Fetches page 1 only when the shared list is empty and a non-empty keyword came in; otherwise
     * it draws the rows already in the list without removing anything.
     */
    private void loadData() {
    	if(SplashScreen.mListRecently.size() == 0 && mStrKeyword != null && !mStrKeyword.equals("")) {
    		mIntPage = 1;
    		// Drops any earlier registration first, so the receiver is never registered twice.
    		didGetRecent();
    		doGetRecent();
    	}
    	else {
    		addRecentBottom(false);
    	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rotation(newConfig.orientation);
    }
    
    /**
     * Picks the background drawable for the given orientation; any value other than landscape gets
     * the portrait one.
     */
    private void rotation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	layoutMain.setBackgroundResource(R.drawable.background_land);
        } else {
        	layoutMain.setBackgroundResource(R.drawable.background_port);
        }
    }
    /**
     * Emptying the shared list makes a later search screen with a keyword fetch again rather than
     * redraw stale rows.
     */
    private void close() {
    	SplashScreen.mListRecently.clear();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The receiver stays while the screen is paused, so a page that arrives then is still drawn.
    	didGetRecent();
    	if(mProgressDialog != null && mProgressDialog.isShowing())
    		mProgressDialog.dismiss();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		close();
    }
    
    /**
     * Binds the views, reads the paging state from the intent, and wires the menu buttons and the
     * search box.
     */
    private void settings() {
    	//Mengatur imageLoader supay ringan, bisa diganti
    	SplashScreen.imageLoader.clearMemoryCache();
    	SplashScreen.imageLoader.clearQueue();
    	
    	resources = getResources();
    	if(SplashScreen.mListRecently == null) SplashScreen.mListRecently = new ArrayList<VideoItem>();
    	
    	thisIntent = getIntent();
    	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	mLayoutSearch = (TableLayout) findViewById(R.id.list_recent);
    	layoutMain = (LinearLayout) findViewById(R.id.layout_main);
    	mIVLive = (ImageView) findViewById(R.id.menu_live);
    	mIVSchedule = (ImageView) findViewById(R.id.menu_schedules);
    	mIVHistory = (ImageView) findViewById(R.id.menu_history);
    	mIVSetting = (ImageView) findViewById(R.id.menu_setting);
    	mIVVideo = (ImageView) findViewById(R.id.menu_video);
    	mETKeyword = (EditText) findViewById(R.id.txt_keyword);
    	mTVSearch = (TextView) findViewById(R.id.search_result);
    	mScrollMain = (ScrollView) findViewById(R.id.main_scroll);
    	// The keyword may be null when the extra is absent; loadData then does not fetch, and the
    	// header and box are left unchanged.
    	mStrKeyword = thisIntent.getStringExtra("Keyword");
    	mIntPage = thisIntent.getIntExtra("page", 1);
    	mIntMaxPage = thisIntent.getIntExtra("max_page", 0);
    	mIntMaxItem = thisIntent.getIntExtra("count", 0);
    	if(mStrKeyword != null) {
    		// For example, keyword "cats" with a count of 42 gives "cats (42 Results)".
    		mTVSearch.setText(mStrKeyword+" ("+mIntMaxItem+" Results)");
    		mETKeyword.setText(mStrKeyword);
    	}
    	
    	mIVVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoSearch.this, VideoActivity.class);
				startActivity(intent);
				finish();
			}
		});
    	
    	mETKeyword.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	// Whitespace-only input trims to empty and gets the empty-search toast instead
                	// of a request.
                	String dStrKey = mETKeyword.getText().toString().trim();
                	if(dStrKey != null && !dStrKey.equals("")) {
                		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    	imm.hideSoftInputFromWindow(mETKeyword.getWindowToken(), 0);
                    	// A new keyword starts again at page 1 with no rows, so a failed request leaves
                    	// none of the old keyword's rows for its next page to follow.
                    	mStrKeyword = dStrKey;
                    	// Keeps the activity's intent in step with the current keyword, as the
                    	// receiver does for the page.
                    	thisIntent.putExtra("Keyword", dStrKey);
                    	mIntPage = 1;
                    	SplashScreen.mListRecently.clear();
                    	mLayoutSearch.removeAllViews();
                    	didGetRecent();
                    	doGetRecent();
                    	
                    	return true;
                	}
                	else {
                		mIntError = R.string.empty_search;
                        runOnUiThread(mError);
                	}
                }
                // Returning false for other actions, or for empty input, leaves the event to the
                // default editor handling.
                return false;
            }
        });
    	
    	mIVLive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoSearch.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
    	
    	mIVSchedule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoSearch.this, JadwalActivity.class);
				startActivity(intent);
				finish();
			}
		});
    	
    	mIVHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				Intent intent = new Intent(VideoSearch.this, History.class);
				startActivity(intent);
				finish();
			}
		});
    	
    	mIVSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			close();
				Intent intent = new Intent(VideoSearch.this, Settings.class);
				startActivity(intent);
				finish();
			}
		});
    }
    
    /**
     * With remove false, every row in the list is drawn from index 0. With remove true, page 1
     * clears the table, and a later page removes only the last child, taken to be the "next" row,
     * then adds just that page's rows. The start index assumes ten items a page: on page 3 the
     * loop begins at (3-1)*10 = 20. A fresh "next" row is appended while pages remain.
     */
    private void addRecentBottom(boolean remove) {
    	int i = 0;
    	int count = SplashScreen.mListRecently.size();
    	if(mIntPage == 1) {
    		if(remove)
    			mLayoutSearch.removeAllViews();
    	}
    	else {
    		if(remove) {
	    		mLayoutSearch.removeViewAt(mLayoutSearch.getChildCount()-1);
	    		i = ((mIntPage-1) * 10);
    		}
    	}
    	
    	for (; i < count; i++) {
			VideoItem item = SplashScreen.mListRecently.get(i);
			mLayoutSearch.addView(addToView(item));
		}
    	
    	if(mIntPage < mIntMaxPage) {
    		mLayoutSearch.addView(addNext());
    	}
    }
    
    /**
     * The progress bar stays hidden until the row is tapped. The tap raises mIntPage before
     * fetching, so the receiver's action and the request both use the new page.
     */
    private View addNext() {
    	View v = inflater.inflate(R.layout.next_loader, null);
    	
    	final ProgressBar bar = ((ProgressBar)v.findViewById(R.id.ProgressBar));
    	bar.setVisibility(View.GONE);
    	
    	v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				mIntPage++;
				didGetRecent();
				doGetRecent();
			}
		});
    	
    	return v;
    }
    
    /**
     * The delete icon is hidden because search rows cannot be removed.
     */
    private View addToView(final VideoItem item) {
    	View v = inflater.inflate(R.layout.list_item, null);
    	TextView program=((TextView)v.findViewById(R.id.program));
    	TextView title 	= ((TextView)v.findViewById(R.id.name));
    	TextView hits 	= ((TextView)v.findViewById(R.id.hits));
    	
    	ImageView img_delete =((ImageView)v.findViewById(R.id.delete));
    	ImageView img_video =((ImageView)v.findViewById(R.id.img_url));
    	
    	if(item.mStrProgram != null) program.setText(item.mStrProgram); 	
    	if(item.mStrTitle != null) title.setText(item.mStrTitle);
    	hits.setText(item.mIntHits+" views");
    	
    	img_delete.setVisibility(View.GONE);
    	img_video.setTag(item.mStrImg);
    	SplashScreen.imageLoader.DisplayImage(item.mStrImg, img_video, true);
    	
    	v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Besides the item fields, the current paging state and keyword are passed on.
				// Because the shared list is not cleared here, a search screen reopened with these
				// extras redraws the rows without fetching.
				Intent intent = new Intent(VideoSearch.this, VideoDetail.class);
				intent.putExtra("mode", "search");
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
				startActivity(intent);
				finish();
			}
		});
    	
        return v;
    }
    
    /**
     * Appends each parsed item to the shared list, in order.
     */
    private void addToList(ArrayList<VideoItem> list) {
    	int total = list.size();
    	for (int i = 0; i < total; i++) {
			SplashScreen.mListRecently.add(list.get(i));
		}
    }
    
    /**
     * Undoes a failed "next" tap: the page counter goes back one, and the loader row, whose bar
     * was showing, is swapped for a fresh one with its bar hidden. A failure on page 1 changes
     * nothing.
     */
    private void removeNext() {
    	if(mIntPage > 1) {
    		mIntPage--;
    		mLayoutSearch.removeViewAt(mLayoutSearch.getChildCount()-1);//remove loader
    		//add loader lama
    		mLayoutSearch.addView(addNext());
    	}
    }
    
    private void doGetRecent() {
		// An already visible dialog is reused, so a second request does not stack dialogs; the
		// user can cancel it.
		if(mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this,
				    "", "Loading...", true);
			mProgressDialog.setCancelable(true);
		}
		
		// Registered anew for each request and removed again when the response arrives or on
		// destroy. It listens for this keyword and page alone, so the late answer of a request left
		// by cancelling the dialog is not taken for this one.
		String action = "GET_RECENT" + mStrKeyword + mIntPage;
		registerReceiver(recent, new IntentFilter(action));
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // Logs an analytics event with the keyword as action and the page number as label.
        easyTracker.send(MapBuilder.createEvent("Search",
                mStrKeyword,             // Event action (required)
                String.valueOf(mIntPage),   // Event label
                0L)            // Event value
            .build());
        Loader loader = new Loader(this, action);
        String key = "";
        try {
        	// If encoding throws, the exception is swallowed and key keeps its initial value.
        	key = URLEncoder.encode(mStrKeyword, "UTF-8");
        }
        catch (Exception e) {
		}
        loader.loadSearch(key, mIntPage);
	}
    
    /**
     * unregisterReceiver throws when the receiver is not registered; swallowing that lets callers
     * unregister unconditionally.
     */
    private void didGetRecent() {
    	try {
    		unregisterReceiver(recent);
		} catch (Exception e) {
		}
    }
    
    /**
     * Handles the response as HTTP_RESPONSE bytes; a null or empty body counts as a connection
     * failure.
     */
    private BroadcastReceiver recent = new BroadcastReceiver() {
    	
    	@Override
		public void onReceive(Context context, Intent intent) {
    		byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");
    		if (b != null && b.length > 0) {
    			try {
    	    		VideoParser parser = new VideoParser(b);
    	    		// The totals are refreshed from every successful response, so the "next" row
    	    		// follows the server's latest page count.
    	    		mIntMaxPage = parser.getTotalPage();
    	    		mIntMaxItem = parser.getTotalItem();
    	    		
    	    		// Page 1 scrolls to the top and replaces the whole list with the parsed items;
    	    		// later pages append to it.
    	    		if(mIntPage == 1) {
    	    			mScrollMain.fullScroll(ScrollView.FOCUS_UP);
    	    			SplashScreen.mListRecently.clear();
    	    			SplashScreen.mListRecently = parser.parse();
    	    		}
    	    		else {
    	    			ArrayList<VideoItem> item = parser.parse();
    	    			addToList(item);
    	    		}
    			
    	    		addRecentBottom(true);
    			}
    			catch(Exception e) {
    				// A parse failure on a later page rolls the page back via removeNext and shows
    				// the parse error.
    				removeNext();
        			mIntError = R.string.parse_error;
                    runOnUiThread(mError);
    			}
    		}
    		else {
    			removeNext();
    			mIntError = R.string.not_connected;
                runOnUiThread(mError);
    		}
    		
    		if(mProgressDialog != null && mProgressDialog.isShowing())
        		mProgressDialog.dismiss();
    		// Runs after success and failure alike: the dialog closes, the intent keeps the
    		// current page, the header shows the latest count, and the receiver unregisters so it
    		// waits for no further pages.
    		thisIntent.putExtra("page", mIntPage);
    		mTVSearch.setText(mStrKeyword+" ("+mIntMaxItem+" Results)");
    		didGetRecent();
    	}
    };
}
