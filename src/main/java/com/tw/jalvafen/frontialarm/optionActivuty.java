/*
 * Builds a settings screen: a nine-row list sized from the display, where taps open an email
 * chooser or a browser, show dialogs that read and write the AUTO, PHONE and SOUND tables of a
 * local SQLite file, or send a password change to a remote service. Each database dialog opens the
 * database when it is built and closes it from its button or cancel handlers, so the handle lives
 * as long as the dialog. The password change runs on singleThreadExecutor and reports back by
 * posting one of four Runnables to uiHandler. initContentView must run first, since it sets
 * vWidth, vHeight and loadingProgress, which the adapter and modify read.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class optionActivuty extends BaseActivity {
	private RelativeLayout bar;
	private ImageButton buttonBack;
	private TextView textTitle;
	/**
	 * The same two values feed both the row text in getView and the intents fired for rows 2 and
	 * 3, so changing one changes both.
	 */
	private String email = "service@vendor.example", web = "www.vendor.example";
	private ListView listView;

	ProgressDialog loadingProgress;
	/**
	 * Display size in pixels, set once in initContentView; every bar, row, margin and text size
	 * below is an integer fraction of these.
	 */
	int vWidth, vHeight;

	@Override
	protected void handler(Message msg) {
		// No message type is handled yet; every message falls through to default.
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		setContentView(R.layout.option_activity);

		loadingProgress = new ProgressDialog(this);
		loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgress.setMessage("Please wait...");
		loadingProgress.setIndeterminate(false);
		loadingProgress.setCancelable(true);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		vHeight = dm.heightPixels;

		bar = (RelativeLayout) this.findViewById(R.id.bar);
		buttonBack = (ImageButton) this.findViewById(R.id.buttonBack);
		textTitle = (TextView) this.findViewById(R.id.textTitle);

		RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bar
				.getLayoutParams();
		// On a 1920 px high screen the bar is 160 px and the title text is 160*2/6 = 53 px; the
		// back button below is 160 high and 160*18/12 = 240 wide.
		barParams.height = vHeight / 12;
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, barParams.height * 2
				/ 6);
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) buttonBack
				.getLayoutParams();
		backParams.height = barParams.height;
		backParams.width = (backParams.height * 18) / 12;

		listView = (ListView) this.findViewById(R.id.listView1);
		listView.setAdapter(new optionAdapter());

		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				optionActivuty.this.finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the rows built in optionAdapter.getView; rows 0, 1 and 4 fall to
				// default and do nothing, matching the rows whose arrow is hidden.
				switch (position) {
				case 2:
					Intent data = new Intent(Intent.ACTION_SEND);
					String temp[] = { email };
					data.putExtra(android.content.Intent.EXTRA_EMAIL, temp);
					data.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Example Alarm");
					data.putExtra(android.content.Intent.EXTRA_TEXT,
							"About Example Alarm");
					// The message/rfc822 type makes the chooser offer apps that handle mail rather
					// than every share target.
					data.setType("message/rfc822");
					optionActivuty.this.startActivity(Intent.createChooser(
							data, "選擇電子郵件客戶端"));
					break;
				case 3:
					Uri uri = Uri.parse("http://" + web);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					break;
				case 5:
					passwordDialog().show();
					break;

				case 6:
					phoneDialog().show();
					break;
				case 7:
					soundDialog(1, "BLACK").show();
					break;

				case 8:
					soundDialog(2, "RED").show();
					break;

				case 9:
					autoDialog().show();
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * Reads the single AUTO value and uses it as the preselected index of three choices. If the
	 * query yields no row, getInt throws, the catch inserts 1 and 1 is preselected.
	 */
	private AlertDialog autoDialog() {
		int temp = 0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				"/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db",
				null);
		Cursor cursor = db.query("AUTO", new String[] { "AUTO" }, null, null,
				null, null, null);
		// Any exception here, not only an empty table, leads to the insert below.
		try {
			cursor.moveToFirst();
			temp = cursor.getInt(0);

		} catch (Exception e1) {
			String sql;
			sql = "INSERT INTO AUTO VALUES(" + 1 + ")";
			db.execSQL(sql);
			temp = 1;
		}
		cursor.close();

		// auto follows the current selection and temp keeps the value read at open, so the UPDATE
		// can find the old row. List taps arrive with which at least 0; dialog buttons use
		// negative constants.
		class Autoclick implements DialogInterface.OnClickListener {
			int auto = 0;
			int temp = 0;

			public Autoclick(int i) {
				this.auto = i;
				this.temp = i;
			}

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (arg1 > -1) {
					auto = arg1;
				} else {
					// Picking the third choice over a stored 1 gives "UPDATE AUTO SET AUTO=2 WHERE
					// AUTO=1". The list index itself is what gets stored.
					String sql = "UPDATE AUTO SET AUTO=" + auto + " WHERE "
							+ "AUTO=" + temp;
					db.execSQL(sql);
					db.close();
				}
			}

		}
		Autoclick autoclick = new Autoclick(temp);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(code.RtoString(this, R.string.autoCloseSocket));
		builder.setSingleChoiceItems(new String[] {
				code.RtoString(this, R.string.OFF),
				"3 " + code.RtoString(this,R.string.minute),
				"10 " + code.RtoString(this,R.string.minute) }, temp,
				autoclick);
		// Only the positive button shares autoclick, so the UPDATE branch runs just for yes; the
		// negative button only closes the database.
		builder.setPositiveButton(R.string.yes, autoclick);
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						db.close();
					}
				});
		return builder.create();

	}

	/**
	 * Nine fixed rows; getItem returns null, so the rows carry no data object and the click
	 * listener works from the position alone.
	 */
	public class optionAdapter extends BaseAdapter {
		private LayoutInflater myInflater = LayoutInflater
				.from(optionActivuty.this);

		@Override
		public int getCount() {
			return 9;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its inflated views, and every call below resets size, color,
			// arrow and text, so no state from its previous position survives.
			if (convertView == null)
				convertView = myInflater.inflate(R.layout.optioncell, null);

			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.optionBar);
			TextView text = (TextView) convertView.findViewById(R.id.textView);
			ImageView arrow = (ImageView) convertView
					.findViewById(R.id.imageArrow);

			RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			// On a 1080 x 1920 screen a row is 192 px high, text and both margins are 54 px, and
			// the arrow is 192*3/5 = 115 px high and 115*2/3 = 76 px wide.
			barParams.height = vHeight / 10;
			
			RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) text
					.getLayoutParams();
			textParams.leftMargin = vWidth / 20;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);

			RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) arrow
					.getLayoutParams();
			arrowParams.rightMargin = vWidth / 20;
			arrowParams.height = (barParams.height * 3) / 5;
			arrowParams.width = (arrowParams.height * 2) / 3;
			// a recycled row starts plain
			text.setTextColor(Color.BLACK);
			arrow.setVisibility(View.VISIBLE);

			// The arrow is hidden on rows 0, 1 and 4, which have no tap action.
			switch (position) {
			case 0:
				text.setText(code.RtoString(optionActivuty.this, R.string.version)
						+ " 1.55");
				arrow.setVisibility(View.GONE);
				break;
			case 1:
				text.setText(code.RtoString(optionActivuty.this, R.string.release)
						+ " 2018/03/22");
				arrow.setVisibility(View.GONE);
				break;
			case 2:
				text.setText("E-mail: " + email);
				break;
			case 3:
				text.setText("Web: " + web);
				break;
			case 4:
				text.setText("Example Devices Inc");
				arrow.setVisibility(View.GONE);
				break;

			case 5:
				text.setText(code.RtoString(optionActivuty.this, R.string.changePassword));
				break;

			case 6:
				text.setText(code.RtoString(optionActivuty.this, R.string.savePhoneNumber));
				break;
			case 7:
				text.setText(code.RtoString(optionActivuty.this, R.string.EventSound));
				arrow.setVisibility(View.VISIBLE);
				break;

			case 8:
				text.setText(code.RtoString(optionActivuty.this, R.string.AlarmSound));
				text.setTextColor(Color.RED);
				arrow.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * Prefills the email from the value stored under "EMAIL". Yes calls modify only when all three
	 * fields are non-empty; otherwise the dialog just closes. An outside touch does not dismiss
	 * it.
	 */
	private AlertDialog passwordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.password, null);
		final EditText editEmail = (EditText) view.findViewById(R.id.editEmail);
		final EditText editOldpw = (EditText) view.findViewById(R.id.editOldpw);
		final EditText editNewpw = (EditText) view.findViewById(R.id.editNewpw);

		editEmail.setText(Tools.GetValueShare(optionActivuty.this, "EMAIL"));

		builder.setView(view);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (editEmail.getText().toString().length() != 0
								&& editOldpw.getText().toString().length() != 0
								&& editNewpw.getText().toString().length() != 0) {
							modify(editEmail.getText().toString(), editOldpw
									.getText().toString(), editNewpw.getText()
									.toString());
						}
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * The phone field takes at most 15 characters and brings up the phone keypad. The cursor stays
	 * open while the dialog is shown, because the yes handler uses its row count to choose insert
	 * or update and reads the old number from it.
	 */
	private AlertDialog phoneDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.edittext, null);
		final EditText edit = (EditText) view
				.findViewById(R.id.editTextSample);
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		edit.setInputType(InputType.TYPE_CLASS_PHONE);
		builder.setTitle(code.RtoString(this, R.string.inputYourPhone));
		builder.setView(view);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				"/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db",
				null);
		final Cursor cursor = db.query("PHONE", new String[] { "PHONE" }, null,
				null, null, null, null);

		// The field is prefilled only when exactly one row exists; moveToFirst here also places
		// the cursor that the yes handler reads.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			edit.setText(cursor.getString(0));
		}

		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sql;
				Object[] args;
				// With no row the number is inserted; otherwise the stored row is rewritten,
				// matched by its old number.
				if (cursor.getCount() == 0) {
					sql = "INSERT INTO PHONE VALUES(?)";
					args = new Object[] { edit.getText().toString() };
				} else {
					sql = "UPDATE PHONE SET PHONE=? WHERE " + "PHONE=?";
					args = new Object[] { edit.getText().toString(),
							cursor.getString(0) };
				}
				Log.i("test", sql);
				Log.i("test", cursor.getCount() + "");
				// The values are passed as bound arguments, so the text typed is never spliced
				// into the SQL string.
				db.execSQL(sql, args);
				cursor.close();
				db.close();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cursor.close();
				db.close();
			}
		});
		// Whichever of yes, no or a back-press cancel ends the dialog closes the cursor and the
		// database.
		return closeOnCancel(builder, cursor, db);
	}

	/** The dialog stays on an outside touch; a back press closes the cursor and database it reads. */
	private AlertDialog closeOnCancel(AlertDialog.Builder builder, final Cursor cursor, final SQLiteDatabase db) {
		// Pressing a button dismisses the dialog without cancelling it, so this listener runs only
		// for a back press, the one exit the buttons cannot catch.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cursor.close();
				db.close();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * color is the TYPE key of the SOUND row; id only chooses the default value inserted when that
	 * row is missing. For id 2 with no RED row, '1' is inserted and position 2 is preselected. For
	 * an id outside 1 to 4, nothing is inserted and position 0 is preselected.
	 */
	private AlertDialog soundDialog(int id, String color) {
		int temp = 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				"/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db",
				null);
		final Cursor cursor = db.query("SOUND", new String[] { "SOUND" }, "TYPE='"
				+ color + "'", null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			// stored value -1 means no sound; list position is stored value + 1
			if (cursor.getInt(0) == -1)
				temp = 0;
			else
				temp = cursor.getInt(0) + 1;
		} else {
			// the list shows the stored default: position = stored value + 1
			if (id == 1) {
				String sql = "INSERT INTO SOUND VALUES('" + color + "','2')";
				db.execSQL(sql);
				temp = 3;
			} else if (id == 2) {
				String sql = "INSERT INTO SOUND VALUES('" + color + "','1')";
				db.execSQL(sql);
				temp = 2;
			} else if (id == 3) {
				String sql = "INSERT INTO SOUND VALUES('" + color + "','3')";
				db.execSQL(sql);
				temp = 4;
			} else if (id == 4) {
				String sql = "INSERT INTO SOUND VALUES('" + color + "','4')";
				db.execSQL(sql);
				temp = 5;
			}
		}

		// index holds the value to store, converted back from the list position: position 0
		// becomes -1 and position p becomes p - 1, so preselected position 3 gives index 2.
		class SoundOnClick implements DialogInterface.OnClickListener {
			private int index = 0;

			public SoundOnClick(int temp) {
				if (temp == 0)
					this.index = -1;
				else
					this.index = temp - 1;
			}

			@Override
			public void onClick(DialogInterface arg0, int which) {
				// Taps on positions 1 to 5 play a preview of the matching raw sound and record
				// position - 1, so the stored value follows the last item tapped before OK.
				switch (which) {
				case 0:
					index = -1;
					break;
				case 1:
					MediaPlayer.create(optionActivuty.this, R.raw.sound0).start();
					index = 0;
					break;
				case 2:
					MediaPlayer.create(optionActivuty.this, R.raw.sound1).start();
					index = 1;
					break;
				case 3:
					MediaPlayer.create(optionActivuty.this, R.raw.sound2).start();
					index = 2;
					break;
				case 4:
					MediaPlayer.create(optionActivuty.this, R.raw.sound3).start();
					index = 3;
					break;
				case 5:
					MediaPlayer.create(optionActivuty.this, R.raw.sound4).start();
					index = 4;
					break;
				// OK writes index into the row of this TYPE, then closes the cursor and the
				// database.
				case DialogInterface.BUTTON_POSITIVE:
					String sql2 = "UPDATE SOUND SET " + "SOUND='"
							+ index + "' WHERE TYPE='" + color + "'";
					db.execSQL(sql2);
					cursor.close();
					db.close();
					break;
				// Cancel arrives with the negative-button constant and lands here, closing the
				// handles without writing.
				default:
					cursor.close();
					db.close();
					break;
				}

			}
		}

		// 创建Dialog并设置
		SoundOnClick soundOnClick = new SoundOnClick(temp);
		builder.setTitle(code.RtoString(this, R.string.selectSound));
		builder.setSingleChoiceItems(new String[] {
				"--0",
				code.RtoString(this, R.string.sound) + "0",
				code.RtoString(this, R.string.sound) + "1",
				code.RtoString(this, R.string.sound) + "2",
				code.RtoString(this, R.string.sound) + "3",
				code.RtoString(this, R.string.sound) + "4"
				}, temp,
				soundOnClick);
		builder.setPositiveButton("OK", soundOnClick);
		builder.setNegativeButton("Cancel", soundOnClick);
		return closeOnCancel(builder, cursor, db);

	}

	private final int MODIFY_SUCCESS = 200;
	private final int MODIFY_FAIL = 201;
	private final int WRONG_USER_OR_PSW = 202;
	private final int USER_NOT_EXIST = 203;

	/**
	 * Shows the spinner, then posts the three fields as a form from the executor thread.
	 * ResultCode "201" counts as success and also stores newkey under "PASSWORD"; "404" and "401"
	 * get their own messages; any other code, a null result or any exception posts modifyFailTask.
	 * Every path posts exactly one task, and each task cancels the spinner.
	 */
	protected void modify(String email, String userkey, String newkey) {
		loadingProgress.show();
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("email", email);
				map.put("userkey", userkey);
				map.put("newkey", newkey);
				try {
					String result = httpManagementAPI.getMethodPOST(
							"https://api.vendor.example:8080/v1/changeuserkey", map,
							null);
					if (result != null) {
						JSONObject json = new JSONObject(result);

						// The third argument is passed as a default; any code other than the three
						// tested below ends in modifyFailTask.
						String resultCode = JSONUtils
								.getString(json, "ResultCode", "");
						if (resultCode.equals("201")) {
							// Toasts and the progress dialog must be touched on the main thread,
							// so the worker only posts Runnables and never calls them directly.
							uiHandler.post(modifySuccessTask);
							com.tw.jalvafen.frontialarm.util.Tools.SetValueShare(
									optionActivuty.this, "PASSWORD", newkey);
						} else if (resultCode.equals("404")) {
							uiHandler.post(userNotExistTask);
						} else if (resultCode.equals("401")) {
							uiHandler.post(wrongPasswordTask);
						} else {
							uiHandler.post(modifyFailTask);
						}
					} else {
						uiHandler.post(modifyFailTask);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.post(modifyFailTask);
				}
			}
		});
	}

	/**
	 * Created during activity construction on the main thread, so it binds to the main looper; it
	 * exists only to run the posted tasks.
	 */
	Handler uiHandler = new Handler() {
	};
	/**
	 * Each of the four tasks shows its own message and then cancels the spinner shown at the start
	 * of modify.
	 */
	Runnable modifySuccessTask = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(optionActivuty.this, R.string.modifysuccess,
					Toast.LENGTH_LONG).show();
			loadingProgress.cancel();
		}
	};
	Runnable userNotExistTask = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(optionActivuty.this, R.string.the_user_does_not_exist,
					Toast.LENGTH_LONG).show();
			loadingProgress.cancel();
		}
	};
	Runnable wrongPasswordTask = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(optionActivuty.this,
					R.string.wrong_username_or_password, Toast.LENGTH_LONG).show();
			loadingProgress.cancel();
		}
	};

	Runnable modifyFailTask = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(optionActivuty.this, R.string.modifyfail, Toast.LENGTH_LONG)
					.show();
			loadingProgress.cancel();
		}
	};

}
