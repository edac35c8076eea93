/*
 * Runs the schedule screen: a list of time-and-title rows for one channel and one day, with two
 * channel tabs, arrows to step the day, a search box, a bottom menu to other screens and a banner.
 * onCreate binds views and listeners through settings(). It then calls doGetJadwal, which shows a
 * dialog, registers jadwalReceiver for an action string built from channel and date, and asks a
 * Loader to fetch. The receiver parses the byte payload into JadwalItem rows, hands them to
 * returnRes to fill the adapter, then unregisters itself. currentChannel and currentDate are
 * shared by every handler, and each handler sets them before the fetch and analytics hit that read
 * them.
 */
package com.altator;

import android.app.ListActivity;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.altator.controller.Loader;
import com.altator.item.Banner;
import com.altator.item.Jadwal;
import com.altator.item.JadwalItem;
import com.altator.model.JSONParserJadwal;
import com.altator.util.DateController;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Shows the schedule for one channel and one date. Data arrives as a "GET_JADWAL" broadcast, named
 * after its channel and date, that is received once per request.
 */
public class JadwalActivity extends ListActivity {
	
	/**
	 * Taken once in settings(); onCreate reads the orientation from it afterwards, so settings()
	 * must run before rotation().
	 */
	private Resources r;
	/**
	 * Banner whose view is added to the layout_ads table at the end of settings().
	 */
	private Banner adView;
	
	private ImageView mIVLive;
	private ImageView mIVSchedule;
	private ImageView mIVHistory;
	private ImageView mIVSetting;
	private ImageView mIVVideo;
	
	private ImageView mIVSearch;
	private EditText  mETKeyword;
	private LinearLayout mLayoutSearch;
	private LinearLayout layoutMain;
	private TableLayout mTabBanner;
	
	private ImageView tabTrans7;
	private ImageView tabTransTv;
	
	private TextView txtDate;
	private TextView txtNoResult;
	private ImageView nextNav;
	private ImageView prevNav;
	
	/**
	 * The channel and day on screen. Every fetch, date label and analytics hit reads these, and
	 * the tab and arrow handlers change them before fetching.
	 */
	private String currentChannel;
	private Date   currentDate;
	
	/**
	 * Replaced by a new dialog on every doGetJadwal; returnRes and the receiver dismiss whichever
	 * dialog the field holds at that moment.
	 */
	private ProgressDialog m_ProgressDialog = null;
    /**
     * Starts as the very list the adapter was built on, but the receiver replaces it with the
     * parsed list, after which returnRes copies its items into the adapter one by one.
     */
    private ArrayList<JadwalItem> m_orders = null;
    private OrderAdapter m_adapter;
    
    /**
     * String resource shown by mError; it stays not_connected until an empty search sets it to
     * empty_search, and nothing sets it back.
     */
    private int mIntError = R.string.not_connected;
    
    private Runnable mError = new Runnable() {
        
    	@Override
    	public void run() {
    		Toast.makeText(JadwalActivity.this, mIntError, Toast.LENGTH_SHORT).show();
    	}
    };
    
