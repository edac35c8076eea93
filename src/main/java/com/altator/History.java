/*
 * Shows the viewing history kept in the local "History" table as a list and lets the user open an
 * entry's detail screen or delete one entry or all of them. onCreate builds the views and handlers
 * in settings(), then fills the shared list mListHistory from the database. That same list backs
 * OrderAdapter, so each change to it is followed by notifyDataSetChanged. While mBoolEdit is set,
 * a row tap asks through the DELETE dialog instead of opening the video. Delete-all runs deleteAll
 * on a new thread behind a progress dialog, and leaving through a tab starts that activity and
 * finishes this one.
 */
package com.altator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.altator.item.VideoItem;

import java.util.ArrayList;

public class History extends ListActivity {

  private ImageView mIVLive, mIVSchedule, mIVVideo, mIVHistory, mIVSetting, mIVEdit;
  private LinearLayout mLayoutMain, mLayoutDelete;
  private Button mBtnDeleteSelected, mBtnDeleteAll;

  private Resources mResources;
  private ArrayList<VideoItem> mListHistory;
  private OrderAdapter mAdapter;
  private ListView mMainList;

  /**
   * DELETE and DELETE_ALL are the dialog ids passed to showDialog and matched in onCreateDialog,
   * so they must stay distinct.
   */
  private final int DELETE = 1;
  private final int DELETE_ALL = 2;
  /**
   * True while rows show their delete icon and a tap deletes instead of opening; set by the
   * delete-selected button and cleared by the edit icon.
   */
  private boolean mBoolEdit = false;
  /**
   * Together with mIntPos, the row picked for deletion, saved by onListItemClick so the DELETE
   * dialog's OK handler can pass both to deleteSelected.
   */
  private String mStrID = "";

  private ProgressDialog mProgressDialog;

