/*
 * Drives a screen for up to five named remote switches plus an all-switch, for the device whose
 * serial is in baseActivity.serial. initContentView sizes the views from the screen metrics,
 * restores each slot's visibility, name and on/off state from shared-value storage keyed by that
 * serial, and wires the listeners. Each toggle builds a command and either frames it through send,
 * which hands it to R2D, or sends it as an SMS, depending on baseActivity.mode. The static c1–c5
 * strings track on/off states between toggles and are written back to storage on the back key or
 * the exit dialog's yes button. The handler also reacts to discovery messages by registering the
 * found device and opening a TCP connection to it.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.util.Utils;

import ralroro.fronti.aclibrary.MessageService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device settings such as serial, mode, appID and upw are read through baseActivity, and the view
 * fields below are only assigned in initContentView, so they are null until that has run.
 */
public class swichActivity extends BaseActivity {
    private RelativeLayout bar;
    static ImageButton buttonBack;
    static TextView textTitle;
    static TextView textSetup;
    static TextView textSetup1;
    static TextView textSetup2;
    static TextView textSetup3;
    static TextView textSetup4;
    static TextView textSetup5;
    /**
     * switch1 to switch5 each drive one output of the device, while switch6 sets all five at once
     * and is only shown checked when all five are on.
     */
    public static Switch switch1;
    public static Switch switch2;
    /**
     * Holds the rename dialog opened most recently; every OK or cancel handler dismisses whatever
     * dialog this field refers to at the moment of the click.
     */
    private AlertDialog dialog1;
    public static Switch switch3;
    public static Switch switch4;
    public static Switch switch5;
    public static Switch switch6;


    /**
     * power_text1 to power_text6 are the slot labels; tapping one opens the rename dialog for that
     * slot, and their text is what gets stored as the slot name.
     */
    TextView power_text1, power_text2, power_text3, power_text4, power_text5, power_text6;
    String power_number;

    /**
     * A visible row means the slot is in use; add() scans these rows in order to find the first
     * free one.
     */
    LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5;

    /**
     * Screen size in pixels, captured once in initContentView and used to size the bar, back
     * button and texts in proportion to the display.
     */
    int vHeight;
    int vWidth;
    TextView text;

    Button add_switch;
    Button taoo;

    /**
     * Points to the edit box of the rename dialog opened last, because each dialog method
     * reassigns it, and OK handlers read it when they are clicked.
     */
    EditText rename;


    static ImageButton switch1off;
    static ImageButton switch1on;
    static ImageButton switch2off;
    static ImageButton switch2on;
    static ImageButton switch3off;
    static ImageButton switch3on;
    static ImageButton switch4off;
    static ImageButton switch4on;
    static ImageButton switch5off;
    static ImageButton switch5on;
    static ImageButton switchAllon;
    static ImageButton switchAlloff;

    /**
     * "1" means on and "0" means off for switches 1–5; being static, they are shared by every
     * instance of this screen, and initContentView resets them before loading the stored states.
     */
    public static String c1 = "0", c2 = "0", c3 = "0", c4 = "0", c5 = "0";