    /**
     * With a non-empty parsed list, adds each row to the adapter in order, then dismisses the
     * dialog; a null or empty list only closes the dialog and leaves the list blank.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
        	if(m_orders != null && m_orders.size() > 0){
                m_adapter.notifyDataSetChanged();
                for(int i=0;i<m_orders.size();i++)
                m_adapter.add(m_orders.get(i));
            }
            m_ProgressDialog.dismiss();
            m_adapter.notifyDataSetChanged();
        }
    };

	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.jadwal);
		
		// Must match the tab state set by selectTransTVTab() at the end of settings().
		currentChannel = "transtv";
		
		// settings() sets currentDate to today and binds every view, so the date label, the first
		// fetch and rotation() below all depend on it running first.
		settings();
		DateController cDate = new DateController();
		String sCurrentDate = cDate.dateToString(currentDate);
		
		// On first launch the label reads Today and the fetch asks for transtv on today's date, in
		// the string form dateToString gives.
		this.setTxtDate(currentDate);
		doGetJadwal(currentChannel, sCurrentDate);
		
		// Applies the background for the launch orientation; later changes reach rotation()
		// through onConfigurationChanged.
		int currentOrientation = r.getConfiguration().orientation;
		rotation(currentOrientation);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
   
        // A screen view is sent on every start, named after the channel in effect then, e.g.
        // Jadwal_transtv on first launch.
        sendView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	rotation(newConfig.orientation);
    }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops jadwalReceiver if a reply is still pending, so no broadcast reaches a destroyed
    	// activity.
    	didGetJadwal();
    }
    
    private void rotation(int orientation){
		// Any orientation other than landscape, including undefined, gets the portrait background.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutMain.setBackgroundResource(R.drawable.background_land);
		}else{
			layoutMain.setBackgroundResource(R.drawable.background_port);
		}
	}
    
	private void settings(){
		r = getResources();
		
		adView = new Banner(this);
		mTabBanner = (TableLayout)findViewById(R.id.layout_ads);
		
		nextNav = (ImageView)findViewById(R.id.next_jadwal);
        prevNav = (ImageView)findViewById(R.id.prev_jadwal);
		
		txtDate = (TextView)findViewById(R.id.date);
		txtNoResult = (TextView)findViewById(R.id.txt_no_result);
		tabTrans7   = (ImageView)findViewById(R.id.tab_trans7);
		tabTransTv  = (ImageView)findViewById(R.id.tab_transtv);
		
		mIVLive = (ImageView)findViewById(R.id.menu_live);
		mIVSchedule = (ImageView)findViewById(R.id.menu_schedules);
		mIVHistory = (ImageView)findViewById(R.id.menu_history);
		mIVSetting = (ImageView)findViewById(R.id.menu_setting);
		mIVVideo = (ImageView)findViewById(R.id.menu_video);
		
		mIVSearch   = (ImageView)findViewById(R.id.btn_search);
		mETKeyword  = (EditText)findViewById(R.id.txt_keyword);
		mLayoutSearch = (LinearLayout)findViewById(R.id.layout_search);
		layoutMain  = (LinearLayout)findViewById(R.id.layout_jadwal);
		
		DateController dController = new DateController();
		currentDate = dController.getNowDay();
		
		m_orders = new ArrayList<JadwalItem>();
		// Rows are display-only: both overrides report every item disabled, so taps and selection
		// do nothing.
		this.m_adapter = new OrderAdapter(this, R.layout.list_jadwal, m_orders){
			@Override
	        public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}
		};
        setListAdapter(this.m_adapter);
		
		// The schedule menu icon marks this screen as the current one and ignores taps.
		mIVSchedule.setClickable(false);
		mIVSchedule.setFocusable(false);
		mIVSchedule.setImageResource(R.drawable.schedules_on);
		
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
						
						Intent intent = new Intent(JadwalActivity.this, VideoSearch.class);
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
        
        // Each menu handler starts its screen and then finishes this one.
        mIVVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JadwalActivity.this, VideoActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        mIVLive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the rows before leaving, the same way the Back key does.
				back();
				Intent intent = new Intent(JadwalActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        mIVSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JadwalActivity.this, Settings.class);
				startActivity(intent);
				finish();
			}
		});
        
        mIVHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JadwalActivity.this, History.class);
				startActivity(intent);
				finish();
			}
		});
        
        nextNav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the day forward, updates the label and fetches. The event then has
				// category Jadwal_ plus the channel, action next and the display date as label,
				// e.g. Jadwal_trans7, next, that day's display text, value 0.
				currentDate = dController.getNextDay(currentDate);
				String sDate = dController.dateToString(currentDate);
				setTxtDate(currentDate);
				doGetJadwal(currentChannel, sDate);
				
				String tgl = dController.dateToDisplayString(currentDate);
				
				EasyTracker easyTracker = EasyTracker.getInstance(JadwalActivity.this);
		        
		        easyTracker.send(MapBuilder.createEvent("Jadwal_"+currentChannel, 
					            "next",
					            tgl,   
					            0L).build());
			}
		});

        prevNav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the next arrow: one day back, same fetch, event action prev.
				currentDate = dController.getPrevDay(currentDate);
				String sDate = dController.dateToString(currentDate);
				setTxtDate(currentDate);
				
				doGetJadwal(currentChannel, sDate);
				
				String tgl = dController.dateToDisplayString(currentDate);
				
				EasyTracker easyTracker = EasyTracker.getInstance(JadwalActivity.this);
		        
		        easyTracker.send(MapBuilder.createEvent("Jadwal_"+currentChannel, 
					            "prev",
					            tgl,   
					            0L).build());
			}
		});
        
        tabTrans7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTrans7Tab();
				
				String sDate = dController.dateToString(currentDate);
				// The channel is assigned before sendView and doGetJadwal so both see trans7; the
				// date stays the same across a tab switch.
				currentChannel = "trans7";
				
				// Make Analytics
				sendView();						
				
				setTxtDate(currentDate);
				
				doGetJadwal(currentChannel, sDate);
				
			}
		});
        
        tabTransTv.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				selectTransTVTab();
 				
 				String sDate = dController.dateToString(currentDate);
 				// Same as the trans7 tab: the channel is set to transtv before the analytics hit
 				// and the fetch, keeping the current date.
 				currentChannel = "transtv";
 				
 				// Make Analytics
 				sendView();
 				
 				setTxtDate(currentDate);
 				
 				doGetJadwal(currentChannel, sDate);
 			}
 		});

		// Starts on the transtv tab to agree with the channel set in onCreate.
		selectTransTVTab();
		adView.downloadBanner("home/bottombanner");
		mTabBanner.addView(adView.getBanner());
	}
	
	/**
	 * Sets the screen name on the tracker, then sends an app view; the name stays set for later
	 * hits from this tracker.
	 */
	private void sendView(){
		// Make Analytics
				Tracker easyTracker = EasyTracker.getInstance(JadwalActivity.this);
		        
		        easyTracker.set("&cd", "Jadwal_"+currentChannel);
		        easyTracker.send(MapBuilder.createAppView().build());
	}
	
