/*
 * Lets the user create or edit one site entry (a row of the ADDRESS table in a local SQLite file)
 * and link it to a Wi-Fi module. The intent extras choose the mode: when "mode" is true the fields
 * are filled from the extras, otherwise the SSID of the current Wi-Fi network is filled in. Save
 * goes through a confirmation dialog that checks the fields, then updates the row, inserts it at
 * once, or, for a new entry with IP and port, starts consoleService and inserts only when that
 * service broadcasts its ok action. Account and device-list calls run on singleThreadExecutor and
 * report back through runOnUIthread or hdlAPIHandler02. Scan may send an SMS to the console and
 * then runs Esptouch provisioning, after which $START frames go to the module through send.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EspWifiAdminSimple;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.util.JSONUtils;
import com.tw.jalvafen.frontialarm.util.Tools;
import com.tw.jalvafen.frontialarm.util.Utils;

import ralroro.fronti.aclibrary.HTTPManagementAPI;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the account, register and scan buttons, which onCreate wires to this; the
 * other buttons get their own anonymous listeners.
 */
public class sitedataActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout bar;
    private ImageButton buttonBack, buttonSave;

    private Button buttonDelete, buttonHelp, buttonScan, buttonModule;

    private TextView textTitle, textName, textPwm, textPwu, textPhone, textIP, textPort, textEmail, textKey, textAgent,

			 textAccount;
    private EditText editName, editPhone, editKey,

			 editEmail, editPassword,editAccount,editWifiSSID,editWifiPassword,editModule,editConsole;
	/**
	 * Being static, these four fields point at the views of whichever instance ran onCreate last.
	 */
	static EditText editIP, editPort, editPwm, editPwu;
    private Spinner spinner;
    /**
     * Phone number used for the connection test: the SIM line number, else the first row of the
     * PHONE table, else what phoneDialog receives.
     */
    static String phone;
    /**
     * Shared handle. The save dialog and phoneDialog open and write through it, and
     * broadcastReceiverE inserts through it later, so on the connection-test path it must stay
     * open until that receiver runs.
     */
    SQLiteDatabase database;
    ArrayList<HashMap<String, String>> agentList;
	ArrayList<HashMap<String, String>> deviceList;
    Bundle bundle;
    int vWidth, vHeight;
    /**
     * Filled from the "mode" extra in onCreate. True means an existing row, found by the "name"
     * extra, is being edited.
     */
    private Boolean editMode;

    ProgressDialog loadingProgress;
    int loadingCounter = 0;
    private String agentFilePath = null;

    private boolean back = false;

    TelephonyManager tmgr;

	/**
	 * onCreate resets appID to an empty string. broadcastReceiverE writes all three values into
	 * the new row through String.valueOf, so a consoleVer that was never set is stored as the text
	 * "null".
	 */
	static String appID,consoleId="",consoleVer;
	/**
	 * Counts ok broadcasts so that broadcastReceiverE inserts the row only on the first one. It is
	 * reset to 0 when the phone number comes from the PHONE table.
	 */
	int count=0;
	private Button buttonAccount, buttonRegister;

	/**
	 * Frames a command as value, "*", the result of code.xor(value), then "/", and hands it to R2D
	 * with the module serial sn. For example "$START,x" becomes "$START,x*" + code.xor("$START,x")
	 * + "/".
	 */
	public void send(String value,String sn){

		String send=value+"*"+ code.xor(value)+"/" ;
		Log.e("serial","cmd- "+send);
		R2D(sn,send);

	}




	/**
	 * Handles messages from the base class. A device announcement adds the device to devices or
	 * completes it, and module data for the selected module can fill in the console id.
	 */
	@Override
	protected void handler(Message msg) {
		switch (msg.what){
			// a device announced itself on the network
			case PHONE_FIND_DEVICE:
				try {
					JSONObject rdata= new JSONObject(String.valueOf(msg.obj));
					String type=rdata.getString("type");
					String firm=rdata.getString("firm");
					String host=rdata.getString("IP");
					int state=rdata.getInt("state");
					// Announcements of unsupported type/firm pairs, or with state 0, are dropped
					// before anything is read or stored.
					if (!Utils.isDevices(type,firm)||state==0){
						return;
					}
					String serial=rdata.getString("SERIAL");
					// A serial not yet in devices gets a new DeviceInfo, which is bound and then
					// stored under its serial.
					DeviceInfo d = devices.get(serial);
					if (d == null) {

						d = new DeviceInfo();
						d.setDevsn(firm);
						d.setDevtype(type);
						d.setSerial(serial);
						// The name is a fixed prefix, the last four characters of the serial and
						// the site name. Serial "AB129F07" with site "Home office" gives the
						// prefix + "9F07 - Home office". The serial must be at least four
						// characters long.
						d.setName("Fronti-"+d.getSerial().substring(d.getSerial().length()-4,d.getSerial().length()) + " - " + editName.getText().toString());
						d.setMac(rdata.getString("MAC"));
						d.setIP(host);
						d.setPORT(rdata.getInt("PROT"));
						bindingDevice(d);
						devices.put(serial, d);
					}else if (d!=null&&d.getIP()==null){
						d.setDevsn(firm);
						d.setDevtype(type);
						d.online=true;
						if (d.getIP()==null||d.getPORT()==0) {
							d.setPORT(rdata.getInt("PROT"));
							d.setIP(host);
						}
						bindingDevice(d);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
		}
		// data from a module; a $READY reply carries the console id
		if (msg.what == DEVICE_D2R) {
			if (msg.obj!=null) {
				Bundle data = (Bundle) msg.obj;
				if (data!=null) {
					String serial = data.getString("serial");
					// Only data from the module whose serial matches the module field, compared in
					// upper case, is parsed.
					if (serial.toUpperCase()!=null&&serial.equals(editModule.getText().toString().toUpperCase())) {
						String values = data.getString("D2R");
						// Splitting on "$" drops the separator, so it is added back.
						// "$READY...$ACK..." yields "$READY..." and "$ACK..." as separate frames.
						StringTokenizer st = new StringTokenizer(values, "$");
						String data2;
						while (st.hasMoreTokens()) {
							data2 = "$" + st.nextToken();
							if (data2.contains("$READY")) {
								// Takes the 12 characters at indexes 9 through 20 of the $READY
								// frame as the console id. A frame shorter than 21 characters
								// throws here.
								editConsole.setText(data2.substring(9,21));
							}
						}
					}
				}
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each new screen starts with an empty appID and with code.console set to true.
        super.onCreate(savedInstanceState);
	    appID="";
	    code.console=true;
        setContentView(R.layout.sitedata_ativity);

        bar = (RelativeLayout) findViewById(R.id.bar);
        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonSave = (ImageButton) findViewById(R.id.buttonSave);
        buttonDelete = (Button) findViewById(R.id.buttonDelete);
        buttonHelp = (Button) findViewById(R.id.buttonHelp);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textName = (TextView) findViewById(R.id.textName);
        textPwm = (TextView) findViewById(R.id.textPwm);
        textPwu = (TextView) findViewById(R.id.textPwu);
        textPhone = (TextView) findViewById(R.id.textPhone);
        textIP = (TextView) findViewById(R.id.textIP);
        textPort = (TextView) findViewById(R.id.textPort);
        textAgent = (TextView) findViewById(R.id.textAgent);

        editName = (EditText) findViewById(R.id.editName);
        editPwm = (EditText) findViewById(R.id.editPwm);
        editPwu = (EditText) findViewById(R.id.editPwu);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editIP = (EditText) findViewById(R.id.editIP);
        editPort = (EditText) findViewById(R.id.editPort);
        spinner = (Spinner) findViewById(R.id.spinner);

	    textEmail = (TextView) findViewById(R.id.textEmail);
	    textKey = (TextView) findViewById(R.id.textKey);

        editKey = (EditText) findViewById(R.id.editKey);
        editEmail = (EditText) findViewById(R.id.editEmail);

	    editPassword=(EditText) findViewById(R.id.editPassword);
	    editAccount=(EditText) findViewById(R.id.editAccount);
	    editWifiSSID=(EditText) findViewById(R.id.editWifiSSID);
	    editWifiPassword=(EditText) findViewById(R.id.editWifiPassword);
	    editModule=(EditText) findViewById(R.id.editModule);

	    editConsole=(EditText) findViewById(R.id.editConsole);

	    buttonAccount=(Button) findViewById(R.id.buttonAccount);
		    buttonAccount.setOnClickListener(this);
	    buttonScan=(Button) findViewById(R.id.buttonScan);
		    buttonScan.setOnClickListener(this);
	    buttonRegister=(Button) findViewById(R.id.buttonRegister);
		    buttonRegister.setOnClickListener(this);
	    buttonScan=(Button) findViewById(R.id.buttonScan);
	    buttonModule=(Button) findViewById(R.id.buttonModule);

        // The caller must pass extras. getExtras returns null when there are none, and reading
        // "mode" from null would throw.
        bundle = this.getIntent().getExtras();
        editMode = bundle.getBoolean("mode");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vWidth = dm.widthPixels;
        vHeight = dm.heightPixels;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        // The bar is one twelfth of the screen height and the title text is three fifths of that.
        // A 1920 px screen gives a 160 px bar and 96 px text.
        p.height = (vHeight / 12);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.height * 3 / 5);



	    // Buttons are one tenth of the screen height with text at two fifths of that. At 1920 px
	    // that is 192 px and 384/5 = 76 px after integer division.
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) buttonScan.getLayoutParams();
	    lp.height = (vHeight / 10);
	    buttonScan.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height * 2 / 5);

	    lp = (LinearLayout.LayoutParams) buttonModule.getLayoutParams();
	    lp.height = (vHeight / 10);
	    buttonModule.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height * 2 / 5);


        if (editMode) {
            lp = (LinearLayout.LayoutParams) buttonDelete.getLayoutParams();
            lp.height = (vHeight / 10);
            buttonDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height * 2 / 5);
            lp = (LinearLayout.LayoutParams) buttonHelp.getLayoutParams();
            lp.height = (vHeight / 10);
            buttonHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height * 2 / 5);

            editName.setText(bundle.getString("name"));
            editPwm.setText(bundle.getString("mpw"));
            editPwu.setText(bundle.getString("upw"));

            editPhone.setText(bundle.getString("phone"));
            editIP.setText(bundle.getString("ip"));
            editPort.setText(bundle.getString("port"));
            editEmail.setText(bundle.getString("email"));
            editAccount.setText(bundle.getString("account"));
            editConsole.setText(bundle.getString("consoleId"));
            editWifiSSID.setText(bundle.getString("wifiSSID"));
            editWifiPassword.setText(bundle.getString("wifiPassword"));
            editModule.setText(bundle.getString("module"));

            // If the stored IP or port is empty, both fields stay disabled. The "ip" and "port"
            // extras must be present, since a null string would throw on length().
            if(bundle.getString("ip").length()==0||bundle.getString("port").length()==0){
            	editIP.setEnabled(false);
            	editPort.setEnabled(false);
            }

	        // The name is locked while editing because every UPDATE and DELETE here finds the row
	        // by the original "name" extra.
	        editName.setEnabled(false);
            spinner.setEnabled(false);
            // The reserved test entry cannot be deleted, but its IP and port can always be edited.
            if (bundle.getString("name").equals("Fronti test")) {
                editName.setEnabled(false);
                buttonDelete.setEnabled(false);
            	editIP.setEnabled(true);
            	editPort.setEnabled(true);
            	editIP.setEnabled(true);
            }
        } else {
            // A new entry has nothing to delete. The SSID from WifiInfo comes wrapped in double
            // quotes, which are stripped. Wifi_Information runs twice here, and each run starts a
            // scan.
            buttonDelete.setVisibility(View.GONE);
	        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
	        if (Wifi_Information(mWifiManager) != null)
	        	editWifiSSID.setText(Wifi_Information(mWifiManager).replace("\"",""));

        }
        // The back and save buttons are squares of four fifths of the bar height, with a margin of
        // one thirtieth of the screen width.
        p = (RelativeLayout.LayoutParams) buttonBack.getLayoutParams();
        p.height = (bar.getLayoutParams().height * 4 / 5);
        p.width = (bar.getLayoutParams().height * 4 / 5);
        p.leftMargin = (vWidth / 30);

        p = (RelativeLayout.LayoutParams) buttonSave.getLayoutParams();
        p.height = (bar.getLayoutParams().height * 4 / 5);
        p.width = (bar.getLayoutParams().height * 4 / 5);
        p.rightMargin = (vWidth / 30);


        LinearLayout.LayoutParams textNameParam = (LinearLayout.LayoutParams) textName.getLayoutParams();
        textNameParam.topMargin = vWidth / 40;

        // Labels use one twentieth of the screen width as their pixel text size. A 1080 px wide
        // screen gives 54 px.
        textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textPwm.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textPwu.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textPwm.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textIP.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textPort.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
        textAgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);

	    textPwm.getLayoutParams().width = vWidth * 3 / 5;
        LinearLayout.LayoutParams ep;
        ep = (LinearLayout.LayoutParams) editName.getLayoutParams();
        // Input fields are one twelfth of the screen height with text at 40 percent of that. A 160
        // px field gets 64 px text.
        ep.height = (vHeight / 12);
        editName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep.height * 4 / 10);
        TableRow.LayoutParams ep2;
        ep2 = (TableRow.LayoutParams) spinner.getLayoutParams();
        ep2.width = vWidth / 2;
        ep2.height = (vHeight / 12);
        ep2 = (TableRow.LayoutParams) editPwm.getLayoutParams();
        ep2.height = (vHeight / 12);
        editPwm.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep2.height * 4 / 10);

        ep2 = (TableRow.LayoutParams) editPwu.getLayoutParams();
        ep2.height = (vHeight / 12);
        editPwu.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep2.height * 4 / 10);

        ep2 = (TableRow.LayoutParams) editPhone.getLayoutParams();
        ep2.height = (vHeight / 12);
        editPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep2.height * 4 / 10);
        ep2 = (TableRow.LayoutParams) editIP.getLayoutParams();
        ep2.height = (vHeight / 12);
        editIP.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep2.height * 4 / 10);
        ep2 = (TableRow.LayoutParams) editPort.getLayoutParams();
        ep2.height = (vHeight / 12);
        editPort.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep2.height * 4 / 10);

        ep2 = (TableRow.LayoutParams) editKey.getLayoutParams();
        ep2.height = (vHeight / 12);
        editKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, ep2.height * 4 / 10);

	    // Tapping the module field fetches the cloud device list. getDeviceList2 shows the picker
	    // only if a uuid is already known and the list is not empty.
	    editModule.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    getDeviceList2();
		    }
	    });

        buttonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog(1).show();
            }
        });
        buttonSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
	            alertDialog(2).show();
            }
        });

        // The dialog only tells the user there is no network. Its button does nothing.
        if (!haveInternet())
            noNetDialog().show();
        // Scan and Save may be used once the network is back
        agentList = new ArrayList<HashMap<String, String>>();
        loadingProgress = new ProgressDialog(this);
        loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgress.setMessage("Please wait...");
        loadingProgress.setIndeterminate(false);
        loadingProgress.setCancelable(true);

	    // Logs in with the EMAIL and PASSWORD stored in shared values, then asks for the device
	    // list. Both jobs are queued on singleThreadExecutor, and getDeviceList2 does nothing
	    // unless phoneInfo holds a uuid when it runs.
	    buttonModule.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    register(Tools.GetValueShare(sitedataActivity.this,"EMAIL"),Tools.GetValueShare(sitedataActivity.this,"PASSWORD"));
			    getDeviceList2();
		    }
	    });

    }

    /**
     * Builds a dialog with a single button that only closes it.
     */
    private AlertDialog noNetDialog() {
        Builder isr = new AlertDialog.Builder(this);
        isr.setTitle("Network is not conntct");
        isr.setPositiveButton("YES",
			            new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            }
			            });
        return isr.create();
    }


    /**
     * Mode 1 builds the delete confirmation and mode 2 the save confirmation. Both get a NO button
     * that only closes the dialog, and any other mode gives a dialog with only NO.
     */
    private AlertDialog alertDialog(int mode) {
        Builder isr = new AlertDialog.Builder(this);
        switch (mode) {
            case 1:
                isr.setTitle(R.string.deleteCheck);
                isr.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the original name extra. The name field is locked in edit
                        // mode, so this is the row that was opened.
                        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
                        String sql = "DELETE FROM ADDRESS WHERE NAME=?";
                        database.execSQL(sql, new Object[]{bundle.getString("name")});
                        database.close();
                        finish();
                    }
                });
                break;

            case 2:
                isr.setTitle("Are you sure to save?");

                isr.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						File path=getFilesDir();
						Log.i("root","root"+path.getPath());
						File data = new File("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db");
						Log.i("root",""+data.exists());
				        if(editName.getText().toString().equals("Fronti test")){
				            database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
				            String sql = "UPDATE ADDRESS SET NAME=?"
				                    + ",MASTERPASSWORD=?,USERPASSWORD=?,PHONE=?,PORT=?,EMAIL=''"
				                    + ",ACCOUNT=?,WIFIPASSWORD=?,MODULE=?,WIFISSID=?"
				                    + ",CONSOLEID=? WHERE NAME=?";
				            database.execSQL(sql, new Object[]{
				                    editName.getText().toString(),
				                    editPwm.getText().toString(),
				                    editPwu.getText().toString(),
				                    editPhone.getText().toString() + ""
				                    + editIP.getText().toString(),
				                    editPort.getText().toString(),
				                    editAccount.getText().toString(),
				                    editWifiPassword.getText().toString(),
				                    editModule.getText().toString(),
				                    editWifiSSID.getText().toString(),
				                    editConsole.getText().toString(),
				                    bundle.getString("name")});
				            database.close();
					        finish();
					    }
                        // Required fields: a name, at least one of the two passwords, and either a
                        // phone number or both IP and port. Otherwise errorDialog(1) is shown.
                        if (!haveInternet())
                            noNetDialog().show();
                        else if (editName.getText().toString().length() != 0
                                && (editPwm.getText().toString().length() != 0 || editPwu
                                .getText().toString().length() != 0)
                                && (editPhone.getText().toString().length() != 0 || (editIP
                                .getText().toString().length() != 0 && editPort
                                .getText().toString().length() != 0))) {
                            // Checks run in order, and the first one that fails shows its dialog:
                            // name shorter than 8 characters gives 5, a port outside 1024 to 65535
                            // gives 3, and the reserved name on a new entry gives 4. Port "80"
                            // fails and "8080" passes.
                            if (editName.getText().toString().length() < 8)
                               errorDialog(5).show();
                            else if (!editPort.getText().toString().equals("")&&(
							            Integer.valueOf(editPort.getText().toString()) < 1024 || Integer
									            .valueOf(editPort.getText().toString()) > 65535))
                                errorDialog(3).show();
                            else if (editName.getText().toString().equals("Fronti test")&&!editMode) {
                                errorDialog(4).show();
                            } else {


                            	// Opened here and not closed on the connection-test path, because
                            	// phoneDialog and broadcastReceiverE still write through this
                            	// handle.
                            	database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
								if (!editMode) {

									code.console=true;


									// A new entry with IP and port is inserted only after
									// consoleService reports ok, so here only the phone number is
									// found and the connection is started.
									if (editIP.getText().toString().length() != 0&&editPort.getText().toString().length() != 0) {
										if (tmgr == null)
											tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
										// If the SIM gives no number, the first PHONE row is used.
										// If the table is empty, getString throws and phoneDialog
										// asks the user. The spinner is shown and count reset only
										// when a stored number was found.
										phone = tmgr.getLine1Number();

										if (phone == null || phone.length() == 0) {


											Cursor cursor = database.query("PHONE",
													new String[]{"PHONE"}, null, null, null, null,
													null);
											try {
												cursor.moveToFirst();
												phone = cursor.getString(0);
												loadingProgress.show();
												count = 0;
											} catch (Exception e) {
												phoneDialog().show();
												e.printStackTrace();
											}
											cursor.close();
										}

										// pingHost resolves the IP and starts consoleService. The
										// insert then happens in broadcastReceiverE.
										if (!editMode) {
											pingHost(editIP.getText().toString(), sitedataActivity.this);
										}else {
											String sql = "UPDATE ADDRESS SET MASTERPASSWORD=?"
													+ ",USERPASSWORD=?,PHONE=?,PORT=?,EMAIL=?"
													+ ",WIFISSID=?,WIFIPASSWORD=?,MODULE=?"
													+ ",CONSOLEID=? WHERE NAME=?";
											database.execSQL(sql, new Object[]{
													editPwm.getText().toString(),
													editPwu.getText().toString(),
													editPhone.getText().toString() + ""
													+ editIP.getText().toString(),
													editPort.getText().toString(),
													editEmail.getText().toString(),
													editWifiSSID.getText().toString(),
													editWifiPassword.getText().toString(),
													editModule.getText().toString(),
													editConsole.getText().toString(),
													bundle.getString("name")});
											database.close();
											finish();
										}

									}else {
										// Without IP and port the row is inserted at once, with an
										// empty VERSION and no ACCOUNT. CONSOLEID gets the console
										// id text followed directly by the password text.
										String sql = "INSERT INTO ADDRESS"
												+ "(NAME,MASTERPASSWORD,USERPASSWORD,PHONE,IP,PORT,VERSION,EMAIL,CONSOLEID,WIFISSID,WIFIPASSWORD,MODULE) VALUES(?,?,?,?,?,?,'',?,?,?,?,?)";
										database.execSQL(sql, new Object[]{
												editName.getText().toString(),
												editPwm.getText().toString(),
												editPwu.getText().toString(),
												editPhone.getText().toString(),
												editIP.getText().toString(),
												editPort.getText().toString(),
												editEmail.getText().toString(),
												editConsole.getText().toString() + ""
												+ editPassword.getText().toString(),
												editWifiSSID.getText().toString(),
												editWifiPassword.getText().toString(),
												editModule.getText().toString()});
										// Sends "$START," plus code.getASCII("0000") to the chosen
										// module before the screen closes.
										send("$START,"+code.getASCII("0000"),editModule.getText().toString());
										database.close();
										finish();
									}


                                } else if(editName.getText().toString().equals("Fronti test")){
                                    String sql = "UPDATE ADDRESS SET NAME=?"
                                            + ",MASTERPASSWORD=?,USERPASSWORD=?,PHONE=?,PORT=?,EMAIL=''"
                                            + ",ACCOUNT=?,CONSOLEID=? WHERE NAME=?";
                                    database.execSQL(sql, new Object[]{
                                            editName.getText().toString(),
                                            editPwm.getText().toString(),
                                            editPwu.getText().toString(),
                                            editPhone.getText().toString() + ""
                                            + editIP.getText().toString(),
                                            editPort.getText().toString(),
                                            editAccount.getText().toString(),
                                            editConsole.getText().toString(),
                                            bundle.getString("name")});
                                    database.close();
                                    finish();
                                } else {
                                    // An ordinary edit rewrites every editable column except NAME
                                    // and matches the row by the original name extra.
                                    String sql = "UPDATE ADDRESS SET MASTERPASSWORD=?"
                                            + ",USERPASSWORD=?,PHONE=?,PORT=?,EMAIL=?"
                                            + ",ACCOUNT=? ,WIFISSID=?,WIFIPASSWORD=?,MODULE=?"
                                            + ",CONSOLEID=? WHERE NAME=?";
                                    database.execSQL(sql, new Object[]{
                                            editPwm.getText().toString(),
                                            editPwu.getText().toString(),
                                            editPhone.getText().toString() + ""
                                            + editIP.getText().toString(),
                                            editPort.getText().toString(),
                                            editEmail.getText().toString(),
                                            editAccount.getText().toString(),
                                            editWifiSSID.getText().toString(),
                                            editWifiPassword.getText().toString(),
                                            editModule.getText().toString(),
                                            editConsole.getText().toString(),
                                            bundle.getString("name")});
                                    database.close();
                                    finish();
                                }

                            }
                        } else
                            errorDialog(1).show();
                    }
                });
                break;
        }
        isr.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return isr.create();
    }

    /**
     * Codes 1 to 5 each set a title, and any other code gives an untitled dialog. Every variant
     * closes on CONFIRM and does nothing else.
     */
    private AlertDialog errorDialog(int error) {
        Builder isr = new AlertDialog.Builder(this);
        switch (error) {
            case 1:
                isr.setTitle("Data lost");
                break;
            case 2:
                isr.setTitle("IP error");
                break;
            case 3:
                isr.setTitle("port error(please select 1024-65535)");
                break;
            case 4:
                isr.setTitle("This name is not use.");
                break;
            case 5:
                isr.setTitle("This name has more than 8 words.");
                break;
        }
        isr.setNegativeButton("CONFIRM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return isr.create();
    }

    private boolean ipcheck(String value) {
        final Pattern testCheck = Pattern
                .compile("");
        return testCheck.matcher(value).matches();
    }


    /**
     * True only when there is an active network, it is connected, and it reports itself available.
     */
    private boolean haveInternet() {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            result = false;
        } else {
            if (!info.isAvailable()) {
                result = false;
            } else
                result = true;
        }
        return result;
    }

    /**
     * If the host does not resolve, the user sees a toast, the spinner stops and no service is
     * started. Once it resolves, openServer starts consoleService and the result arrives as a
     * broadcast.
     */
    public void pingHost(final String host,Context context) {
        try {
            InetAddress.getByName(host);
            boolean status = false;
            if (status)
                status=portTest(host, Integer.valueOf(editPort.getText().toString()));
            Log.i("ping",status+" "+host);
            openServer();
        } catch (Exception e) {
            // a host that does not resolve, or a lookup the platform refuses here
            System.out.println(e.getMessage());
            Toast.makeText(sitedataActivity.this,"Socket connection failed,please check your data or wait a moment",Toast.LENGTH_LONG).show();
            loadingProgress.cancel();
        }

    }

    /**
     * Opens a TCP connection to host:port and closes it again. It returns false when the host is
     * unknown or the connection fails with an IOException, and true otherwise.
     */
    public boolean portTest(final String host,final int port){
        boolean status=true;

        try {

            Socket s = new Socket(host,port);
            s.setSoTimeout(2000);
            s.close();
        } catch (UnknownHostException uh) {
            uh.printStackTrace();
            status=false;
        } catch (IOException ie) {
            ie.printStackTrace();
            status=false;
        }

        return status;
    }




    /**
     * The same receiver is registered on the application context for both the error and ok
     * actions. Its single unregister call in onReceive removes both.
     */
    private void openServer(){
       Intent i= new Intent(this,consoleService.class);
        startService(i);
        getApplicationContext().registerReceiver(broadcastReceiverE,new IntentFilter("com.tw.jalvafen.socketService.error"));
        getApplicationContext().registerReceiver(broadcastReceiverE,new IntentFilter("com.tw.jalvafen.socketService.ok"));
    }
    /**
     * Whatever arrives first stops consoleService and removes this receiver. Error cancels the
     * spinner with a toast, and ok writes the new row.
     */
    private BroadcastReceiver broadcastReceiverE =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(sitedataActivity.this, consoleService.class);
            stopService(i);
            try {
                getApplicationContext().unregisterReceiver(this);
            }catch (Exception e){

		    }
            if (intent.getAction().equals("com.tw.jalvafen.socketService.error")){
                Toast.makeText(sitedataActivity.this,"Socket connection failed,please check your data or wait a moment",Toast.LENGTH_LONG).show();
                loadingProgress.cancel();
            } else{
                Toast.makeText(sitedataActivity.this,"Contract data ok",Toast.LENGTH_LONG).show();
                // Only the first ok inserts. The row gets ACCOUNT 'USER', AGENT '0', the console
                // version and id from the static fields, and LASTLOGIN as milliseconds since the
                // epoch. Later ok broadcasts only raise count.
                if(count==0) {
                    Date time=new Date();
                        String sql = "INSERT INTO ADDRESS"
                                + "(NAME,MASTERPASSWORD,USERPASSWORD,PHONE,IP,PORT,VERSION,EMAIL,ACCOUNT,CONSOLEID,AGENT,APPID,LASTLOGIN) VALUES(?,?,?,?,?,?,?,?,'USER',?,'0',?,?)";
                        database.execSQL(sql, new Object[]{
                                editName.getText().toString(),
                                editPwm.getText().toString(),
                                editPwu.getText().toString(),
                                editPhone.getText().toString(),
                                editIP.getText().toString(),
                                editPort.getText().toString(),
                                String.valueOf(consoleVer),
                                editEmail.getText().toString(),
                                String.valueOf(consoleId),
                                String.valueOf(appID),
                                String.valueOf(time.getTime())});
                    database.close();
                    loadingProgress.cancel();
                    finish();
                }
                count++;
            }
        }
    };


    /**
     * Stops consoleService and removes both receivers, each from the context it was registered on.
     * The catches cover a receiver that was never registered or was already removed.
     */
    @Override
    public void onDestroy(){
        Intent i = new Intent(this, consoleService.class);
        stopService(i);
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        try {
            getApplicationContext().unregisterReceiver(broadcastReceiverE);
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    /**
     * Asks for the user's phone number when neither the SIM nor the PHONE table gives one. An
     * empty entry only shows a toast.
     */
    private AlertDialog phoneDialog() {
        Builder pd = new AlertDialog.Builder(this);
        pd.setTitle("Phone not found,please insert your phone number");
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.edittext, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.editTextSample);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        pd.setView(view);
        pd.setPositiveButton("YES",
			                new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (editText.getText().toString().length() == 0)
                                        Toast.makeText(sitedataActivity.this, "Phone is not null", Toast.LENGTH_LONG).show();
                                    else {
                                        // For a new entry the number is kept in phone, stored in
                                        // the PHONE table through the still-open database, and the
                                        // connection test is started again.
                                        if (!editMode) {

                                            phone = editText.getText().toString();
                                            String sql = "INSERT INTO PHONE VALUES(?)";
                                            database.execSQL(sql, new Object[]{editText.getText().toString()});
                                            pingHost(editIP.getText().toString(), sitedataActivity.this);
                                        }
                                    }
                                }
                            });
        return pd.create();
    }

    /**
     * Builds a string of Length characters, each picked by rnd from AB. Length 4 gives something
     * like "7QK0", and 0 gives an empty string.
     */
    String randomString(int Length ) {
        int mod = AB.length();
        StringBuilder sb = new StringBuilder(Length);

        for (int i=0; i<Length; i++)
            sb.append(AB.charAt(rnd.nextInt(mod)));

        return sb.toString();
    }

    Random rnd = new Random();
    final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Created with the activity, so it posts to the main thread. getDeviceList2 uses only its
     * post, to show the picker from the executor thread, so handleMessage has nothing to do.
     */
    public Handler hdlAPIHandler02 = new Handler() {
        public void handleMessage(Message mMessage) {
        }
    };
    /**
     * Shows the device picker, but only when the last fetch filled deviceList with at least one
     * entry.
     */
    private Runnable mRunnablesetok = new Runnable() {
        @Override
        public void run() {
			if(deviceList.size()>0)
	            deviceListDialog().show();
        }
    };

    /**
     * Turns a login result code into a toast on the UI thread. LOGIN_SUCCESS and any other code
     * fall through to default and show nothing.
     */
    private void runOnUIthread(final int s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (s) {
                    case WRONG_USER_OR_PSW:
                        Toast.makeText(sitedataActivity.this,
                                R.string.wrong_username_or_password,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case USER_NOT_EXIST:
                        Toast.makeText(sitedataActivity.this,
                                R.string.the_user_does_not_exist,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case LOGIN_FAILED:
                        Toast.makeText(sitedataActivity.this,
                                R.string.login_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case CONFIRM_EMAIL:
                        Toast.makeText(sitedataActivity.this,
                                R.string.confirm_your_email,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;

                }
            }
        });

    }

    /**
     * Result codes used only between the login calls and runOnUIthread(int).
     */
    private final int WRONG_USER_OR_PSW = 100;
    private final int USER_NOT_EXIST = 101;
    private final int LOGIN_FAILED = 102;
    private final int CONFIRM_EMAIL = 103;
    private final int LOGIN_SUCCESS = 104;
    /**
     * Maps the register status text to a toast. "410" to "414" and "500" show failure tips, and
     * any other text, including a full response body, shows the success message.
     */
    private void runOnUIthread(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (s.equals("410")){
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_fail_tip2,
                            Toast.LENGTH_SHORT).show();
                }else if (s.equals("411")){
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_fail_tip3,
                            Toast.LENGTH_SHORT).show();
                }else if (s.equals("412")){
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_fail_tip4,
                            Toast.LENGTH_SHORT).show();
                }else if (s.equals("413")){
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_fail_tip5,
                            Toast.LENGTH_SHORT).show();
                }else if (s.equals("414")){
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_fail_tip6,
                            Toast.LENGTH_SHORT).show();
                }else if (s.equals("500")){
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_fail_tip1,
                            Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(sitedataActivity.this,
                            R.string.register_success_and_check_your_email,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

	/**
	 * Dispatches the three buttons registered with this listener in onCreate. Other ids are
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.buttonAccount:
				// The account button logs in through register, using the trimmed email and
				// password.
				final String email = editEmail.getText().toString().trim();
				final String psw = editPassword.getText().toString().trim();

				register(email, psw);
				break;
			case R.id.buttonRegister:
				String reEmail = editEmail.getText().toString().trim();
				String rePassword = editPassword.getText().toString().trim();
				registerEmail(reEmail, rePassword);
				break;
			case R.id.buttonScan:
				// The SMS step runs only when no Wi-Fi password is entered and a console phone
				// number is. The number sent inside the message is the first PHONE row, or empty
				// if there is none.
				if (editWifiPassword.getText().toString().length()==0&&editPhone.getText().toString().length()>0) {
					if (tmgr == null)
						tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					tmgr.getLine1Number();

					database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
					Cursor cursor = database.query("PHONE",
							new String[]{"PHONE"}, null, null, null, null,
							null);
					String phoneNumber = "";
					try {
						cursor.moveToFirst();
						phoneNumber = cursor.getString(0);
					} catch (Exception e) {
					}


					cursor.close();


					database.close();
					// the console answers the SMS with its id, picked up by broadcastReceiver
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
					registerReceiver(broadcastReceiver, intentFilter);
					// The receiver was registered first, so the console's reply is caught. With
					// master password "1234" and stored number "0912345678" the message is
					// "1234990912345678".
					sendSMS(editPwm.getText().toString() + "99" + phoneNumber, this);
				}
				// Provisioning runs after the SMS step whether or not it ran. It needs an SSID and
				// the BSSID of the connected access point, and otherwise does nothing. The
				// hidden-SSID flag is always "YES".
				String apSsid = editWifiSSID.getText().toString().trim();
				String apPassword = editWifiPassword.getText().toString().trim();
				String apBssid = new EspWifiAdminSimple(this).getWifiConnectedBssid();
				String isSsidHiddenStr = "YES";
				if (apSsid == null || apBssid == null
						|| apSsid.length() == 0) {
				} else {
					Toast.makeText(this, R.string.Connecting, Toast.LENGTH_SHORT).show();
					loadingProgress.show();
					new EsptouchAsyncTask().execute(apSsid, apBssid, apPassword,
							isSsidHiddenStr);
				}
				break;
		}
	}

	/**
	 * Posts the email as both umail and uname, with the key. A null status or any exception is
	 * reported as "500".
	 */
	protected void registerEmail(final String umail, final String ukey) {
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				Map<String, String> map2 = new HashMap<>();
				map2.put("umail", umail);
				map2.put("uname", umail);
				map2.put("ukey", ukey);
				try {
					String status = httpManagementAPI.getMethodPOST2(
							"https://iot.cloud.example:8080/v1/mailregister", map2, null);
					if(status!=null) {
						runOnUIthread(status);
					}else{
						runOnUIthread("500");
					}
				} catch (Exception e) {

					e.printStackTrace();
					runOnUIthread("500");
				}
			}
		});
	}

	/**
	 * Maps ResultCode from the login reply: 201 and 202 go on to register, 404, 401 and 200 show
	 * their toasts, and anything else, or no reply, counts as a failed login.
	 */
	protected void login(final String email, final String psw) {
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				Map<String, String> map2 = new HashMap<>();
				map2.put("email", email);
				map2.put("userkey", psw);
				try {
					String info = httpManagementAPI.getMethodPOST(
							"https://iot.cloud.example:8080/v1/userlogin", map2, null);
					if(info!=null){
						JSONObject rdata = new JSONObject(info);
						String errcode=JSONUtils.getString(rdata, "ResultCode", "");

						if (errcode.equals("201")) {
							register(email,psw);
						} else if (errcode.equals("202")) {
							register(email,psw);

						} else if (errcode.equals("404")) {
							runOnUIthread(USER_NOT_EXIST);
						} else if (errcode.equals("401")) {
							runOnUIthread(WRONG_USER_OR_PSW);
						} else if (errcode.equals("200")) {
							runOnUIthread(CONFIRM_EMAIL);
						} else {
							runOnUIthread(LOGIN_FAILED);
						}
					}else{
						runOnUIthread(LOGIN_FAILED);
					}
				} catch (Exception e) {

					e.printStackTrace();
					runOnUIthread(LOGIN_FAILED);
				}
			}
		});
	}



	/**
	 * On code 201 or 202 the uuid and token from "result" go into phoneInfo, which the device-list
	 * calls read. getDeviceList is then queued behind this job. A reply without "code" reads as ""
	 * and counts as failed.
	 */
	protected void register(final String email, final String psw) {
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				Map<String, String> map2 = new HashMap<>();
				map2.put("umail", email);
				map2.put("ukey", psw);
				map2.put("devtype", "android");
				try {
					String info = httpManagementAPI.getMethodPOST(
							"https://iot.cloud.example:8080/v1/emaildevices", map2, null);
					if(info!=null){
						JSONObject rdata = new JSONObject(info);
						if(rdata != null) {
							String errcode=JSONUtils.getString(rdata,"code","");
							if (errcode.equals("201")||errcode.equals("202")) {
								JSONObject rst = JSONUtils.getJSONObject(rdata,"result");
								phoneInfo.setUuid(JSONUtils.getString(rst,"uuid",""));
								phoneInfo.setToken(JSONUtils.getString(rst,"token",""));
								getDeviceList();
								runOnUIthread(LOGIN_SUCCESS);
							} else if (errcode.equals("404")) {
								runOnUIthread(USER_NOT_EXIST);
							} else if (errcode.equals("401")) {
								runOnUIthread(WRONG_USER_OR_PSW);
							} else if (errcode.equals("200")) {
								runOnUIthread(CONFIRM_EMAIL);
							} else {
								runOnUIthread(LOGIN_FAILED);
							}
						}
					}else{
						runOnUIthread(LOGIN_FAILED);
					}
				} catch (Exception e) {

					e.printStackTrace();
					runOnUIthread(LOGIN_FAILED);
				}
			}
		});
	}

	/**
	 * Does nothing until register has stored a uuid. It sends uuid and token as headers and adds
	 * only serials not already in devices.
	 */
	private void getDeviceList() {

		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// connMQTTServer runs after any reply that does not throw, even a null one. An
				// exception, such as a devtype shorter than 6 characters in substring, skips the
				// rest of the list and the MQTT call.
				if (!TextUtils.isEmpty(phoneInfo.getUuid())) {
					Map<String, String> head = new HashMap<>();
					head.put("wislink_auth_uuid", phoneInfo.getUuid());
					head.put("wislink_auth_token", phoneInfo.getToken());
					try {
						String info = httpManagementAPI.getMethodGET(
								"https://iot.cloud.example:8080/v1/mydevices", head, null);
						Log.e(TAG, "info = " + info);
						if(info!=null){
							JSONObject rdata = new JSONObject(info);
							JSONArray devicesInfo = JSONUtils.getJSONArray(rdata, "devices");
							if (devicesInfo != null) {
								for (int i = 0; i < devicesInfo.length(); i++) {
									JSONObject obj = (JSONObject) devicesInfo.get(i);
									if (obj != null) {
										String serial = JSONUtils.getString(obj, "serial", "");
										DeviceInfo d = devices.get(serial);
										if (d == null) {
											d = new DeviceInfo();
											// devtype is the 6-char firm followed by the type
											String tdvtype = JSONUtils.getString(obj,"devtype","");
											String ttype = tdvtype.substring(6);
											String tfirm = tdvtype.substring(0, 6);
											String tuuid = JSONUtils.getString(obj,"uuid","");
											String tname=JSONUtils.getString(obj, "name", "");
											d.setDevsn(tfirm);
											d.setDevtype(ttype);
											d.setSerial(serial);
											d.setUuid(tuuid);
											d.setName(tname);
											Log.e("serial","serial - "+serial);
											if (Utils.isDevices(ttype,tfirm)) {
												devices.put(serial, d);
											}
											
										}
									}
								}
							}
						}
						// Runs once the device list is merged, so the MQTT connection starts with
						// devices already filled in.
						connMQTTServer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Like getDeviceList, but it also collects the name and serial of every listed device into
	 * deviceList for the picker, including devices that Utils.isDevices rejects for devices.
	 */
	private void getDeviceList2() {

		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(phoneInfo.getUuid())) {
					Map<String, String> head = new HashMap<>();
					head.put("wislink_auth_uuid", phoneInfo.getUuid());
					head.put("wislink_auth_token", phoneInfo.getToken());
					// deviceList is replaced on each run. The picker reads it later on the UI
					// thread, so a new fetch replaces what an open picker will see.
					deviceList = new ArrayList<>();
					try {
						String info = httpManagementAPI.getMethodGET(
								"https://iot.cloud.example:8080/v1/mydevices", head, null);
						Log.e(TAG, "info = " + info);
						if(info!=null){
							JSONObject rdata = new JSONObject(info);
							JSONArray devicesInfo = JSONUtils.getJSONArray(rdata, "devices");
							if (devicesInfo != null) {
								for (int i = 0; i < devicesInfo.length(); i++) {
									JSONObject obj = (JSONObject) devicesInfo.get(i);
									if (obj != null) {
										Log.e("obj",obj.toString());
										String serial = JSONUtils.getString(obj, "serial", "");
										String name=JSONUtils.getString(obj, "name", "");
										Log.e("serial","serial - "+serial);
										HashMap<String, String> map = new HashMap<String, String>();
											map.put("name", name);
											map.put("serial", serial);
											deviceList.add(map);
										DeviceInfo d = devices.get(serial);
										if (d == null) {
											d = new DeviceInfo();
											String tdvtype = JSONUtils.getString(obj,"devtype","");
											String ttype = tdvtype.substring(6);
											String tfirm = tdvtype.substring(0, 6);
											String tuuid = JSONUtils.getString(obj,"uuid","");
											d.setDevsn(tfirm);
											d.setDevtype(ttype);
											d.setSerial(serial);
											d.setUuid(tuuid);
											d.setName(name);
											if (Utils.isDevices(ttype,tfirm)) {
												devices.put(serial, d);
											}

										}
									}
								}
							}
						}
						connMQTTServer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Also reached after an exception partway through, so the picker can show the
					// devices collected before it.
					if(deviceList.size()>0)
						hdlAPIHandler02.post(mRunnablesetok);
				}
			}
		});
	}

	/**
	 * Runs on its own thread instead of the executor. The PUT sends devtype and devsn only when
	 * the device is known and has a uuid.
	 */
	private void unBoundDevices(final String serial){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> header = new HashMap<>();
					header.put("wislink_auth_uuid", phoneInfo.getUuid());
					header.put("wislink_auth_token", phoneInfo.getToken());
					Map<String, String> params = new HashMap<>();

					Log.e("serial",serial);
					DeviceInfo d = devices.get(serial);
					// Joining devsn and devtype rebuilds the devtype string that the list calls
					// split at index 6. Firm "ABCDEF" and type "01" give "ABCDEF01".
					if (d != null&&d.getUuid()!=null) {
						params.put("devtype", d.getDevsn()+ d.getDevtype());
						params.put("devsn", d.getSerial());
					}
					String url="https://iot.cloud.example:8080/v1/unclaimdevice";
					String data = HTTPManagementAPI.getInstance()
							.getMethodPUT(url, header, params);
					Log.e(TAG, "data:" + data);
					// Any non-null reply counts as success, and the serial is then removed from
					// devices.
					if (data!=null) {
						devices.remove(serial);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns the SSID of the connected network as WifiInfo gives it, with its quotes, or null
	 * when Wi-Fi is off. It also starts a scan and reads the scan results and saved
	 * configurations.
	 */
	public String  Wifi_Information(WifiManager mWifiManager){
		String SSID=null;
		if(mWifiManager.isWifiEnabled()){
			List<ScanResult> mWifiScanResultList;
			List<WifiConfiguration> mWifiConfigurationList;
			WifiInfo mWifiInfo;
			mWifiManager.startScan();
			mWifiScanResultList = mWifiManager.getScanResults();
			mWifiConfigurationList = mWifiManager.getConfiguredNetworks();
			mWifiInfo = mWifiManager.getConnectionInfo();

			for(int i = 0; i < mWifiScanResultList.size(); i++){
				String BSSID = mWifiScanResultList.get(i).SSID;
				int signalLevel = mWifiScanResultList.get(i).level;
			}
			for (int i = 0; i < mWifiConfigurationList.size() ; i++) {
				String BSSID = mWifiConfigurationList.get(i).SSID;
				int NetworkId = mWifiConfigurationList.get(i).networkId;
			}
			SSID = mWifiInfo.getSSID();
			Log.i("wifi_info","ssid"+SSID);
			int NetworkId = mWifiInfo.getNetworkId();
			int IPADRRESS = mWifiInfo.getIpAddress();
			String IP = String.format("%d.%d.%d.%d", (IPADRRESS & 0xff),(IPADRRESS >> 8 & 0xff), (IPADRRESS >> 16 & 0xff),(IPADRRESS >> 24 & 0xff));
		}
		return SSID;
	}


	/**
	 * Receives any incoming SMS, not only one from the console. Each PDU's body is written to the
	 * console field, so with several parts the last one stays.
	 */
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			Object[] messages = (Object[]) extras.get("pdus");
			SmsMessage[] smsMessages = new SmsMessage[messages.length];
			for (int n = 0; n < messages.length; n++) {
				smsMessages[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
				// Each part replaces the field's text, so only the last part of a multi-part
				// message is kept.
				editConsole.setText(smsMessages[n].getMessageBody().replace("",""));
			}

			// Removes itself after the first delivery. A second Scan registers it again.
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {

			}
		}
	};
	/**
	 * Sends msg to the number in the phone field, with broadcast PendingIntents for the send and
	 * delivery results.
	 */
	public void sendSMS(String msg,Context context) {
		SmsManager smsManager = SmsManager.getDefault();
		Toast.makeText(context,"Send SMS", Toast.LENGTH_SHORT).show();
		Intent itSend = new Intent("SMS_SEND_ACTION");
		Intent itDeliver = new Intent("SMS_DELIVERED_ACTION");
		// Both PendingIntents use request code 0 and flags 0.
		PendingIntent mSendPI = PendingIntent.getBroadcast(
				context, 0, itSend, 0);
		PendingIntent mDeliverPI = PendingIntent.getBroadcast(context, 0, itDeliver, 0);

		smsManager.sendTextMessage(editPhone.getText().toString(), null, msg, mSendPI, mDeliverPI);

	}


	@Override
	protected void initContentView(Bundle contentView) {

	}

	/**
	 * Runs Esptouch provisioning off the UI thread. Its parameters are, in order, SSID, BSSID,
	 * password, and "YES" if the SSID is hidden.
	 */
	private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {

		private final Object mLock = new Object();
		private IEsptouchTask mEsptouchTask;

		@Override
		protected void onPreExecute() {


		}

		@Override
		protected IEsptouchResult doInBackground(String... params) {
			// Only building mEsptouchTask is guarded by the lock. executeForResult runs outside it
			// and blocks the background thread until provisioning ends.
			synchronized (mLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				boolean isSsidHidden = false;
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden,sitedataActivity.this);
			}
			IEsptouchResult result = mEsptouchTask.executeForResult();
			return result;
		}

		@Override
		protected void onPostExecute(IEsptouchResult result) {
			// A cancelled result does nothing. On success the module's BSSID goes into the module
			// field and becomes the target of the delayed $START, after register is queued with
			// the stored credentials.
			if (!result.isCancelled()) {
				if (result.isSuc()) {
					Toast.makeText(sitedataActivity.this,result.getBssid()+"", Toast.LENGTH_SHORT).show();

					editModule.setText(result.getBssid());
					register(Tools.GetValueShare(sitedataActivity.this,"EMAIL"),Tools.GetValueShare(sitedataActivity.this,"PASSWORD"));
					// $START five seconds later, without holding the screen meanwhile
					editModule.postDelayed(new Runnable() {
						@Override
						public void run() {
							send("$START,"+code.getASCII("0000"),editModule.getText().toString());
						}
					}, 5000);
				} else {
					Toast.makeText(sitedataActivity.this, R.string.Connectedfail, Toast.LENGTH_SHORT).show();
				}
                loadingProgress.cancel();
			}
		}

	}



    /**
     * Lists each fetched device as "name - serial" with the first one checked. One Click object
     * serves the list, YES and delete, so both buttons act on the last item tapped.
     */
    public AlertDialog deviceListDialog() {
	    AlertDialog.Builder b = new AlertDialog.Builder(this);
	    String[] statei=new String[deviceList.size()];
	    for(int i=0;i<deviceList.size();i++) {
		    statei[i] = deviceList.get(i).get("name")+" - "+deviceList.get(i).get("serial");
	    }
	    // list clicks remember the choice; -1 is the positive button, -3 the neutral one
	    class Click implements DialogInterface.OnClickListener{
		    private int index=0;
		    public Click(int i){
			    index=i;
		    }

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			    Log.e("which","which - "+which);
			    if (which==-1){
				    editModule.setText(deviceList.get(index).get("serial"));
				    editName.setText(deviceList.get(index).get("name"));
				    send("$START,"+code.getASCII("0000"),	deviceList.get(index).get("serial"));
			    }else	if(which==-3)
					unBoundDevices(deviceList.get(index).get("serial"));
			    else
				    index=which;
		    }
	    }
	    Click click=new Click(0);
	    // The first checked item, 0, matches Click(0), so YES with no tap acts on the first
	    // device. Tapping item 2 sets index to 2, and YES then uses deviceList.get(2).
	    b.setSingleChoiceItems(statei, 0, click);



	    b.setPositiveButton(R.string.yes, click);
	    b.setNeutralButton(R.string.delete, click);
	    b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialogInterface, int i) {
		    }
	    });
	    return b.create();
    }



}