    @Override
    protected void handler(Message msg) {
        // Only two message kinds are handled; every other value of msg.what falls through with no
        // effect.
        switch (msg.what) {
            case DEVICE_D2R:
                if (msg.obj != null) {
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        String serial = bundle.getString("serial");
                        // The bundle is only looked at when its serial matches the device this
                        // screen controls, so messages for other devices are ignored.
                        if (serial != null && serial.equals(baseActivity.serial)) {
                            bundle.getString("D2R");
                        }
                    }
                }
                break;

            case PHONE_FIND_DEVICE:
                if (msg.obj != null) {
                    // The message object is cast to a String here, so a discovery message must
                    // carry its JSON text as obj.
                    findDevice((String) msg.obj);
                }
                break;
        }
    }

    /**
     * Parses a discovery reply in JSON. The keys type, firm, IP, PROT and state are required, then
     * SERIAL, and MAC for unseen devices; a missing or wrongly typed key throws JSONException,
     * which the catch at the end prints, so the reply is dropped without adding or changing
     * anything.
     */
    protected void findDevice(String sendmsg) {

        try {
            JSONObject obj = new JSONObject(sendmsg);
            String type = obj.getString("type");
            String firm = obj.getString("firm");
            String ip = obj.getString("IP");
            int port = obj.getInt("PROT");
            int state = obj.getInt("state");
            // Replies from hardware that Utils.isDevices does not accept are dropped before the
            // serial is even read.
            if (!Utils.isDevices(type, firm)) {
                return;
            }
            // A state of 0 ends processing here, so such a device is neither added nor
            // reconnected.
            if (state == 0) {
                return;
            }
            String serial = obj.getString("SERIAL");
            DeviceInfo info = devices.get(serial);
            // A serial not yet in the devices map gets a new DeviceInfo, is marked online, bound,
            // stored in the map and then connected over TCP.
            if (info == null) {
                info = new DeviceInfo();
                info.setDevsn(firm);
                info.setDevtype(type);
                info.setSerial(serial);

                // The default name is "fronti-" plus the last four characters of the serial, for
                // example "ABC12345" becomes "fronti-2345"; substring needs a serial of at least
                // four characters, and a shorter one throws StringIndexOutOfBoundsException, which
                // the JSON catch does not handle.
                info.setName("fronti-" + info.getSerial().substring(info.getSerial().length() - 4, info.getSerial().length()));
                info.setMac(obj.getString("MAC"));
                info.setIP(ip);
                info.setPORT(port);
                info.online = true;
                Log.e(TAG, "addDeviceInfo -->  dev：" + info.getDevsn() + " - type:" + info.getDevtype());
                bindingDevice(info);
                devices.put(serial, info);
                /**
                 * TCP連接
                 */
                MessageService.getInstance().tcpConnect(serial, ip, port);
            } else {
                // A known device is only refreshed and reconnected while it has no IP yet; once an
                // IP is recorded, later discovery replies for it change nothing.
                if (info != null && info.getIP() == null) {
                    info.setDevsn(firm);
                    info.setDevtype(type);
                    info.online = true;
                    if (info.getIP() == null || info.getPORT() == 0) {
                        info.setPORT(port);
                        info.setIP(ip);
                    }
                    bindingDevice(info);
                    /**
                     * TCP連接
                     */
                    MessageService.getInstance().tcpConnect(serial, ip, port);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Frames a command as appID, a comma, the command, then "*", the result of code.xor over
     * everything before it, and "/". With appID "A" and command "$SET,x" the text passed to
     * code.xor is "A,$SET,x" and the frame sent is that text followed by "*", the xor result and
     * "/".
     */
    public  void  send(final String cmd){
        Log.e("serial", "serial - " + baseActivity.serial);
        String s = "";
        s += baseActivity.appID + ",";
        s += cmd;
        s += "*" + code.xor(s) + "/";
        Log.e("serial", "cmd- " + s);
        // The framed string goes to the device identified by baseActivity.serial, so the serial
        // must be set before any switch is toggled.
        R2D(baseActivity.serial, s);
    }

    /**
     * 初始化介面
     */

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Views are looked up after setContentView, and everything below depends on those lookups
        // having found their ids in this layout.
        setContentView(R.layout.switch_activity);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vWidth = dm.widthPixels;
        vHeight = dm.heightPixels;
        bar = (RelativeLayout) findViewById(R.id.bar);
        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        textTitle = (TextView) findViewById(R.id.textTitle);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        // Sizes follow the screen: with a 1080 x 1920 display the bar is 1920 / 12 = 160 px high,
        // the title text 160 * 2 / 5 = 64 px, the back button 128 x 128 px and its left margin
        // 1080 / 30 = 36 px.
        barParams.height = vHeight / 12;
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, barParams.height * 2 / 5);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) buttonBack.getLayoutParams();
        backParams.height = barParams.height * 4 / 5;
        backParams.width = barParams.height * 4 / 5;
        backParams.leftMargin = vWidth / 30;

        textSetup = (TextView) findViewById(R.id.setupSwich);
        textSetup1 = (TextView) findViewById(R.id.setupAlarm1);
        textSetup2 = (TextView) findViewById(R.id.setupAlarm2);
        textSetup3 = (TextView) findViewById(R.id.setupAlarm3);
        textSetup4 = (TextView) findViewById(R.id.setupAlarm4);
        textSetup5 = (TextView) findViewById(R.id.setupAlarm5);

        // Integer division sets the setup text size: 1920 / 25 gives 76 px rather than 76.8.
        textSetup.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);
        textSetup1.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);
        textSetup2.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);
        textSetup3.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);
        textSetup4.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);
        textSetup5.setTextSize(TypedValue.COMPLEX_UNIT_PX, vHeight / 25);

        RelativeLayout.LayoutParams setupParams = (RelativeLayout.LayoutParams) textSetup.getLayoutParams();
        setupParams.leftMargin = vWidth / 40;
        setupParams.bottomMargin = vWidth / 40;

        switch1 = (Switch) findViewById(R.id.switch1);
        switch2 = (Switch) findViewById(R.id.switch2);
        switch3 = (Switch) findViewById(R.id.switch3);
        switch4 = (Switch) findViewById(R.id.switch4);
        switch5 = (Switch) findViewById(R.id.switch5);
        switch6 = (Switch) findViewById(R.id.switch6);


        power_text1 = (TextView) findViewById(R.id.switch_text);
        power_text2 = (TextView) findViewById(R.id.switch_text2);
        power_text3 = (TextView) findViewById(R.id.switch_text3);
        power_text4 = (TextView) findViewById(R.id.switch_text4);
        power_text5 = (TextView) findViewById(R.id.switch_text5);
        power_text6 = (TextView) findViewById(R.id.switch_text6);

        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        layout_5 = (LinearLayout) findViewById(R.id.layout_5);

        text = (TextView) findViewById(R.id.text);
        add_switch = (Button) findViewById(R.id.add_switch);


        /*save*/
        String state1 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH1");
        String state2 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH2");
        String state3 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH3");
        String state4 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH4");
        String state5 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH5");
        String state6 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH6");
        // The _SWITCHn keys read above mark a slot as in use and the _SWITCH_ON_n keys hold the
        // last saved on/off state; each is compared with "1", so any other stored value means
        // unused or off.
        String switch_1 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH_ON_1");
        String switch_2 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH_ON_2");
        String switch_3 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH_ON_3");
        String switch_4 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH_ON_4");
        String switch_5 = Tools.GetValueShare(this, baseActivity.serial + "_SWITCH_ON_5");
        // The add button listener is wired before the saved states are restored; add() only
        // registers a listener and opens nothing by itself.
        add();
        c1 = c2 = c3 = c4 = c5 = "0"; // this module's saved states, not the last screen's
        // setChecked does not trigger the OnClickListener set further down, so restoring a saved
        // state sends no command to the device.
        if (switch_1.equals("1")) {
            c1="1";
            switch1.setChecked(true);
        }
        if (switch_2.equals("1")) {
            c2="1";
            switch2.setChecked(true);
        }
        if (switch_3.equals("1")) {
            c3="1";
            switch3.setChecked(true);
        }
        if (switch_4.equals("1")) {
            c4="1";
            switch4.setChecked(true);
        }
        if (switch_5.equals("1")) {
            c5="1";
            switch5.setChecked(true);
        }
        // The all-switch is restored as checked only when every one of the five states is "1"; for
        // example "11011" leaves it unchecked.
        if ((c1+c2+c3+c4+c5).equals("11111")) {
            switch6.setChecked(true);
        }
        // Rows are only ever made visible here; a slot not flagged "1" keeps whatever visibility
        // the layout gives it, and its stored name is not loaded.
        if (state1.equals("1")) {
            layout_1.setVisibility(View.VISIBLE);
            power_text1.setText(Tools.GetValueShare(this, baseActivity.serial + "_SWITCH1_NAME"));
        }
        if (state2.equals("1")) {
            layout_2.setVisibility(View.VISIBLE);
            power_text2.setText(Tools.GetValueShare(this, baseActivity.serial + "_SWITCH2_NAME"));
        }
        if (state3.equals("1")) {
            layout_3.setVisibility(View.VISIBLE);
            power_text3.setText(Tools.GetValueShare(this, baseActivity.serial + "_SWITCH3_NAME"));

        }
        if (state4.equals("1")) {
            layout_4.setVisibility(View.VISIBLE);
            power_text4.setText(Tools.GetValueShare(this, baseActivity.serial + "_SWITCH4_NAME"));

        }
        if (state5.equals("1")) {
            layout_5.setVisibility(View.VISIBLE);
            power_text5.setText(Tools.GetValueShare(this, baseActivity.serial + "_SWITCH5_NAME"));

        }
        // Slot 6 has no row to show or hide, so only its stored name is restored.
        if (state6.equals("1")) {

            power_text6.setText(Tools.GetValueShare(this, baseActivity.serial + "_SWITCH6_NAME"));

        }

        // isChecked already reflects the new position when the click arrives. In network mode c1
        // is updated and a $SET command is sent; in SMS mode upw plus "11" or "10" is texted, for
        // example upw "1234" switched on gives "1234111", and c1 keeps its previous value, so a
        // later save stores that older value.
        switch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch1.isChecked() == true) {
                    if(baseActivity.mode) {
                        c1 = "1";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100310031");
                    }else baseActivity.sendSMS(baseActivity.upw + "111", swichActivity.this);
                } else {
                    if(baseActivity.mode) {
                        c1 = "0";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100310030");
                    }else baseActivity.sendSMS(baseActivity.upw + "110", swichActivity.this);
                }
            }
        });
        // Follows the same pattern as switch1, with 2 as the middle SMS digit and a command that
        // differs from switch1's only in its switch group.
        switch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch2.isChecked() == true) {
                    if(baseActivity.mode) {
                        c2 = "1";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100320031");
                    }else baseActivity.sendSMS(baseActivity.upw + "121", swichActivity.this);
                } else {
                    if(baseActivity.mode) {
                        c2 = "0";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100320030");
                    }else baseActivity.sendSMS(baseActivity.upw + "120", swichActivity.this);
                }

            }
        });
        switch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch3.isChecked() == true) {
                    if(baseActivity.mode) {
                        c3 = "1";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100330031");
                    }else baseActivity.sendSMS(baseActivity.upw + "131", swichActivity.this);
                } else {
                    if(baseActivity.mode) {
                        c3 = "0";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100330030");
                    }else baseActivity.sendSMS(baseActivity.upw + "130", swichActivity.this);
                }

            }
        });
        switch4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch4.isChecked() == true) {
                    if(baseActivity.mode) {
                        c4 = "1";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100340031");
                    }else baseActivity.sendSMS(baseActivity.upw + "141", swichActivity.this);
                } else {
                    if(baseActivity.mode) {
                        c4 = "0";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100340030");
                    }else baseActivity.sendSMS(baseActivity.upw + "140", swichActivity.this);
                }

            }
        });
        switch5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch5.isChecked() == true) {
                    if(baseActivity.mode) {
                        c5 = "1";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100350031");
                    }else baseActivity.sendSMS(baseActivity.upw + "151", swichActivity.this);
                } else {
                    if(baseActivity.mode) {
                        c5 = "0";
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100350030");
                    }else baseActivity.sendSMS(baseActivity.upw + "150", swichActivity.this);
                }

            }
        });

        // Unlike switches 1–5, the all-switch updates c1–c5 in both modes before sending.
        switch6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch6.isChecked() == true) {
                    c1 = "1";
                    c2 = "1";
                    c3 = "1";
                    c4 = "1";
                    c5 = "1";
                    // These setChecked calls do not fire the individual click listeners, so one
                    // combined command is sent instead of five separate ones.
                    switch1.setChecked(true);
                    switch2.setChecked(true);
                    switch3.setChecked(true);
                    switch4.setChecked(true);
                    switch5.setChecked(true);
                    if(baseActivity.mode) {
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100360031");
                    }else baseActivity.sendSMS(baseActivity.upw + "161", swichActivity.this);
                } else {
                    c1 = "0";
                    c2 = "0";
                    c3 = "0";
                    c4 = "0";
                    c5 = "0";
                    switch1.setChecked(false);
                    switch2.setChecked(false);
                    switch3.setChecked(false);
                    switch4.setChecked(false);
                    switch5.setChecked(false);
                    if(baseActivity.mode) {
                        send( "$SET," + code.getASCII(baseActivity.upw) + "003100360030");
                    }else baseActivity.sendSMS(baseActivity.upw + "160", swichActivity.this);
                }

            }
        });


        // Tapping a label opens the rename dialog for that slot, which can also retire the slot
        // through its cancel button.
        power_text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text1();
            }
        });


        power_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text2();
            }
        });

        power_text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text3();
            }
        });
        power_text4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text4();
            }
        });
        power_text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text5();
            }
        });
        // Slot 6 uses an inline rename dialog whose cancel button is hidden, so its name can be
        // set but the slot cannot be retired from here.
        power_text6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(swichActivity.this);
                dialog1 = builder.create();
                View ac = LayoutInflater.from(swichActivity.this).inflate(R.layout.rename, null);
                dialog1.setView(ac);
                dialog1.show();

                Button button_ok = (Button) ac.findViewById(R.id.button_ok);
                Button button_cancel = (Button) ac.findViewById(R.id.button_cancel);
                rename = (EditText) ac.findViewById(R.id.rename);
                button_cancel.setVisibility(View.INVISIBLE);
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK shows the new name, closes the dialog and stores both the in-use flag
                        // and the name for slot 6.
                        String name = rename.getText().toString();
                        power_text6.setText(name);
                        dialog1.dismiss();
                        Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH6", "1");
                        Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH6_NAME", rename.getText().toString());

                    }
                });
            }

        });

    }


    /**
     * Opens the rename dialog for slot 1, prefilled with the current label. OK keeps the slot and
     * stores its name; cancel retires the slot.
     */
    public void text1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog1 = builder.create();
        View ac = LayoutInflater.from(this).inflate(R.layout.rename, null);
        dialog1.setView(ac);
        dialog1.show();

        Button button_ok = (Button) ac.findViewById(R.id.button_ok);
        Button button_cancel = (Button) ac.findViewById(R.id.button_cancel);
        rename = (EditText) ac.findViewById(R.id.rename);
        rename.setText(power_text1.getText());

        rename.requestFocus();

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = rename.getText().toString();
                power_text1.setText(name);
                // Writing "1" marks the slot as used, so initContentView shows its row and name
                // the next time the screen opens.
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH1", "1");
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH1_NAME", rename.getText().toString());

                dialog1.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel blanks the label, unchecks the switch without sending any command, hides
                // the row and stores the flag as "0". The stored name is left in place but is not
                // shown again, because names are only loaded for flagged slots.
                power_text1.setText(" ");
                switch1.setChecked(false);
                layout_1.setVisibility(View.GONE);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH1", "0");

                dialog1.dismiss();
            }
        });
    }


    /**
     * Handles OK and cancel for slot 2 in the same way as text1, using power_text2, switch2 and
     * layout_2.
     */
    public void text2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog1 = builder.create();
        View ac = LayoutInflater.from(this).inflate(R.layout.rename, null);
        dialog1.setView(ac);
        dialog1.show();

        Button button_ok = (Button) ac.findViewById(R.id.button_ok);
        Button button_cancel = (Button) ac.findViewById(R.id.button_cancel);
        rename = (EditText) ac.findViewById(R.id.rename);
        rename.setText(power_text2.getText());

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = rename.getText().toString();
                power_text2.setText(name);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH2", "1");
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH2_NAME", rename.getText().toString());
                dialog1.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                power_text2.setText(" ");
                switch2.setChecked(false);
                layout_2.setVisibility(View.GONE);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH2", "0");

                dialog1.dismiss();
            }
        });
    }


    /**
     * Handles OK and cancel for slot 3 in the same way as text1, using power_text3, switch3 and
     * layout_3.
     */
    public void text3() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog1 = builder.create();
        View ac = LayoutInflater.from(this).inflate(R.layout.rename, null);
        dialog1.setView(ac);
        dialog1.show();

        Button button_ok = (Button) ac.findViewById(R.id.button_ok);
        Button button_cancel = (Button) ac.findViewById(R.id.button_cancel);
        rename = (EditText) ac.findViewById(R.id.rename);
        rename.setText(power_text3.getText());


        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = rename.getText().toString();
                power_text3.setText(name);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH3", "1");
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH3_NAME", rename.getText().toString());
                dialog1.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                power_text3.setText(" ");
                switch3.setChecked(false);
                layout_3.setVisibility(View.GONE);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH3", "0");

                dialog1.dismiss();
            }
        });

    }


    /**
     * Handles OK and cancel for slot 4 in the same way as text1, using power_text4, switch4 and
     * layout_4.
     */
    public void text4() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog1 = builder.create();
        View ac = LayoutInflater.from(this).inflate(R.layout.rename, null);
        dialog1.setView(ac);
        dialog1.show();

        Button button_ok = (Button) ac.findViewById(R.id.button_ok);
        Button button_cancel = (Button) ac.findViewById(R.id.button_cancel);
        rename = (EditText) ac.findViewById(R.id.rename);
        rename.setText(power_text4.getText());


        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = rename.getText().toString();
                power_text4.setText(name);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH4", "1");
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH4_NAME", rename.getText().toString());
                dialog1.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                power_text4.setText(" ");
                switch4.setChecked(false);
                layout_4.setVisibility(View.GONE);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH4", "0");

                dialog1.dismiss();
            }
        });
    }


    /**
     * Handles OK and cancel for slot 5 in the same way as text1, using power_text5, switch5 and
     * layout_5.
     */
    public void text5() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog1 = builder.create();
        View ac = LayoutInflater.from(this).inflate(R.layout.rename, null);
        dialog1.setView(ac);
        dialog1.show();

        Button button_ok = (Button) ac.findViewById(R.id.button_ok);
        Button button_cancel = (Button) ac.findViewById(R.id.button_cancel);
        rename = (EditText) ac.findViewById(R.id.rename);
        rename.setText(power_text5.getText());


        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = rename.getText().toString();
                power_text5.setText(name);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH5", "1");
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH5_NAME", rename.getText().toString());
                dialog1.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                power_text5.setText(" ");
                switch5.setChecked(false);
                layout_5.setVisibility(View.GONE);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH5", "0");

                dialog1.dismiss();
            }
        });

    }


    /**
     * Fills the first free slot in order 1 to 5, where free means INVISIBLE or GONE. With rows 1
     * and 2 visible and row 3 gone, a click opens text3, shows row 3 and toasts "3"; once all five
     * rows are visible only the limit message appears.
     */
    public void add() {
        add_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layout_1.getVisibility() == View.INVISIBLE || layout_1.getVisibility() == View.GONE) {
                    text1();
                    // The row is shown right after its dialog opens; pressing cancel in that
                    // dialog hides it again and clears its flag.
                    layout_1.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_SHORT).show();

                } else if (layout_2.getVisibility() == View.INVISIBLE || layout_2.getVisibility() == View.GONE) {
                    text2();
                    layout_2.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "2", Toast.LENGTH_SHORT).show();

                } else if (layout_3.getVisibility() == View.INVISIBLE || layout_3.getVisibility() == View.GONE) {
                    text3();
                    layout_3.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "3", Toast.LENGTH_SHORT).show();

                } else if (layout_4.getVisibility() == View.INVISIBLE || layout_4.getVisibility() == View.GONE) {
                    text4();
                    layout_4.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "4", Toast.LENGTH_SHORT).show();

                } else if (layout_5.getVisibility() == View.INVISIBLE || layout_5.getVisibility() == View.GONE) {
                    text5();
                    layout_5.setVisibility(View.VISIBLE);

                    Toast.makeText(getApplicationContext(), "5", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Yon can't add any more", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Finishes the screen without writing c1–c5 to storage, unlike the back key and the exit
     * dialog.
     */
    public void close(View view) {
        finish();
    }


    /**
     * Builds an exit confirmation. Yes stores c1–c5 under the _SWITCH_ON_n keys and finishes; No
     * has an empty handler, so the screen stays open.
     */
    private AlertDialog alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.checkexit);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_1", c1);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_2", c2);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_3", c3);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_4", c4);
                Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_5", c5);
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    ;





    /**
     * Only the back key saves c1–c5, and it does so before the event is passed on, so the states
     * are already stored when the screen closes; every other key goes straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_1", c1);
            Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_2", c2);
            Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_3", c3);
            Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_4", c4);
            Tools.SetValueShare(swichActivity.this, baseActivity.serial + "_SWITCH_ON_5", c5);
        }
        return super.onKeyDown(keyCode, event);
    }


}