	/**
	 * The active tab shows its on image and takes no clicks, while the other tab gets its selector
	 * and becomes clickable; selectTrans7Tab mirrors this.
	 */
	private void selectTransTVTab()
	{
		tabTransTv.setImageResource(R.drawable.transtv_on);
		tabTransTv.setClickable(false);
		tabTransTv.setFocusable(false);
		
		tabTrans7.setImageResource(R.xml.btn_tabtrans7_selector);
		tabTrans7.setClickable(true);
		tabTrans7.setFocusable(true);
	}
	
	private void selectTrans7Tab()
	{
		tabTransTv.setImageResource(R.xml.btn_tabtranstv_selector);
		tabTransTv.setClickable(true);
		tabTransTv.setFocusable(true);
		
		tabTrans7.setImageResource(R.drawable.trans7_on);
		tabTrans7.setClickable(false);
		tabTrans7.setFocusable(false);
	}
	
	/**
	 * ArrayAdapter keeps the list it is given, so items is the adapter's own backing list and add
	 * or clear on the adapter changes what getView reads.
	 */
	private class OrderAdapter extends ArrayAdapter<JadwalItem> {

        private ArrayList<JadwalItem> items;

        public OrderAdapter(Context context, int textViewResourceId, ArrayList<JadwalItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Reuses a recycled row when one is passed in, else inflates list_jadwal.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_jadwal, null);
                }
                JadwalItem o = items.get(position);
                // A null item keeps whatever text a reused row had, but still gets its background
                // below.
                if (o != null) {
					TextView txtTime = (TextView) v.findViewById(R.id.time);
					TextView txtTitle= (TextView) v.findViewById(R.id.title);

					if (txtTime != null) {
						txtTime.setText(o.getTime());
					}

					if (txtTitle != null) {
						txtTitle.setText(o.getTitle());
					}

				}
                
