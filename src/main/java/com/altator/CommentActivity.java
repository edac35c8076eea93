/*
 * Shows the comments and replies for one video in an expandable list, and lets a logged-in user
 * post a new comment or a reply. onCreate reads the intent extras and builds the views in
 * settings, then doGetComment registers commentsReceiver and asks Loader to fetch the comments;
 * that receiver parses the bytes with CommentParser, attaches the adapter and unregisters itself.
 * Writing runs prepareWrite, then the WRITE_COMMENT dialog, then sendComment, which posts a form
 * body and registers commentReceiver; on success that receiver reloads the list. didSend and
 * didGetComment swallow the exception thrown when nothing is registered, so they may be called at
 * any time.
 */
package com.altator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.controller.Loader;
import com.altator.item.CommentItem;
import com.altator.item.DetikID;
import com.altator.model.CommentParser;
import com.altator.model.CommentSendHandler;
import com.altator.util.XMLParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class CommentActivity extends ExpandableListActivity {
	
	/**
	 * Built once in settings but attached only by setListAdapter after a successful load, so the
	 * list stays empty until then.
	 */
	private MyExpandableListAdapter 		mAdapter;
	
	private SharedPreferences 				mPref;
	private Intent 							thisIntent;
	private ProgressDialog 					mProgressDialog;
	private DetikID 						detikID;
	private LayoutInflater 					inflater;
	private Resources 						r;
	
	/**
	 * Replaced wholesale by each successful load; the adapter reads this field directly by
	 * position rather than keeping its own copy.
	 */
	private ArrayList<CommentItem> 			mListComment;
	
	private LinearLayout 					mLayoutMain;
	private TextView 						mTVTitle;
	private TextView 						mTVWrite;
	
	private final String 					DETIKID = "detikid";
	private final int 						WRITE_COMMENT = 1;
	
	private String 							mStrID = "";
	private String 							mStrIDComment = "";
	private String 							mStrTitle = "";
	private String 							mStrUrl = "";
	/**
	 * Null means the next send is a top-level comment; prepareWrite sets it to a comment's id for
	 * a reply, and sendComment adds parent_id only when it is not null.
	 */
	private String 							mStrParent = null;
	/**
	 * Filled by parseURL from mStrUrl and sent as the path field; it stays empty when the URL does
	 * not match the expected shape.
	 */
	private String 							mStrPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.comment);
		
		settings();
		// Must follow settings, which assigns r and mLayoutMain.
		rotation(r.getConfiguration().orientation);
		
		// Drops any earlier registration first, so the receiver is registered only once when
		// doGetComment registers it again.
		didGetComment();
		doGetComment();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Screen name is GA_COMMENT, id and title joined with "/", for example
		// "Comment/123/Title".
		easyTracker.set("&cd", ConstGA.GA_COMMENT + "/" + mStrID + "/" + mStrTitle);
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
		// The receivers stay registered while the screen is paused, so a reply that comes back
		// meanwhile is still shown; they go when the screen does.
		didGetComment();
		didSend();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void settings() {
		mPref = getSharedPreferences(Const.mStrPref, MODE_PRIVATE);
		detikID = new DetikID(mPref);
		r = getResources();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisIntent = getIntent();
		// Any of these extras may be null; parseURL copes with a null URL by returning "".
		mStrID = thisIntent.getStringExtra(Const.ID);
		mStrTitle = thisIntent.getStringExtra(Const.NAME);
		mStrIDComment = thisIntent.getStringExtra(Const.COMMENT_ID);
		mStrUrl = thisIntent.getStringExtra(Const.URL);
		mStrPath = parseURL();
		
		if (mListComment == null) {
			mListComment = new ArrayList<CommentItem>();
		}
		
		mLayoutMain = (LinearLayout) findViewById(R.id.layout_main);
		
		mTVTitle = (TextView) findViewById(R.id.title);
		mTVWrite = (TextView) findViewById(R.id.write_comment);
		
		mAdapter = new MyExpandableListAdapter(this);
		ExpandableListView list = getExpandableListView();
		list.setGroupIndicator(null);
		list.setDivider(null);
		list.setItemsCanFocus(true);
		
		mTVTitle.setText(mStrTitle);
		
		mTVWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				prepareWrite(null);
			}
		});
	}
	
	/**
	 * Takes the three path segments after the first "video" in the URL: ".../video/a/b/c/d" splits
	 * to "/a/b/c/d", then to ["", "a", "b", "c", "d"], giving "a/b/c". A URL with no "video" or
	 * too few segments throws an index exception, which is caught, leaving "".
	 */
	private String parseURL() {
		String hasil = "";
		
		if (mStrUrl != null) {
			try {
				String[] arrStr = mStrUrl.split("video")[1].split("/");
				hasil = arrStr[1] + "/" + arrStr[2] + "/" + arrStr[3];
			} catch (Exception e) {
				
			}
		}
		
		return hasil;
	}
	
	/**
	 * id is null for a new comment or a group's comment id for a reply; the dialog opens only for
	 * a logged-in user, otherwise an ask_login toast is shown.
	 */
	private void prepareWrite(String id) {
		mStrParent = id;
		
		if (detikID.cekDetikID()) {
			showDialog(WRITE_COMMENT);
		} else {
			mIntError = R.string.ask_login;
			runOnUiThread(mError);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		rotation(newConfig.orientation);
	}
	
	private void rotation(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLayoutMain.setBackgroundResource(R.drawable.background_land);
		} else {
			mLayoutMain.setBackgroundResource(R.drawable.background_port);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// showDialog caches the dialog per id; both buttons call removeDialog, so the next
		// showDialog inflates a fresh dialog with an empty text box.
		if (id==WRITE_COMMENT) {
			View v = inflater.inflate(R.layout.comment_write, null);
			final EditText comment = (EditText) v.findViewById(R.id.et_comment);
			
			dialog = new AlertDialog.Builder(this)
				.setView(v)
				.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Trimming makes a comment of only whitespace count as empty, which gets
						// the empty_comment toast instead of being sent.
						String dStrComment = comment.getText().toString().trim();
						
						if (dStrComment != null && !dStrComment.equals("")) {
							// Clears any registration left by an earlier send that has not
							// answered yet, because sendComment registers commentReceiver again.
							didSend();
							sendComment(detikID.getUsername(), detikID.getPassword(), dStrComment);
							dismissDialog(WRITE_COMMENT);
						} else {
							mIntError = R.string.empty_comment;
							runOnUiThread(mError);
						}
						
						removeDialog(WRITE_COMMENT);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(WRITE_COMMENT);
					}
				})
				.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	private void sendComment(String username, String password, String comment) {
		// Dismissed by commentReceiver when the reply comes, or by onDestroy.
		mProgressDialog = ProgressDialog.show(this, null, Const.LOADING);
		mProgressDialog.setCancelable(true);
		
		// Each value is URL-encoded, so an & = + or % in it stays inside its own field.
		String data = "account=detikid";	//DETIKID
		data += "&user=" + Uri.encode(username);		//username
		data += "&password=" + Uri.encode(password);	//password
		data += "&news_id=" + Uri.encode(mStrID);		//id_video
		data += "&email=";
		data += "&content=" + Uri.encode(comment);		//comment
		data += "&path=" + Uri.encode(mStrPath);
		data += "&idkanal=" + Uri.encode(mStrIDComment);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		
		if (mStrParent != null) {
			data += "&parent_id=" + Uri.encode(mStrParent);
			// The event label carries the comment text itself, and the action holds the title and
			// the parent id.
			easyTracker.send(MapBuilder
					.createEvent(ConstGA.GA_COMMENT, ConstGA.GA_REPLY + "/" + mStrTitle + "/" + mStrParent, comment, 0L)
				.build());
		} else {
			easyTracker.send(MapBuilder
					.createEvent(ConstGA.GA_COMMENT, ConstGA.GA_SEND + "/" + mStrTitle, comment, 0L)
				.build());
		}
		
		// Registered before the post is made, on the same action string that is handed to Loader.
		registerReceiver(commentReceiver, new IntentFilter(Const.SEND_COMMENTS));
		Loader mLoader = new Loader(this, Const.SEND_COMMENTS);
		mLoader.post(data, Const.SEND_COMMENTS);
	}
	
	/**
	 * Shared message id: each caller sets it just before running mError, which reads it only when
	 * it runs.
	 */
	private int mIntError = R.string.not_connected;
	/**
	 * runOnUiThread runs this at once when called on the UI thread, otherwise it posts it there.
	 */
	private Runnable mError = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(CommentActivity.this, mIntError, Toast.LENGTH_SHORT).show();
		}
	};
	
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean reload = false;
			byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");
			
			// A null or empty body counts as no connection.
			if (b != null && b.length>0) {
				try {
					CommentSendHandler commentSend = new CommentSendHandler();
					XMLParser xmlParser = new XMLParser();
					xmlParser.setHandler(commentSend);
					xmlParser.setContent(new ByteArrayInputStream(b));
					xmlParser.parse();
					
					// Success only when the third parsed value equals "1"; any other value means
					// the send failed, and a parse error, a short array or a null value lands in
					// the catch as parse_error.
					if (commentSend.getData()[2].equals("1")) {
						mIntError = R.string.success_send_comment;
						reload = true;
					} else {
						mIntError = R.string.failed_send_comment;
					}
				} catch (Exception e) {
					mIntError = R.string.parse_error;
				}
			} else {
				mIntError = R.string.not_connected;
			}
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Unregisters itself so that each send handles exactly one response.
			didSend();
			runOnUiThread(mError);
			
			// On success the comments are fetched again, so the new comment or reply appears in
			// the list.
			if (reload) {
				didGetComment();
				doGetComment();
			}
		}
	};
	
	private void didSend() {
		try {
			unregisterReceiver(commentReceiver);
		} catch (Exception e) {
			
		}
	}
	
	private void doGetComment() {
		// Creates a dialog only when none is showing, so a reload never stacks a second one.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, "", Const.LOADING, true);
			mProgressDialog.setCancelable(true);
		}
		
		registerReceiver(commentsReceiver, new IntentFilter(Const.GET_COMMENTS));
		Loader loader = new Loader(this, Const.GET_COMMENTS);
		loader.loadComment(mStrID, mStrIDComment);
	}
	
	private BroadcastReceiver commentsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] b = intent.getByteArrayExtra("HTTP_RESPONSE");
			
			if (b!=null && b.length>0) {
				try {
					CommentParser parser = new CommentParser(b);
					mListComment = parser.parse();
					// Setting the adapter again after mListComment is replaced makes the list
					// redraw from the new data.
					setListAdapter(mAdapter);
					registerForContextMenu(getExpandableListView());
				} catch (Exception e) {
					mIntError = R.string.parse_error;
					runOnUiThread(mError);
				}
			} else {
				mIntError = R.string.not_connected;
				runOnUiThread(mError);
			}
			
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			// One response per fetch; doGetComment registers it again for the next load.
			didGetComment();
		}
	};
	
	private void didGetComment() {
		try {
			unregisterReceiver(commentsReceiver);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * View lookups cached in the row's tag, so a recycled row skips findViewById.
	 */
	static class groupHolder {
		TextView name;
		WebView content;
		TextView date;
		TextView reply;
	}
	
	static class childHolder {
		TextView name;
		WebView content;
		TextView date;
	}
	
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater = null;
		
		private Context mContext;
		
		public MyExpandableListAdapter(Context context) {
			mContext = context;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListComment.get(groupPosition).mListReply.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are simply the positions.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mListComment.get(groupPosition).mListReply.size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			childHolder holder;
			
			if (convertView == null) {
				holder = new childHolder();
				convertView = inflater.inflate(R.layout.comment_child_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (WebView) convertView.findViewById(R.id.content);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				
				convertView.setTag(holder);
			} else {
				holder = (childHolder) convertView.getTag();
			}

			CommentItem daftar = mListComment.get(groupPosition).mListReply.get(childPosition);
			if (daftar != null) {
				if (daftar.mStrName != null) {
					holder.name.setText(daftar.mStrName);
				}
				
				if (daftar.mStrContent != null) {
					// The comment is plain text: it is escaped, and loaded as is, so that % and # stay.
					String plain = TextUtils.htmlEncode(daftar.mStrContent);
					String text = "<font color=\"white\">" + plain + "</font>";
					
					// screenWidthDp exists from API 13 (HONEYCOMB_MR2) on; screens at least 600dp
					// wide get a larger font.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && r.getConfiguration().screenWidthDp>=600) {
						text = "<font size=\"4\" color=\"white\">" + plain + "</font>";
					}
					
					holder.content.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
					// Transparent, so the row's layout background shows behind the text.
					holder.content.setBackgroundColor(Color.TRANSPARENT);
				}
				
				if (daftar.mStrDate != null) {
					holder.date.setText(daftar.mStrDate);
				}
			}
			
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mListComment.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mListComment.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,	ViewGroup parent) {
			groupHolder holder;
			
			if (convertView == null) {
				holder = new groupHolder();
				convertView = inflater.inflate(R.layout.comment_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (WebView) convertView.findViewById(R.id.content);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.reply = (TextView) convertView.findViewById(R.id.reply);
				
				convertView.setTag(holder);
			} else {
				holder = (groupHolder) convertView.getTag();
			}

			final CommentItem daftar = mListComment.get(groupPosition);
			if (daftar != null) {
				if (daftar.mStrName != null) {
					holder.name.setText(daftar.mStrName);
				}
				if (daftar.mStrContent != null) {
					String plain = TextUtils.htmlEncode(daftar.mStrContent);
					String content = "<font color=\"white\">" + plain + "</font>";
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && r.getConfiguration().screenWidthDp >= 600) {
						content = "<font size=\"4\" color=\"white\">" + plain + "</font>";
					}
					
					holder.content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
					holder.content.setBackgroundColor(Color.TRANSPARENT);
				}
				
				if (daftar.mStrDate != null) {
					holder.date.setText(daftar.mStrDate);
				}
				
				// Each group is expanded as it is drawn, so replies are always shown and cannot be
				// collapsed for long; this assumes the parent is the ExpandableListView.
				ExpandableListView lv = (ExpandableListView) parent;
				lv.expandGroup(groupPosition);
				
				// The listener is set again on each bind, so a recycled row replies to the comment
				// it now shows, captured as daftar.
				holder.reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						prepareWrite(daftar.mStrID);
					}
				});
			}
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
	
}