  private int mIntPos = 0;

  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.history);
    settings();
    // settings() must run first because it creates the list and the adapter; the size check avoids
    // reloading when the list already holds rows.
    if (mListHistory.size() == 0) loadHistory();
    // Sets the background for the starting orientation; onConfigurationChanged handles later
    // changes.
    rotation(mResources.getConfiguration().orientation);

  }

  protected void onStart() {
    super.onStart();
    // Starts the analytics session, paired with activityStop in onStop, and sends one screen view
    // named "History" on each start.
    EasyTracker.getInstance(this).activityStart(this);
    Tracker easyTracker = EasyTracker.getInstance(this);
    easyTracker.set(Fields.SCREEN_NAME, "History");
    easyTracker.send(MapBuilder.createAppView().build());
  }

  protected void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }

  @Override
  public void onBackPressed() {
      // After the default handling, back() opens MainActivity, the same screen the live tab leads
      // to.
      super.onBackPressed();
      back();
  }

  /**
   * Opens the main screen and finishes this one, so the history screen does not stay on the back
   * stack.
   */
  private void back(){
    Intent intent = new Intent(History.this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  private void settings() {
    // Drops the shared image loader's cached bitmaps and pending loads before this list starts
    // requesting thumbnails.
    SplashScreen.instanceImageLoader(this);
    SplashScreen.imageLoader.clearMemoryCache();
    SplashScreen.imageLoader.clearQueue();

    mResources = getResources();

    // Kept if already set, so the adapter wraps the same list object that loadHistory and the
    // delete methods change.
    if (mListHistory == null) mListHistory = new ArrayList<VideoItem>();

    mIVLive = (ImageView) findViewById(R.id.menu_live);
    mIVSchedule = (ImageView) findViewById(R.id.menu_schedules);
    mIVHistory = (ImageView) findViewById(R.id.menu_history);
    mIVSetting = (ImageView) findViewById(R.id.menu_setting);
    mIVVideo = (ImageView) findViewById(R.id.menu_video);
    mIVEdit = (ImageView) findViewById(R.id.btn_edit);

    mLayoutMain = (LinearLayout) findViewById(R.id.layout_main);
    mLayoutDelete = (LinearLayout) findViewById(R.id.menu_delete);

    mBtnDeleteSelected = (Button) findViewById(R.id.delete_selected);
    mBtnDeleteAll = (Button) findViewById(R.id.delete_all);

    mMainList = getListView();
    mAdapter = new OrderAdapter(this, R.layout.list_item, mListHistory);
    mMainList.setDivider(null);
    setListAdapter(mAdapter);

    // The history tab is the current screen, so it shows its active image and ignores clicks.
    mIVHistory.setImageResource(R.drawable.history_on);
    mIVHistory.setClickable(false);
    mIVHistory.setFocusable(false);

    // Each tab starts its activity and finishes this one, so only one top-level screen stays open.
    mIVVideo.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        Intent intent = new Intent(History.this, VideoActivity.class);
        startActivity(intent);
        finish();
      }

    });

    mIVLive.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
          back();
      }

    });

    mIVSchedule.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        Intent intent = new Intent(History.this, JadwalActivity.class);
        startActivity(intent);
        finish();
      }

    });

    mIVSetting.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        Intent intent = new Intent(History.this, Settings.class);
        startActivity(intent);
        finish();
      }

    });

    // In delete mode a tap leaves the mode and redraws rows without delete icons; otherwise it
    // toggles the delete bar, showing the done icon while the bar is open.
    mIVEdit.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        if (mBoolEdit) {
          mBoolEdit = false;
          mAdapter.notifyDataSetChanged();
          mIVEdit.setImageResource(R.drawable.edit);
        }
        else {
          if (mLayoutDelete.getVisibility() == View.VISIBLE) {
            mLayoutDelete.setVisibility(View.GONE);
            mIVEdit.setImageResource(R.drawable.edit);
          }
          else {
            mLayoutDelete.setVisibility(View.VISIBLE);
            mIVEdit.setImageResource(R.drawable.done);
          }
        }
      }

    });

    // Hides the bar and enters delete mode; the icon stays on done, so the next tap on it leaves
    // delete mode.
    mBtnDeleteSelected.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        mLayoutDelete.setVisibility(View.GONE);
        mBoolEdit = true;
        mAdapter.notifyDataSetChanged();
      }

    });

    mBtnDeleteAll.setOnClickListener(new OnClickListener() {

      public void onClick(View v) {
        // Only asks for confirmation; the delete itself happens in the OK handler built by
        // onCreateDialog.
        showDialog(DELETE_ALL);
      }

    });

  }

  protected void onListItemClick(ListView l, View v, int position, long id) {

    super.onListItemClick(l, v, position, id);
    VideoItem item = mListHistory.get(position);
    if (item != null) {
      // In delete mode a tap only records the row and asks for confirmation; otherwise it opens
      // VideoDetail with the item's fields as extras, marked with mode "history", and finishes
      // this screen.
      if (mBoolEdit) {
        mStrID = item.mStrID;
        mIntPos = position;
        showDialog(DELETE);
      }
      else {
        Intent intent = new Intent(History.this, VideoDetail.class);
        intent.putExtra("mode", "history");
        intent.putExtra("id", item.mStrID);
        intent.putExtra("name", item.mStrTitle);
        intent.putExtra("program", item.mStrProgram);
        intent.putExtra("img", item.mStrImg);
        intent.putExtra("synopsis", item.mStrSynopsis);
        intent.putExtra("url", item.mStrUrl);
        intent.putExtra("hits", item.mIntHits);
        intent.putExtra("comment_id", item.mStrIDComment);

        startActivity(intent);
        finish();
      }
    }

  }

  /**
   * Deletes the History rows whose id matches and, only when the database reports at least one
   * removed, drops index idx from the list and refreshes. Returns true only then; an exception or
   * a count of 0 returns false. idx must still point at the item with that id, e.g. row 2 with id
   * "x" is removed from the list once the row with id "x" is deleted.
   */
  private boolean deleteSelected(String id, int idx) {

    boolean finish = false;

    // Called before each use of SplashScreen.mMainDB in this class.
    SplashScreen.instanceDB(this);
    SQLiteDatabase dDB = SplashScreen.mMainDB.getReadableDatabase();

    try {
      String whereClause = "id=?";
      int count = dDB.delete("History", whereClause, new String[] { id });
      if (count > 0) {
        mListHistory.remove(idx);
        // Posted so the refresh runs on the UI thread whichever thread calls this method.
        runOnUiThread(new Runnable() {

          public void run() {
            mAdapter.notifyDataSetChanged();
          }

        });
        finish = true;
      }
    }
    catch (Exception e) {}

    return finish;
  }

  /**
   * With a null where clause delete removes every row and returns how many went, so an empty table
   * gives 0, leaves the list untouched and returns false. Called from the worker thread started by
   * the DELETE_ALL dialog.
   */
  private boolean deleteAll() {

    boolean finish = false;

    SplashScreen.instanceDB(this);
    SQLiteDatabase dDB = SplashScreen.mMainDB.getReadableDatabase();

    try {
      int count = dDB.delete("History", null, null);
      if (count > 0) {
        // Runs on the delete worker, so the adapter's list is cleared on the UI thread, together
        // with the notify; a layout between the two would find the counts apart.
        runOnUiThread(new Runnable() {

          public void run() {
            mListHistory.clear();
            mAdapter.notifyDataSetChanged();
          }

        });
        finish = true;
      }
    }
    catch (Exception e) {}

    return finish;
  }

  private void loadHistory() {
    // Cleared first so a reload never duplicates entries.
    mListHistory.clear();
    SplashScreen.instanceDB(this);
    SQLiteDatabase dDB = SplashScreen.mMainDB.getReadableDatabase();

    try {
      // The order of these columns fixes the indices read below, 0 for id through 7 for
      // comment_id.
      String[] col = {
          "id", "title", "synopsis", "program_name", "hits", "url", "img", "comment_id"
      };
      Cursor row = dDB.query("History", col, null, null, null, null, null);
      // Walk the rows backwards so the most recent entries are listed first
      if (row.moveToLast()) {
        // The loop runs getCount times starting at the last row, e.g. with 3 rows it reads
        // positions 2, 1 and 0, and the final moveToPrevious only leaves the cursor before the
        // first row.
        int count = row.getCount();
        for (int i = 0; i < count; i++) {
          VideoItem item = new VideoItem();
          item.mStrID = row.getString(0);
          item.mStrTitle = row.getString(1);
          item.mStrSynopsis = row.getString(2);
          item.mStrProgram = row.getString(3);
          item.mIntHits = row.getInt(4);
          item.mStrUrl = row.getString(5);
          item.mStrImg = row.getString(6);
          item.mStrIDComment = row.getString(7);
          mListHistory.add(item);

          row.moveToPrevious();
        }
      }
      row.close();
    }
    catch (Exception e) {}

  }

  /**
   * Only the background changes here; the list and the edit state stay as they are.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    rotation(newConfig.orientation);
  }

  /**
   * Any orientation other than landscape, including undefined, gets the portrait background.
   */
  private void rotation(int orientation) {

    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mLayoutMain.setBackgroundResource(R.drawable.background_land);
    }
    else {
      mLayoutMain.setBackgroundResource(R.drawable.background_port);
    }

  }

  /**
   * Builds one of two confirmation dialogs by id and falls back to the default for any other id.
   * Every button calls removeDialog, so the next showDialog builds a fresh dialog instead of
   * reusing this one.
   */
  protected Dialog onCreateDialog(int id) {
    return id == DELETE ? new AlertDialog.Builder(this).setTitle(R.string.ask_delete)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {
            removeDialog(DELETE);
            // Uses the id and position saved by the most recent row tap.
            deleteSelected(mStrID, mIntPos);
          }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {

            removeDialog(DELETE);
          }
        }).create() : id == DELETE_ALL ? new AlertDialog.Builder(this)
        .setTitle(R.string.ask_delete_all)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {

            removeDialog(DELETE_ALL);
            // Hides the delete bar, shows a cancelable "Delete" progress dialog and runs deleteAll
            // on a new thread, so the database work stays off the UI thread.
            mLayoutDelete.setVisibility(View.GONE);
            mProgressDialog = ProgressDialog.show(History.this, null, "Delete");
            mProgressDialog.setCancelable(true);
            Runnable deleteRunnable = new Runnable() {

              public void run() {
                deleteAll();
                // The checks cover the user having cancelled the progress dialog before the delete
                // finished.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                  mProgressDialog.dismiss();
                // The edit icon is reset whether or not any rows were deleted.
                runOnUiThread(new Runnable() {

                  public void run() {
                    mIVEdit.setImageResource(R.drawable.edit);
                  }

                });
              }

            };
            Thread thread = new Thread(deleteRunnable);
            thread.start();
          }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {

            removeDialog(DELETE_ALL);
          }
        }).create() : super.onCreateDialog(id);
  }

  /**
   * Renders each VideoItem as a list_item row and reads the activity's mBoolEdit to decide whether
   * the delete icon shows. items is the list given to super, so rows read here match the count
   * ArrayAdapter reports.
   */
  private class OrderAdapter extends ArrayAdapter<VideoItem> {

    private ArrayList<VideoItem> items;
    private Context mContext;
    private LayoutInflater inflater = null;

    public OrderAdapter(Context context, int textViewResourceId, ArrayList<VideoItem> items) {
      super(context, textViewResourceId, items);
      this.items = items;
      mContext = context;
      inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View view, ViewGroup parent) {

      View v = view;

      ViewBig holderBig;

      VideoItem daftar = items.get(position);

      // A row is inflated only when none is recycled; its ViewBig holder goes into the tag so
      // recycled rows skip findViewById.
      if (view == null) {
        holderBig = new ViewBig();
        v = inflater.inflate(R.layout.list_item, null);

        holderBig.dProgram = (TextView) v.findViewById(R.id.program);
        holderBig.dName = (TextView) v.findViewById(R.id.name);
        holderBig.dImgUrl = (ImageView) v.findViewById(R.id.img_url);
        holderBig.dImgEdit = (ImageView) v.findViewById(R.id.delete);
        holderBig.dHits = (TextView) v.findViewById(R.id.hits);

        // Rows take no clicks or focus themselves, leaving taps to the ListView so onListItemClick
        // fires.
        v.setClickable(false);
        v.setFocusable(false);

        v.setTag(holderBig);

      }
      else {

        holderBig = (ViewBig) v.getTag();

      }
      // Set on every bind, because a recycled row may come from the other mode.
      if (mBoolEdit) {
        holderBig.dImgEdit.setVisibility(View.VISIBLE);
      }
      else {
        holderBig.dImgEdit.setVisibility(View.GONE);
      }
      // A null title or program empties the text, so a recycled row keeps none of its last entry.
      holderBig.dName.setText(daftar.mStrTitle != null ? daftar.mStrTitle : "");
      holderBig.dProgram.setText(daftar.mStrProgram != null ? daftar.mStrProgram : "");

      // For example 12 hits shows "12 views".
      holderBig.dHits.setText(daftar.mIntHits + " views");

      // Tags the image view with this row's image URL, then asks the shared loader to show that
      // image in it.
      holderBig.dImgUrl.setTag(daftar.mStrImg);
      SplashScreen.imageLoader.DisplayImage(daftar.mStrImg, holderBig.dImgUrl, true);

      return v;
    }

  }

  /**
   * Holds one row's views in the row's tag; being static, it keeps no reference to the activity.
   */
  static class ViewBig {
    TextView dProgram, dName, dHits;
    ImageView dImgUrl, dImgEdit;
  }

}
