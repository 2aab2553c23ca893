/*
 * Builds a settings screen of numbered buttons for the connected device and turns each one into a
 * dialog. A button's number goes to alert2in1, which fills a list, radio group or text field from
 * the current values held in code and, on confirmation, sends a setting command. Each command is
 * either framed by send, which prefixes baseActivity.appID, appends code.xor's result and hands
 * the text to R2D for baseActivity.serial, or passed as plain text to baseActivity.sendSMS;
 * baseActivity.mode picks the path. The handler callback from BaseActivity shows and hides a
 * spinner around a transfer and registers devices reported by discovery. initContentView must run
 * first, because it measures the display, creates the spinner and finds every button that the
 * listeners and sizing helpers use; helper dialogs opened from inside the list dialogs send their
 * own commands for a single row.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.util.Utils;

import ralroro.fronti.aclibrary.MessageService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything happens in callbacks on the screen: initContentView wires the buttons, each button
 * opens alert2in1(number), and the inner dialog listeners build and send the command text. No
 * setting value is stored here; the current values come from code and are only read to preselect
 * choices and prefill fields.
 */
public class setupActivity extends BaseActivity {
	
	/**
	 * Title bar container; initContentView sets its height to a twelfth of the screen height, and
	 * the back and refresh buttons are sized from that height.
	 */
	private RelativeLayout bar;
	/**
	 * Static, so the field is shared by every instance of this class and is reassigned each time
	 * initContentView runs for a new instance.
	 */
	static ImageButton buttonBack;
	private ImageButton buttonRefresh;
	private TextView textTitle;
	/**
	 * Created in initContentView and shown or cancelled by handler when a transfer marker arrives,
	 * so handler must not receive a transfer message before initContentView has run.
	 */
	ProgressDialog loadingProgress;
	/**
	 * Screen width and height in pixels, read once in initContentView; every size set on this
	 * screen and in the setting 56 and 60 dialogs is a fraction of these, and they stay 0 until
	 * initContentView fills them.
	 */
	int vWidth,vHeight;
	
	/**
	 * Static references to the setting buttons; the number in each name is the index its click
	 * listener passes to alert2in1, so a button and its dialog are paired only through that
	 * number.
	 */
	static Button	
	 setButton00,setButton20,setButton21,setButton22,setButton23           
	 ,setButton26,setButton35,setButton36
	 ,setButton37,setButton38,setButton39
	 ,setButton40,setButton41,setButton42,setButton43,setButton44,setButton45,setButton46
	 ,setButton47,setButton48,setButton49,setButton50,setButton51,setButton52,setButton53
	 ,setButton54,setButton55,setButton56,setButton60,setButton61,setButton62
	 ,setButton68,setButton69
	 ,setButton73,setButton74,setButton75,setButton76,setButton77,setButton78,setButton79,setButton80  
	 ,setButton81,setButton82,setButton87,setButton88,setButton89
	 ;
	
	/**
	 * Incremented only by the listener of setButton22; nothing else in this class reads or resets
	 * it.
	 */
	int setting21count = 0;
	
	/**
	 * Static guard for refresh, shared by all instances: while true, further refresh taps send
	 * nothing. Within this class it is set back to false only in initContentView.
	 */
	static boolean isLoading = false;
	
