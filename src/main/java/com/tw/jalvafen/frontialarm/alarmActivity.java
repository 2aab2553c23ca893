/*
 * Runs a screen that controls an alarm panel, either over the network or by SMS, and watches the
 * link to the panel. On creation it sizes the views from the display, loads two alert sounds
 * chosen in the SOUND table and wires up the panel buttons. It then sends a burst of startup
 * commands on a background thread and starts TimerTask. Each button either builds a command
 * through send, which adds the app id and a checksum and passes it to R2D for the current serial,
 * or texts a code by SMS, depending on baseActivity.mode. Incoming data reaches handler: a reply
 * from the current serial resets count, while TimerTask marks the link lost and resends $START
 * after about five minutes of silence.
 */
package com.tw.jalvafen.frontialarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.jalvafen.frontialarm.activity.BaseActivity;
import com.tw.jalvafen.frontialarm.entities.DeviceInfo;
import com.tw.jalvafen.frontialarm.util.Utils;

import ralroro.fronti.aclibrary.MessageService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class alarmActivity extends BaseActivity {

    /**
     * Panel buttons are static, so they can be reached as alarmActivity.buttonBack and so on;
     * initContentView assigns them again each time the screen is created. buttonBack is switched
     * between the connect and disconnect icons by handler and TimerTask.
     */
    static ImageButton buttonBack;
    static ImageButton buttonAway;
    static ImageButton buttonHome;
    static ImageButton buttonDisarm;
    static ImageButton buttonAlarmOff;
    static ImageButton buttonFire;
    static ImageButton buttonPanic;
    static ImageButton buttonSLPanic;
    static ImageButton buttonSwich;
    ImageButton buttonOutside;
    ImageButton buttonInside;

    /**
     * Labels, static like the buttons; initContentView sizes the first three at vWidth/15 and the
     * last four at vWidth/20.
     */
    static TextView textTitle;
    private RelativeLayout bar;
    static TextView textSetup;
    static TextView textSetup1;
    static TextView textSetup2;
    static TextView textSetup3;
    static TextView textSetup4;
    static TextView textSetup5;
    static TextView textSetup6;

    /**
     * Both are opened, read and closed inside initContentView, so neither is open outside it.
     */
    Cursor cursor;
    SQLiteDatabase database;

    /**
     * Two groups that buttonInside and buttonOutside toggle: rows 1 and 2 form one view, rows 3 to
     * 5 the other.
     */
    LinearLayout tableRow1;
    LinearLayout tableRow2;
    LinearLayout tableRow3;
    LinearLayout tableRow4;
    LinearLayout tableRow5;

    /**
     * Full display size in pixels, read once in initContentView; every view size set below is a
     * fraction of these.
     */
    int vHeight;
    int vWidth;

    /**
     * Sound numbers read from the SOUND table, -1 until a row has been read; 0 to 4 pick a raw
     * sound, and only values above 0 get the completion listener that restores the volume.
     */
    static int mediaIndex1=-1;
    static int mediaIndex2=-1;
    /**
     * STREAM_MUSIC volume at the moment the screen was created; the completion listeners set it
     * back when a sound finishes.
     */
    int volume;
    static MediaPlayer mediaPlayer;
    static MediaPlayer rmediaPlayer;
    static AudioManager audio;

    /**
     * Seconds since the last reply from the device: TimerTask adds one per second, handler sets it
     * back to 0, and a value above 300 shows the link as lost.
     */
    int count = 0;

    @Override
    protected void handler(Message msg) {
        // A data frame from a device; it is acted on only when its serial equals
        // baseActivity.serial, so frames from other devices are dropped.
        if(msg.what==DEVICE_D2R){
            if (msg.obj != null) {
                Bundle data = (Bundle) msg.obj;
                if (data != null) {
                    String serial = data.getString("serial");
                    if (serial != null) {
                        if (serial.equals(baseActivity.serial)) {
                            String receive = data.getString("D2R");
                            String devices = data.getString("devices");
                            Log.e("receive", receive);
                            Log.e("devices", devices);
                            // Any reply counts as a sign of life, so the silence counter starts
                            // again from zero.
                            count=0;
                            code.setData(receive,this);
                            // The back buttons of all four screens show the link state; the other
                            // three screens are reached through their static buttonBack fields.
                            buttonBack.setImageResource(R.drawable.connect);
                            setupActivity.buttonBack.setImageResource(R.drawable.connect);
                            swichActivity.buttonBack.setImageResource(R.drawable.connect);
                            minitorActivity.buttonBack.setImageResource(R.drawable.connect);
                            // A reply containing $ALMDSPEND clears the loading flag of
                            // minitorActivity, and one containing SENDEND clears the loading flag
                            // of setupActivity.
                            if(receive.contains("$ALMDSPEND"))
                                minitorActivity.isLoading=false;
                            if(receive.contains("SENDEND"))
                                setupActivity.isLoading=false;




                        }
                    }
                }
            }
        }else if(msg.what==PHONE_FIND_DEVICE){
            // A discovery reply arrives as a JSON string in msg.obj.
            if(msg.obj!=null){
                String sendmsg=(String)msg.obj;
                findDevice(sendmsg);
            }
        }
    }

    /**
     * Parses a discovery reply and connects to the device it names. The keys type, firm, IP, PROT
     * and state are required; a missing key or bad JSON throws JSONException, which is caught and
     * printed, so nothing is recorded. Replies that fail Utils.isDevices, or that have state 0,
     * are ignored. A serial not yet in devices gets a new DeviceInfo. A known serial is only
     * filled in while its IP is still null, so an entry that already holds an address is left
     * unchanged.
     */
    protected void findDevice(String sendmsg) {
        try {
            JSONObject obj = new JSONObject(sendmsg);
            String type = obj.getString("type");
            String firm = obj.getString("firm");
            String ip = obj.getString("IP");
            int port = obj.getInt("PROT");
            int state =obj.getInt("state");
            if(Utils.isDevices(type,firm)){
                if(state!=0) {
                    // SERIAL and MAC are read only from accepted replies, so they are required
                    // only there.
                    String serial = obj.getString("SERIAL");
                    DeviceInfo info = devices.get(serial);
                    if (info == null) {
                        DeviceInfo newInfo = new DeviceInfo();
                        // 序列号  即udp中find中的Devsn号
                        newInfo.setDevsn(firm);
                        // 表示设备类型
                        newInfo.setDevtype(type);
                        newInfo.setSerial(serial);
                        // The default name takes the last four characters of the serial: serial
                        // ABCD12345678 gives Outlet-5678. A serial shorter than four characters
                        // makes substring throw StringIndexOutOfBoundsException, which the
                        // JSONException handler does not catch.
                        newInfo.setName("Outlet-"+newInfo.getSerial().substring(newInfo.getSerial().length()-4,newInfo.getSerial().length()));
                        newInfo.setMac(obj.getString("MAC"));
                        newInfo.setIP(ip);
                        newInfo.setPORT(port);
                        // 设置为在线
                        newInfo.online=true;
                        Log.e(TAG, "addDeviceInfo -->  dev：" + newInfo.getDevsn() + " - type:"
                                + newInfo.getDevtype());
                        // The new device is bound, then stored in devices under its serial, and
                        // only then is the TCP connection opened.
                        bindingDevice(newInfo);
                        devices.put(serial, newInfo);
                        //连接
                        MessageService.getInstance().tcpConnect(serial, ip,
                                port);
                    } else if (info != null) {
                        // Only entries still lacking an IP are filled in; they then take their IP
                        // and port from this reply.
                        if(info != null&&info.getIP()==null){
                            info.setDevsn(firm);
                            info.setDevtype(type);
                            info.online=true;
                            //连接
                            if(info.getIP()==null||info.getPORT()==0){
                                info.setPORT(port);
                                info.setIP(ip);
                            }
                            bindingDevice(info);
                            MessageService.getInstance().tcpConnect(serial, ip,port);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a frame as appID,msg followed by *, the value that code.xor gives for that text, and
     * /, then passes it to R2D for the current serial. For appID A and msg $START,X the frame is
     * A,$START,X*c/, where c is code.xor of A,$START,X. It is called from the main thread and from
     * background threads alike.
     */
    public void send(String msg){
        String cmd="";
        Log.e("serial", "serial - " + baseActivity.serial);
        cmd=cmd+baseActivity.appID+","+ msg;
        cmd=cmd+"*"+code.xor(cmd)+"/";
        R2D(baseActivity.serial,cmd);
    }

    /**
     * Builds the screen: it sizes the views from the display, loads the two sounds, wires the
     * buttons and starts the startup thread. Its last step, t.start(), returns at once, and the
     * startup commands and the watchdog then run off the main thread.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.alarm_activity);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        vWidth=dm.widthPixels;
        vHeight= dm.heightPixels;

        bar = (RelativeLayout)findViewById(R.id.bar);
        buttonBack = (ImageButton)findViewById(R.id.buttonBack);
        textTitle = (TextView)findViewById(R.id.textTitle);

        // The bar is a twelfth of the display height and sets the sizes of the title and the back
        // button. On a 1920 px tall display the bar is 160 px, the title text 64 px and the back
        // button 128 px square, with a left margin of a thirtieth of the width.
        LinearLayout.LayoutParams barParams=(LinearLayout.LayoutParams)bar.getLayoutParams();
        barParams.height=vHeight/12;

        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, barParams.height*2/5);

        RelativeLayout.LayoutParams backParams=(RelativeLayout.LayoutParams)buttonBack.getLayoutParams();
        backParams.height= barParams.height*4/5;
        backParams.width = barParams.height*4/5;
        backParams.leftMargin=vWidth/30;


        buttonAway = (ImageButton)findViewById(R.id.button_AWAY);
        buttonHome = (ImageButton)findViewById(R.id.button_HOME);
        buttonDisarm = (ImageButton)findViewById(R.id.button_DISARM);
        buttonAlarmOff = (ImageButton)findViewById(R.id.button_ALARM_OFF);
        buttonFire = (ImageButton)findViewById(R.id.button_FIRE);
        buttonPanic = (ImageButton)findViewById(R.id.button_PANIC);
        buttonSLPanic = (ImageButton)findViewById(R.id.button_S_L_PANIC);
        buttonSwich = (ImageButton)findViewById(R.id.button_P1_P2_P3);
        buttonOutside = (ImageButton)findViewById(R.id.button_outside);
        buttonInside = (ImageButton)findViewById(R.id.button_inside);



        tableRow1 = (LinearLayout)findViewById(R.id.tableRow1);
        tableRow2 = (LinearLayout)findViewById(R.id.tableRow2);
        tableRow3 = (LinearLayout)findViewById(R.id.tableRow3);
        tableRow4 = (LinearLayout)findViewById(R.id.tableRow4);
        tableRow5 = (LinearLayout)findViewById(R.id.tableRow5);


        setButtonParams(buttonAway,R.drawable.away_2014);
        setButtonParams(buttonHome,R.drawable.home_2014);
        setButtonParams(buttonDisarm,R.drawable.disarm_2014);
        setButtonParams(buttonAlarmOff,R.drawable.stop_2014);
        setButtonParams(buttonFire,R.drawable.fire_2014);
        setButtonParams(buttonPanic,R.drawable.panic_2014);
        setButtonParams(buttonSLPanic,R.drawable.silent_alarm_2014);
        setButtonParams(buttonSwich,R.drawable.medical_2014);
        setButtonParams(buttonOutside,R.drawable.outside_2017);
        setButtonParams(buttonInside,R.drawable.inside_2017);

        textSetup = (TextView)findViewById(R.id.setupAlarm);
        textSetup1 = (TextView)findViewById(R.id.setupAlarm1);
        textSetup2 = (TextView)findViewById(R.id.setupAlarm2);
        textSetup3 = (TextView)findViewById(R.id.setupAlarm3);
        textSetup4 = (TextView)findViewById(R.id.setupAlarm4);
        textSetup5 = (TextView)findViewById(R.id.setupAlarm5);
        textSetup6 = (TextView)findViewById(R.id.setupAlarm6);


         textSetup.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/15);
         textSetup1.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/15);
         textSetup2.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/15);
         textSetup3.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/20);
         textSetup4.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/20);
         textSetup5.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/20);
         textSetup6.setTextSize(TypedValue.COMPLEX_UNIT_PX, vWidth/20);

        // Only the first label gets margins, a thirtieth of the width on its left and bottom; that
        // is 36 px on a 1080 px wide display.
        LinearLayout.LayoutParams setupParams=(LinearLayout.LayoutParams)textSetup.getLayoutParams();
        setupParams.leftMargin=vWidth/30;
        setupParams.bottomMargin=vWidth/30;


        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        volume= audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The sounds are chosen from the SOUND table in this database. openOrCreateDatabase
        // creates an empty file if none exists, and querying a SOUND table that does not exist
        // throws SQLiteException.
        String fileName = "/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db";
        database = SQLiteDatabase.openOrCreateDatabase(fileName, null);


        // The first BLACK row picks the sound for mediaPlayer. With no row, mediaIndex1 keeps its
        // previous value and mediaPlayer is not replaced. A number outside 0 to 4 matches no case
        // and also leaves mediaPlayer as it was.
        cursor = database.query("SOUND", new String[] {"SOUND" }, "TYPE='BLACK'",
                null, null, null, null, null);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
               mediaIndex1 =  cursor.getInt(0);
        switch (mediaIndex1) {
            case 0:
                mediaPlayer = MediaPlayer.create(this, R.raw.sound0);
                break;

            case 1:
                mediaPlayer = MediaPlayer.create(this,R.raw.sound1);
                break;

            case 2:
                mediaPlayer = MediaPlayer.create(this,R.raw.sound2);
                break;

            case 3:
                mediaPlayer = MediaPlayer.create(this,R.raw.sound3);
                break;

            case 4:
                mediaPlayer = MediaPlayer.create(this,R.raw.sound4);
                break;

        }}

        cursor.close();
        // The same lookup for the RED row fills mediaIndex2 and rmediaPlayer; the first cursor is
        // closed before the field is reused.
        cursor = database.query("SOUND", new String[] {"SOUND" }, "TYPE='RED'",
                null, null, null, null);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            mediaIndex2 = cursor.getInt(0);
            switch (mediaIndex2) {
                case 0:
                    rmediaPlayer = MediaPlayer.create(this, R.raw.sound0);
                    break;

                case 1:
                    rmediaPlayer = MediaPlayer.create(this,R.raw.sound1);
                    break;

                case 2:
                    rmediaPlayer = MediaPlayer.create(this,R.raw.sound2);
                    break;

                case 3:
                    rmediaPlayer = MediaPlayer.create(this,R.raw.sound3);
                    break;

                case 4:
                    rmediaPlayer = MediaPlayer.create(this,R.raw.sound4);
                    break;

            }}

        cursor.close();

        database.close();

        // Listeners are attached only for sound numbers above 0, so sound 0 and an unset -1 get
        // none.
        if(mediaIndex1>0) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                }
            });
        }
        if(mediaIndex2>0) {
            rmediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                }
            });
        }

        // Away, home, disarm and alarm off follow one pattern. In network mode they send a $SET
        // with the encoded user password and a fixed code, then $OPENREQ; otherwise they send an
        // SMS of the user password plus two digits. The last digit matches across both paths: 1
        // for away, 2 for home, 3 for disarm and 5 for alarm off.
        buttonAway.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300031");
                    singleThreadExecutor.execute(new Runnable() { public void run() { // $OPENREQ a second later, off the main thread
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    send("$OPENREQ,"+code.getASCII(baseActivity.mpw));
                    }});
                }
                else{
                    // The SMS path is used when baseActivity.mode is false. alarmActivity.this is
                    // passed because inside the listener this refers to the listener itself.
                    baseActivity.sendSMS(baseActivity.upw + "01",alarmActivity.this);
                }
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300032");
                    singleThreadExecutor.execute(new Runnable() { public void run() { // $OPENREQ a second later, off the main thread
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    send("$OPENREQ,"+code.getASCII(baseActivity.mpw));
                    }});
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "02",alarmActivity.this);
                }
            }
        });

        buttonDisarm.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300033");
                    singleThreadExecutor.execute(new Runnable() { public void run() { // $OPENREQ a second later, off the main thread
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    send("$OPENREQ,"+code.getASCII(baseActivity.mpw));
                    }});
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "03",alarmActivity.this);
                }
            }
        });



        buttonAlarmOff.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300035");
                    singleThreadExecutor.execute(new Runnable() { public void run() { // $OPENREQ a second later, off the main thread
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    send("$OPENREQ,"+code.getASCII(baseActivity.mpw));
                    }});
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "05",alarmActivity.this);
                }
            }
        });



        // These four send only the $SET or the SMS, with no $OPENREQ after it; the digits are 4
        // for buttonSwich, 9 for fire, 7 for panic and 6 for silent panic.
        buttonSwich.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300034");
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "04",alarmActivity.this);
                }
            }
        });

        buttonFire.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300039");
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "09",alarmActivity.this);
                }
            }
        });

        buttonPanic.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300037");
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "07",alarmActivity.this);
                }
            }
        });

        buttonSLPanic.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(baseActivity.mode){
                    send("$SET,"+ code.getASCII(baseActivity.upw)+"00300036");
                }else{
                    baseActivity.sendSMS(baseActivity.upw + "06",alarmActivity.this);
                }
            }
        });

        // The two buttons switch between rows 1 and 2 and rows 3 to 5. Each sets all five rows, so
        // the result does not depend on what was visible before.
        buttonInside.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                tableRow1.setVisibility(View.GONE);
                tableRow2.setVisibility(View.GONE);
                tableRow3.setVisibility(View.VISIBLE);
                tableRow4.setVisibility(View.VISIBLE);
                tableRow5.setVisibility(View.VISIBLE);
            }
        });

        buttonOutside.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                tableRow1.setVisibility(View.VISIBLE);
                tableRow2.setVisibility(View.VISIBLE);
                tableRow3.setVisibility(View.GONE);
                tableRow4.setVisibility(View.GONE);
                tableRow5.setVisibility(View.GONE);
            }
        });

       // Startup burst, run off the main thread because it sleeps between sends. After a 1 s wait
       // it sends $START, $SETDATE, $SETTIME, $OPENREQ and $STBREQ, 500 ms apart, so the whole
       // burst takes about 3 s.
       Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Date and time come from one Date, so they describe the same moment. The date is
                // six digits in yyMMdd form and the time six digits in 24-hour HHmmss form; both
                // pass through code.getASCII before sending.
                Date time= new Date();
                SimpleDateFormat sd=new SimpleDateFormat("yyMMdd");
                SimpleDateFormat st=new SimpleDateFormat("HHmmss");
                String date = sd.format(time);
                String time24= st.format(time);
                String msgSET01="$SETDATE,";
                String msgSET02="$SETTIME,";
                String msgSET03="";
                String msgSET04="";
                String msgSET05="";

                msgSET01=msgSET01+code.getASCII(baseActivity.mpw)+","+code.getASCII(date);
                msgSET02=msgSET02+code.getASCII(baseActivity.mpw)+","+code.getASCII(time24);
                msgSET03="$START,"+code.getASCII(baseActivity.mpw);
                msgSET04="$OPENREQ,"+code.getASCII(baseActivity.mpw);
                msgSET05="$STBREQ,"+code.getASCII(baseActivity.mpw);
                send(msgSET03);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                send(msgSET01);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                send(msgSET02);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                send(msgSET04);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                send(msgSET05);
                // The watchdog starts only after the burst. executeOnExecutor with
                // THREAD_POOL_EXECUTOR keeps its endless loop off AsyncTask's default serial
                // executor, where it would hold back every later AsyncTask.
                TimerTask task =new TimerTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
            }
        });

        t.start();
    }

    /**
     * Gives a panel button a height of an eighth of the display height, a margin of a thirtieth of
     * the width and vertical padding of a fiftieth of the width. On a 1080x1920 display that is
     * 240 px tall, with a 36 px margin and 21 px padding. AWAY, DISARM, S_L_PANIC and FIRE get the
     * margin on the left; every other button gets it on the right.
     */
    public void setButtonParams(ImageButton button,int resource){
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button
                .getLayoutParams();
        buttonParams.height = vHeight/8;
        if(button.getId() == R.id.button_AWAY ||button.getId() == R.id.button_DISARM ||
                button.getId() == R.id.button_S_L_PANIC|| button.getId() == R.id.button_FIRE){
            buttonParams.leftMargin= vWidth/30;
        }else{
            buttonParams.rightMargin=vWidth/30;
        }
        button.setPadding(0,vWidth/50,0,vWidth/50);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);
        Matrix matrix = new Matrix();
        // The scale factor brings the icon height to an eighth of the display height and is the
        // same on both axes, so the shape is kept: a 200 px icon on a 1920 px display gets 240/200
        // = 1.2. The 8f keeps the division in floating point, where integer division would give 1.
        matrix.postScale(vHeight / 8f / bitmap.getHeight(), vHeight / 8f / bitmap.getHeight());
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Takes a View so it fits the signature of a click handler; it ends this screen.
     */
    public void close(View view) {
        finish();
    }


    /**
     * Watchdog on the shared count field. Each loop sleeps 1 s and adds one, and once count passes
     * 300, about five minutes without a reply, it reports progress and resets count. It loops
     * until isFinishing is true. index is not changed in this class, so 0 is what gets published
     * and returned.
     */
    public class TimerTask extends AsyncTask<Integer, Integer, Integer>{
        int index=0;

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            while(!isFinishing()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count++;
                // With no reply, count reaches 301 after about 301 seconds, triggers once and
                // starts again from 0, so the check repeats roughly every five minutes.
                if(count>300) {
                    publishProgress(index);
                    count=0;
                }
            }
            return index; // the screen is gone
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on the UI thread after publishProgress, so it may change views. It shows the
         * disconnect icon on all four screens and sends $START again; the next reply resets count,
         * and handler then restores the connect icons.
         */
        @Override
        protected void onProgressUpdate(Integer... timer) {

            buttonBack.setImageResource(R.drawable.disconnect);
            setupActivity.buttonBack.setImageResource(R.drawable.disconnect);
            swichActivity.buttonBack.setImageResource(R.drawable.disconnect);
            minitorActivity.buttonBack.setImageResource(R.drawable.disconnect);
            send("$START,"+code.getASCII(""+ baseActivity.mpw));

        }
    }

    /**
     * Builds a confirmation dialog without showing it; its Yes button sends one command. Index 1
     * is medical, 2 fire, 3 emergency and 4 silent, using the same codes as the direct buttons,
     * and any other index does nothing. Case 3 sends $OPENREQ right after $SET, without the
     * one-second wait the buttons use. The No handler is empty, so the dialog simply closes.
     */
    private android.app.AlertDialog sendCheck(final int index){
        android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(this);
        ab.setTitle("Are you Sure?");
        ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (index) {
                    //--medical
                    case 1:
                        if (baseActivity.mode)
                            send("$SET," + code.getASCII(baseActivity.upw) + "00300034");
                        else
                            baseActivity.sendSMS(baseActivity.upw + "04", alarmActivity.this);
                        break;
                    //--fire
                    case 2:
                        if (baseActivity.mode)
                            send("$SET," + code.getASCII(baseActivity.upw) + "00300039");
                        else
                            baseActivity.sendSMS(baseActivity.upw + "09", alarmActivity.this);
                        break;
                    //--emergency
                    case 3:
                        if (baseActivity.mode){
                            send("$SET," + code.getASCII(baseActivity.upw) + "00300037");
                            send("$OPENREQ,"+code.getASCII(baseActivity.mpw));
                        }
                        else
                            baseActivity.sendSMS(baseActivity.upw + "07", alarmActivity.this);
                        break;
                    //--silent
                    case 4:
                        if (baseActivity.mode)
                            send("$SET," + code.getASCII(baseActivity.upw) + "00300036");
                        else
                            baseActivity.sendSMS(baseActivity.upw + "06", alarmActivity.this);
                        break;
                    default:
                        break;
                }
            }
        });
        ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){}
        });
        return ab.create();
    }

    /**
     * Exit confirmation: Yes finishes this activity, and No only closes the dialog. The dialog is
     * returned without being shown, so the caller must show it.
     */
    private android.app.AlertDialog alertDialog() {

        android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(this);
        ab.setTitle("Are you sure exit FS330A APP? ");

        ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        });

        ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }

        });

        return ab.create();
    }
    /**
     * Returns the SSID of the current Wi-Fi connection, or an empty string when Wi-Fi is off.
     * startScan only requests a scan, so getScanResults called right after returns whatever
     * results the system already holds.
     */
    public String Wifi_Information(WifiManager mWifiManager) {
        String SSID = "";
        String NetworkID = "";
        String IP_string = "";

        if (mWifiManager.isWifiEnabled()) {       //確認WIFI是否開啟

            mWifiManager.startScan();             //開始搜尋 WIFI

            List<ScanResult> mWifiScanResultList = mWifiManager.getScanResults();                         //得到搜尋結果
            List<WifiConfiguration> mWifiConfigurationList = mWifiManager.getConfiguredNetworks();        //得到配置好的網路連線
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            for (int i = 0; i < mWifiScanResultList.size(); i++) {
                String ESSID = (mWifiScanResultList.get(i)).SSID;
                int PowerAP = (mWifiScanResultList.get(i)).level;
            }
            for (int i = 0; i < mWifiConfigurationList.size(); i++) {
                String ESSID = (mWifiConfigurationList.get(i)).SSID;
                int NetID = (mWifiConfigurationList.get(i)).networkId;
            }
            SSID = mWifiInfo.getSSID();                   //連接上的SSID
            Log.i("Morgan","ssid"+SSID);
            NetworkID = String.valueOf(mWifiInfo.getNetworkId());  //連接上的NetWorkID
            int IPADRRESS = mWifiInfo.getIpAddress();
            // getIpAddress packs the address with its lowest byte first, so the bytes are read
            // from the low end: 0x0101A8C0 becomes 192.168.1.1.
            IP_string = String.format("%d.%d.%d.%d", (IPADRRESS & 0xff), (IPADRRESS >> 8 & 0xff),
                    (IPADRRESS >> 16 & 0xff), (IPADRRESS >> 24 & 0xff));       //IP Addr

        }

        return SSID;
    }
}