                // Alternates colours by position: rows 0, 2, 4 use cell_genap and rows 1, 3, 5 use
                // cell_ganjil.
                int x = position%2;
                if (x==0){
                	v.setBackgroundResource(R.color.cell_genap);
                }else{
                	v.setBackgroundResource(R.color.cell_ganjil);
                }
                
                return v;
        }
	}

	/**
	 * Shows a cancelable dialog, registers the receiver before the load starts so the reply cannot
	 * arrive unheard, clears the current rows, then starts the request. The receiver listens for
	 * this request's channel and date alone, so an earlier request that the user left by cancelling
	 * the dialog is not shown for this one.
	 */
	private void doGetJadwal(String channel, String date){
    	m_ProgressDialog = ProgressDialog.show(JadwalActivity.this, "", "Loading...", true);
        m_ProgressDialog.setCancelable(true);
        
    	// For example, trans7 with date string D gives GET_JADWAL + trans7 + D; the same string is
    	// handed to the Loader below.
    	String action = "GET_JADWAL" + channel + date;
    	// The one receiver object serves every request, so any earlier registration is dropped
    	// before the new filter is added.
    	didGetJadwal();
    	registerReceiver(jadwalReceiver, new IntentFilter(action));
    	
    	// Clears through both the adapter and the field, because they hold different lists once a
    	// reply has replaced m_orders.
    	if(m_orders != null){
    		m_adapter.clear();
    		m_orders.clear();
    		m_adapter.notifyDataSetChanged();
    	}
    	
		Loader loader = new Loader(this, action);
    	loader.loadJadwal(channel, date); 
    }
	
	/**
	 * Unregisters after each response, before each request and on destroy. The exception from a
	 * receiver that is not registered is ignored.
	 */
	private void didGetJadwal(){
		try{
    		this.unregisterReceiver(jadwalReceiver);
    	}catch (Exception e) {}
	}
    
    private void setTxtDate(Date date){
    	DateController cDate = new DateController();
    	// Today's date shows the word Today; any other day shows the text from
    	// dateToDisplayString.
    	if(cDate.isNow(date)){
    		txtDate.setText("Today");
    	}else{
    		String sDate = cDate.dateToDisplayString(date);
    		txtDate.setText(sDate);
    	}
        
    }
    
    private BroadcastReceiver jadwalReceiver = new BroadcastReceiver() {
        
    	@Override
    	public void onReceive(Context context, Intent intent) {

    		// A missing or empty extra is treated like a failed load: the dialog closes and the
    		// no-result text shows.
    		byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");  
    		
    		if (b != null && b.length > 0) {
    			// Decoded with the platform default charset.
    			String data = new String(b);
    			
    			try{
    	    		JSONParserJadwal jpJadwal = new JSONParserJadwal(data);
    	    		Jadwal jadwal = jpJadwal.getJadwal();
    	    		// m_orders now points at the parsed list, not the adapter's; returnRes copies
    	    		// from it.
    	    		m_orders = jadwal.getListItem();
    	    		// A receiver registered this way gets onReceive on the main thread, so
    	    		// runOnUiThread runs returnRes at once, before the no-result text is hidden.
    	    		runOnUiThread(returnRes);
    	    		txtNoResult.setVisibility(View.GONE);
    	    	}catch(JSONException e){
    	    		m_ProgressDialog.dismiss();
    	    		txtNoResult.setVisibility(View.VISIBLE);
    	    	}	
    			
    		}else{
    			m_ProgressDialog.dismiss();
    			txtNoResult.setVisibility(View.VISIBLE);
    		}
    		
    		// Unregisters after every reply, whether it succeeded or not; the next doGetJadwal
    		// registers again.
    		didGetJadwal();
    	}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the rows, opens MainActivity and finishes; returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			Intent intent = new Intent(JadwalActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Empties m_orders and refreshes the adapter; called before leaving for MainActivity.
	 */
	private void back(){
		m_orders.clear();
		m_adapter.notifyDataSetChanged();
	}
}