	/**
	 * Sizes one setting button: height is an eighth of the screen height and text size a
	 * eighteenth of the screen width in raw pixels, e.g. on a 1080 by 1920 screen the button is
	 * 240 px tall with 60 px text. It reads vWidth and vHeight, so it must be called after
	 * initContentView has measured the display.
	 */
	public void setbuttonParams(Button button){
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) button
				.getLayoutParams();
		buttonParams.height = vHeight/8;
		button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
				vWidth / 18);
	}
	/**
	 * Takes a View so it fits the android:onClick signature; it simply finishes the activity.
	 */
	public void close(View view) {
		finish();
	}
	/**
	 * Asks the device to send all settings at once, but only when no earlier request is still
	 * marked as pending; the flag is set before sending, so a second tap does nothing until the
	 * flag is cleared.
	 */
	public void refresh(View view) {
		if (isLoading == false) {
			isLoading = true;
			// The master password from baseActivity.mpw goes through code.getASCII after the
			// literal "$READALL," prefix; send then adds the app id and the trailing check text.
			String msgREADALL = "$READALL," + code.getASCII(baseActivity.mpw);
			send(msgREADALL);
		}
	}
	/**
	 * Receives messages routed by BaseActivity; only two kinds are handled here, any other
	 * msg.what is ignored.
	 */
	@Override
	protected void handler(Message msg) {
		if (msg.what == DEVICE_D2R) {
			if (msg.obj != null) {
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					String serial = bundle.getString("serial");
					// Messages for other devices are dropped, so the spinner only reacts to
					// traffic from the device this screen is configuring.
					if (serial != null && serial.equals(baseActivity.serial)) {
						String sendmsg = bundle.getString("D2R");
						// Both markers are checked independently, so a single payload holding both
						// first shows and then cancels the spinner.
						if (sendmsg.contains("SENDSTART")) {	
							loadingProgress.show();
						}
						if (sendmsg.contains("SENDEND")) {
							loadingProgress.cancel();
						}

					}
				}
			}

		} else if (msg.what == PHONE_FIND_DEVICE) {
			if (msg.obj != null) {
				// Discovery results arrive as a JSON string in msg.obj and are parsed by
				// findDevice.
				String sendmsg = (String) msg.obj;
				findDevice(sendmsg);
			}
		}

	}
	/**
	 * Registers a device announced by discovery. The JSON must carry type, firm, IP, PROT and
	 * state; for a matching device with nonzero state it also reads SERIAL and, for a new serial,
	 * MAC. A missing key or bad value throws JSONException, which is only printed, so the whole
	 * announcement is ignored.
	 */
	protected void findDevice(String sendmsg) {
		try {
			JSONObject obj = new JSONObject(sendmsg);
			String type = obj.getString("type");
			String firm = obj.getString("firm");
			String ip = obj.getString("IP");
			int port = obj.getInt("PROT");
			int state = obj.getInt("state");
			// Utils.isDevices decides from the type and firmware strings whether the announcement
			// concerns a supported device; anything else is skipped without touching devices.
			if (Utils.isDevices(type, firm)) {
				// A state of 0 leaves the device untouched, so an announcement only creates or
				// reconnects a device when its state is nonzero.
				if (state != 0) {
					String serial = obj.getString("SERIAL");
					// devices is keyed by serial, so a repeated announcement for the same serial
					// reaches the else branch instead of creating a second entry.
					DeviceInfo dd = devices.get(serial);
					if (dd == null) {
						dd = new DeviceInfo();
						dd.setDevsn(firm);
						dd.setDevtype(type);
						dd.setSerial(serial);
						// The default name is "Outlet-" plus the last four characters of the
						// serial, e.g. serial "A1B2C3D4" gives "Outlet-C3D4".
						dd.setName("Outlet-" + dd.getSerial().substring(dd.getSerial().length() - 4, dd.getSerial().length()));
						dd.setMac(obj.getString("MAC"));
						dd.setIP(ip);
						dd.setPORT(port);
						dd.online = true;
						Log.e(TAG, "addDeviceInfo -->  dev\uff1a" + dd.getDevsn()
								+ " - type:" + dd.getDevtype());
						// The device is bound and stored before the TCP connection is requested,
						// so it is already in devices when MessageService starts connecting by
						// serial.
						bindingDevice(dd);
						devices.put(serial, dd);
						MessageService.getInstance().tcpConnect(serial, ip, port);
					} else if (dd != null) {
						// A known device is only refreshed when it has no IP yet; a device that
						// already has an address keeps it and no new connection is opened.
						if(dd.getIP()==null){						
							dd.setDevsn(firm);
							dd.setDevtype(type);
							dd.online = true;
							if (dd.getIP() == null
									|| dd.getPORT() == 0) {
								dd.setPORT(port);
								dd.setIP(ip);
							}
							bindingDevice(dd);
							MessageService.getInstance().tcpConnect(serial,
									ip, port);
						}			
					}
				}
				
			}
		} catch (JSONException e) {
			// The parse failure is only printed; devices stays as it was.
			e.printStackTrace();
		}
	}

	/**
	 * Frames and sends one command to the device whose serial is in baseActivity.serial. The text
	 * becomes appID, a comma and the command, then a star, code.xor's result for that prefixed
	 * text and a closing slash; e.g. appID 7 and "$READALL,abc" give "7,$READALL,abc*" followed by
	 * the xor text and "/".
	 */
	public void send(String cmd) {
		Log.e("serial", "serial - " + baseActivity.serial);
		cmd = "" + baseActivity.appID + "," + cmd;
		// The check text is computed after the app id is prepended, so it covers the prefix too;
		// changing the prefix order would change what it is computed over.
		cmd = cmd + "*" + code.xor(cmd) + "/";
		Log.e("serial", "cmd- " + cmd);
		// R2D receives the finished frame together with the target serial; send itself returns
		// before any reply.
		R2D(baseActivity.serial, cmd);
	}
	/**
	 * Builds the whole screen: reads the display size, creates the spinner, finds and sizes the
	 * bar and every setting button, sets their labels and attaches one click listener per button.
	 * All later work depends on the fields filled here.
	 */
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		
		setContentView(R.layout.setup_activity);
		isLoading = false; // a READALL left unanswered by an earlier screen holds no new one back
		// The display metrics are read before any sizing call, because setbuttonParams and the bar
		// layout below divide vWidth and vHeight.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		vWidth = dm.widthPixels;
		vHeight = dm.heightPixels;
		
		// The spinner is created once per screen and reused for every transfer reported to
		// handler.
		loadingProgress = new ProgressDialog(this);
		loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgress.setMessage("Please wait...");
		loadingProgress.setIndeterminate(false);
		// Cancelable, so the back key can dismiss the spinner even if the end marker never
		// arrives.
		loadingProgress.setCancelable(true);
		
		bar = (RelativeLayout)findViewById(R.id.bar);
		buttonBack =(ImageButton)findViewById(R.id.buttonBack);
		buttonRefresh =(ImageButton)findViewById(R.id.buttonRefresh);
		
		
		textTitle = (TextView)findViewById(R.id.textTitle);		
		
		// The bar is a twelfth of the screen height and its title text two fifths of that, e.g.
		// 1920 px high gives a 160 px bar and 64 px text.
		RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)bar.getLayoutParams();
		barParams.height = vHeight/12;
		textTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, barParams.height*2/5);
		
		// Back and refresh buttons are square at four fifths of the bar height, e.g. 128 px for a
		// 160 px bar, inset from the edges by a thirtieth of the width, 36 px on a 1080 px wide
		// screen.
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)buttonBack.getLayoutParams();
		backParams.height = barParams.height*4/5;
		backParams.width = barParams.height*4/5;
		backParams.leftMargin=vWidth/30;	
		RelativeLayout.LayoutParams refreshParams = (RelativeLayout.LayoutParams)buttonRefresh.getLayoutParams();
		refreshParams.height = barParams.height*4/5;
		refreshParams.width = barParams.height*4/5;
		refreshParams.rightMargin=vWidth/30;
		
		// Every setting button is looked up from the layout by its id; a button missing from the
		// layout would leave a null field and the sizing call below would fail.
		setButton00 = (Button)findViewById(R.id.setButton00);
		setButton20 = (Button)findViewById(R.id.setButton20);
		setButton21 = (Button)findViewById(R.id.setButton21);
		setButton22 = (Button)findViewById(R.id.setButton22);
		setButton23 = (Button)findViewById(R.id.setButton23);
		
		
		setButton26 = (Button)findViewById(R.id.setButton26);
		setButton35 = (Button)findViewById(R.id.setButton35);
		setButton36 = (Button)findViewById(R.id.setButton36);
		setButton37 = (Button)findViewById(R.id.setButton37);
		setButton38 = (Button)findViewById(R.id.setButton38);
		setButton39 = (Button)findViewById(R.id.setButton39);
		
		setButton40 = (Button)findViewById(R.id.setButton40); 
		setButton41 = (Button)findViewById(R.id.setButton41); 
		setButton42 = (Button)findViewById(R.id.setButton42); 
		setButton43 = (Button)findViewById(R.id.setButton43);
		setButton44 = (Button)findViewById(R.id.setButton44); 
		setButton45 = (Button)findViewById(R.id.setButton45); 
		setButton46 = (Button)findViewById(R.id.setButton46);
		setButton47 = (Button)findViewById(R.id.setButton47);
		setButton48 = (Button)findViewById(R.id.setButton48);
		setButton49 = (Button)findViewById(R.id.setButton49);
		
		setButton50 = (Button)findViewById(R.id.setButton50);
		setButton51 = (Button)findViewById(R.id.setButton51);
		setButton52 = (Button)findViewById(R.id.setButton52);
		setButton53 = (Button)findViewById(R.id.setButton53);
		setButton54 = (Button)findViewById(R.id.setButton54);
		setButton55 = (Button)findViewById(R.id.setButton55);
		setButton56 = (Button)findViewById(R.id.setButton56);
		setButton60 = (Button)findViewById(R.id.setButton60);
		setButton61 = (Button)findViewById(R.id.setButton61);
		setButton62 = (Button)findViewById(R.id.setButton62);
		
		setButton68 = (Button)findViewById(R.id.setButton68);
		setButton69 = (Button)findViewById(R.id.setButton69);
		
		setButton73 = (Button)findViewById(R.id.setButton73);
		setButton74 = (Button)findViewById(R.id.setButton74);
		setButton75 = (Button)findViewById(R.id.setButton75);
		setButton76 = (Button)findViewById(R.id.setButton76);
		setButton77 = (Button)findViewById(R.id.setButton77);
		setButton78 = (Button)findViewById(R.id.setButton78);
		setButton79 = (Button)findViewById(R.id.setButton79);
		setButton80 = (Button)findViewById(R.id.setButton80);
		
		setButton81 = (Button)findViewById(R.id.setButton81);
		setButton82 = (Button)findViewById(R.id.setButton82);
		
		setButton87 = (Button)findViewById(R.id.setButton87);
		setButton88 = (Button)findViewById(R.id.setButton88);
		setButton89 = (Button)findViewById(R.id.setButton89);
		
		// Applied to every setting button so all rows share the same height and text size, derived
		// from the screen metrics measured above.
		setbuttonParams(setButton00);
		setbuttonParams(setButton20);
		setbuttonParams(setButton21);
		setbuttonParams(setButton22);
		setbuttonParams(setButton23);
		
		setbuttonParams(setButton26);
		setbuttonParams(setButton35);
		setbuttonParams(setButton36);
		setbuttonParams(setButton37);
		setbuttonParams(setButton38);
		setbuttonParams(setButton39);
		
		setbuttonParams(setButton40);
		setbuttonParams(setButton41);
		setbuttonParams(setButton42);
		setbuttonParams(setButton43);
		setbuttonParams(setButton44);
		setbuttonParams(setButton45);
		setbuttonParams(setButton46);
		setbuttonParams(setButton47);
		setbuttonParams(setButton48);
		setbuttonParams(setButton49);
		
		setbuttonParams(setButton50);
		setbuttonParams(setButton51);
		setbuttonParams(setButton52);
		setbuttonParams(setButton53);
		setbuttonParams(setButton54);
		setbuttonParams(setButton55);
		setbuttonParams(setButton56);
		setbuttonParams(setButton60);
		setbuttonParams(setButton61);
		setbuttonParams(setButton62);
		
		setbuttonParams(setButton68);
		setbuttonParams(setButton69);
		
		
		setbuttonParams(setButton73);
		setbuttonParams(setButton74);
		setbuttonParams(setButton75);
		setbuttonParams(setButton76);
		setbuttonParams(setButton77);
		setbuttonParams(setButton78);
		setbuttonParams(setButton79);
		setbuttonParams(setButton80);
		
		setbuttonParams(setButton81);
		setbuttonParams(setButton82);
		
		setbuttonParams(setButton87);
		setbuttonParams(setButton88);
		setbuttonParams(setButton89);
		
		
		// Labels combine the setting's title string with a hint of the allowed values or unit;
		// only setButton00 uses the resource directly, the rest go through code.RtoString and
		// concatenation.
		setButton00.setText(R.string.setup00);
		setButton20.setText(code.RtoString(this, R.string.setup20)+"");
		// The second line shows the number range that the setting 21 list offers, 10 to 91.
		setButton21.setText(code.RtoString(this, R.string.setup21)+"\n10-91");
		setButton22.setText(code.RtoString(this, R.string.setup22)+""+code.RtoString(this, R.string.seconds));
		setButton23.setText(code.RtoString(this, R.string.setup23)+""+code.RtoString(this, R.string.seconds));
		
		
		setButton26.setText(code.RtoString(this, R.string.setup26) + "\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton35.setText(code.RtoString(this, R.string.setup35)+""+code.RtoString(this, R.string.seconds));
		setButton36.setText(code.RtoString(this, R.string.setup36)+"");
		setButton37.setText(code.RtoString(this, R.string.setup37) + "\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton38.setText(code.RtoString(this, R.string.setup38) + "\n"+ code.RtoString(this, R.string.AC)+code.RtoString(this, R.string.ACorBattery));
		
		setButton39.setText(code.RtoString(this, R.string.setup39)+"");
		setButton40.setText(code.RtoString(this, R.string.setup40) + "");
		setButton41.setText(code.RtoString(this, R.string.setup41) + ""+code.RtoString(this, R.string.times));
		setButton42.setText(code.RtoString(this, R.string.setup42)+"");
		setButton43.setText(code.RtoString(this, R.string.setup43)+""+code.RtoString(this, R.string.times));
		setButton44.setText(code.RtoString(this, R.string.setup44)+"");
		setButton45.setText(code.RtoString(this, R.string.setup45)+"\n"+ code.RtoString(this, R.string.contractID));
		setButton46.setText(code.RtoString(this, R.string.setup46) + "\n"+ code.RtoString(this, R.string.mic)+":4"+code.RtoString(this, R.string.sp)+":4");
		setButton47.setText(code.RtoString(this, R.string.setup47)+"\n"+ code.RtoString(this, R.string.pstn)+code.RtoString(this, R.string.PSTNorGSM));
		setButton48.setText(code.RtoString(this, R.string.setup48)+"\n"+code.RtoString(this, R.string.OFF)+"(0-9)"+code.RtoString(this, R.string.times));
		setButton49.setText(code.RtoString(this, R.string.setup49)+"\n"+code.RtoString(this, R.string.alarm)+code.RtoString(this, R.string.AlarmorAll));
		setButton50.setText(code.RtoString(this, R.string.setup50)+"\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton51.setText(code.RtoString(this, R.string.setup51)+"\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton52.setText(code.RtoString(this, R.string.setup52)+"\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton53.setText(code.RtoString(this, R.string.setup53)+"\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton54.setText(code.RtoString(this, R.string.setup54)+"\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		setButton55.setText(code.RtoString(this, R.string.setup55)+"\n"+ code.RtoString(this, R.string.ON)+code.RtoString(this, R.string.ONorOFF));
		// The hint gives 16 as the maximum, matching the 16-character limit set on the setting 56
		// text field.
		setButton56.setText(code.RtoString(this, R.string.setup56)+"\n("+code.RtoString(this, R.string.max)+":16)");
		setButton60.setText(code.RtoString(this, R.string.setup60)+"\n"+"2400:"+code.RtoString(this, R.string.OFF));
		setButton61.setText(code.RtoString(this, R.string.setup61)+"\n(12345)");
		setButton62.setText(code.RtoString(this, R.string.setup62)+"\n"+code.RtoString(this, R.string.OFF)+code.RtoString(this, R.string.ONorOFF));
		setButton68.setText(code.RtoString(this, R.string.setup68)+"\n"+code.RtoString(this, R.string.OFF)+code.RtoString(this, R.string.ONorOFF));
		setButton69.setText(code.RtoString(this, R.string.setup69)+"\n"+ code.RtoString(this, R.string.max)+": 20");
		// Hints on this and the following buttons are fixed text; they do not show the device's
		// current value.
		setButton73.setText(code.RtoString(this, R.string.setup73)+""+code.RtoString(this, R.string.OFF));
		setButton74.setText(code.RtoString(this, R.string.setup74)+"\n00:"+code.RtoString(this, R.string.OFF)+"(01-99)"+code.RtoString(this, R.string.hour));
		setButton75.setText(code.RtoString(this, R.string.setup75)+""+code.RtoString(this, R.string.minute)+" ");
		setButton76.setText(code.RtoString(this, R.string.setup76)+"");
		setButton77.setText(code.RtoString(this, R.string.setup77)+"");
		setButton78.setText(code.RtoString(this, R.string.setup78)+"");
		setButton79.setText(code.RtoString(this, R.string.setup79)+"");
		setButton80.setText(code.RtoString(this, R.string.setup80)+"\n0:"+code.RtoString(this, R.string.OFF)+"(0-24)"+code.RtoString(this, R.string.hour));
		setButton81.setText(code.RtoString(this, R.string.setup81)+"");
		setButton82.setText(code.RtoString(this, R.string.setup82)+"");
		setButton87.setText(code.RtoString(this, R.string.setup87)+"");
		setButton88.setText(code.RtoString(this, R.string.setup88)+"");
		setButton89.setText(code.RtoString(this, R.string.setup89)+"\n1"+code.RtoString(this, R.string.oneortwo)+code.RtoString(this, R.string.partion));
		// Every setting listener follows one pattern: set socketService.flag to 1, interrupt
		// socketService.thread if there is one, swallow any exception, then build and show the
		// dialog for the button's number.
		setButton00.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from touching socketService is caught and ignored, so the
					// dialog still opens even if the service state is not usable.
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// alert2in1 builds a fresh dialog on every tap, so the preselected values always
				// reflect what code holds at that moment.
				alert2in1(0).show();
			}
		});
		setButton20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 20 opens a list of user slots; choosing a row opens sub20 for that slot.
				alert2in1(20).show();
			}
		});
		setButton21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 21 opens the list of numbers 10 to 91 built in alert2in1.
				alert2in1(21).show();
			}
		});
		setButton22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// The counter is bumped before the setting 22 dialog opens, one per tap.
				setting21count++;
				alert2in1(22).show();
			}
		});
		setButton23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(23).show();
			}
		});
		setButton26.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Settings 26, 37 and 50 to 55 share the OFF/ON two-row dialog layout.
				alert2in1(26).show();
			}
		});
		setButton35.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(35).show();
			}
		});
		setButton36.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(36).show();
			}
		});
		setButton37.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(37).show();
			}
		});
		setButton38.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(38).show();
			}
		});
		setButton39.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(39).show();
			}
		});
		setButton40.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 40 opens a list of thirteen entries, each opening sub40 for its entry.
				alert2in1(40).show();
			}
		});
		setButton41.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(41).show();
			}
		});

		setButton42.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 42 opens a panel of five buttons that each send a fixed command at once,
				// with no confirmation step.
				alert2in1(42).show();
			}
		});
		setButton43.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(43).show();
			}
		});
		setButton44.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(44).show();
			}
		});

		setButton45.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(45).show();
			}
		});

		setButton46.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 46 opens the two rows of digit radios built from code.setup46.
				alert2in1(46).show();
			}
		});
		setButton47.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(47).show();
			}
		});
		setButton48.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(48).show();
			}
		});
		setButton49.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(49).show();
			}
		});

		setButton50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(50).show();
			}
		});
		setButton51.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(51).show();
			}
		});
		setButton52.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(52).show();
			}
		});
		setButton53.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(53).show();
			}
		});
		setButton54.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(54).show();
			}
		});
		setButton55.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(55).show();
			}
		});
		setButton56.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 56 opens the grid of buttons that edit one text entry each through
				// setSMSdialog.
				alert2in1(56).show();
			}
		});
		setButton60.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 60 opens the nine time fields filled through the time picker.
				alert2in1(60).show();
			}
		});
		setButton61.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(61).show();
			}
		});
		setButton62.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(62).show();
			}
		});
		setButton68.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(68).show();
			}
		});
		setButton69.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 69 opens the list of numbered names, each row editing one entry through
				// sub69.
				alert2in1(69).show();
			}
		});
		setButton73.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 73 opens the two-time dialog with its two alternate value pairs.
				alert2in1(73).show();
			}
		});
		setButton74.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(74).show();
			}
		});
		setButton75.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(75).show();
			}
		});
		setButton76.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Settings 76 to 79 share the signed -40 to 60 list dialog.
				alert2in1(76).show();
			}
		});
		setButton77.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(77).show();
			}
		});
		setButton78.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(78).show();
			}
		});
		setButton79.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(79).show();
			}
		});
		setButton80.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(80).show();
			}
		});
		setButton81.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(81).show();
			}
		});
		setButton82.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				alert2in1(82).show();
			}
		});
		setButton87.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 87 opens the list of names with partitions, each row editing one entry
				// through sub87.
				alert2in1(87).show();
			}
		});
		setButton88.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 88 opens the list of numbers 20 to 99, each row opening sub88 with that
				// number's five flags.
				alert2in1(88).show();
			}
		});
		setButton89.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					socketService.flag = 1;
					if (socketService.thread != null) {
						socketService.thread.interrupt();
					}
				} catch (Exception e) {
				}
				// Setting 89 opens a two-row choice of one or two partitions.
				alert2in1(89).show();
			}
		});

	}
	/**
	 * Builds a yes/no dialog whose yes button finishes this activity; no is a no-op. Nothing in
	 * this class shows it.
	 */
	private AlertDialog alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you sure exit FS330A APP? ");
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// User cancelled the dialog
					}
				});
		return builder.create();
	}

	/**
	 * Builds, but does not show, the dialog for one setting number; callers call show on the
	 * result. Each case fills the builder from the current values in code and attaches listeners
	 * that send the chosen value; the second switch then adds an exit button to the browse-only
	 * list dialogs and a no button to every other. An index without a case gets an empty dialog
	 * with only a no button.
	 */
	private AlertDialog alert2in1(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Declared once for the whole switch; each case assigns the one it uses before passing it
		// on, which is why some cases reuse index_temp or index_temp1.
		int index_temp, index_temp1, index_temp2, index_temp3, index_temp4, index_temp5, index_temp6,
				index_temp7, index_temp8, index_temp9, index_temp10, index_temp11, index_temp12;
		switch (index) {
		// Free text entry, at most 32 characters, prefilled with the stored value code.setup00.
		case 0:
			LayoutInflater inflater00 = getLayoutInflater();
			final View layout00 = inflater00.inflate(R.layout.edittext, null);
			final EditText editText00 = (EditText) layout00
					.findViewById(R.id.editTextSample);
			editText00.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					32) });
			editText00.setText(code.setup00);
			builder.setTitle(R.string.setup00);
			builder.setView(layout00);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// In network mode only the password and setting number go through
							// code.getASCII; the typed text is appended after passing through
							// code.convert. In SMS mode the same parts are sent as one plain
							// string.
							if (baseActivity.mode)
								send("$SET,"	+ code.getASCII(baseActivity.mpw + "00")
														+ code.convert(editText00.getText().toString()));
							else
								baseActivity.sendSMS(baseActivity.mpw + "00" + editText00.getText().toString(),setupActivity.this);
						}
					});
			break;
		// Lists ten user slots. Row 0 shows only slot 0 and its stored text; rows 1 to 9 also show
		// the slot's partition from code.setup87[i - 1] and its name from code.setup70[i - 1].
		case 20:
			// Preselects row 1 unless a later loop step finds a better match.
			index_temp = 1;
			String[] indexsub20 = new String[10];
			for (int i = 0; i <= 9; i++) {
				indexsub20[i] = i + ":" + code.setup20[i];
				if (i > 0) {
					// A partition value of 3 is shown as "1/2"; any other value is printed as the
					// number itself.
					if (code.setup87[i - 1] == 3) {
						indexsub20[i] = indexsub20[i] + " Partition:1/2\n"
								+ code.setup70[i - 1];
					} else {
						indexsub20[i] = indexsub20[i] + " Partition:"
								+ code.setup87[i - 1] + "\n"
								+ code.setup70[i - 1];
					}
					// The row whose stored password equals baseActivity.upw is preselected; if
					// several match, the last one wins, and if none match row 1 stays selected.
					// Row 0 is never checked here.
					if (code.setup20[i].equals(baseActivity.upw)) {
						index_temp = i;
					}
				}
			}
			builder.setTitle(R.string.setup20);
			builder.setSingleChoiceItems(indexsub20, index_temp,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The list has no confirm button; tapping a row opens sub20 for that
							// slot at once, leaving this list open behind it.
							sub20(which).show();
						}
					});
			break;
		// Lists numbers 10 to 91, row i showing 10 + i. Rows 0 to 9 take their names from
		// code.setup70[i + 9], rows 10 onward from code.setup69[i - 10].
		case 21:
			String[] indexsub21 = new String[82];
			for (int i = 0; i < 82; i++) {
				indexsub21[i] = 10 + i + "";
				// A number whose flag in code.setup21 is true is shown in parentheses; the same
				// flag later blocks sending it in network mode.
				if (code.setup21[i])
					indexsub21[i] = "(" + indexsub21[i] + ")";
				if (i < 10)
					indexsub21[i] = indexsub21[i] + ":" + code.setup70[i + 9];
				else
					indexsub21[i] = indexsub21[i] + ":" + code.setup69[i - 10];
			}
			// One instance serves as both the list listener and the positive button listener. A
			// row tap delivers a which of 0 or more and is only remembered; the positive button
			// delivers DialogInterface.BUTTON_POSITIVE, which is -1, and that call sends the
			// remembered choice. Every SetupNNClick class in this method uses the same split.
			class Setup21Click implements
					android.content.DialogInterface.OnClickListener {
				/**
				 * Holds the chosen row, not the number; the number sent is row plus 10.
				 */
				private int index = 10;

				String number21 = indexsub21[0];

				public Setup21Click(int index_temp) {
					index = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("test", which + "");
					// The list delivers row indices from 0 upward, so any non-negative which is a
					// selection and any negative which is a button press.
					if (which > -1)
						index = which;
					else {
						if(baseActivity.mode)
						{
							// A parenthesized number only shows a toast in network mode; in SMS
							// mode the else branch below sends it anyway.
							if(code.setup21[index])
								Toast.makeText(setupActivity.this, "The senser can not select.", Toast.LENGTH_LONG).show();
							else
								send("$SET,"	+ code.getASCII(baseActivity.mpw + "21"+ (index + 10)));							
						}
						else
							baseActivity.sendSMS(baseActivity.mpw + "21" + (index + 10),setupActivity.this);

					}
				}

			}
			// Created with row 0 and the list preselects row 0, so confirming without a tap sends
			// 10.
			Setup21Click setup21Click = new Setup21Click(0);
			builder.setTitle(R.string.setup21);
			builder.setSingleChoiceItems(indexsub21, 0, setup21Click);
			// Passing the same instance to the list and the positive button is what carries the
			// tapped row to the confirm press; two separate instances would always send the
			// starting row.
			builder.setPositiveButton(R.string.yes, setup21Click);
			break;
		// Offers 21 values: "1", then 10 to 190 in steps of 10, then "199".
		case 22:

			String[] indexsub22 = new String[21];
			for (int i = 0; i <= 20; i++) {
				if (i == 0)
					indexsub22[i] = "1";
				else if (i == 20)
					indexsub22[i] = "199";
				else
					indexsub22[i] = (i * 10) + "";
			}
			// The stored value picks its row by integer division, e.g. 50 gives row 5 ("50") and
			// 45 gives row 4 ("40"); 1 gives row 0 ("1").
			index_temp1 = code.setup22 / 10;
			// 199 divided by 10 would land on row 19 ("190"), so it is mapped to the last row
			// explicitly.
			if (code.setup22 == 199)
				index_temp1 = 20;
			class Setup22Click implements
					android.content.DialogInterface.OnClickListener {
				private int index = 0;

				String number22 = indexsub22[0];

				public Setup22Click(int index_temp1) {
					// Starts from the preselected row's label, so confirming without a tap resends
					// the value shown as selected.
					number22 = indexsub22[index_temp1];
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {

						// The label text itself is sent, e.g. "10" or "199", not the row index.
						number22 = indexsub22[which];
					} else {
						if (baseActivity.mode) {
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "22" + number22));
						} else{
							baseActivity.sendSMS(baseActivity.mpw + "22" + number22,setupActivity.this);
						}
					}
				}

			}
			Setup22Click setup22Click = new Setup22Click(index_temp1);
			builder.setTitle(R.string.setup22);
			builder.setSingleChoiceItems(indexsub22, index_temp1, setup22Click);
			builder.setPositiveButton(R.string.yes, setup22Click);
			break;
		// Same 21-value scheme as setting 22, preselected from code.setup23.
		case 23:
			String[] indexsub23 = new String[21];
			for (int i = 0; i <= 20; i++) {
				if (i == 0)
					indexsub23[i] = "1";
				else if (i == 20)
					indexsub23[i] = "199";
				else
					indexsub23[i] = (i * 10) + "";
			}
			// e.g. 120 gives row 12 and 199 is forced to row 20, as in setting 22.
			index_temp2 = code.setup23 / 10;
			if (code.setup23 == 199)
				index_temp2 = 20;
			class Setup23Click implements
					android.content.DialogInterface.OnClickListener {
				private int index = 0;

				String number23 = indexsub23[0];

				public Setup23Click(int index_temp1) {
					number23 = indexsub23[index_temp1];
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {

						number23 = indexsub23[which];
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "23" + number23));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "23" + number23,setupActivity.this);
						}
					}
				}

			}
			Setup23Click setup23Click = new Setup23Click(index_temp2);
			builder.setTitle(R.string.setup23);
			builder.setSingleChoiceItems(indexsub23, index_temp2, setup23Click);
			builder.setPositiveButton(R.string.yes, setup23Click);
			break;
		// Two rows, OFF and ON; the row index is the digit sent, 0 or 1.
		case 26:
			// Only the exact text "ON" preselects ON; any other stored text preselects OFF.
			index_temp = code.setup26.equals("ON") ? 1 : 0;

			class Setup26Click implements
					android.content.DialogInterface.OnClickListener {
				int num26 = 1;

				public Setup26Click(int index_temp) {
					num26 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("check", which + "");
					if (which > -1) {
						num26 = which;
						Log.i("check", num26 + "");
					} else {
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.mpw + "26" + num26));
						else
							baseActivity.sendSMS(baseActivity.mpw + "26" + (num26 ),setupActivity.this);
					}

				}

			}
			Setup26Click setup26Click = new Setup26Click(index_temp);
			builder.setTitle(R.string.setup26);
			// The order OFF then ON is what makes the row index equal the value sent; swapping the
			// rows would invert the command.
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup26Click);
			builder.setPositiveButton(R.string.yes, setup26Click);

			break;
		// Offers 51 values: "1", 10 to 490 in steps of 10, then "499".
		case 35:
			String[] indexsub35 = new String[51];
			for (int i = 0; i < 51; i++) {
				// This first assignment is replaced in every case by the branches that follow.
				indexsub35[i] = i + "";
				if (i == 0)
					indexsub35[i] = "1";
				else if (i == 50)
					indexsub35[i] = "499";
				else
					indexsub35[i] = (i * 10) + "";
			}
			// e.g. 30 gives row 3 ("30"); 499 would give row 49 ("490"), so it is mapped to row
			// 50.
			index_temp1 = code.setup35/ 10;
			if (code.setup35== 499)
				index_temp1 = 50;
			class Setup35Click implements
					android.content.DialogInterface.OnClickListener {

				String number35 = indexsub35[0];

				public Setup35Click(int index_temp1) {
					// The preselected label is what gets sent if the user confirms without
					// tapping.
					number35 = indexsub35[index_temp1];
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {

						number35 = indexsub35[which];
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "35" + number35));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "35" + number35,setupActivity.this);
						}
					}

				}

			}
			Setup35Click setup35Click = new Setup35Click(index_temp1);
			builder.setTitle(R.string.setup35);
			builder.setSingleChoiceItems(indexsub35, index_temp1, setup35Click);
			builder.setPositiveButton(R.string.yes, setup35Click);

			break;

		// Row 0 is the range "(10-91)" and rows 1 to 82 are the numbers 10 to 91 with the same
		// names and parentheses as the setting 21 list.
		case 36:
			String[] indexsub36 = new String[83];
			// The range row is sent as 0.
			indexsub36[0] = "(10-91)";
			for (int i = 0; i < 82; i++) {
				indexsub36[i + 1] = 10 + i + "";
				if (code.setup21[i])
					indexsub36[i + 1] = "(" + indexsub36[i + 1] + ")";
				if (i < 10)
					indexsub36[i + 1] = indexsub36[i + 1] + ":"+ code.setup70[i + 9];
				else
					indexsub36[i + 1] = indexsub36[i + 1] + ":"+ code.setup69[i - 10];
			}
			class Setup36Click implements
					android.content.DialogInterface.OnClickListener {

				private int index = 10;

				String number36 = indexsub36[0];

				public Setup36Click(int index_temp) {

					// The argument is ignored; index starts at 10, which matches preselected row 1
					// showing "10".
					index = 10;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						// Row 0 sends 0; any other row r sends r + 9, e.g. row 1 sends 10 and row
						// 82 sends 91.
						if (which == 0) {
							index = 0;

						} else if (which != 0) {
							index = which + 10 - 1;

						} else {
							index = which;

						}
					} else {
						// Unlike setting 21, parenthesized numbers are sent without a warning.
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.mpw + "36" + index));

						else{
							baseActivity.sendSMS(baseActivity.mpw + "36" + index,setupActivity.this);
						}
					}

				}

			}
			Setup36Click setup36Click = new Setup36Click(1);
			builder.setTitle(R.string.setup36);
			builder.setSingleChoiceItems(indexsub36, 1, setup36Click);
			builder.setPositiveButton(R.string.yes, setup36Click);
			break;

		// Same OFF/ON scheme as setting 26, preselected from code.setup37.
		case 37:
			index_temp = code.setup37.equals("ON") ? 1 : 0;

			class Setup37Click implements
					android.content.DialogInterface.OnClickListener {

				int num37 = 1;

				public Setup37Click(int index_temp) {
					num37 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {

						num37 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "37" + num37));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "37" + num37 ,setupActivity.this);
						}
					}

				}

			}
			Setup37Click setup37Click = new Setup37Click(index_temp);
			builder.setTitle(R.string.setup37);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup37Click);
			builder.setPositiveButton(R.string.yes, setup37Click);

			break;

		// Two rows, AC and Battery, sending 0 or 1.
		case 38:

			// Only the text "AC" preselects row 0; anything else preselects Battery.
			index_temp = code.setup38.equals("AC") ? 0 : 1;

			class Setup38Click implements
					android.content.DialogInterface.OnClickListener {
				int num38 = 0;

				public Setup38Click(int index_temp) {
					num38 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num38 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "38" + num38));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "38" + num38 ,setupActivity.this);
						}	
					}

				}
			}
			Setup38Click setup38Click = new Setup38Click(index_temp);
			builder.setTitle(R.string.setup38);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.AC),
					code.RtoString(this, R.string.Battery) }, index_temp,
					setup38Click);
			builder.setPositiveButton(R.string.yes, setup38Click);

			break;
		// Numeric keyboard and a four-character limit; confirmation accepts only exactly four
		// characters.
		case 39:
			LayoutInflater inflater39 = getLayoutInflater();
			final View layout39 = inflater39.inflate(R.layout.edittext, null);
			final EditText editText39 = (EditText) layout39
					.findViewById(R.id.editTextSample);
			editText39.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText39.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					4) });
			builder.setTitle(R.string.setup39);
			builder.setView(layout39);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Shorter input, including empty, shows a toast and sends nothing; the
							// dialog still closes.
							if (editText39.getText().toString().length() != 4) {
								Toast.makeText(setupActivity.this,
										"please insert 4 numbers",
										Toast.LENGTH_LONG).show();
							} else
								send("$SET,"+ code.getASCII(baseActivity.mpw + "39"+ editText39.getText().toString()));

						}

					});
			break;
		// Lists thirteen entries numbered 1 to 13. Rows 0 and 1 use the digitalDialer label, 2 to
		// 5 voiceDialer, 6 to 8 sendSMS, all with code.setup40[i]; rows 9 to 12 use the
		// sendSMSCenter label with code.setup86[i - 9].
		case 40:
			LayoutInflater inflater40 = getLayoutInflater();
			final View layout40 = inflater40.inflate(R.layout.setup40, null);

			Locale locale = Locale.getDefault();
			String[] indexsub40 = new String[13];
			// The language code "da" selects the first loop, which builds the same rows and then
			// overrides several labels with fixed text.
			if (locale.getLanguage().contains("da")) {
				for (int i = 0; i <= 12; i++) {
					// Rows 10 to 12 strip " to center" from the sendSMSCenter label, so only row 9
					// keeps the full wording.
					if (i < 2)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.digitalDialer)
								+ "\n" + code.setup40[i];
					else if (i < 6)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.voiceDialer)
								+ "\n" + code.setup40[i];
					else if (i < 9)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.sendSMS) + "\n"
								+ code.setup40[i];
					else if (i < 10)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.sendSMSCenter)
								+ "\n" + code.setup86[i - 9];
					else
						indexsub40[i] = (i + 1)
								+ ". "
								+ code.RtoString(this, R.string.sendSMSCenter)
										.replace(" to center", "")
								+ "\n" + code.setup86[i - 9];
					// Runs after the general label for the same row, so for rows 8 to 12 the fixed
					// text wins; the stored value shown under it is unchanged.
					switch (i) {
					case 8:
						indexsub40[i] = (i + 1) + ". sms ved indbrud"+ "\n"+ code.setup40[i];
						break;
					case 9:
						indexsub40[i] = (i + 1) + ". Til Fjernstyringcentral FS219W"+ "\n"+ code.setup86[i - 9];
						break;
					case 10:
						indexsub40[i] = (i + 1) +". sms ved indbrud"+ "\n"+ code.setup86[i - 9];
						break;
					case 11:
						indexsub40[i] = (i + 1) +". sms ved indbrud"+ "\n"+ code.setup86[i - 9];
						break;
					case 12:
						indexsub40[i] = (i + 1) +". sms ved indbrud"+ "\n"+ code.setup86[i - 9];
						break;
					}
				}
			} else {
				// Same row layout as the localized loop without the overrides.
				for (int i = 0; i <= 12; i++) {
					if (i < 2)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.digitalDialer)
								+ "\n" + code.setup40[i];
					else if (i < 6)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.voiceDialer)
								+ "\n" + code.setup40[i];
					else if (i < 9)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.sendSMS) + "\n"
								+ code.setup40[i];
					else if (i < 10)
						indexsub40[i] = (i + 1) + ". "
								+ code.RtoString(this, R.string.sendSMSCenter)
								+ "\n" + code.setup86[i - 9];
					else
						indexsub40[i] = (i + 1)
								+ ". "
								+ code.RtoString(this, R.string.sendSMSCenter)
										.replace(" to center", "")
								+ "\n" + code.setup86[i - 9];
				}
			}

			builder.setTitle(R.string.setup40);
			builder.setSingleChoiceItems(indexsub40, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Row indices are 0-based but sub40 takes the 1-based entry number, so
							// row 0 opens entry 1 and row 12 opens entry 13.
							sub40(which + 1).show();
						}
					});
			break;

		// Six rows labeled 1 to 6; the row index is the stored value minus one.
		case 41:
			// e.g. a stored 3 preselects row 2; a stored 0 would give -1, which selects no row.
			index_temp = code.setup41 - 1;

			class Setup41Click implements
					android.content.DialogInterface.OnClickListener {

				int num41 = 0;

				public Setup41Click(int index_temp) {
					num41 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which > -1) {
						num41 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "41" + (num41 + 1)));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "41" + (num41 + 1),setupActivity.this);
						}
					}
				}

			}
			Setup41Click setup41Click = new Setup41Click(index_temp);
			String[] indexsub41 = new String[6];
			for (int i = 0; i <= 5; i++) {
				indexsub41[i] = (i + 1) + "";
			}
			builder.setTitle(R.string.setup41);
			builder.setSingleChoiceItems(indexsub41, index_temp, setup41Click);
			builder.setPositiveButton(R.string.yes, setup41Click);
			break;

		// Five buttons, each sending one fixed command at once and leaving the dialog open, so
		// several can be pressed in turn.
		case 42:
			LayoutInflater inflater42 = getLayoutInflater();
			final View layout42 = inflater42.inflate(R.layout.setup42, null);
			Button button1 = (Button) layout42.findViewById(R.id.button1);
			Button button2 = (Button) layout42.findViewById(R.id.button2);
			Button button3 = (Button) layout42.findViewById(R.id.button3);
			Button button4 = (Button) layout42.findViewById(R.id.button4);
			Button button5 = (Button) layout42.findViewById(R.id.button5);
			
			button1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(baseActivity.mode)send("$SET,"+ code.getASCII(baseActivity.mpw + "421"));
					else{
						baseActivity.sendSMS(baseActivity.mpw + "421", setupActivity.this);
					}	
				}						
			});
			
			button2.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(baseActivity.mode)send("$SET,"+ code.getASCII(baseActivity.mpw + "422"));
					else{
						baseActivity.sendSMS(baseActivity.mpw + "422", setupActivity.this);
					}	
				}						
			});
			
			button3.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(baseActivity.mode)send("$SET,"+ code.getASCII(baseActivity.mpw + "423"));
					else{
						baseActivity.sendSMS(baseActivity.mpw + "423", setupActivity.this);
					}	
				}						
			});
			
			button4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(baseActivity.mode)send("$SET,"+ code.getASCII(baseActivity.mpw + "424"));
					else{
						baseActivity.sendSMS(baseActivity.mpw + "424", setupActivity.this);
					}	
				}						
			});
			
			button5.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// This button sends "172" after the password rather than a "42" value.
					if(baseActivity.mode)send("$SET,"+ code.getASCII(baseActivity.mpw + "172"));
					else{
						baseActivity.sendSMS(baseActivity.mpw + "172", setupActivity.this);
					}	
				}						
			});
			
			
			// No positive button; the exit button added at the end only closes the panel.
			builder.setTitle(R.string.setup42);
			builder.setView(layout42);

			break;
		// Same six-row, plus-one scheme as setting 41, preselected from code.setup43.
		case 43:
			index_temp = code.setup43 - 1;

			class Setup43Click implements
					android.content.DialogInterface.OnClickListener {

				int num43 = 0;

				public Setup43Click(int index_temp) {
					num43 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which > -1) {
						num43 = which;
					} else {

						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "43" + (num43 + 1)));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "43" + (num43 + 1),setupActivity.this);
						}
					}
				}

			}
			Setup43Click setup43Click = new Setup43Click(index_temp);
			String[] indexsub43 = new String[6];
			for (int i = 0; i <= 5; i++) {
				indexsub43[i] = (i + 1) + "";
			}
			builder.setTitle(R.string.setup43);
			builder.setSingleChoiceItems(indexsub43, index_temp, setup43Click);
			builder.setPositiveButton(R.string.yes, setup43Click);
			break;
			
		// Numeric entry of exactly four characters, like setting 39, but with an SMS path as well.
		case 44:
			LayoutInflater inflater44 = getLayoutInflater();
			final View layout44 = inflater44.inflate(R.layout.edittext, null);
			final EditText edit44 = (EditText) layout44
					.findViewById(R.id.editTextSample);
			edit44.setInputType(InputType.TYPE_CLASS_NUMBER);
			edit44.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					4) });
			builder.setTitle(R.string.setup44);
			builder.setView(layout44);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only a four-character entry is sent; anything else shows a toast and nothing
					// is sent.
					if(edit44.getText().toString().length()==4){
						if(baseActivity.mode)send("$SET,"+code.getASCII(baseActivity.mpw + "44"+edit44.getText().toString()));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "44"+edit44.getText().toString(), setupActivity.this);
						}						
					}
					else{
						Toast.makeText(setupActivity.this, "Please insert 4 numbers.", Toast.LENGTH_LONG).show();
					}
						
				}
			});
			break;

		// Two rows; only the exact text "Contract ID" preselects the second. The value sent is row
		// plus one, so 1 or 2.
		case 45:
			index_temp = code.setup45.equals("Contract ID") ? 1 : 0;

			class Setup45Click implements
					android.content.DialogInterface.OnClickListener {

				int num45 = 0;

				public Setup45Click(int index_temp) {
					num45 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which > -1) {
						num45 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "45" + (num45 + 1)));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "45" + (num45 + 1),setupActivity.this);
						}
					}
				}

			}
			Setup45Click setup45Click = new Setup45Click(index_temp);
			builder.setTitle(R.string.setup45);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.fronti),
					code.RtoString(this, R.string.contractID) }, index_temp,
					setup45Click);
			builder.setPositiveButton(R.string.yes, setup45Click);

			break;

		// Two groups of ten radios, mic digits and sp digits, preselected from code.setup46[0] and
		// [1].
		case 46:
			// Assigning the array copies only the reference, so index46 reads the same elements as
			// code.setup46.
			final int[] index46 = code.setup46;
			RadioButton radioM0, radioM1, radioM2, radioM3, radioM4, radioM5, radioM6, radioM7, radioM8, radioM9;
			RadioButton radioS0, radioS1, radioS2, radioS3, radioS4, radioS5, radioS6, radioS7, radioS8, radioS9;
			String[] indexsub46 = new String[10];
			for (int i = 0; i <= 9; i++) {
				indexsub46[i] = i + "";
			}
			LayoutInflater inflater46 = getLayoutInflater();
			final View layout46 = inflater46.inflate(R.layout.setup46, null);
			radioM0 = (RadioButton) layout46.findViewById(R.id.radioM0);
			radioM1 = (RadioButton) layout46.findViewById(R.id.radioM1);
			radioM2 = (RadioButton) layout46.findViewById(R.id.radioM2);
			radioM3 = (RadioButton) layout46.findViewById(R.id.radioM3);
			radioM4 = (RadioButton) layout46.findViewById(R.id.radioM4);
			radioM5 = (RadioButton) layout46.findViewById(R.id.radioM5);
			radioM6 = (RadioButton) layout46.findViewById(R.id.radioM6);
			radioM7 = (RadioButton) layout46.findViewById(R.id.radioM7);
			radioM8 = (RadioButton) layout46.findViewById(R.id.radioM8);
			radioM9 = (RadioButton) layout46.findViewById(R.id.radioM9);

			radioS0 = (RadioButton) layout46.findViewById(R.id.radioS0);
			radioS1 = (RadioButton) layout46.findViewById(R.id.radioS1);
			radioS2 = (RadioButton) layout46.findViewById(R.id.radioS2);
			radioS3 = (RadioButton) layout46.findViewById(R.id.radioS3);
			radioS4 = (RadioButton) layout46.findViewById(R.id.radioS4);
			radioS5 = (RadioButton) layout46.findViewById(R.id.radioS5);
			radioS6 = (RadioButton) layout46.findViewById(R.id.radioS6);
			radioS7 = (RadioButton) layout46.findViewById(R.id.radioS7);
			radioS8 = (RadioButton) layout46.findViewById(R.id.radioS8);
			radioS9 = (RadioButton) layout46.findViewById(R.id.radioS9);

			// A stored value outside 0 to 9 leaves no radio in the group checked; confirming then
			// falls back to the stored value below.
			switch (code.setup46[0]) {
			case 0:
				radioM0.setChecked(true);
				break;
			case 1:
				radioM1.setChecked(true);
				break;
			case 2:
				radioM2.setChecked(true);
				break;
			case 3:
				radioM3.setChecked(true);
				break;
			case 4:
				radioM4.setChecked(true);
				break;
			case 5:
				radioM5.setChecked(true);
				break;
			case 6:
				radioM6.setChecked(true);
				break;
			case 7:
				radioM7.setChecked(true);
				break;
			case 8:
				radioM8.setChecked(true);
				break;
			case 9:
				radioM9.setChecked(true);
				break;
			}
			switch (code.setup46[1]) {
			case 0:
				radioS0.setChecked(true);
				break;
			case 1:
				radioS1.setChecked(true);
				break;
			case 2:
				radioS2.setChecked(true);
				break;
			case 3:
				radioS3.setChecked(true);
				break;
			case 4:
				radioS4.setChecked(true);
				break;
			case 5:
				radioS5.setChecked(true);
				break;
			case 6:
				radioS6.setChecked(true);
				break;
			case 7:
				radioS7.setChecked(true);
				break;
			case 8:
				radioS8.setChecked(true);
				break;
			case 9:
				radioS9.setChecked(true);
				break;
			}

			builder.setView(layout46);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Starting from the stored pair means a group with nothing checked
							// resends its old digit.
							int mic = index46[0];
							int sp = index46[1];

							if (radioM0.isChecked())
								mic = 0;
							else if (radioM1.isChecked())
								mic = 1;
							else if (radioM2.isChecked())
								mic = 2;
							else if (radioM3.isChecked())
								mic = 3;
							else if (radioM4.isChecked())
								mic = 4;
							else if (radioM5.isChecked())
								mic = 5;
							else if (radioM6.isChecked())
								mic = 6;
							else if (radioM7.isChecked())
								mic = 7;
							else if (radioM8.isChecked())
								mic = 8;
							else if (radioM9.isChecked())
								mic = 9;

							if (radioS0.isChecked())
								sp = 0;
							else if (radioS1.isChecked())
								sp = 1;
							else if (radioS2.isChecked())
								sp = 2;
							else if (radioS3.isChecked())
								sp = 3;
							else if (radioS4.isChecked())
								sp = 4;
							else if (radioS5.isChecked())
								sp = 5;
							else if (radioS6.isChecked())
								sp = 6;
							else if (radioS7.isChecked())
								sp = 7;
							else if (radioS8.isChecked())
								sp = 8;
							else if (radioS9.isChecked())
								sp = 9;

							// The two digits are concatenated after "46", e.g. mic 4 and sp 4 give
							// the password followed by "4644".
							if (baseActivity.mode)
								send("$SET,"+ code.getASCII(baseActivity.mpw + "46"+ mic + sp));
							else{
								baseActivity.sendSMS(baseActivity.mpw + "46" + mic + sp,setupActivity.this);
							}

						}
					});
			break;

		// Two rows; only "PSTN" preselects row 0. The value sent is row plus one.
		case 47:
			index_temp = code.setup47.equals("PSTN") ? 0 : 1;

			class Setup47Click implements
					android.content.DialogInterface.OnClickListener {
				int num47 = 0;

				public Setup47Click(int index_temp) {
					num47 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num47 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "47" + (num47 + 1)));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "47" + (num47 + 1), setupActivity.this);
						}
					}

				}
			}
			Setup47Click setup47Click = new Setup47Click(index_temp);
			builder.setTitle(R.string.setup47);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.pstn),
					code.RtoString(this, R.string.gsm) }, index_temp,
					setup47Click);
			builder.setPositiveButton(R.string.yes, setup47Click);
			break;

		// Ten rows 0 to 9, row 0 marked OFF; the row index is the value sent.
		case 48:
			String[] indexsub48 = new String[10];
			for (int i = 0; i <= 9; i++) {
				indexsub48[i] = i + "";
				if (i == 0)indexsub48[i] = indexsub48[i] + ":OFF";
			}
			// The stored value is used directly as the row, so a value of 9 preselects the last
			// row.
			index_temp = code.setup48;

			class Setup48Click implements
					android.content.DialogInterface.OnClickListener {

				int num48 = 0;

				public Setup48Click(int index_temp) {
					num48 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (which > -1) {
						num48 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "48" + num48));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "48" + num48 ,setupActivity.this);
						}
					}
				}

			}
			Setup48Click setup48Click = new Setup48Click(index_temp);
			builder.setTitle(R.string.setup48);
			builder.setSingleChoiceItems(indexsub48, index_temp, setup48Click);
			builder.setPositiveButton(R.string.yes, setup48Click);
			break;
		// Two rows; only "ALARM" preselects row 0. Sends row plus one, so 1 or 2.
		case 49:
			index_temp = code.setup49.equals("ALARM") ? 0 : 1;
			class Setup49Click implements
					android.content.DialogInterface.OnClickListener {

				int num49 = 0;

				public Setup49Click(int index_temp) {
					num49 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num49 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "49" + (num49 + 1)));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "49" + (num49 + 1), setupActivity.this);
						}
					}
				}

			}
			Setup49Click setup49Click = new Setup49Click(index_temp);
			builder.setTitle(R.string.setup49);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.alarm),
					code.RtoString(this, R.string.all) }, index_temp,
					setup49Click);
			builder.setPositiveButton(R.string.yes, setup49Click);
			break;

		// OFF/ON scheme as in setting 26, preselected from code.setup50.
		case 50:
			index_temp = code.setup50.equals("ON") ? 1 : 0;
			class Setup50Click implements
					android.content.DialogInterface.OnClickListener {

				int num50 = 1;

				public Setup50Click(int index_temp) {
					num50 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num50 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "50" + num50));
						else
							baseActivity.sendSMS(baseActivity.mpw + "50" + num50,setupActivity.this);

					}

				}

			}
			Setup50Click setup50Click = new Setup50Click(index_temp);
			builder.setTitle(R.string.setup50);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup50Click);
			builder.setPositiveButton("YES", setup50Click);
			break;
		// OFF/ON scheme, preselected from code.setup51.
		case 51:
			index_temp = code.setup51.equals("ON") ? 1 : 0;

			class Setup51Click implements
					android.content.DialogInterface.OnClickListener {

				int num51 = 1;

				public Setup51Click(int index_temp) {
					num51 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num51 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "51" + num51));
						 else
							 baseActivity.sendSMS(baseActivity.mpw + "51" + num51,setupActivity.this);

					}

				}

			}
			Setup51Click setup51Click = new Setup51Click(index_temp);
			builder.setTitle(R.string.setup51);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup51Click);
			builder.setPositiveButton(R.string.yes, setup51Click);
			break;
		// OFF/ON scheme, preselected from code.setup52.
		case 52:
			index_temp = code.setup52.equals("ON") ? 1 : 0;

			class Setup52Click implements
					android.content.DialogInterface.OnClickListener {

				int num52 = 1;

				public Setup52Click(int index_temp) {
					num52 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num52 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "52" + num52));
						else
							baseActivity.sendSMS(baseActivity.mpw + "52" + num52,setupActivity.this);
					}
				}

			}
			Setup52Click setup52Click = new Setup52Click(index_temp);
			builder.setTitle(R.string.setup52);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup52Click);
			builder.setPositiveButton(R.string.yes, setup52Click);
			break;

		// OFF/ON scheme, preselected from code.setup53.
		case 53:
			index_temp = code.setup53.equals("ON") ? 1 : 0;

			class Setup53Click implements
					android.content.DialogInterface.OnClickListener {

				int num53 = 1;

				public Setup53Click(int index_temp) {
					num53 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num53 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "53" + num53));
						 else
							 baseActivity.sendSMS(baseActivity.mpw + "53" + num53,setupActivity.this);
					}
				}

			}
			Setup53Click setup53Click = new Setup53Click(index_temp);
			builder.setTitle(R.string.setup53);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup53Click);
			builder.setPositiveButton(R.string.yes, setup53Click);

			break;

		// OFF/ON scheme, preselected from code.setup54.
		case 54:
			index_temp = code.setup54.equals("ON") ? 1 : 0;

			class Setup54Click implements
					android.content.DialogInterface.OnClickListener {

				int num54 = 1;

				public Setup54Click(int index_temp) {
					num54 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num54 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "54" + num54));
						else
							baseActivity.sendSMS(baseActivity.mpw + "54" + num54,setupActivity.this);
					}
				}

			}
			Setup54Click setup54Click = new Setup54Click(index_temp);
			builder.setTitle(R.string.setup54);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup54Click);
			builder.setPositiveButton(R.string.yes, setup54Click);

			break;

		// OFF/ON scheme, preselected from code.setup55.
		case 55:
			index_temp = code.setup55.equals("ON") ? 1 : 0;

			class Setup55Click implements
					android.content.DialogInterface.OnClickListener {

				int num55 = 1;

				public Setup55Click(int index_temp) {
					num55 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num55 = which;
					} else {
						if (baseActivity.mode)
							send("$SET,"+ code.getASCII(baseActivity.mpw + "55"+ num55));
						 else
							 baseActivity.sendSMS(baseActivity.mpw + "55"+ num55,setupActivity.this);
					}
				}

			}
			Setup55Click setup55Click = new Setup55Click(index_temp);
			builder.setTitle(R.string.setup55);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup55Click);

			builder.setPositiveButton(R.string.yes, setup55Click);
			break;

		// A grid of numbered buttons, 01 to 10 and 16 to 41, each a shortcut to a text-entry
		// dialog for one slot.
		case 56:
			LayoutInflater inflater56 = getLayoutInflater();
			final View layout56 = inflater56.inflate(R.layout.setup56, null);

			// Declared final so the anonymous listeners below can read each button's text.
			final Button button56_01 = (Button) layout56.findViewById(R.id.setupButton56_01);
			final Button button56_02 = (Button) layout56.findViewById(R.id.setupButton56_02);
			final Button button56_03 = (Button) layout56.findViewById(R.id.setupButton56_03);
			final Button button56_04 = (Button) layout56.findViewById(R.id.setupButton56_04);
			final Button button56_05 = (Button) layout56.findViewById(R.id.setupButton56_05);
			
			final Button button56_06 = (Button) layout56.findViewById(R.id.setupButton56_06);
			final Button button56_07 = (Button) layout56.findViewById(R.id.setupButton56_07);
			final Button button56_08 = (Button) layout56.findViewById(R.id.setupButton56_08);
			final Button button56_09 = (Button) layout56.findViewById(R.id.setupButton56_09);
			final Button button56_10 = (Button) layout56.findViewById(R.id.setupButton56_10);
			
			final Button button56_16 = (Button) layout56.findViewById(R.id.setupButton56_16);
			final Button button56_17 = (Button) layout56.findViewById(R.id.setupButton56_17);
			final Button button56_18 = (Button) layout56.findViewById(R.id.setupButton56_18);
			final Button button56_19 = (Button) layout56.findViewById(R.id.setupButton56_19);
			final Button button56_20 = (Button) layout56.findViewById(R.id.setupButton56_20);
			
			final Button button56_21 = (Button) layout56.findViewById(R.id.setupButton56_21);
			final Button button56_22 = (Button) layout56.findViewById(R.id.setupButton56_22);
			final Button button56_23 = (Button) layout56.findViewById(R.id.setupButton56_23);
			final Button button56_24 = (Button) layout56.findViewById(R.id.setupButton56_24);
			final Button button56_25 = (Button) layout56.findViewById(R.id.setupButton56_25);
			
			final Button button56_26 = (Button) layout56.findViewById(R.id.setupButton56_26);
			final Button button56_27 = (Button) layout56.findViewById(R.id.setupButton56_27);
			final Button button56_28 = (Button) layout56.findViewById(R.id.setupButton56_28);
			final Button button56_29 = (Button) layout56.findViewById(R.id.setupButton56_29);
			final Button button56_30 = (Button) layout56.findViewById(R.id.setupButton56_30);
			
			final Button button56_31 = (Button) layout56.findViewById(R.id.setupButton56_31);
			final Button button56_32 = (Button) layout56.findViewById(R.id.setupButton56_32);
			final Button button56_33 = (Button) layout56.findViewById(R.id.setupButton56_33);
			final Button button56_34 = (Button) layout56.findViewById(R.id.setupButton56_34);
			final Button button56_35 = (Button) layout56.findViewById(R.id.setupButton56_35);
			
			final Button button56_36 = (Button) layout56.findViewById(R.id.setupButton56_36);
			final Button button56_37 = (Button) layout56.findViewById(R.id.setupButton56_37);
			final Button button56_38 = (Button) layout56.findViewById(R.id.setupButton56_38);
			final Button button56_39 = (Button) layout56.findViewById(R.id.setupButton56_39);
			final Button button56_40 = (Button) layout56.findViewById(R.id.setupButton56_40);
			
			final Button button56_41 = (Button) layout56.findViewById(R.id.setupButton56_41);
			
			// Each grid button is sized from the screen width by setSub56Button, so vWidth must
			// already be set.
			setSub56Button(button56_01);
			setSub56Button(button56_02);
			setSub56Button(button56_03);
			setSub56Button(button56_04);
			setSub56Button(button56_05);
			
			setSub56Button(button56_06);
			setSub56Button(button56_07);
			setSub56Button(button56_08);
			setSub56Button(button56_09);
			setSub56Button(button56_10);
			
			setSub56Button(button56_16);
			setSub56Button(button56_17);
			setSub56Button(button56_18);
			setSub56Button(button56_19);
			setSub56Button(button56_20);
			
			setSub56Button(button56_21);
			setSub56Button(button56_22);
			setSub56Button(button56_23);
			setSub56Button(button56_24);
			setSub56Button(button56_25);
			
			setSub56Button(button56_26);
			setSub56Button(button56_27);
			setSub56Button(button56_28);
			setSub56Button(button56_29);
			setSub56Button(button56_30);
			
			setSub56Button(button56_31);
			setSub56Button(button56_32);
			setSub56Button(button56_33);
			setSub56Button(button56_34);
			setSub56Button(button56_35);
			
			setSub56Button(button56_36);
			setSub56Button(button56_37);
			setSub56Button(button56_38);
			setSub56Button(button56_39);
			setSub56Button(button56_40);
			
			setSub56Button(button56_41);

			
			// Each listener passes its two-digit slot number and the button's current label;
			// setSMSdialog reads the stored text at slot minus one and uses the label as its
			// title.
			button56_01.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("01",button56_01.getText().toString()).show();					
				}
			});
			button56_02.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("02",button56_02.getText().toString()).show();					
				}
			});
			button56_03.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("03",button56_03.getText().toString()).show();					
				}
			});
			button56_04.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("04",button56_04.getText().toString()).show();					
				}
			});
			button56_05.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("05",button56_05.getText().toString()).show();					
				}
			});
			
			button56_06.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("06",button56_06.getText().toString()).show();					
				}
			});
			button56_07.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("07",button56_07.getText().toString()).show();					
				}
			});
			button56_08.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("08",button56_08.getText().toString()).show();					
				}
			});
			button56_09.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("09",button56_09.getText().toString()).show();					
				}
			});
			button56_10.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("10",button56_10.getText().toString()).show();					
				}
			});
			
			// The numbering jumps from 10 to 16; slots 11 to 15 have no button in this grid.
			button56_16.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("16",button56_16.getText().toString()).show();					
				}
			});
			button56_17.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("17",button56_17.getText().toString()).show();					
				}
			});
			button56_18.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("18",button56_18.getText().toString()).show();					
				}
			});
			button56_19.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("19",button56_19.getText().toString()).show();					
				}
			});
			button56_20.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("20",button56_20.getText().toString()).show();					
				}
			});
			
			button56_21.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("21",button56_21.getText().toString()).show();					
				}
			});
			button56_22.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("22",button56_22.getText().toString()).show();					
				}
			});
			button56_23.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("23",button56_23.getText().toString()).show();					
				}
			});
			button56_24.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("24",button56_24.getText().toString()).show();					
				}
			});
			button56_25.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("25",button56_25.getText().toString()).show();					
				}
			});
			
			button56_26.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("26",button56_26.getText().toString()).show();					
				}
			});
			button56_27.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("27",button56_27.getText().toString()).show();					
				}
			});
			button56_28.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("28",button56_28.getText().toString()).show();					
				}
			});
			button56_29.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("29",button56_29.getText().toString()).show();					
				}
			});
			button56_30.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("30",button56_30.getText().toString()).show();					
				}
			});
			
			button56_31.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("31",button56_31.getText().toString()).show();					
				}
			});
			button56_32.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("32",button56_32.getText().toString()).show();					
				}
			});
			button56_33.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("33",button56_33.getText().toString()).show();					
				}
			});
			button56_34.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("34",button56_34.getText().toString()).show();					
				}
			});
			button56_35.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("35",button56_35.getText().toString()).show();					
				}
			});
			
			button56_36.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("36",button56_36.getText().toString()).show();					
				}
			});
			button56_37.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("37",button56_37.getText().toString()).show();					
				}
			});
			button56_38.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("38",button56_38.getText().toString()).show();					
				}
			});
			button56_39.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("39",button56_39.getText().toString()).show();					
				}
			});
			button56_40.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					setSMSdialog("40",button56_40.getText().toString()).show();					
				}
			});
			
			
			// No positive button; each slot sends from its own dialog, and the exit button added
			// later closes the grid.
			builder.setView(layout56);
			break;

		// Nine time fields prefilled from code.setup60[0] to [8]; each is filled by the time
		// picker and all nine are sent together.
		case 60:
			LayoutInflater inflater60 = getLayoutInflater();
			final View layout60 = inflater60.inflate(R.layout.setup60, null);
			final EditText editText60_1 = (EditText) layout60.findViewById(R.id.editText01);
			final EditText editText60_2 = (EditText) layout60.findViewById(R.id.editText02);
			final EditText editText60_3 = (EditText) layout60.findViewById(R.id.editText03);
			final EditText editText60_4 = (EditText) layout60.findViewById(R.id.editText04);
			final EditText editText60_5 = (EditText) layout60.findViewById(R.id.editText05);
			final EditText editText60_6 = (EditText) layout60.findViewById(R.id.editText06);
			final EditText editText60_7 = (EditText) layout60.findViewById(R.id.editText07);
			final EditText editText60_8 = (EditText) layout60.findViewById(R.id.editText08);
			final EditText editText60_9 = (EditText) layout60.findViewById(R.id.editText09);
			// TYPE_NULL keeps the soft keyboard from opening, so the fields change only through
			// the time picker.
			editText60_1.setInputType(InputType.TYPE_NULL);
			editText60_2.setInputType(InputType.TYPE_NULL);
			editText60_3.setInputType(InputType.TYPE_NULL);
			editText60_4.setInputType(InputType.TYPE_NULL);
			editText60_5.setInputType(InputType.TYPE_NULL);
			editText60_6.setInputType(InputType.TYPE_NULL);
			editText60_7.setInputType(InputType.TYPE_NULL);
			editText60_8.setInputType(InputType.TYPE_NULL);
			editText60_9.setInputType(InputType.TYPE_NULL);
			
			// Each field is an eighth of the screen height wide.
			editText60_1.getLayoutParams().width = vHeight/8;
			editText60_2.getLayoutParams().width = vHeight/8;
			editText60_3.getLayoutParams().width = vHeight/8;
			editText60_4.getLayoutParams().width = vHeight/8;
			editText60_5.getLayoutParams().width = vHeight/8;
			editText60_6.getLayoutParams().width = vHeight/8;
			editText60_7.getLayoutParams().width = vHeight/8;
			editText60_8.getLayoutParams().width = vHeight/8;
			editText60_9.getLayoutParams().width = vHeight/8;
			
			editText60_1.setText(code.setup60[0]);
			editText60_2.setText(code.setup60[1]);
			editText60_3.setText(code.setup60[2]);
			editText60_4.setText(code.setup60[3]);
			editText60_5.setText(code.setup60[4]);
			editText60_6.setText(code.setup60[5]);
			editText60_7.setText(code.setup60[6]);
			editText60_8.setText(code.setup60[7]);
			editText60_9.setText(code.setup60[8]);
			// Each field opens its own time picker, which writes a four-digit value back into that
			// field.
			editText60_1.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_1).show();
				}
			});
			editText60_2.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_2).show();
				}
			});
			editText60_3.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_3).show();
				}
			});
			editText60_4.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_4).show();
				}
			});
			editText60_5.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_5).show();
				}
			});
			editText60_6.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_6).show();
				}
			});
			editText60_7.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_7).show();
				}
			});
			editText60_8.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_8).show();
				}
			});
			editText60_9.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText60_9).show();
				}
			});
			builder.setView(layout60);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// All nine fields must be non-empty; a single empty one shows a toast
							// and nothing is sent.
							if(editText60_1.getText().toString().length()!=0&&editText60_2.getText().toString().length()!=0&&editText60_3.getText().toString().length()!=0
									&&editText60_4.getText().toString().length()!=0&&editText60_5.getText().toString().length()!=0&&editText60_6.getText().toString().length()!=0
									&&editText60_7.getText().toString().length()!=0&&editText60_8.getText().toString().length()!=0&&editText60_9.getText().toString().length()!=0){
								// The nine values are concatenated without separators after "60";
								// nine four-digit times give 36 digits.
								if(baseActivity.mode)
									send("$SET,"+ code.getASCII(baseActivity.mpw + "60"+editText60_1.getText().toString()+editText60_2.getText().toString()+editText60_3.getText().toString()
											+editText60_4.getText().toString()+editText60_5.getText().toString()+editText60_6.getText().toString()
											+editText60_7.getText().toString()+editText60_8.getText().toString()+editText60_9.getText().toString()));
								else
									baseActivity.sendSMS(baseActivity.mpw + "60"+editText60_1.getText().toString()+editText60_2.getText().toString()+editText60_3.getText().toString()
											+editText60_4.getText().toString()+editText60_5.getText().toString()+editText60_6.getText().toString()
											+editText60_7.getText().toString()+editText60_8.getText().toString()+editText60_9.getText().toString(),setupActivity.this);
							}
									
							else
								Toast.makeText(setupActivity.this, "Your data have empty", Toast.LENGTH_LONG).show();	
						}						
					});
			
		
			break;

		// Seven check rows, Sunday to Saturday, preselected from the stored days.
		case 61:
			final boolean[] dayisChecked = code.setup61.clone(); // stored days change only by the console's DATA
			builder.setTitle(R.string.setup61);
			builder.setMultiChoiceItems(new String[] {
					code.RtoString(this, R.string.Sunday),
					code.RtoString(this, R.string.Monday),
					code.RtoString(this, R.string.Tuesday),
					code.RtoString(this, R.string.Wednesday),
					code.RtoString(this, R.string.Thursday),
					code.RtoString(this, R.string.Friday),
					code.RtoString(this, R.string.Saturday) }, dayisChecked,
					new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {

							// Only the clone is updated while the dialog is open.
							dayisChecked[which] = isChecked;

						}
					});
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String temp1 = "", temp2 = "";
							// Monday to Saturday add their list index, 1 to 6, in order; Sunday at
							// index 0 is sent as 7 and placed last. e.g. Sunday, Monday and Friday
							// give "15" then "7", so the password is followed by "61157".
							for (int i = 0; i < 7; i++) {
								if (dayisChecked[i]) {
									if (i == 0)
										temp2 = "7";
									else
										temp1 += i + "";
								}
							}
							// With no day checked the command ends right after "61".
							if(baseActivity.mode)send("$SET,"	+ code.getASCII(baseActivity.mpw + "61" + temp1 + temp2 + ""));
							else
								baseActivity.sendSMS(baseActivity.mpw + "61" + temp1 + temp2 ,setupActivity.this);
						}

					});
			break;

		// OFF/ON scheme like setting 26, preselected from code.setup62.
		case 62:
			index_temp = code.setup62.equals("ON") ? 1 : 0;

			class Setup62Click implements
					android.content.DialogInterface.OnClickListener {

				int num62 = 1;

				public Setup62Click(int index_temp) {
					num62 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num62 = which;
					} else {
						// This command is prefixed with baseActivity.upw rather than
						// baseActivity.mpw.
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.upw + "62" + num62));
						else
							baseActivity.sendSMS(baseActivity.upw + "62" + num62,setupActivity.this);
					}

				}

			}
			Setup62Click setup62Click = new Setup62Click(index_temp);
			builder.setTitle(R.string.setup62);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup62Click);
			builder.setPositiveButton(R.string.yes, setup62Click);

			break;

		// Two rows, OFF and ON, but ON is sent as 2 rather than 1.
		case 68:
			index_temp = code.setup68.equals("ON") ? 1 : 0;

			class Setup68Click implements
					android.content.DialogInterface.OnClickListener {

				int num68 = 1;

				public Setup68Click(int index_temp) {
					num68 = index_temp == 0 ? 0 : 2; // the values a choice in the list gives
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row 0 sends 0 and row 1 sends 2.
					if (which > -1) {
						if (which == 0)
							num68 = which;
						else
							num68 = 2;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "68" + num68));
						else{
							baseActivity.sendSMS(baseActivity.mpw + "68" + num68,setupActivity.this);
						}
					}

				}

			}
			Setup68Click setup68Click = new Setup68Click(index_temp);
			builder.setTitle(R.string.setup68);
			builder.setSingleChoiceItems(new String[] {
					code.RtoString(this, R.string.OFF),
					code.RtoString(this, R.string.ON) }, index_temp,
					setup68Click);
			builder.setPositiveButton(R.string.yes, setup68Click);
			break;

		// Lists numbers 20 to 89 with their names from code.setup69[i], parenthesized when
		// code.setup21[i + 10] is set, then four fixed numbers 92, 93, 98 and 99.
		case 69:
			LayoutInflater inflater69 = getLayoutInflater();
			View layout69 = inflater69.inflate(R.layout.setup69, null);
			String[] indexsub69 = new String[74];
			// Runs one step past row 69; the fixed rows that follow replace row 70.
			for (int i = 0; i <= 70; i++) {
				if (code.setup21[i + 10])
					indexsub69[i] = "(" + (i + 20) + ")" + ":" + code.setup69[i];
				else
					indexsub69[i] = (i + 20) + ":" + code.setup69[i];
			}

			// Numbers 98 and 99 read code.setup69[74] and [75]; entries 72 and 73 are not shown in
			// this list.
			indexsub69[70] = "92" + ":" + code.setup69[70];
			indexsub69[71] = "93" + ":" + code.setup69[71];
			indexsub69[72] = "98" + ":" + code.setup69[74];
			indexsub69[73] = "99" + ":" + code.setup69[75];

			builder.setTitle(R.string.setup69);
			builder.setSingleChoiceItems(indexsub69, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Tapping a row opens sub69 for that row index at once; there is no
							// confirm button on this list.
							sub69(which).show();
						}
					});
			break;
		// Two time fields with two radios choosing which of two stored time pairs to show and
		// send: radio 4 shows code.setup73[0] and [1], radio 5 shows [2] and [3].
		case 73:
			final LayoutInflater inflater73 = getLayoutInflater();
			final View layout73 = inflater73.inflate(R.layout.setup73, null);
			final EditText editText73_1 = (EditText) layout73.findViewById(R.id.editText01);
			final EditText editText73_2 = (EditText) layout73.findViewById(R.id.editText02);
			final	RadioButton radio73_4 = (RadioButton) layout73.findViewById(R.id.radio73_4);
			final	RadioButton radio73_5 = (RadioButton) layout73.findViewById(R.id.radio73_5);		
			// Keyboard input is disabled, so the times change only through the time picker.
			editText73_1.setInputType(InputType.TYPE_NULL);
			editText73_2.setInputType(InputType.TYPE_NULL);		
			editText73_1.setText(code.setup73[0]);
			editText73_2.setText(code.setup73[1]);
			// Switching a radio discards any time picked so far and reloads that pair's stored
			// values.
			radio73_4.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					editText73_1.setText(code.setup73[0]);
					editText73_2.setText(code.setup73[1]);					
				}
			});
			radio73_5.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					editText73_1.setText(code.setup73[2]);
					editText73_2.setText(code.setup73[3]);					
				}
			});
			editText73_1.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText73_1).show();
				}
			});
			editText73_2.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					timePickerDialog(editText73_2).show();
				}
			});
			builder.setView(layout73);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							// Both fields must be non-empty, otherwise a toast and nothing is
							// sent.
							if(editText73_1.getText().toString().length()!=0&&editText73_2.getText().toString().length()!=0){
								int swich73;
								// The unchecked state counts as 5, so if neither radio is checked
								// the command uses 5.
								if(radio73_4.isChecked())
									swich73 = 4;
								else
									swich73 =5;
								
								if(baseActivity.mode){
									// The command is the password, "73", the pair digit 4 or 5 and
									// both four-digit times, e.g. 73, 4, 0700 and 2200 give
									// "7340700" followed by "2200".
									send("$SET,"+ code.getASCII(baseActivity.mpw + "73"+swich73+editText73_1.getText().toString()+editText73_2.getText().toString()));
									// In network mode the same text is also passed to
									// socketService.sendMessage, so it goes out by both routes.
									socketService.sendMessage("$SET,"+ code.getASCII(baseActivity.mpw + "73"+swich73+editText73_1.getText().toString()+
											editText73_2.getText().toString()),setupActivity.this);
								}								
								else{
									baseActivity.sendSMS(baseActivity.mpw + "73"+swich73+editText73_1.getText().toString()+editText73_2.getText().toString(),setupActivity.this);
	
								}						
							}						
							else
								Toast.makeText(setupActivity.this, "please check your data", Toast.LENGTH_LONG).show();
						}
					});
			break;

		// A hundred rows 0 to 99, row 0 marked OFF; the stored value is the preselected row and
		// the row index is sent.
		case 74:
			index_temp3 = code.setup74;

			class Setup74Click implements
					android.content.DialogInterface.OnClickListener {

				int num74 = 0;

				public Setup74Click(int index_temp) {
					num74 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num74 = which;
					} else {
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.mpw + "74" + num74));
						else
							baseActivity.sendSMS(baseActivity.mpw + "74" + num74,setupActivity.this);
					}

				}

			}
			Setup74Click setup74Click = new Setup74Click(index_temp3);
			// The labels are built after the listener is created; the listener only ever uses row
			// numbers, so the order does not matter.
			String[] indexsub74 = new String[100];
			for (int i = 0; i <= 99; i++) {
				indexsub74[i] = i + "";
				if (i == 0)indexsub74[i] = indexsub74[i] + ":OFF";
			}

			builder.setTitle(R.string.setup74);
			builder.setSingleChoiceItems(indexsub74, index_temp3, setup74Click);
			builder.setPositiveButton(R.string.yes, setup74Click);
			break;

		// A hundred rows 0 to 99, sending the row index; preselected from code.setup75.
		case 75:

			index_temp4 = code.setup75;

			class Setup75Click implements
					android.content.DialogInterface.OnClickListener {

				int num75 = 0;

				public Setup75Click(int index_temp) {
					num75 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num75 = which;
					} else {
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.mpw + "75" + num75));
						else
							baseActivity.sendSMS(baseActivity.mpw + "75" + num75,setupActivity.this);
					}

				}

			}
			Setup75Click setup75Click = new Setup75Click(index_temp4);
			String[] indexsub75 = new String[100];
			for (int i = 0; i <= 99; i++) {
				indexsub75[i] = i + "";
				// Appending an empty string leaves row 0 labeled "0", unlike the OFF label in
				// settings 74 and 80.
				if (i == 0)
					indexsub75[i] = indexsub75[i] + "";
			}

			builder.setTitle(R.string.setup75);
			builder.setSingleChoiceItems(indexsub75, index_temp4, setup75Click);
			builder.setPositiveButton(R.string.yes, setup75Click);
			break;
		// A signed value from -40 to 60; the row index is the value plus 40, so 101 rows cover the
		// range.
		case 76:

			// e.g. a stored -5 preselects row 35 and a stored 25 preselects row 65.
			index_temp5 = code.setup76 + 40;
			class Setup76Click implements
					android.content.DialogInterface.OnClickListener {

				private int index = 0;

				int num76 = -40;

				public Setup76Click(int index_temp) {
					// The constructor turns the row back into the signed value, so confirming
					// without a tap resends the stored value.
					num76 = index_temp - 40;

				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						// Row 0 is -40 and row 100 is 60.
						num76 = which - 40;
					} else {
						String temp;
						// The sign goes first as one digit, 0 for negative and 1 for zero or
						// positive, then the magnitude; num76 is made positive in place.
						if (num76 < 0) {
							temp = "0";
							num76 = -num76;
						} else
							temp = "1";
						if (baseActivity.mode) {
							// Magnitudes below 10 get a leading zero, so -5 sends "76005", 25
							// sends "76125" and -40 sends "76040".
							if (num76 < 10)
								send("$SET," + code.getASCII(baseActivity.mpw + "76" + temp + "0"+ num76));
							else
								 send("$SET,"+ code.getASCII(baseActivity.mpw + "76" + temp + num76));

						} else {
							if (num76 < 10)
								baseActivity.sendSMS(baseActivity.mpw + "76" + temp + "0" + num76,setupActivity.this);
							else
								 baseActivity.sendSMS(baseActivity.mpw + "76" + temp + num76,setupActivity.this);
						}
					}
				}

			}
			Setup76Click setup76Click = new Setup76Click(index_temp5);
			// Labels show the signed value for each row, -40 to 60.
			String[] indexsub76 = new String[101];
			for (int i = 0; i <= 100; i++) {
				indexsub76[i] = (i - 40) + "";
			}

			builder.setTitle(R.string.setup76);
			builder.setSingleChoiceItems(indexsub76, index_temp5, setup76Click);
			builder.setPositiveButton(R.string.yes, setup76Click);
			break;

		// Same signed -40 to 60 scheme as setting 76, preselected from code.setup77.
		case 77:

			index_temp6 = code.setup77 + 40;

			class Setup77Click implements
					android.content.DialogInterface.OnClickListener {

				private int index = 0;

				int num77 = -40;

				public Setup77Click(int index_temp) {
					num77 = index_temp - 40;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num77 = which - 40;
					} else {
						String temp;
						if (num77 < 0) {
							temp = "0";
							num77 = -num77;
						} else
							temp = "1";
						if (baseActivity.mode) {
							if (num77 < 10)
								send("$SET," + code.getASCII(baseActivity.mpw + "77" + temp + "0" + num77));
							else
								send("$SET," + code.getASCII(baseActivity.mpw + "77" + temp + num77));

						} else {
							if (num77 < 10)
								baseActivity.sendSMS(baseActivity.mpw + "77" + temp + "0" + num77,setupActivity.this);
							else
								baseActivity.sendSMS(baseActivity.mpw + "77" + temp + num77,setupActivity.this);
						}
					}
				}

			}
			Setup77Click setup77Click = new Setup77Click(index_temp6);
			String[] indexsub77 = new String[101];
			for (int i = 0; i <= 100; i++) {
				indexsub77[i] = (i - 40) + "";
			}

			builder.setTitle(R.string.setup77);
			builder.setSingleChoiceItems(indexsub77, index_temp6, setup77Click);
			builder.setPositiveButton(R.string.yes, setup77Click);
			break;
		// Same signed -40 to 60 scheme as setting 76, preselected from code.setup78.
		case 78:

			index_temp7 = code.setup78 + 40;

			class Setup78Click implements
					android.content.DialogInterface.OnClickListener {

				private int index = 0;

				int num78 = -40;

				public Setup78Click(int index_temp) {
					num78 = index_temp - 40;

				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num78 = which - 40;
					} else {
						String temp;
						if (num78 < 0) {
							temp = "0";
							num78 = -num78;
						} else
							temp = "1";
						if (baseActivity.mode) {
							if (num78 < 10)
								send("$SET,"+ code.getASCII(baseActivity.mpw + "78" + temp + "0" + num78));
							else
								send("$SET," + code.getASCII(baseActivity.mpw + "78" + temp + num78));

						} else {
							if (num78 < 10)
								baseActivity.sendSMS(baseActivity.mpw + "78" + temp + "0" + num78,setupActivity.this);
							else
								baseActivity.sendSMS(baseActivity.mpw + "78" + temp + num78,setupActivity.this);
						}
					}

				}

			}
			Setup78Click setup78Click = new Setup78Click(index_temp7);
			String[] indexsub78 = new String[101];
			for (int i = 0; i <= 100; i++) {
				indexsub78[i] = (i - 40) + "";
			}

			builder.setTitle(R.string.setup78);
			builder.setSingleChoiceItems(indexsub78, index_temp7, setup78Click);
			builder.setPositiveButton(R.string.yes, setup78Click);
			break;

		// Same signed -40 to 60 scheme as setting 76, preselected from code.setup79.
		case 79:
			index_temp8 = code.setup79 + 40;
			class Setup79Click implements
					android.content.DialogInterface.OnClickListener {

				int num79 = -40;

				public Setup79Click(int index_temp) {
					num79 = index_temp - 40;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num79 = which - 40;
					} else {
						String temp;
						if (num79 < 0) {
							temp = "0";
							num79 = -num79;
						} else
							temp = "1";
						if (baseActivity.mode) {
							if (num79 < 10) {
								 send("$SET,"+ code.getASCII(baseActivity.mpw + "79" + temp + "0"+ num79));
								 // In network mode the text is also passed to
								 // socketService.sendMessage after send, so it goes out by both
								 // routes.
								 socketService.sendMessage("$SET,"+ code.getASCII(baseActivity.mpw + "79" + temp + "0"+ num79),setupActivity.this);
							} else {
								send("$SET,"+ code.getASCII(baseActivity.mpw + "79" + temp + num79));
								 socketService.sendMessage("$SET,"+ code.getASCII(baseActivity.mpw + "79" + temp + num79),setupActivity.this);
							}
								
						} else {
							if (num79 < 10)
								baseActivity.sendSMS(baseActivity.mpw + "79" + temp + "0"+ num79,setupActivity.this);
							else
								baseActivity.sendSMS(baseActivity.mpw + "79" + temp + num79,setupActivity.this);
						}
					}
				}

			}
			Setup79Click setup79Click = new Setup79Click(index_temp8);
			String[] indexsub79 = new String[101];
			for (int i = 0; i <= 100; i++) {
				indexsub79[i] = (i - 40) + "";
			}

			builder.setTitle(R.string.setup79);
			builder.setSingleChoiceItems(indexsub79, index_temp8, setup79Click);
			builder.setPositiveButton(R.string.yes, setup79Click);
			break;

		// Twenty-five rows 0 to 24, row 0 marked OFF; sends the row index.
		case 80:
			index_temp9 = code.setup80;

			class Setup80Click implements
					android.content.DialogInterface.OnClickListener {

				int num80 = 0;

				public Setup80Click(int index_temp) {
					num80 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num80 = which;
					} else {
						if (baseActivity.mode){
							send("$SET," + code.getASCII(baseActivity.mpw + "80" + num80));
							// The same text also goes to socketService.sendMessage in network
							// mode.
							socketService.sendMessage("$SET," + code.getASCII(baseActivity.mpw + "80" + num80),setupActivity.this);
						}
						else
							baseActivity.sendSMS(baseActivity.mpw + "80" + num80,setupActivity.this);
					}

				}

			}
			Setup80Click setup80Click = new Setup80Click(index_temp9);
			String[] indexsub80 = new String[25];
			for (int i = 0; i <= 24; i++) {
				indexsub80[i] = i + "";
				if (i == 0)
					indexsub80[i] = indexsub80[i] + ":OFF";
			}

			builder.setTitle(R.string.setup80);
			builder.setSingleChoiceItems(indexsub80, index_temp9, setup80Click);
			builder.setPositiveButton(R.string.yes, setup80Click);
			break;

		// Forty-one rows 0 to 40; the stored value is the preselected row and the row index is
		// sent.
		case 81:
			index_temp10 = code.setup81;
			class Setup81Click implements
					android.content.DialogInterface.OnClickListener {

				private int index = 0;

				int num81 = 1;

				public Setup81Click(int index_temp) {
					index = index_temp;
					num81 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num81 = which;
					} else {
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.mpw + "81" + num81));
						else
							baseActivity.sendSMS(baseActivity.mpw + "81" + num81,setupActivity.this);
					}
				}

			}
			Setup81Click setup81Click = new Setup81Click(index_temp10);

			String[] indexsub81 = new String[41];
			for (int i = 0; i <= 40; i++) {
				indexsub81[i] = i + "";
			}

			builder.setTitle(R.string.setup81);
			builder.setSingleChoiceItems(indexsub81, index_temp10,
					setup81Click);
			builder.setPositiveButton(R.string.yes, setup81Click);
			break;

		// Forty-one rows 0 to 40, preselected from code.setup82 and sending the row index.
		case 82:
			index_temp11 = code.setup82;

			class Setup82Click implements
					android.content.DialogInterface.OnClickListener {

				int num82 = 1;

				public Setup82Click(int index_temp) {
					num82 = index_temp;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						num82 = which;
					} else {
						if (baseActivity.mode)
							send("$SET," + code.getASCII(baseActivity.mpw + "82" + num82));
						else
							baseActivity.sendSMS(baseActivity.mpw + "82" + num82,setupActivity.this);
					}
				}

			}
			Setup82Click setup82Click = new Setup82Click(index_temp11);

			String[] indexsub82 = new String[41];
			for (int i = 0; i <= 40; i++) {
				indexsub82[i] = i + "";
			}

			builder.setTitle(R.string.setup82);
			builder.setSingleChoiceItems(indexsub82, index_temp11,
					setup82Click);
			builder.setPositiveButton(R.string.yes, setup82Click);
			break;

		// Lists fourteen names with their partitions: rows 0 to 9 are numbers 10 to 19, rows 10 to
		// 13 are numbers 94 to 97.
		case 87:
			String[] indexsub87 = new String[14];
			for (int i = 0; i < 10; i++) {
				if (code.setup21[i])
					indexsub87[i] = "(" + (i + 10) + ")";
				else
					indexsub87[i] = (i + 10) + "";

				// Rows 0 to 9 read partition and name from index i + 9 in code.setup87 and
				// code.setup70; a partition of 3 is shown as "1/2".
				if (code.setup87[i + 9] == 3) {
					indexsub87[i] = indexsub87[i] + ": Partition:1/2\n"
							+ code.setup70[i + 9];
				} else {
					indexsub87[i] = indexsub87[i] + ": Partition:"
							+ code.setup87[i + 9] + "\n" + code.setup70[i + 9];
				}
			}
			for (int i = 0; i < 4; i++) {
				if (code.setup21[i + 10])
					indexsub87[i + 10] = "(" + (i + 94) + ")";
				else
					indexsub87[i + 10] = (i + 94) + "";
				// Rows 10 to 13 read from index i + 19, so they continue right after the first ten
				// at indices 19 to 22.
				if (code.setup87[i + 19] == 3) {
					indexsub87[i + 10] = indexsub87[i + 10] + " Partition:1/2\n"
							+ code.setup70[i + 19];
				} else {
					indexsub87[i + 10] = indexsub87[i + 10] + " Partition:"
							+ code.setup87[i + 19] + "\n"
							+ code.setup70[i + 19];
				}
			}
			builder.setTitle(R.string.setup87);
			builder.setSingleChoiceItems(indexsub87, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Tapping a row opens sub87 for that row index at once; this list has
							// no confirm button.
							sub87(which).show();
						}
					});
			break;

		// Lists numbers 20 to 89, then 92, 93, 98 and 99, with names from code.setup69; each row
		// opens sub88 for its number.
		case 88:
			String[] indexsub88 = new String[74];
			// Rows 0 to 69 show 20 to 89, parenthesized by code.setup21[i + 10]; rows 70 and 71
			// show 92 and 93.
			for (int i = 0; i < 72; i++) {
				if (i < 70) {
					indexsub88[i] = (i + 20) + "";
					if (code.setup21[i + 10])
						indexsub88[i] = "(" + indexsub88[i] + ")";
					indexsub88[i] = indexsub88[i] + ":" + code.setup69[i];
				} else if (i < 72)
					indexsub88[i] = (i + 22) + ":" + code.setup69[i];
				else
					indexsub88[i] = (i + 26) + ":" + code.setup69[i];
			}
			// The last two rows show 98 and 99 with code.setup69[74] and [75].
			indexsub88[72] = "98:" + code.setup69[74];
			indexsub88[73] = "99:" + code.setup69[75];

			class Setup88Click implements
					android.content.DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row plus 20 gives the number for rows 0 to 69; rows 70 to 73 give 90 to 93,
					// which the last four cases map to 92, 93, 98 and 99 with their own flag
					// arrays.
					switch (which + 20) {
					case 20:
						sub88(20, code.setup88_20).show();
						break;
					case 21:
						sub88(21, code.setup88_21).show();
						break;
					case 22:
						sub88(22, code.setup88_22).show();
						break;
					case 23:
						sub88(23, code.setup88_23).show();
						break;
					case 24:
						sub88(24, code.setup88_24).show();
						break;
					case 25:
						sub88(25, code.setup88_25).show();
						break;
					case 26:
						sub88(26, code.setup88_26).show();
						break;
					case 27:
						sub88(27, code.setup88_27).show();
						break;
					case 28:
						sub88(28, code.setup88_28).show();
						break;
					case 29:
						sub88(29, code.setup88_29).show();
						break;
					case 30:
						sub88(30, code.setup88_30).show();
						break;
					case 31:
						sub88(31, code.setup88_31).show();
						break;
					case 32:
						sub88(32, code.setup88_32).show();
						break;
					case 33:
						sub88(33, code.setup88_33).show();
						break;
					case 34:
						sub88(34, code.setup88_34).show();
						break;
					case 35:
						sub88(35, code.setup88_35).show();
						break;
					case 36:
						sub88(36, code.setup88_36).show();
						break;
					case 37:
						sub88(37, code.setup88_37).show();
						break;
					case 38:
						sub88(38, code.setup88_38).show();
						break;
					case 39:
						sub88(39, code.setup88_39).show();
						break;
					case 40:
						sub88(40, code.setup88_40).show();
						break;
					case 41:
						sub88(41, code.setup88_41).show();
						break;
					case 42:
						sub88(42, code.setup88_42).show();
						break;
					case 43:
						sub88(43, code.setup88_43).show();
						break;
					case 44:
						sub88(44, code.setup88_44).show();
						break;
					case 45:
						sub88(45, code.setup88_45).show();
						break;
					case 46:
						sub88(46, code.setup88_46).show();
						break;
					case 47:
						sub88(47, code.setup88_47).show();
						break;
					case 48:
						sub88(48, code.setup88_48).show();
						break;
					case 49:
						sub88(49, code.setup88_49).show();
						break;
					case 50:
						sub88(50, code.setup88_50).show();
						break;
					case 51:
						sub88(51, code.setup88_51).show();
						break;
					case 52:
						sub88(52, code.setup88_52).show();
						break;
					case 53:
						sub88(53, code.setup88_53).show();
						break;
					case 54:
						sub88(54, code.setup88_54).show();
						break;
					case 55:
						sub88(55, code.setup88_55).show();
						break;
					case 56:
						sub88(56, code.setup88_56).show();
						break;
					case 57:
						sub88(57, code.setup88_57).show();
						break;
					case 58:
						sub88(58, code.setup88_58).show();
						break;
					case 59:
						sub88(59, code.setup88_59).show();
						break;
					case 60:
						sub88(60, code.setup88_60).show();
						break;
					case 61:
						sub88(61, code.setup88_61).show();
						break;
					case 62:
						sub88(62, code.setup88_62).show();
						break;
					case 63:
						sub88(63, code.setup88_63).show();
						break;
					case 64:
						sub88(64, code.setup88_64).show();
						break;
					case 65:
						sub88(65, code.setup88_65).show();
						break;
					case 66:
						sub88(66, code.setup88_66).show();
						break;
					case 67:
						sub88(67, code.setup88_67).show();
						break;
					case 68:
						sub88(68, code.setup88_68).show();
						break;
					case 69:
						sub88(69, code.setup88_69).show();
						break;
					case 70:
						sub88(70, code.setup88_70).show();
						break;
					case 71:
						sub88(71, code.setup88_71).show();
						break;
					case 72:
						sub88(72, code.setup88_72).show();
						break;
					case 73:
						sub88(73, code.setup88_73).show();
						break;
					case 74:
						sub88(74, code.setup88_74).show();
						break;
					case 75:
						sub88(75, code.setup88_75).show();
						break;
					case 76:
						sub88(76, code.setup88_76).show();
						break;
					case 77:
						sub88(77, code.setup88_77).show();
						break;
					case 78:
						sub88(78, code.setup88_78).show();
						break;
					case 79:
						sub88(79, code.setup88_79).show();
						break;
					case 80:
						sub88(80, code.setup88_80).show();
						break;
					case 81:
						sub88(81, code.setup88_81).show();
						break;
					case 82:
						sub88(82, code.setup88_82).show();
						break;
					case 83:
						sub88(83, code.setup88_83).show();
						break;
					case 84:
						sub88(84, code.setup88_84).show();
						break;
					case 85:
						sub88(85, code.setup88_85).show();
						break;
					case 86:
						sub88(86, code.setup88_86).show();
						break;
					case 87:
						sub88(87, code.setup88_87).show();
						break;
					case 88:
						sub88(88, code.setup88_88).show();
						break;
					case 89:
						sub88(89, code.setup88_89).show();
						break;
					case 90:
						sub88(92, code.setup88_92).show();
						break;
					case 91:
						sub88(93, code.setup88_93).show();
						break;
					case 92:
						sub88(98, code.setup88_98).show();
						break;
					case 93:
						sub88(99, code.setup88_99).show();
						break;
					}
				}

			}

			builder.setTitle(R.string.setup88);
			// Only a row listener is set; each row opens its own dialog, and the exit button added
			// later closes this list.
			builder.setSingleChoiceItems(indexsub88, 0, new Setup88Click());

			break;

		// Two rows, one or two partitions; the stored value minus one is the preselected row.
		case 89:
			index_temp12 = code.setup89 - 1;
			class Setup89Click implements
					android.content.DialogInterface.OnClickListener {
				int num89 = 1;

				public Setup89Click(int index_temp) {
					// The constructor adds the 1 back, so confirming without a tap resends the
					// stored count.
					num89 = index_temp + 1;
				}

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which > -1) {
						// Row 0 sends 1 and row 1 sends 2.
						num89 = which + 1;
					} else {
						if (baseActivity.mode)
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "89" + num89));
						else
							baseActivity.sendSMS(baseActivity.mpw + "89" + num89,setupActivity.this);
					}
				}

			}
			Setup89Click setup89Click = new Setup89Click(index_temp12);
			builder.setTitle(R.string.setup89);
			builder.setSingleChoiceItems(new String[] { "1 partition",
					"2 partition" }, index_temp12, setup89Click);
			builder.setPositiveButton(R.string.yes, setup89Click);
			break;

		}

		// List dialogs that only open further dialogs get an exit button labeled from
		// R.string.exit; every other setting, including unknown indices, gets a no button. Both
		// buttons only close the dialog.
		switch (index) {
		case 20:
		case 40:
		case 42:
		case 56:
		case 69:
		case 87:
		case 88:
			builder.setNegativeButton(code.RtoString(this, R.string.exit),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;

		default:
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			break;
		}

		// Returns the built dialog unshown; the caller decides when to show it.
		return builder.create();
	}
	/**
	 * Opens a 24-hour time picker starting at 0:00 and writes the chosen time into editText as
	 * four digits, hours then minutes.
	 */
	private TimePickerDialog timePickerDialog(final EditText editText){
		return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {						
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Midnight is written as "2400"; other times are zero-padded, e.g. 7:05 gives
				// "0705", 0:30 gives "0030" and 13:45 gives "1345".
				if(hourOfDay==0&&minute==0)
					editText.setText("2400");
				else if(hourOfDay<10&&minute<10)
					editText.setText("0"+hourOfDay+"0"+minute);
				else if(hourOfDay>9&&minute<10)
					editText.setText(hourOfDay+"0"+minute);
				else if(hourOfDay<10&&minute>9)
					editText.setText("0"+hourOfDay+minute);
				else 
					editText.setText(hourOfDay+""+minute);				
			}
		},0,0, true);
	}
	/**
	 * Edits one user slot: its password and, for slots 1 to 9, its name and partition. In network
	 * mode a slot above 0 is sent as three commands on singleThreadExecutor; in SMS mode as three
	 * messages right away.
	 */
	private AlertDialog sub20(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.setup20, null);
		TextView text1 = (TextView) view.findViewById(R.id.textView1);
		TextView text2 = (TextView) view.findViewById(R.id.textView2);
		final EditText edit20pw = (EditText) view.findViewById(R.id.editText20_1);
		final EditText edit20name = (EditText) view.findViewById(R.id.editText20_2);
		text1.setText(code.RtoString(this, R.string.setup20Password) + " " + i);
		text2.setText(code.RtoString(this, R.string.setup20Name) + " " + i);
		// Slot 0 has no name, so the name field is only prefilled for slots 1 to 9 and is disabled
		// for slot 0.
		edit20pw.setText(code.setup20[i]);
		if (i > 0)
			edit20name.setText(code.setup70[i - 1]);
		final RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.radio20_1);
		final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.radio20_2);
		final RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.radio20_3);
		if(i==0)edit20name.setEnabled(false);
		else 
			edit20name.setEnabled(true);
		
		// A stored partition other than 1, 2 or 3 leaves all three radios unchecked.
		if (i > 0) {
			switch (code.setup87[i - 1]) {
			case 1:
				radioButton1.setChecked(true);
				break;
			case 2:
				radioButton2.setChecked(true);
				break;
			case 3:
				radioButton3.setChecked(true);
				break;
			}
		}
		
		builder.setView(view);
		builder.setPositiveButton(R.string.yes,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int partion = 1;
				// Only lengths 1 to 3 are rejected; an empty password or one of four or more
				// characters passes this check.
				if (edit20pw.getText().toString().length() == 1
						|| edit20pw.getText().toString().length() == 2
						|| edit20pw.getText().toString().length() == 3) {
					Toast.makeText(setupActivity.this,
							"password has 4 words",
							Toast.LENGTH_LONG).show();
				} else {
					if (baseActivity.mode) {
						// Slot 0 sends only its password, after "200".
						if (i == 0)
							 send("$SET,"+ code.getASCII(baseActivity.mpw + "200"+ edit20pw.getText().toString()));
				
						else {
							if (radioButton1.isChecked())
								partion = 1;
							else if (radioButton2.isChecked())
								partion = 2;
							else if (radioButton3.isChecked())
								partion = 3;
							// partion is reassigned above, so a final copy is needed for the
							// anonymous Runnable to capture the chosen value.
							final int chosen = partion;
							// paced sends, off the main thread
							singleThreadExecutor.execute(new Runnable() { public void run() {
							// The three commands go out in order with a one-second gap: password
							// after upw, "20" and the slot; name after mpw, "700" and the slot;
							// partition after mpw, "870" and the slot.
							send("$SET,"+ code.getASCII(baseActivity.upw + "20" + i+ edit20pw.getText().toString()));
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}	
									
							send("$SET,"	+ code.getASCII(baseActivity.mpw + "700" + i)
									+ code.convert(edit20name.getText().toString()));
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
							// e.g. slot 3 with partition 2 sends "8703" followed by "2" after the
							// master password.
							send("$SET," + code.getASCII(baseActivity.mpw + "870" + i
									+ chosen));
							}});
									
						}
					} else {
						// SMS mode sends the same three commands back to back, without the pause
						// and with the name as plain text.
						if (i == 0)
							 baseActivity.sendSMS(baseActivity.mpw + "200"+ edit20pw.getText().toString(),setupActivity.this);
						else {
							if (radioButton1.isChecked())
								partion = 1;
							else if (radioButton2.isChecked())
								partion = 2;
							else if (radioButton3.isChecked())
								partion = 3;
							baseActivity.sendSMS(baseActivity.upw + "20" + i+ edit20pw.getText().toString(),setupActivity.this);
							baseActivity.sendSMS(baseActivity.mpw + "700" + i+ edit20name.getText().toString(),	setupActivity.this);
							baseActivity.sendSMS(baseActivity.mpw + "870" + i+ partion,setupActivity.this); 
						}
					}
				}
				// Shown after every confirm, whether the password was rejected or the commands
				// were sent.
				Toast.makeText(setupActivity.this, "please check or reset your data.",
				Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton(R.string.no,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// User cancelled the dialog
			}
		});
		return builder.create();
	}
	
	/**
	 * Edits one of the thirteen entries listed by setting 40, where i is the 1-based entry number.
	 * Entries 1 to 9 map to code.setup40[i - 1] and command "40" plus i; entries 10 to 13 map to
	 * code.setup86[i - 10] and command "86" plus i - 9.
	 */
	private AlertDialog sub40(final int i) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.setup40, null);
		TextView text = (TextView) view.findViewById(R.id.textView40_1);
		text.setText(code.RtoString(this, R.string.setup40) + " " + i);
		final EditText edit_40 = (EditText) view.findViewById(R.id.editText40_1);
		// e.g. entry 10 shows code.setup86[0] and sends "861"; entry 13 shows code.setup86[3] and
		// sends "864".
		if (i > 9) {
			edit_40.setText(code.setup86[i - 10]);
		} else {
			edit_40.setText(code.setup40[i - 1]);
		}
		builder.setView(view);
		builder.setPositiveButton(R.string.yes,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
				if(baseActivity.mode){
					if(i<10){
						// In network mode each command is passed to send and, with the same text,
						// to socketService.sendMessage.
						send("$SET,"+ code.getASCII(baseActivity.mpw + "40"+ i+ edit_40.getText().toString()));
						socketService.sendMessage("$SET,"+ code.getASCII(baseActivity.mpw + "40"+ i+ edit_40.getText().toString()),setupActivity.this);
					}
					else {
						send("$SET," + code.getASCII(baseActivity.mpw + "86"+ (i - 9)+ edit_40.getText().toString()));
						socketService.sendMessage("$SET," + code.getASCII(baseActivity.mpw + "86"+ (i - 9)+ edit_40.getText().toString()),setupActivity.this);
					}
				}
				else {
					if (i < 10)
						baseActivity.sendSMS(baseActivity.mpw + "40"+ i+ edit_40.getText().toString(), setupActivity.this);
					else
						baseActivity.sendSMS(baseActivity.mpw + "86" + (i - 9)+ edit_40.getText().toString(),setupActivity.this);
				}
			}
		});
		builder.setNegativeButton(R.string.no,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			// User cancelled the dialog
			}
		});
		return builder.create();
	}
	
	/**
	 * Edits one name listed by setting 69, where i is the list row. Rows 0 to 69 are numbers 20 to
	 * 89; rows 70 to 73 are numbers 92, 93, 98 and 99, read from code.setup69 at 70, 71, 74 and
	 * 75.
	 */
	private AlertDialog sub69(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.setup69, null);
		TextView text = (TextView) view.findViewById(R.id.textView69_1);
		final EditText edit = (EditText) view.findViewById(R.id.editText69);
		// A row above 73 matches no case, leaving the title and field blank.
		if (i > 69) {
			switch (i) {
			case 70:
				text.setText(code.RtoString(this, R.string.setup69) + " " + "92");
				edit.setText(code.setup69[70]);
				break;
			case 71:
				text.setText(code.RtoString(this, R.string.setup69) + " " + "93");
				edit.setText(code.setup69[71]);
				break;
			case 72:
				text.setText(code.RtoString(this, R.string.setup69) + " " + "98");
				edit.setText(code.setup69[74]);
				break;
			case 73:
				text.setText(code.RtoString(this, R.string.setup69) + " " + "99");
				edit.setText(code.setup69[75]);
				break;
			}
		} else {
			// e.g. row 5 is titled with number 25 and prefilled from code.setup69[5].
			text.setText(code.RtoString(this, R.string.setup69) + " " + (i + 20));
			edit.setText(code.setup69[i]);
		}
		builder.setView(view);
		builder.setPositiveButton(R.string.yes,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (baseActivity.mode) {
				// The number goes through code.getASCII with the password, the name through
				// code.convert, as in setting 00.
				if (i < 70)
					send("$SET," + code.getASCII(baseActivity.mpw + "69" + (i + 20))
							+ code.convert(edit.getText().toString()));
				else {
					switch (i) {
						// Rows 70 to 73 send fixed numbers because their row index does not equal
						// the number minus 20.
						case 70:
							send("$SET,"+ code.getASCII(baseActivity.mpw + "6992")
											+ code.convert(edit.getText().toString()));
							break;
							
						case 71:
							send("$SET," + code.getASCII(baseActivity.mpw + "6993")
									+ code.convert(edit.getText().toString()));
							break;
							
						case 72:
							send("$SET," + code.getASCII(baseActivity.mpw + "6998")
									+ code.convert(edit.getText().toString()));
							break;
							
						case 73:
							send("$SET," + code.getASCII(baseActivity.mpw + "6999")
									+ code.convert(edit.getText().toString()));
							break;
					}
				}
			} else {
				// SMS mode sends the same number with the name as plain text.
				if (i < 70)
					baseActivity.sendSMS(baseActivity.mpw + "69" + (i + 20)
									+ edit.getText().toString(), 
									setupActivity.this);
				else {
					switch (i) {
					case 70:
						baseActivity.sendSMS(baseActivity.mpw + "6992" + edit.getText().toString(), setupActivity.this);
						break;
					case 71:
						baseActivity.sendSMS(baseActivity.mpw + "6993" + edit.getText().toString(), setupActivity.this);
						break;
					case 72:
						baseActivity.sendSMS(baseActivity.mpw + "6998" + edit.getText().toString(), setupActivity.this);
						break;
					case 73:
						baseActivity.sendSMS(baseActivity.mpw + "6999" + edit.getText().toString(), setupActivity.this);
						break;
					}
				}
			}
		}
		});
		builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// User cancelled the dialog
			}
		});
		return builder.create();
	}
	/**
	 * Edits the name and partition for one row of the setting 87 list: rows 0 to 9 are numbers 10
	 * to 19 and rows 10 to 13 are numbers 94 to 97.
	 */
	private AlertDialog sub87(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.setup87, null);
		TextView text = (TextView) view.findViewById(R.id.textView87_1);
		// Row 10 is shown as 94, since 10 plus 84 is 94.
		if (i < 10){
			text.setText(code.RtoString(this,R.string.setup20Name)+" " + (i + 10));
		}
		else
			text.setText(code.RtoString(this,R.string.setup20Name)+" "+ (i + 84) );
		final EditText edit = (EditText) view.findViewById(R.id.editText87_1);
		final RadioButton radio1 = (RadioButton) view.findViewById(R.id.radio87_1);
		final RadioButton radio2 = (RadioButton) view.findViewById(R.id.radio87_2);
		final RadioButton radio3 = (RadioButton) view.findViewById(R.id.radio87_3);
		// Index i + 9 gives the same entries the list used: rows 0 to 9 read 9 to 18, rows 10 to
		// 13 read 19 to 22.
		edit.setText(code.setup70[i + 9]);
		// Any stored partition other than 1 or 2 checks the third radio.
		if (code.setup87[i + 9] == 1)
			radio1.setChecked(true);
		else if (code.setup87[i + 9] == 2)
			radio2.setChecked(true);
		else
			radio3.setChecked(true);
		builder.setView(view);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String partion87;
						// The unchecked state also counts as partition 3.
						if (radio1.isChecked())
							partion87 = "1";
						else if (radio2.isChecked())
							partion87 = "2";
						else
							partion87 = "3";
						if(baseActivity.mode){
							if (i < 10){
								// Name first, then partition after a half-second pause, e.g. row 3
								// sends "7013" with the name and then "8713" with the partition.
								send("$SET," + code.getASCII(baseActivity.mpw + "70" + (i + 10))+ code.convert(edit.getText().toString()));
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												send("$SET,"+ code.getASCII(baseActivity.mpw + "87"+ (i + 10)+ partion87));
							}
							else{
								// Rows 10 to 13 use 84 + i, e.g. row 11 sends "7095" and then
								// "8795".
								send("$SET," + code.getASCII(baseActivity.mpw + "70"+ (84 + i))
										+ code.convert(edit.getText().toString()));
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												send("$SET," + code.getASCII(baseActivity.mpw + "87"+ (84 + i)+ partion87));
							}
						}
						else{
							// SMS mode sends both messages at once, with the name as plain text.
							if (i < 10) {
								baseActivity.sendSMS(baseActivity.mpw + "70"+ (i + 10)+ edit.getText().toString(),
										setupActivity.this);
								baseActivity.sendSMS(baseActivity.mpw + "87"+ (i + 10)+ partion87,setupActivity.this);
							}
							else {
								baseActivity.sendSMS(baseActivity.mpw + "70"+ (84 + i)+ edit.getText().toString(),setupActivity.this);
								baseActivity.sendSMS(baseActivity.mpw + "87"+ (84 + i)+ partion87,setupActivity.this);
							}
						}
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
	
	/**
	 * Shows five on/off flags for number i from array, where 0 checks the off radio and any other
	 * value the on radio, and sends each flag as its own command.
	 */
	private AlertDialog sub88(final int i, int[] array) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.setup88, null);
		TextView text = (TextView) view.findViewById(R.id.textView88_1);
		text.setText(code.RtoString(this, R.string.setup88) + " " + i);

		final RadioButton radio88_1_0 = (RadioButton) view.findViewById(R.id.radio88_1_0);
		final RadioButton radio88_2_0 = (RadioButton) view.findViewById(R.id.radio88_2_0);
		final RadioButton radio88_3_0 = (RadioButton) view.findViewById(R.id.radio88_3_0);
		final RadioButton radio88_4_0 = (RadioButton) view.findViewById(R.id.radio88_4_0);
		final RadioButton radio88_5_0 = (RadioButton) view.findViewById(R.id.radio88_5_0);
		final RadioButton radio88_1_1 = (RadioButton) view.findViewById(R.id.radio88_1_1);
		final RadioButton radio88_2_1 = (RadioButton) view.findViewById(R.id.radio88_2_1);
		final RadioButton radio88_3_1 = (RadioButton) view.findViewById(R.id.radio88_3_1);
		final RadioButton radio88_4_1 = (RadioButton) view.findViewById(R.id.radio88_4_1);
		final RadioButton radio88_5_1 = (RadioButton) view.findViewById(R.id.radio88_5_1);
		// Any nonzero stored value counts as on.
		if(array[0]==0)
			radio88_1_0.setChecked(true);
		else
			radio88_1_1.setChecked(true);
		if(array[1]==0)
			radio88_2_0.setChecked(true);
		else
			radio88_2_1.setChecked(true);
		if(array[2]==0)
			radio88_3_0.setChecked(true);
		else
			radio88_3_1.setChecked(true);
		if(array[3]==0)
			radio88_4_0.setChecked(true);
		else
			radio88_4_1.setChecked(true);
		if(array[4]==0)
			radio88_5_0.setChecked(true);
		else
			radio88_5_1.setChecked(true);
		
		builder.setView(view);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int temp1,temp2,temp3,temp4,temp5;
						// Each group reports 0 when its off radio is checked and 1 otherwise.
						if (radio88_1_0.isChecked())
							temp1 = 0;
						else
							temp1 = 1;
						if (radio88_2_0.isChecked())
							temp2 = 0;
						else
							temp2 = 1;
						if (radio88_3_0.isChecked())
							temp3 = 0;
						else
							temp3 = 1;
						if (radio88_4_0.isChecked())
							temp4 = 0;
						else
							temp4 = 1;
						if (radio88_5_0.isChecked())
							temp5 = 0;
						else
							temp5 = 1;
						if(baseActivity.mode){
							// paced sends, off the main thread
							singleThreadExecutor.execute(new Runnable() { public void run() {
							// The command is "88", the number, the flag position and its value,
							// e.g. number 35 with flag 1 on gives "88351" followed by "1".
							send("$SET," + code.getASCII(baseActivity.mpw + "88" + i + "1" + temp1));
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										send("$SET," + code.getASCII(baseActivity.mpw + "88" + i + "2" + temp2));
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										send("$SET," + code.getASCII(baseActivity.mpw + "88" + i + "3" + temp3));
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										send("$SET," + code.getASCII(baseActivity.mpw + "88" + i + "4" + temp4));
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										send("$SET," + code.getASCII(baseActivity.mpw + "88" + i + "5" + temp5));
							}});
						}
						else{						
							// SMS mode sends all five messages right away, one per flag.
							baseActivity.sendSMS(baseActivity.mpw + "88" + i + "1" + temp1,setupActivity.this);
							baseActivity.sendSMS(baseActivity.mpw + "88" + i + "2" + temp2,setupActivity.this);
							baseActivity.sendSMS(baseActivity.mpw + "88" + i + "3" + temp3,setupActivity.this);
							baseActivity.sendSMS(baseActivity.mpw + "88" + i + "4" + temp4,setupActivity.this);
							baseActivity.sendSMS(baseActivity.mpw + "88" + i + "5" + temp5,setupActivity.this);
						}
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}
	/**
	 * Edits one text slot of setting 56: number is the two-digit slot and string the dialog title.
	 * The field allows 16 characters and is prefilled from code.setup56 at slot minus one.
	 */
	private AlertDialog setSMSdialog(final String number,String string){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater56sub = getLayoutInflater();
		View layout56sub = inflater56sub.inflate(R.layout.edittext, null);
		final EditText edit = (EditText) layout56sub
				.findViewById(R.id.editTextSample);
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		// Integer.valueOf accepts the leading zero, so "01" reads index 0 and "16" reads index 15.
		edit.setText(code.setup56[Integer.valueOf(number)-1]);
		builder.setTitle(string);
		builder.setView(layout56sub);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Network mode sends the slot after "56" through code.getASCII and the
						// text through code.convert; SMS mode sends it all as plain text.
						if(baseActivity.mode)send("$SET,"+ code.getASCII(baseActivity.mpw + "56"+ number)+code.convert(edit.getText().toString()));
						else
							baseActivity.sendSMS(baseActivity.mpw + "56"+ number+edit.getText().toString(), setupActivity.this);									
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		return builder.create();
	}
	/**
	 * Sizes a setting 56 grid button: height a sixth of the screen width, text a eighteenth of it,
	 * e.g. 180 px high with 60 px text on a 1080 px wide screen.
	 */
	public void setSub56Button(Button button){
		button.getLayoutParams().height = vWidth/6;		
		button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,vWidth/18);
	}

}
