/*
 * Turns text messages from the site console into screen updates, event-list entries and alarm
 * sounds. onReceive keeps only messages whose sender matches baseActivity.phone, cuts the body at
 * its first '#', and tries three shapes in turn: a space-separated status report, a temperature
 * pair and a numbered event list. Each of these returns from onReceive once it finishes without an
 * exception. If none matches, or parsing throws, the full body is checked for temperature,
 * sensor-alarm, power, version and GSM forms. Events go through addevent into minitorActivity's
 * list, and a version reply is stored by posting sqlVersion, which reads the static ver set just
 * before.
 */
package com.tw.jalvafen.frontialarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Only ver is assigned, right before sqlVersion is posted, and sqlVersion reads it later; the
     * locals named type, sensor and name inside onReceive shadow these fields rather than set
     * them.
     */
    static String ver,sensor,name,type;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();

            // The "pdus" extra carries one byte array per received PDU, and each is decoded and
            // parsed on its own, so a body split over several PDUs is seen as separate pieces.
            Object[] objArray = (Object[]) bundle.get("pdus");

            // 由proud型態轉換，取得簡訊內容以及來電號碼
            for (Object obj : objArray) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
                // only the opened site's console is listened to
                if (!PhoneNumberUtils.compare(sms.getOriginatingAddress(), baseActivity.phone)) continue;
                Log.d("from", "From: " + sms.getOriginatingAddress());
                Log.d("msg", "Msg: " + sms.getMessageBody());

                // The SMS timestamp becomes a zero-padded "month/day hour:minute" string, and
                // every event taken from this PDU uses it as its time.
                Date date = new Date(sms.getTimestampMillis());
                SimpleDateFormat formatdate = new SimpleDateFormat("MM/dd HH:mm");
                String time = formatdate.format(date);
                String msg = sms.getMessageBody();
                // Keeps only the text before the first '#', so "AB#CD" becomes "AB"; with no '#',
                // indexOf gives -1, substring throws, and msg stays the whole body.
                try {
                    msg = msg.substring(0, msg.indexOf("#"));
                }catch (Exception e){e.printStackTrace();}

                try {
                    // Status report: the body has a "1-" or "2-" but no "1.", and it is read token
                    // by token after splitting on single spaces.
                    if((msg.contains("1-") || msg.contains("2-")) && msg.contains("1.") ==false){
                        String[] msgs = msg.split(" ");
                        String alarm1 = "";
                        String alarm2 = "";
                        for (int i = 0; i < msgs.length; i++) {
                            Log.e("msg", "Msg: " + msgs[i]);
                            if (msgs[i].contains("1-")) {
                                alarm1 = msgs[i];
                                // Type is the text before the '-', and sensor is the two
                                // characters after it, so token "1-05" gives addevent("1", "05",
                                // time); a shorter token throws, which abandons this branch for
                                // the full-body checks below.
                                addevent(msgs[i].substring(0, msgs[i].indexOf("-"))
                                        , msgs[i].substring(msgs[i].indexOf("-") + 1, msgs[i].indexOf("-") + 3), time);
                            }
                            if (msgs[i].contains("2-")) {
                                alarm2 = msgs[i];
                                addevent(msgs[i].substring(0, msgs[i].indexOf("-"))
                                        , msgs[i].substring(msgs[i].indexOf("-") + 1, msgs[i].indexOf("-") + 3), time);
                            }
                            // An "OPEN" token is shown with each "OPEN" turned into "D/W OPEN".
                            if (msgs[i].contains("OPEN")) {
                                alarmActivity.textSetup5.setText((msgs[i].replace("OPEN","D/W OPEN")));
                            }
                            // The token only triggers this step; the switch states are read from
                            // the first "ON" in the whole msg, not from the token.
                            if (msgs[i].contains("ON")) {
                                String str = "";
                                try {
                                    // Takes "ON" plus the next six characters; if fewer than eight
                                    // remain, the catch takes the rest of msg instead.
                                    str = msg.substring(msg.indexOf("ON"), msg.indexOf("ON") + 8);
                                } catch (Exception e) {
                                    str = msg.substring(msg.indexOf("ON"));
                                }
                                // Each of switches 1 to 5 is on when its digit appears anywhere in
                                // str, so "ON135" turns 1, 3 and 5 on and 2 and 4 off.
                                if (str.contains("1")) {
                                    swichActivity.switch1.setChecked(true);
                                } else {
                                    swichActivity.switch1.setChecked(false);
                                }
                                if (str.contains("2")) {
                                    swichActivity.switch2.setChecked(true);
                                } else {
                                    swichActivity.switch2.setChecked(false);
                                }
                                if (str.contains("3")) {
                                    swichActivity.switch3.setChecked(true);
                                } else {
                                    swichActivity.switch3.setChecked(false);
                                }
                                if (str.contains("4")) {
                                    swichActivity.switch4.setChecked(true);
                                } else {
                                    swichActivity.switch4.setChecked(false);
                                }
                                if (str.contains("5")) {
                                    swichActivity.switch5.setChecked(true);
                                } else {
                                    swichActivity.switch5.setChecked(false);
                                }
                                // Switch 6 needs the digits 12345 together and in that order, so
                                // "ON135" leaves it off.
                                if (str.contains("12345")) {
                                    swichActivity.switch6.setChecked(true);
                                } else {
                                    swichActivity.switch6.setChecked(false);
                                }
                                swichActivity.textSetup.setText((str.replace("ON", "AC Power ON")));
                            }
                        }
                        // alarm1 and alarm2 hold the last token containing "1-" or "2-", or stay
                        // empty, and are shown one per line.
                        alarmActivity.textSetup1.setText(alarm1 + "\n" + alarm2);
                        // Returning leaves onReceive itself, so any later PDUs of this intent are
                        // not read.
                        return;
                    }
                    else if(msg.contains("INT")){
                        String internal = msg.substring(0, msg.indexOf("EXT"));
                        String external = msg.substring(msg.indexOf("EXT"));
                        alarmActivity.textSetup3.setText(internal.replace("c","℃"));
                        alarmActivity.textSetup4.setText(external.replace("c","℃"));
                        return;
                    }else if(msg.contains("1.") ==true){
                            int t=0;
                            while (msg.contains((t+1)+".")==true){
                                t++;
                            }

                            // Entry i runs from "i+1." up to "i+2.", and the last entry runs to
                            // the end of msg; its own number is then removed.
                            for(int i=0;i<t;i++){
                                String entry="";
                                if(i==t-1){
                                entry = msg.substring(msg.indexOf((i+1)+"."));
                                }else {
                                    entry = msg.substring(msg.indexOf((i + 1) + "."), msg.indexOf((i + 2) + "."));
                                }
                                entry = entry.replace((i+1)+".","");
                                Log.e("msg", "Msg: " + entry);
                                // Each entry must start with an 11-character time, one separator,
                                // then type, '-' and sensor. "MM/dd HH:mm 3-07 " gives time "MM/dd
                                // HH:mm", type "3" and sensor "07" once spaces are stripped.
                                String eventSensor = entry.substring(entry.indexOf("-")+1).replace(" ","");
                                addevent(entry.substring(12, entry.indexOf("-")),eventSensor,entry.substring(0,11));
                            }
                            return;
                    }
                }catch (Exception ea){ea.printStackTrace();

                }


                    try {
                            // These checks use the whole body, not the '#'-trimmed msg. Bodies
                            // without "FS-C" are temperature reports or sensor alarms, and bodies
                            // with it are power, version or GSM reports.
                            if (sms.getMessageBody().indexOf("FS-C") == -1) {
                                // The internal reading runs from "INT" to the first comma and the
                                // external one from "EXT" to the end; unlike the branch above,
                                // there is no ℃ substitution.
                                if (sms.getMessageBody().indexOf("TEMPERATURE") != -1) {
                                    alarmActivity.textSetup3.setText(sms.getMessageBody().substring(sms.getMessageBody().indexOf("INT"), sms.getMessageBody().indexOf(",")));
                                    alarmActivity.textSetup4.setText(sms.getMessageBody().substring(sms.getMessageBody().indexOf("EXT")));
                                } else {
                                    // othercase starts two characters past the first '#', so "AB#
                                    // 3-07 FIRE" gives "3-07 FIRE", type "3" and sensor "07".
                                    String othercase = sms.getMessageBody();
                                    othercase = othercase.substring(othercase.indexOf("#") + 2);
                                    Log.i("test", othercase);
                                    String type = othercase.substring(0, othercase.indexOf("-"));
                                    String sensor = othercase.substring(othercase.indexOf("-") + 1, othercase.indexOf("-") + 3);
                                    Log.i("test", sensor);
                                    // The text two characters past a second '#' goes into a local
                                    // and is only logged.
                                    if(othercase.indexOf("#") !=-1){
                                        String name  = othercase.substring(othercase.indexOf("#")+2);
                                        Log.i("test", name);
                                    }

                                    addevent(type, sensor, time);
                                    // Only these three words raise a sound; other alarm bodies
                                    // just add the event.
                                    if (othercase.indexOf("FIRE") > -1 || othercase.indexOf("PANIC") > -1 || othercase.indexOf("BURGLAR") > -1) {
                                        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
                                        // The SOUND row with TYPE 'RED' picks sound0 to sound2 by
                                        // its value, and with no row, sound2 plays.
                                        Cursor cursor = database.query("SOUND", new String[]{"SOUND"}, "TYPE='RED'", null, null, null, null);
                                        MediaPlayer mp = null;
                                        if (cursor.getCount() > 0) {
                                            cursor.moveToFirst();
                                            switch (cursor.getInt(0)) {
                                                case 0:
                                                    mp = MediaPlayer.create(context, R.raw.sound0);
                                                    break;
                                                case 1:
                                                    mp = MediaPlayer.create(context, R.raw.sound1);
                                                    break;
                                                case 2:
                                                    mp = MediaPlayer.create(context, R.raw.sound2);
                                                    break;
                                            }
                                        } else {
                                            mp = MediaPlayer.create(context, R.raw.sound2);
                                        }
                                        // The music stream is raised to 15 for the clip, and the
                                        // volume read just before is restored when playback
                                        // completes.
                                        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                        final int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);


                                        // On completion the listener restores the volume and
                                        // releases the player, so each alarm creates a new
                                        // MediaPlayer.
                                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                                                mp.release();
                                            }
                                        });

                                        // The cursor and database can be closed before playback
                                        // because the clip has already been chosen.
                                        cursor.close();
                                        database.close();
                                        mp.seekTo(0);
                                        mp.start();

                                    }

                                }
                        } else if (sms.getMessageBody().indexOf("POWER") != -1) {
                        // Power report: the characters from index 5 up to "POWER" hold two alarm
                        // tokens; alarm1 is the text before the first space and alarm2 is
                        // everything after it.
                        String alarm = sms.getMessageBody().substring(5, sms.getMessageBody().indexOf("POWER"));
                        String alarm1 = alarm.substring(0, alarm.indexOf(" "));
                        String alarm2 = alarm.substring(alarm.indexOf(" ") + 1);
                        Log.i("test",alarm1+" "+alarm2);
                        String swich = "";
                        try {
                            // The switch state is the five characters starting 13 past "POWER", or
                            // the rest of the body if it ends sooner.
                            swich = sms.getMessageBody().substring(sms.getMessageBody().indexOf("POWER") + 13, sms.getMessageBody().indexOf("POWER") + 18);
                        }catch (Exception ea) {
                            swich = sms.getMessageBody().substring(sms.getMessageBody().indexOf("POWER") + 13);
                        }

                        alarmActivity.textSetup.setText("AC Power:" + swich);
                        alarmActivity.textSetup1.setText(alarm1);
                        alarmActivity.textSetup5.setText((alarm2+"\n"));

                        swichActivity.textSetup.setText("AC Power:"+swich+"\n");
                        swichActivity.textSetup1.setText(alarm1);
                        swichActivity.textSetup2.setText((alarm2));
                        // Both tokens need a '-' followed by at least two characters; otherwise
                        // the throw ends this PDU's handling before the sound plays.
                        addevent(alarm1.substring(0,alarm1.indexOf("-")),alarm1.substring(alarm1.indexOf("-")+1,alarm1.indexOf("-")+3),time);

                            addevent(alarm2.substring(0,alarm2.indexOf("-")),alarm2.substring(alarm2.indexOf("-")+1,alarm2.indexOf("-")+3),time);
                        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
                        // The same sound choice as the alarm case, but from the 'BLACK' row and
                        // with five choices, sound0 to sound4.
                        Cursor cursor = database.query("SOUND", new String[]{"SOUND"}, "TYPE='BLACK'", null, null, null, null);
                        MediaPlayer mp = null;
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            switch (cursor.getInt(0)) {
                                case 0:
                                    mp = MediaPlayer.create(context, R.raw.sound0);
                                    break;

                                case 1:
                                    mp = MediaPlayer.create(context, R.raw.sound1);
                                    break;
                                case 2:
                                    mp = MediaPlayer.create(context, R.raw.sound2);
                                    break;
                                case 3:
                                    mp = MediaPlayer.create(context, R.raw.sound3);
                                    break;
                                case 4:
                                    mp = MediaPlayer.create(context, R.raw.sound4);
                                    break;
                            }
                        } else {
                            mp = MediaPlayer.create(context, R.raw.sound2);
                        }
                        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        final int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);


                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
                                mp.release();
                            }
                        });

                        cursor.close();
                        database.close();
                        mp.seekTo(0);
                        mp.start();

                    } else if (sms.getMessageBody().indexOf("FS-C Ver.") != -1) {
                        // The version text is the body from index 10 on; ver has to be set before
                        // the post because sqlVersion reads the static field when it runs.
                        ver = sms.getMessageBody().substring(10);
                        // A Handler made with no Looper argument binds to the current thread's
                        // looper, so sqlVersion runs on that thread after onReceive returns.
                        Handler uiHandler = new Handler() {};
                        uiHandler.post(sqlVersion);

                    } else if (sms.getMessageBody().indexOf("GSM") != -1) {
                            // A GSM report always logs the same "GSM ON LINE" event with sensor
                            // "00".
                            addevent("GSM ON LINE","00",time);
                    }
                } catch (Exception e) { e.printStackTrace();

                }
            }
        }
    }
    /**
     * Stores the last received ver as VERSION on the ADDRESS rows whose PHONE equals
     * baseActivity.phone, then closes baseActivity.database.
     */
    static Runnable sqlVersion = new Runnable() {
        @Override
        public void run() {
            String sql = "UPDATE ADDRESS SET VERSION=? WHERE PHONE=?";
            baseActivity.database.execSQL(sql, new Object[]{ver, baseActivity.phone});
            baseActivity.database.close();
        }
    };

    /**
     * Each call appends one map with keys type, sensor and time, in arrival order and with
     * duplicates kept, then notifies the adapter so the list view redraws.
     */
    public static void addevent(String type,String sensor,String time){
        HashMap<String, String> hash = new HashMap<String, String>();
        Log.i("time", time);
        hash.put("type", type);
        hash.put("sensor", sensor);
        hash.put("time",time);
        minitorActivity.alarmlist.add(hash);
        minitorActivity.minitorAdapter.notifyDataSetChanged();
    }


}
