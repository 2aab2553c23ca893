/*
 * Lists the sites saved in the ADDRESS table of a local SQLite database and starts other
 * activities with a chosen site's fields. onCreate sizes the header from the screen and wires the
 * back and add buttons. onStart reopens the database and loads every row into the shared cursor
 * that the adapter reads, and onStop closes both. Each row's buttons move that one cursor to their
 * own position before reading it. The add button is refused once the cursor holds more than 20
 * rows.
 */
package com.tw.jalvafen.frontialarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class SiteList extends Activity {

	private TextView title;
	private ImageButton setting;
	private ImageButton back;
	private ListView listView;
	private RelativeLayout bar;
	/**
	 * Screen size in pixels, set in onCreate; every header and row dimension below is derived from
	 * these two values.
	 */
	int vHeight, vWidth;
	SQLiteDatabase database;
	/**
	 * Opened in onStart and closed in onStop, and shared by the adapter and every click handler;
	 * column indexes follow the projection order in onStart.
	 */
	Cursor cursor;
	ProgressDialog loadingProgress;
	int loadingCounter = 0;
	private String agentFilePath = null;
	private String phoneNumber;
	private String url = "http://cloud.alarm-service.example/Fronti_Alarm/backstage/api/query.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitelist);
		
		database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
		bar = (RelativeLayout)findViewById(R.id.bar);
		listView = (ListView)findViewById(R.id.listView);
		title = (TextView)findViewById(R.id.title);
		setting = (ImageButton)findViewById(R.id.imageView1);
		back = (ImageButton)findViewById(R.id.imageButton1);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		vHeight = dm.heightPixels;
		LayoutParams lp = (LayoutParams) bar.getLayoutParams();
		// The header is one twelfth of the screen height; on a 1920 px tall screen that gives a
		// 160 px bar, 96 px title text, a 128 px square setting icon and a 160 by 256 px back
		// button.
		lp.height = vHeight / 12;
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height * 6 / 10);
		
		LayoutParams imgLp = (LayoutParams) setting.getLayoutParams();
		imgLp.height = lp.height * 8 / 10;
		imgLp.width = imgLp.height;
		
		LayoutParams btLp = (LayoutParams) back.getLayoutParams();
		btLp.height = lp.height;
		btLp.width = imgLp.height * 2;
		btLp.leftMargin = vWidth / 20;
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cursor is set in onStart before any click can arrive. A count of exactly 20
				// is still allowed, so the list can reach 21 rows before this message appears.
				if (cursor.getCount() > 20) { 
					Toast.makeText(SiteList.this, "List is full.", Toast.LENGTH_LONG).show();
				} else {
					Intent inte = new Intent();
					inte.setClass(SiteList.this, sitedataActivity.class);
					Bundle bundle = new Bundle();
					// Sends mode false and no site fields, unlike the row edit button, which sends
					// true plus the row's values.
					bundle.putBoolean("mode", false);
					inte.putExtras(bundle);
					startActivity(inte);
				}
			}
		});
		
		loadingProgress = new ProgressDialog(this);
        loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgress.setMessage("Please wait...");
        loadingProgress.setIndeterminate(false);
        loadingProgress.setCancelable(true);
		// onStart opens the database again
		database.close();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
		// The trailing numbers are the column indexes that getString and getInt use below, so
		// reordering or inserting names here shifts every one of those reads.
		cursor = database.query("ADDRESS", new String[] {"NAME",//0
				"MASTERPASSWORD",//1
				"USERPASSWORD",//2
				"PHONE",//3
				"IP",//4
				"PORT", //5
				"VERSION",//6
				"EMAIL",//7
				"ACCOUNT",//8
				"CONSOLEID",//9
				"AGENT",//10
				"APPID",//11
				"LASTLOGIN",//12
				"EMAILPASSWORD",//13
				"WIFISSID",//14
				"WIFIPASSWORD",//15
				"MODULE"}, //16
				null, null, null, null, null);
		
		// A fresh adapter over the new cursor lets the list show rows changed by other activities
		// while this one was stopped.
		listView.setAdapter(new listAdapter());
	}

	

	@Override
	public void onStop() {
		// Both are null-checked and closed here, and onStart opens them again.
		if (cursor != null)
			cursor.close();
		if (database != null)
			database.close();
		super.onStop();
	}

	
	public class listAdapter extends BaseAdapter {

		private LayoutInflater myInflater = LayoutInflater.from(SiteList.this);
		
		@Override
		public int getCount() {
			// The count is read live from whichever cursor onStart last set.
			return cursor.getCount();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each property set below, including both SMS states, must be
			// written on every call.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.sitecell, null);
			}
			
			Button ip = (Button)convertView.findViewById(R.id.buttonIP);
			Button sms = (Button)convertView.findViewById(R.id.buttonSMS);
			ImageButton edit = (ImageButton)convertView.findViewById(R.id.imageButton1);
			TextView name = (TextView)convertView.findViewById(R.id.textName);
			LayoutParams topLp = (LayoutParams) name.getLayoutParams();
			// Margins scale with width; a 1080 px wide screen gives 36 px.
			topLp.topMargin = vWidth / 30;
			topLp.leftMargin = vWidth / 30;
			
			cursor.moveToPosition(position);
			// The SMS button is hidden and disabled when the PHONE column is null or empty.
			if (cursor.getString(3) == null || cursor.getString(3).length() == 0) {
				sms.setEnabled(false);
				sms.setVisibility(View.INVISIBLE);
			} else {
				sms.setEnabled(true);
				sms.setVisibility(View.VISIBLE);
			}
			ip.setEnabled(true);
			name.setText(cursor.getString(0));
			// Name text is one thirtieth of the screen height, 64 px on a 1920 px tall screen.
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 30);
			
			LayoutParams editLp = (LayoutParams) edit.getLayoutParams();
			editLp.topMargin = vWidth / 30;
			editLp.bottomMargin = vWidth / 30;
			editLp.rightMargin = vWidth / 30;
			editLp.width = vWidth / 10;
			editLp.height = editLp.width;
			
			LayoutParams ipLp = (LayoutParams) ip.getLayoutParams();
			ipLp.topMargin = vWidth / 30;
			ipLp.bottomMargin = vWidth / 30;
			ipLp.rightMargin = vWidth / 30;
			ipLp.width = vWidth / 5;
			// On a 1080 px wide screen the button is 216 px wide and 151 px tall (216 * 7 / 10
			// truncated), giving 60 px text.
			ipLp.height = ipLp.width * 7 / 10;
			ip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ipLp.height * 4 / 10);
			
			LayoutParams smsLp = (LayoutParams) sms.getLayoutParams();
			smsLp.rightMargin = vWidth / 30;
			smsLp.width = vWidth / 5;
			smsLp.height = smsLp.width * 7 / 10;
			// The SMS text reuses the IP button's height, which matches smsLp.height because both
			// use the same formula.
			sms.setTextSize(TypedValue.COMPLEX_UNIT_PX, ipLp.height * 4 / 10);
			
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte = new Intent();
					inte.setClass(SiteList.this, sitedataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("mode", true);
					// The cursor is repositioned at click time because later getView calls for
					// other rows move the shared cursor after this row is drawn.
					cursor.moveToPosition(position);
					bundle.putString("name", cursor.getString(0));
					bundle.putString("mpw", cursor.getString(1));
					bundle.putString("upw", cursor.getString(2));
					bundle.putString("phone", cursor.getString(3));
					bundle.putString("ip", cursor.getString(4));
					bundle.putString("port", cursor.getString(5));
					bundle.putString("version", cursor.getString(6));
					bundle.putString("email", cursor.getString(7));
					bundle.putString("account", cursor.getString(8));
					bundle.putString("consoleId", cursor.getString(9));
					// AGENT is read as an int while every other field is sent as a string.
					bundle.putInt("agent", cursor.getInt(10));
					bundle.putString("emailPassword", cursor.getString(13));
					bundle.putString("wifiSSID", cursor.getString(14));
					bundle.putString("wifiPassword", cursor.getString(15));
					bundle.putString("module", cursor.getString(16));
					inte.putExtras(bundle);
					startActivity(inte);

				}
			});
			
			sms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent inte = new Intent();
					inte.setClass(SiteList.this, baseActivity.class);
					Bundle bundle = new Bundle();
					cursor.moveToPosition(position);
					bundle.putString("name", cursor.getString(0));
					bundle.putString("phone", cursor.getString(3));
					bundle.putString("mpw", cursor.getString(1));
					bundle.putString("upw", cursor.getString(2));
					bundle.putBoolean("mode", false);
					// Only a boolean reaches the next activity: true when the VERSION column holds
					// a non-empty string.
					if (cursor.getString(6) == null || cursor.getString(6).length() == 0) {
						bundle.putBoolean("version", false);
					} else {
						bundle.putBoolean("version", true);
					}
					// The SMS path sends an empty module rather than the stored MODULE value.
					bundle.putString("module", "");
					inte.putExtras(bundle);
					startActivity(inte);
				}
			});
			
			ip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cursor.moveToPosition(position);
					// the test site also passes version and Wi-Fi settings
					if (cursor.getString(0).equals("Fronti test")) {
					//跳至主頁面
						Intent inte = new Intent();
						inte.setClass(SiteList.this, baseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", cursor.getString(0));
						bundle.putString("ip", cursor.getString(4));
						bundle.putString("mpw", cursor.getString(1));
						bundle.putString("upw", cursor.getString(2));
						// PORT is passed as an int here, while the edit button passes it as a
						// string.
						bundle.putInt("port", cursor.getInt(5));
						Log.i("appid", cursor.getString(11));
						bundle.putString("appid", cursor.getString(11));
						bundle.putBoolean("mode", true);
						if (cursor.getString(6) == null || cursor.getString(6).length() == 0) {
							bundle.putBoolean("version", false);
						} else {
							bundle.putBoolean("version", true);
						}
						bundle.putString("wifiSSID", cursor.getString(14));
						bundle.putString("module", cursor.getString(16));
						inte.putExtras(bundle);
						startActivity(inte);
					} else {
						// A Date is constructed and discarded, so this line has no effect on the
						// intent that follows.
						new Date();
					//跳至主頁面
						Intent inte = new Intent();
						inte.setClass(SiteList.this, baseActivity.class);  
						Bundle bundle = new Bundle();
						bundle.putString("name", cursor.getString(0));
						bundle.putString("ip", cursor.getString(4));
						bundle.putString("mpw", cursor.getString(1));
						bundle.putString("upw", cursor.getString(2));
						bundle.putInt("port", cursor.getInt(5));
						bundle.putString("appid", cursor.getString(11));
						bundle.putBoolean("mode", true);
						// Unlike the test-site branch, the module is upper-cased, and no version
						// flag or Wi-Fi SSID is added.
						bundle.putString("module", cursor.getString(16).toUpperCase());
						inte.putExtras(bundle);
						startActivity(inte);
					}
				}
				
			});
			
			return convertView;
		}

	}
	
	/**
	 * Returns whether the Wi-Fi network type reported by ConnectivityManager is currently
	 * connected.
	 */
	public boolean wifiCheck() {
		ConnectivityManager connManager = 
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}
}
