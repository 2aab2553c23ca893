/*
 * Shows the alarm history of the device whose serial is in baseActivity.serial, newest entry
 * first. refresh asks for the list either as an $ALMLIST command over the network, framed by send,
 * or as two SMS codes when baseActivity.mode is false. handler reacts to D2R replies for that
 * serial by showing the spinner at the start marker and closing it at the end marker. It also
 * registers devices reported by discovery JSON and opens a TCP link to them. The static alarmlist,
 * vWidth and isLoading are shared by the activity and MinitorAdapter, which draws its rows
 * straight from alarmlist.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.util.Utils;

import ralroro.fronti.aclibrary.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class minitorActivity extends BaseActivity {
    private RelativeLayout bar;
    private TextView textTitle;
    static ImageButton buttonBack;
    static ListView listView;
    static MinitorAdapter minitorAdapter;
    /**
     * Each map is one row that MinitorAdapter reads through the keys type, sensor, dspNumber and
     * time; refresh replaces it with a new empty list before asking for a new one.
     */
    static ArrayList<HashMap<String, String>> alarmlist;
    static ProgressDialog loadingProgress;
    Dialog downloadDialog;

    /**
     * Set from the display metrics in initContentView; MinitorAdapter sizes its row margins and
     * text from vWidth, so rows must not be built before that runs.
     */
    static int vWidth, vHeight;
    static int count = 0;
    static Timer timer;

    Handler handler = new Handler() {
    };

    @Override
    protected void handler(Message msg) {

        // Message codes other than these two are ignored.
        switch (msg.what) {

            case PHONE_FIND_DEVICE:
                if (msg.obj != null) {

                    findDevice((String) msg.obj);

                }
                break;
            case DEVICE_D2R:
                if (msg.obj != null) {
                    Bundle data = (Bundle) msg.obj;

                    if (data != null) {
                        String rserial = data.getString("serial");
                        // The literal-first null check keeps a missing serial from throwing, and
                        // replies for any other device are dropped.
                        if (null != rserial && rserial.equals(baseActivity.serial)) {
                            String mmsg = data.getString("D2R");

                            // Both checks run on the same payload, so one that holds both markers
                            // shows the spinner and then cancels it straight away.
                            if (mmsg.contains("ALMDSPSTART")) {
                                loadingProgress.show();
                            }
                            if (mmsg.contains("$ALMDSPEND")) {

                                loadingProgress.cancel();
                            }

                        }
                    }
                }
                break;
        }
    }

    /**
     * Parses a discovery report and, for a supported device with a nonzero state, either registers
     * it or fills in a known entry that has no IP yet. Each key read here must be present: a
     * missing key or wrong type throws JSONException, which is caught below, and nothing is stored
     * or connected.
     */
    protected void findDevice(String sendmsg) {
        JSONObject json;
        try {
            json = new JSONObject(sendmsg);
            String type = json.getString("type");
            String firm = json.getString("firm");
            String ip = json.getString("IP");
            int port = json.getInt("PROT");

            final int state = json.getInt("state");
            if (Utils.isDevices(type, firm)) {

                if (state != 0) {
                    String serial = json.getString("SERIAL");
                    DeviceInfo info = devices.get(serial);
                    if (null == info) {
                        info = new DeviceInfo();
                        info.setDevsn(firm);
                        info.setDevtype(type);
                        info.setSerial(serial);
                        // The default name uses the last four characters of the serial, so a
                        // serial ending in 1A2B gives Outlet-1A2B.
                        info.setName("Outlet-" + info.getSerial().substring(info.getSerial().length() - 4,
                                info.getSerial().length()));
                        info.setMac(json.getString("MAC"));
                        info.setIP(ip);
                        info.setPORT(port);
                        info.online = true;
                        Log.e(TAG, "addDeviceInfo -->  dev：" + info.getDevsn() + " - type:"
                                + info.getDevtype());
                        bindingDevice(info);
                        devices.put(serial, info);
                        MessageService.getInstance().tcpConnect(serial, ip, port);
                    } else if (null != info && info.getIP() == null) {
                        info.setDevsn(firm);
                        info.setDevtype(type);
                        info.online = true;
                        if (info.getIP() == null || info.getPORT() == 0) {
                            info.setPORT(port);
                            info.setIP(ip);
                        }
                        bindingDevice(info);
                        MessageService.getInstance().tcpConnect(serial, ip, port);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frames a command as appID,msg*checksum/, where the checksum is code.xor of the text before
     * the asterisk; with appID 7 and msg $ALMLIST,x the text hashed is 7,$ALMLIST,x.
     */
    public void send(String msg) {
        Log.e("serial", "serial - " + baseActivity.serial);
        String cmd = "";
        cmd = "" + baseActivity.appID;
        cmd += "," + msg;
        cmd += "*" + code.xor(cmd) + "/";
        Log.e("serial", "cmd- " + cmd);
        R2D(baseActivity.serial, cmd);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.minitor_activity);
        loadingProgress = new ProgressDialog(this);
        loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgress.setMessage("Please wait...");
        loadingProgress.setIndeterminate(false);
        loadingProgress.setCancelable(true);

        alarmlist = new ArrayList<HashMap<String, String>>();
        minitorAdapter = new MinitorAdapter(this);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        vWidth = dm.widthPixels;
        vHeight = dm.heightPixels;

        bar = (RelativeLayout) findViewById(R.id.bar);
        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        textTitle = (TextView) findViewById(R.id.textTitle);
        LinearLayout.LayoutParams bar_params = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
        // The title bar takes a twelfth of the screen height and everything in it scales from
        // that: with vHeight 1920 the bar is 160 px, the title text 64 px, the back button 128 px
        // square, and with vWidth 1080 its left margin is 36 px.
        bar_params.height = (int) (vHeight / 12);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, bar_params.height * 2 / 5);
        RelativeLayout.LayoutParams back_params = (android.widget.RelativeLayout.LayoutParams) buttonBack
                .getLayoutParams();
        back_params.height = bar_params.height * 4 / 5;
        back_params.width = bar_params.height * 4 / 5;
        back_params.leftMargin = (int) (vWidth / 30);

        downloadDialog = downloadDialog();
        isLoading = false; // an ALMLIST left unanswered by an earlier screen holds no new one back

        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(minitorAdapter);

    }

    /**
     * The signature, with a View parameter, fits an onClick attribute in the layout.
     */
    public void refresh(View view) {
        if (baseActivity.mode) {
            // isLoading blocks a second request while one is in progress; within this class only
            // initContentView clears it again.
            if (!isLoading) {
                isLoading = true;
                // Clearing code.lastDsp and swapping in an empty alarmlist makes the answer build
                // a fresh list, not add to the previous one.
                code.lastDsp = "";
                alarmlist = new ArrayList<HashMap<String, String>>();

                String mstr = "";
                mstr += code.getASCII(baseActivity.mpw);

                send("$ALMLIST," + code.getASCII(baseActivity.mpw));
            }
        } else {
            // When mode is false the list is requested by two SMS messages made of the user
            // password followed by 92 and 93.
            baseActivity.sendSMS(baseActivity.upw + "92", this);
            baseActivity.sendSMS(baseActivity.upw + "93", this);
        }

    }

    public void close(View view) {
        finish();
    }

    /**
     * Static so that it outlives a single instance of the screen, which is why initContentView
     * resets it.
     */
    static boolean isLoading = false;
    /**
     * Tells the adapter to redraw from alarmlist; notifyDataSetChanged has to run on the UI
     * thread, so this is meant to be posted to a Handler.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("complete", "checkpoint");
            minitorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Yes finishes the activity; No has an empty listener, so the dialog just closes.
     */
    private AlertDialog alertDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Are you sure exit FS330A APP? ");
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Touching outside does not close this dialog, but setCancelable is never called, so the back
     * key still can.
     */
    private Dialog downloadDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        ProgressBar pbar = new ProgressBar(this);
        builder.setTitle("Loading...,Please wait a moment");
        builder.setView(pbar);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Static, so it holds no activity reference and reads the outer class's static alarmlist and
     * vWidth directly.
     */
    static class MinitorAdapter extends BaseAdapter {
        LayoutInflater myInflater;

        public MinitorAdapter(Context mContext) {
            this.myInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            int getCount = 0;
            if (alarmlist == null) {
                getCount = 0;
            } else {
                getCount = alarmlist.size();
            }
            return getCount;
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null, so rows can be read only from alarmlist, not through
            // the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every size and color below is set again on each call
            // to override what the previous row left.
            if (convertView == null)
                convertView = myInflater.inflate(R.layout.minitor_cell, null);
            TextView type = (TextView) convertView.findViewById(R.id.textType);
            TextView time = (TextView) convertView.findViewById(R.id.textTime);
            TextView sensor = (TextView) convertView.findViewById(R.id.textSenser);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) type.getLayoutParams();
            // Margins are vWidth/40 and text vWidth/20: on a 1080 px wide screen that is 27 px and
            // 54 px.
            params.leftMargin = vWidth / 40;
            params.topMargin = vWidth / 40;
            type.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
            params = (RelativeLayout.LayoutParams) time.getLayoutParams();
            params.rightMargin = vWidth / 40;
            params.topMargin = vWidth / 40;
            time.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);
            params = (RelativeLayout.LayoutParams) sensor.getLayoutParams();
            params.leftMargin = vWidth / 40;
            params.bottomMargin = vWidth / 40;
            sensor.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth / 20);

            // Rows are shown in reverse list order
            if (alarmlist.get((alarmlist.size() - 1 - position)).get("dspNumber") != null
                    && !alarmlist.get((alarmlist.size() - 1 - position)).get("dspNumber").equals("")) {
                type.setText(alarmlist.get((alarmlist.size() - 1 - position)).get("type") + " - "
                        + alarmlist.get((alarmlist.size() - 1 - position)).get("sensor") + " - "
                        + alarmlist.get((alarmlist.size() - 1 - position)).get("dspNumber"));
            } else {
                type.setText(alarmlist.get((alarmlist.size() - 1 - position)).get("type") + " - "
                        + alarmlist.get((alarmlist.size() - 1 - position)).get("sensor"));
            }
            time.setText(alarmlist.get((alarmlist.size() - 1 - position)).get("time"));

            // The sensor value must be a numeric string. Values 1 to 19 map to setup70[s-1], 20 to
            // 93 to setup69[s-20], and 94 and above to setup69[s-24]; for example 5 gives
            // setup70[4], 25 gives setup69[5] and 100 gives setup69[76]. Zero or less shows a
            // dash.
            if (Integer.valueOf(alarmlist.get((alarmlist.size() - 1 - position)).get("sensor")) > 0) {
                if (Integer.valueOf(alarmlist.get((alarmlist.size() - 1 - position)).get("sensor")) < 20) {
                    sensor.setText(code.setup70[Integer
                            .valueOf(alarmlist.get((alarmlist.size() - 1 - position)).get("sensor")) - 1]);
                } else if (Integer.valueOf(alarmlist.get((alarmlist.size() - 1 - position)).get("sensor")) < 94) {
                    sensor.setText(code.setup69[Integer
                            .valueOf(alarmlist.get((alarmlist.size() - 1 - position)).get("sensor")) - 20]);
                } else {
                    sensor.setText(code.setup69[Integer
                            .valueOf(alarmlist.get((alarmlist.size() - 1 - position)).get("sensor")) - 24]);
                }
            } else {
                sensor.setText(" - ");
            }

            // A null type or an index past the end of setup56 is swallowed here, and the row then
            // keeps whatever colors the recycled view had.
            try {
                if (alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals(code.setup56[6])
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals(code.setup56[7])
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals(code.setup56[8])
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals(code.setup56[9])
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals(code.setup56[15])) {
                    type.setTextColor(Color.RED);
                    sensor.setTextColor(Color.RED);
                    time.setTextColor(Color.RED);
                } else {
                    // Black has to be set explicitly, or a reused view would keep the red of an
                    // earlier alarm row.
                    type.setTextColor(Color.BLACK);
                    sensor.setTextColor(Color.BLACK);
                    time.setTextColor(Color.BLACK);
                }

            } catch (Exception e) {
            }

            // In SMS mode the types arrive as plain names, so alarm rows are also matched by these
            // strings and turned red over the black set above.
            if (!baseActivity.mode) {
                if (alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals("FIRE ALARM")
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals("PANIC")
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals("SILENT PANIC")
                        || alarmlist.get((alarmlist.size() - 1 - position)).get("type").equals("BURGLAR ALARM")) {
                    type.setTextColor(Color.RED);
                    sensor.setTextColor(Color.RED);
                    time.setTextColor(Color.RED);
                }
            }

            return convertView;
        }
    }
}
