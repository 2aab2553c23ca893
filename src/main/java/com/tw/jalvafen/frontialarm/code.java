/*
 * Keeps one shared, process-wide picture of an alarm panel's state in static fields and updates it
 * from text messages. setData is the entry point. It passes messages that begin with '$' and
 * contain '/' to getClientData, which picks a parser by keyword (DSP, STB, DATA, READY, OPEN,
 * FIRST or GSM). The parsers read fixed character offsets, hex digits and comma lists into the
 * fields, then post Runnables that copy those values into views held as static fields of
 * swichActivity, alarmActivity and setupActivity; most Runnables skip their work while the target
 * views are still null. setData also reacts to status words by posting list refreshes and alarm
 * sounds to hdlAPIHandler02, and it stores every $DATA message in an SQLite table. Alarm labels
 * are built from the names in setup56 at the moment an alarm is parsed, so labels built before
 * those names arrive use empty defaults.
 */
package com.tw.jalvafen.frontialarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Switch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Has only static members, so every screen shares one copy of the panel state, and instances made
 * with the empty constructor carry nothing of their own. Nothing here synchronizes access. The
 * parsers write fields on whatever thread calls setData, and the posted Runnables read them later
 * on the thread of the Handler they were posted to.
 */
public class code {

public code(){

	}
	/**
	 * When true, each READY message also copies the reported version into
	 * sitedataActivity.consoleVer. When false, only version and socketService.version receive it.
	 */
	static boolean console=false;

	static String swich="";
	/**
	 * Built as a setup56 name followed by the suffix "1" by the FIRST and DSP handlers.
	 * mRunnable01 and mRunnableFirst show it joined to sensor1 with a dash.
	 */
	static String alarm1 ="";      //目前警報模式
	/**
	 * Two-character text. It is taken raw from FIRST messages, or formatted with %02d from a hex
	 * pair by getDSP, so the hex pair "0A" becomes "10".
	 */
	static String sensor1 ="";    //感測器編號
	/**
	 * Counterpart of alarm1 that ends in "2". Whenever setup89 is 1, getDSP empties it and sensor2
	 * before looking at the alarm type.
	 */
	static String alarm2  ="";      //目前警報模式
	static String sensor2 ="";    //感測器編號
	/**
	 * Digits of the switches that getSTB found on, in ascending order with 5 last, such as "1245".
	 * mRunnable01 compares it with fixed strings and prints it after the AC power label.
	 */
	static String swichON="";
	/**
	 * intmsg and extmSg hold degrees from getTemperature, so they range from -127 to 128.
	 * mRunnable01 prints a value only when it lies within -99..99 and shows a blank otherwise.
	 */
	static int intmsg =0;
	static int extmSg =0;
	/**
	 * Text between the first ',' and the first '*' of a GSM message. It starts as null, while
	 * resetvalue sets it to "".
	 */
	static String gsm;
	/**
	 * Space-separated zone numbers with a trailing space, such as "20 27 ". getOPEN clears and
	 * rebuilds it from each OPEN message, and mRunnable01 shows it only when it is not empty.
	 */
	static String open1="";
	static int user=1;
	/**
	 * Text decoded by revert from the hex payload of DATA index 00; no Runnable shows it here.
	 */
	static String setup00="";//設定00
	/**
	 * Ten entries from a comma list in DATA 20. Only entries 0 and 1 are shown, by mRunnable20.
	 */
	static String[] setup20 = {"0000","1111","","","","","","","",""};//設定20
	/**
	 * 84 flags, where flag i-10 records whether the number i appeared in the last DATA 21 list.
	 * Only numbers 10 to 91 are checked, so 82 flags change.
	 */
	static boolean[] setup21 ={false,false,false,false,false,false,false,false,false,false,			  //設定21
										false,false,false,false,false,false,false,false,false,false,
										false,false,false,false,false,false,false,false,false,false,
										false,false,false,false,false,false,false,false,false,false,
										false,false,false,false,false,false,false,false,false,false,
										false,false,false,false,false,false,false,false,false,false,
									   false,false,false,false,false,false,false,false,false,false,
									   false,false,false,false,false,false,false,false,false,false,
                                        false,false,false,false};
	/**
	 * Each setupNN field holds the value last received for DATA index NN. resetvalue assigns these
	 * same defaults again, so a changed default must be changed in both places or a reset will
	 * bring back the old one.
	 */
	static  int setup22 = 30; //設定22
	static  int setup23 = 5;//設定23
	static  String setup26 = "ON";//設定26
	static  int setup35 =60;//設定35
	static  String setup37 = "ON";//設定37 
	static  String setup38 ="AC";//設定38
	static  String[] setup40 = {"","","","","","","","","",""};//設定40
	static  int setup41 = 3;//設定41
	static  int setup43 = 3;//設定43
	static  String setup44 = "0000"; //設定44 
	static  String setup45= "Contract ID"; //設定45
	/**
	 * Two single digits taken from offsets 10 and 11 of DATA 46. mRunnable46 labels them with the
	 * mic and sp resources.
	 */
	static  int[] setup46 = {4,4};//設定46
	static  String setup47= "GSM";//設定47
	/**
	 * A count from DATA 48. mRunnable48 shows 0 or less as the OFF text instead of the number.
	 */
	static  int setup48 = 0;//設定48  
	static  String setup49= "ALARM";//設定49
	static  String setup50 = "ON";//設定50  
	static  String setup51 = "ON";//設定51
	static  String setup52 = "ON";//設定52 
	static  String setup53 = "ON";//設定53  
	static  String setup54= "ON";//設定54   
	static  String setup55 = "ON";//設定55  
	/**
	 * Forty names. DATA 56 fills slot sub-1 for subs 1 to 40. Slots 0, 1 and 2 supply the alarm1
	 * and alarm2 names, getAlarmType maps event codes to other slots, and mRunnablepm picks a
	 * sound by comparing with slots 7 to 11, 15 and 16. Reordering or resizing this array
	 * therefore changes both the labels and the sounds.
	 */
	static  String[] setup56 = {"","","","","","","","","","",           //設定56
								"","","","","","","","","","",
								"","","","","","","","","","",
								"","","","","","","","","",""};
	/**
	 * Nine four-character fields cut from DATA 60. The first six are required; later fields keep
	 * their old values when the message is too short to hold them.
	 */
	static  String[] setup60 = {"2400","2400","2400","2400","2400","2400","2400","2400","2400"};//設定60
	/**
	 * Seven flags from DATA 61. Index 0 comes from offset 16 and indexes 1 to 6 from offsets 10 to
	 * 15. mRunnable61 prints index 0 as "7", so these defaults display as "(67)".
	 */
	static  boolean[] setup61 ={true,false,false,false,false,false,true};//設定61
	static  String setup62 ="ON";//設定62 
	static  String setup68 = "ON";//設定68  
	/**
	 * 76 decoded names from DATA 69. Subs 20 to 93 map to indexes 0 to 73, and subs 98 and 99 map
	 * to 74 and 75.
	 */
	static  String[] setup69 = {"","","","","","","","","","",           //設定69
								"","","","","","","","","","",
								"","","","","","","","","","",
								"","","","","","","","","","",
								"","","","","","","","","","",
								"","","","","","","","","","", 
								"","","","","","","","","","",
								"","","","","",""};
	/**
	 * 23 decoded names from DATA 70. Subs 1 to 23 use index sub-1, and subs above 73 are first
	 * reduced by 54, so sub 77 lands at index 22.
	 */
	static  String[] setup70 = {"","","","","","","","","","",
								 "","","","","","","","","","",
								 "","",""}; //設定70
	/**
	 * Nine comma-separated entries from DATA 71, split the same way as setup20, with the last
	 * entry taking the remainder.
	 */
	static  String[] setup71= {"","","","","","","","",""};//設定71
	/**
	 * Four four-character fields from DATA 73, read at offsets 10, 14, 19 and 23; the character at
	 * offset 18 is skipped.
	 */
	static  String[] setup73 = {"2400","2400","2400","2400"};//設定73
	static  int setup74 = 0;//設定74     
	static  int setup75 = 30;//設定75 
	/**
	 * setup76 to setup79 are signed. Their DATA messages carry a sign digit and two magnitude
	 * digits, and mRunnable76 to mRunnable79 print them with an explicit + or - sign.
	 */
	static  int  setup76 = 16;//設定76   
	static  int setup77 = 4;//設定77    
	static  int setup78 = 16;//設定78     
	static  int setup79 =  4;//設定79 
	static  int setup80 = 0;//設定80 
	/**
	 * setup81 and setup82 are parsed as plain integers with no sign digit. Their Runnables always
	 * print a leading +.
	 */
	static  int setup81 = 12;//設定81  
	static  int setup82 = 4;      //設定82
	/**
	 * Four entries from the comma list in DATA 86; the fourth takes whatever follows the third
	 * comma.
	 */
	static  String[] setup86 ={"","","",""};                          //設定86
	/**
	 * 23 single digits from DATA 87, read from every second character starting at offset 10.
	 */
	static  int[] setup87={3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3}; //設定87
	/**
	 * One five-digit array for each DATA 88 sub from 20 to 93, plus 98 and 99. swich88 writes into
	 * the array held at the time of the call. Because resetvalue replaces these arrays, a
	 * reference kept from before a reset stops seeing updates.
	 */
	static  int[] setup88_20={0,0,0,0,0}; 									//設定88 
	static  int[] setup88_21={0,0,0,0,0};
	static  int[] setup88_22={0,0,0,0,0};
	static  int[] setup88_23={0,0,0,0,0};
	static  int[] setup88_24={0,0,0,0,0};
	static  int[] setup88_25={0,0,0,0,0};
	static  int[] setup88_26={0,0,0,0,0};
	static  int[] setup88_27={0,0,0,0,0};
	static  int[] setup88_28={0,0,0,0,0};
	static  int[] setup88_29={0,0,0,0,0};
	static  int[] setup88_30={0,0,0,0,0};
	static  int[] setup88_31={0,0,0,0,0};
	static  int[] setup88_32={0,0,0,0,0};
	static  int[] setup88_33={0,0,0,0,0};
	static  int[] setup88_34={0,0,0,0,0};
	static  int[] setup88_35={0,0,0,0,0};
	static  int[] setup88_36={0,0,0,0,0};
	static  int[] setup88_37={0,0,0,0,0};
	static  int[] setup88_38={0,0,0,0,0};
	static  int[] setup88_39={0,0,0,0,0};
	static  int[] setup88_40={0,0,0,0,0};
	static  int[] setup88_41={0,0,0,0,0};  
	static  int[] setup88_42={0,0,0,0,0};
	static  int[] setup88_43={0,0,0,0,0};
	static  int[] setup88_44={0,0,0,0,0};
	static  int[] setup88_45={0,0,0,0,0};
	static  int[] setup88_46={0,0,0,0,0};
	static  int[] setup88_47={0,0,0,0,0};
	static  int[] setup88_48={0,0,0,0,0};
	static  int[] setup88_49={0,0,0,0,0};
	static  int[] setup88_50={0,0,0,0,0};
	static  int[] setup88_51={0,0,0,0,0};  
	static  int[] setup88_52={0,0,0,0,0};
	static  int[] setup88_53={0,0,0,0,0};
	static  int[] setup88_54={0,0,0,0,0};
	static  int[] setup88_55={0,0,0,0,0};
	static  int[] setup88_56={0,0,0,0,0};
	static  int[] setup88_57={0,0,0,0,0};
	static  int[] setup88_58={0,0,0,0,0};
	static  int[] setup88_59={0,0,0,0,0};
	static  int[] setup88_60={0,0,0,0,0};
	static  int[] setup88_61={0,0,0,0,0};  
	static  int[] setup88_62={0,0,0,0,0};
	static  int[] setup88_63={0,0,0,0,0};
	static  int[] setup88_64={0,0,0,0,0};
	static  int[] setup88_65={0,0,0,0,0};
	static  int[] setup88_66={0,0,0,0,0};
	static  int[] setup88_67={0,0,0,0,0};
	static  int[] setup88_68={0,0,0,0,0};
	static  int[] setup88_69={0,0,0,0,0};
    static  int[] setup88_70={0,0,0,0,0};
    static  int[] setup88_71={0,0,0,0,0};
    static  int[] setup88_72={0,0,0,0,0};
    static  int[] setup88_73={0,0,0,0,0};
    static  int[] setup88_74={0,0,0,0,0};
    static  int[] setup88_75={0,0,0,0,0};
    static  int[] setup88_76={0,0,0,0,0};
    static  int[] setup88_77={0,0,0,0,0};
    static  int[] setup88_78={0,0,0,0,0};
    static  int[] setup88_79={0,0,0,0,0};
    static  int[] setup88_80={0,0,0,0,0};
    static  int[] setup88_81={0,0,0,0,0};
    static  int[] setup88_82={0,0,0,0,0};
    static  int[] setup88_83={0,0,0,0,0};
    static  int[] setup88_84={0,0,0,0,0};
    static  int[] setup88_85={0,0,0,0,0};
    static  int[] setup88_86={0,0,0,0,0};
    static  int[] setup88_87={0,0,0,0,0};
    static  int[] setup88_88={0,0,0,0,0};
    static  int[] setup88_89={0,0,0,0,0};
    static  int[] setup88_90={0,0,0,0,0};
    static  int[] setup88_91={0,0,0,0,0};
    static  int[] setup88_92={0,0,0,0,0};
    static  int[] setup88_93={0,0,0,0,0};
    static  int[] setup88_98={0,0,0,0,0};
	static  int[] setup88_99={0,0,0,0,0};
    /**
     * When 1, getDSP clears alarm2 and sensor2 on every alarm, and mRunnable01 shows only the
     * alarm1 line in alarmActivity.textSetup1.
     */
    static  int setup89 = 1;

	/**
	 * sw01 to sw05 start as copies of swichActivity.c1 to c5 in getSTB. getSTB sets a field to "1"
	 * when its switch is on, and mRunnable01 may rewrite all five for the combinations it
	 * recognises.
	 */
	public static String sw01;
	public static String sw02;
	public static String sw03;
	public static String sw04;
	public static String sw05;
	/**
	 * References to the swichActivity switches, copied on each getSTB call. mRunnable01 uses them
	 * only after swichON matches a fixed combination, which only getSTB can produce, so they are
	 * set by then.
	 */
	static Switch switch01;
	static Switch switch02;
	static Switch switch03;
	static Switch switch04;
	static Switch switch05;
	static Switch switch06;
	/**
	 * Replaced on every getClientData call. The Runnables use it to resolve string resources, so
	 * none of them can show a label before a first message has been parsed.
	 */
	static Context context;
    /**
     * Version text from the last READY message, written to the ADDRESS table by sqlVersion.
     */
    static String version="";
    /**
     * Resolves a string resource id through the given Context.
     */
    public static String RtoString(Context c, int RsId) {
        return c.getResources().getString(RsId);
    }

    /**
     * Prefixes every character with "003", so "AB" becomes "003A003B" and an empty string gives
     * "".
     */
    public static String getASCII(String msg) {
        String ascii = "";
        char[] cs = new char[msg.length()];
        char[] array = msg.toCharArray();
        for (int i = 0; i < array.length; i++) {
            ascii += asciinumber(array[i]);
        }
        return ascii;
    }

    public static String asciinumber(char num) {
        return "003" + num;
    }

    /**
     * Same as getASCII but with the prefix "004", so "AB" becomes "004A004B".
     */
    public static String getASCII2(String msg) {
        String ascii = "";
        char[] cs = new char[msg.length()];
        char[] array = msg.toCharArray();
        for (int i = 0; i < array.length; i++) {
            ascii += asciinumber2(array[i]);
        }
        return ascii;
    }

    public static String asciinumber2(char num) {
        return "004" + num;
    }

    /**
     * XORs every character into the first one and returns the result as uppercase hex. For "AB",
     * 0x41 ^ 0x42 = 0x03, which gives "03". An empty message throws
     * StringIndexOutOfBoundsException at charAt(0). Characters above 0xFF can produce more than
     * two digits.
     */
    public static  String xor(String message) {  // XOR checksum
        char chksm = message.charAt(0);
        String hexchksm = "";
        for (int i = 0; i < message.length() - 1; i++) {
            chksm = (char) (message.charAt(i + 1) ^ chksm);
        }
        hexchksm = Integer.toHexString(chksm).toUpperCase();
        // Pads a single hex digit so results below 0x10 keep a two-character width.
        if (hexchksm.length() == 1) {
            hexchksm = "0" + hexchksm;
        }
        return hexchksm;
    }

    /**
     * Encodes each character as four uppercase hex digits, high byte first, so "A" becomes "0041".
     * null is treated as "". revert reverses this encoding.
     */
    public static String convert(String str) {
        if (str == null)
            str = "";
        StringBuffer sb = new StringBuffer(1000);
        sb.setLength(0);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The high byte and low byte are each padded to two digits, which keeps exactly four
            // digits per character and lets revert step through the text in fours.
            int j = (int) c >>> 8;
            String tmp = Integer.toHexString(j);
            if (tmp.length() == 1)
                sb.append("0");
            sb.append(tmp);
            tmp = Integer.toHexString(c & 0xFF);
            if (tmp.length() == 1)
                sb.append("0");
            sb.append(tmp);
        }
        return (new String(sb)).toUpperCase();
    }

    /**
     * Decodes text made by convert: each group of four hex digits becomes one character, so "0041"
     * gives 0*4096 + 0*256 + 4*16 + 1 = 65, which is 'A'. Input is lowercased first, so uppercase
     * digits also work.
     */
    public static String revert(String str) {
        String s = str.toLowerCase();
        if (s == null)
            s = "";
        StringBuffer sb = new StringBuffer(1000);
        // Steps four characters at a time. A length that is not a multiple of four makes the last
        // substring call throw StringIndexOutOfBoundsException.
        for (int i = 0; i < s.length(); i = i + 4) {
            String value = s.substring(i, i + 4).substring(0);
            int c = 0;
            for (int j = 0; j < value.length(); j++) {
                char tempChar = value.charAt(j);
                int t = 0;
                switch (tempChar) {
                    case 'a':
                        t = 10;
                        break;
                    case 'b':
                        t = 11;
                        break;
                    case 'c':
                        t = 12;
                        break;
                    case 'd':
                        t = 13;
                        break;
                    case 'e':
                        t = 14;
                        break;
                    case 'f':
                        t = 15;
                        break;
                    default:
                        // Any character other than a to f is taken as a decimal digit by
                        // subtracting '0' (48), so '7' gives 7.
                        t = tempChar - 48;
                        break;
                }
                c += t * ((int) Math.pow((double) 16, (value.length() - j - 1)));
            }
            sb.append((char) c);
        }
        return sb.toString();
    }

    /**
     * Decodes length bytes of byt starting at startIndex with the platform default charset. Bounds
     * outside the array throw IndexOutOfBoundsException.
     */
    public static String Substring(int startIndex, int length,
                                   byte[] byt) {
        return new String(byt, startIndex, length);
    }

    static String lastDsp = "";
    /**
     * Routes one framed message to a parser by the first keyword found anywhere in it, checked in
     * the order DSP, STB, DATA, READY, OPEN, FIRST, GSM. Exceptions other than those swallowed in
     * the DSP branch reach setData, which ignores them, so a malformed message leaves the fields
     * it had already written.
     */
    public static void getClientData(String msgClient,Context c) {
        context=c;
        Log.i("checkpoint", "check:" + msgClient);
        // Because the order decides, a message that contains "DSP" anywhere is handled as an
        // alarm, even if it also contains a later keyword.
        if (msgClient.indexOf("DSP") != -1) {
            try {
                // The DSP payload runs from offset 5 to the first '*'. A parse failure is dropped
                // here, so mRunnable01 is not posted for that message.
                getDSP(msgClient.substring(5, msgClient.indexOf("*")));
            } catch (Exception e) {
            }

        } else if (msgClient.indexOf("STB") != -1) {
            // STB uses exactly the eight characters at offsets 5 to 12. minitorActivity.runnable
            // is posted after getSTB has already changed the switches.
            getSTB(msgClient.substring(5, 13));
            hdlAPIHandler02.post(minitorActivity.runnable);
        } else if (msgClient.indexOf("DATA") != -1) {
            Log.i("checkpoint", "check-data");
            getDATA(msgClient);
        } else if (msgClient.indexOf("READY") != -1) {
            // The version text runs from offset 9 to the first '*'. It is stored in version before
            // sqlVersion is posted, because the Runnable reads that field when it runs.
            version = msgClient.substring(9, msgClient.indexOf("*"));
            socketService.version=msgClient.substring(9, msgClient.indexOf("*"));
            if (console) sitedataActivity.consoleVer=msgClient.substring(9, msgClient.indexOf("*"));
            uiHandler.post(sqlVersion);
        } else if (msgClient.indexOf("OPEN") != -1) {
            getOPEN(msgClient);
        } else if (msgClient.indexOf("FIRST") != -1) {
            Log.i("first", "checkpoint");
            // FIRST carries two-digit alarm types at offsets 7-8 and 13-14 and sensors at offsets
            // 10-11 and 16-17. Types 1 and 2 use setup56[1], types 3 and 4 use setup56[2], and
            // anything else uses setup56[0].
            int alarmType1 = Integer.valueOf(msgClient.substring(7, 9));
            int alarmType2 = Integer.valueOf(msgClient.substring(13, 15));
            if (alarmType1 == 1 || alarmType1 == 2) {
                alarm1 = setup56[1];
            } else if (alarmType1 == 3 || alarmType1 == 4) {
                alarm1 = setup56[2];
            } else {
                alarm1 = setup56[0];
            }
            // Odd types get the suffix "1" and even types get "2". For example, type 4 gives
            // setup56[2]+"2" and type 0 gives setup56[0]+"2".
            if (alarmType1 % 2 == 1) {
                alarm1 += "1";
            } else {
                alarm1 += "2";
            }
            if (alarmType2 == 1 || alarmType2 == 2) {
                alarm2 = setup56[1];
            } else if (alarmType2 == 3 || alarmType2 == 4) {
                alarm2 = setup56[2];
            } else {
                alarm2 = setup56[0];
            }
            if (alarmType2 % 2 == 1) {
                alarm2 += "1";
            } else {
                alarm2 += "2";
            }
            // Sensors are copied as raw text, unlike getDSP, which converts them from hex.
            sensor1 = msgClient.substring(10, 12);
            sensor2 = msgClient.substring(16, 18);
            Log.i("alarm1", alarm1);
            Log.i("sensor1", sensor1);
            Log.i("alarm2", alarm2);
            Log.i("sensor2", sensor2);
            uiHandler.post(mRunnableFirst);
        } else if (msgClient.indexOf("GSM") != -1) {
            getGSM(msgClient);
        }
    }
    /**
     * Takes the text between the first ',' and the first '*'. If either is missing, substring
     * throws, and the exception is ignored by setData.
     */
    public static void getGSM(String msgClient){
        gsm = msgClient.substring(msgClient.indexOf(",")+1,msgClient.indexOf("*"));
        uiHandler.post(mRunnableGsm);
    }
    /**
     * Reads the two-digit setting index at offsets 7-8 and stores the payload, which usually runs
     * from offset 10 to the first '*', into the matching setupNN field. Some cases then post the
     * matching label Runnable. Cases 00, 21, 40, 56, 60, 69, 70, 71, 73, 86, 87 and 88 only update
     * fields and post nothing here.
     */
    public static void getDATA(String msgClient) {
        Log.e("getDATA", msgClient);
        int index = -1;
        try {
            // A non-numeric index leaves index at -1, which matches no case, so the message is
            // ignored.
            index = Integer.valueOf(msgClient.substring(7, 9));
        } catch (Exception e) {
        }
        Log.i("index", "index:" + index);
        switch (index) {
            case 0:
                // Setting 00 arrives hex-encoded and is decoded with revert before it is stored.
                setup00 = revert(msgClient.substring(10, msgClient.indexOf("*")));
                break;
            case 20:
                // Splits ten comma-separated fields. The first nine are cut at each comma and the
                // tenth takes the rest, so "a,,b,..." gives "a", then "", then "b". With fewer
                // than nine commas, indexOf returns -1 and substring(0, -1) throws, leaving the
                // entries already filled.
                String s = msgClient.substring(10, msgClient.indexOf("*"));
                int v = s.indexOf(",");
                Log.i("test", "" + v);
                for (int j = 0; j < 10; j++) {
                    Log.i("test", s);
                    if (j < 9) {
                        if (s.substring(0, s.indexOf(",")).length() > 0) {
                            setup20[j] = s.substring(0, s.indexOf(","));
                            s = s.substring(s.indexOf(",") + 1);
                        } else {
                            setup20[j] = "";
                            // For an empty field, the leading comma is removed instead of cutting
                            // after it. Either way, s then starts at the next field.
                            s = s.replaceFirst(",", "");
                        }
                    } else {
                        // The tenth entry takes everything left, commas included.
                        setup20[j] = s;
                    }
                    Log.i("pw" + j, "pw" + j + ";" + setup20[j]);
                    uiHandler.post(mRunnable20);
                }
                break;
            // The value lists two-digit numbers side by side; flag i-10 is set for each number 10 to
            // 91 found at an even offset: "1520" sets the flags for 15 and 20 (indexes 5 and 10).
            // Indexes 82 and 83 are never written here.
            case 21:
                String temp20 = msgClient.substring(10, msgClient.indexOf("*"));
                for (int i = 10; i < 92; i++) {
                    int at = temp20.indexOf(String.valueOf(i));
                    while (at % 2 == 1) at = temp20.indexOf(String.valueOf(i), at + 1);
                    if (at != -1) {
                        setup21[i - 10] = true;
                    } else {
                        setup21[i - 10] = false;
                    }
                }
                break;
            case 22:
                // The numeric settings are stored as parsed. A non-numeric payload throws
                // NumberFormatException before the Runnable is posted, so the label keeps its old
                // value.
                setup22 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable22);
                break;
            case 23:
                setup23 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable23);
                break;
            case 26:
                // Settings 26, 37 and 68 treat only 0 as OFF, while 50 to 55 and 62 treat only 1
                // as ON. A payload of 2 therefore shows ON for 26 but OFF for 50.
                int alarmMode = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (alarmMode == 0) {
                    setup26 = "OFF";
                } else {
                    setup26 = "ON";
                }
                uiHandler.post(mRunnable26);
                break;
            case 35:
                setup35 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable35);
                break;
            case 37:
                int sensorLoss = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (sensorLoss == 0) {
                    setup37 = "OFF";
                } else {
                    setup37 = "ON";
                }
                uiHandler.post(mRunnable37);
                break;
            case 38:
                // Only 0 means AC; any other number is stored as Battery.
                int powertype = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (powertype == 0) {
                    setup38 = "AC";
                } else {
                    setup38 = "Battery";
                }
                uiHandler.post(mRunnable38);
                break;
            case 40:
                // Fills nine entries the same way as setup20: eight are cut at commas and the
                // ninth takes the rest. setup40 has ten slots, and slot 9 is not written here.
                String s1 = msgClient.substring(10, msgClient.indexOf("*"));
                for (int i = 0; i < 9; i++) {
                    if (i < 8) {
                        if (s1.substring(0, s1.indexOf(",")).length() > 0) {
                            setup40[i] = s1.substring(0, s1.indexOf(","));
                            s1 = s1.substring(s1.indexOf(",") + 1);
                        } else {
                            setup40[i] = "";
                            s1 = s1.replaceFirst(",", "");
                        }
                    } else {
                        setup40[i] = s1;
                    }
                    Log.i("test-setup40", "test-setup40-" + i + "-" + setup40[i] + " " + s1);
                }
                break;
            case 41:
                setup41 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable41);
                break;
            case 43:
                setup43 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable43);
                break;
            case 44:
                // Kept as raw text, so leading zeros such as "0007" survive, which they would not
                // if parsed as a number.
                setup44 = msgClient.substring(10, msgClient.indexOf("*"));
                uiHandler.post(mRunnable44);
                break;
            case 45:
                // Only 1 selects the other format; every other value is stored as "Contract ID".
                int dataformat = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (dataformat == 1) {
                    setup45 = "FRONTI";
                } else {
                    setup45 = "Contract ID";
                }
                uiHandler.post(mRunnable45);
                break;
            case 46:
                // Each part is one digit at a fixed offset, so any text after offset 11 is
                // ignored.
                setup46[0] = Integer.valueOf(msgClient.substring(10, 11));
                setup46[1] = Integer.valueOf(msgClient.substring(11, 12));
                uiHandler.post(mRunnable46);
                break;
            case 47:
                int dialerMode = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (dialerMode == 1) {
                    setup47 = "PSTN";
                } else {
                    setup47 = "GSM";
                }
                uiHandler.post(mRunnable47);
                break;
            case 48:
                setup48 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable48);
                break;
            case 49:
                int alarmevent = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (alarmevent == 1) {
                    setup49 = "ALARM";
                } else {
                    setup49 = "ALL";
                }
                uiHandler.post(mRunnable49);
                break;
            case 50:
                int tamperAlarm = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                // Settings 50 to 55 and 62 follow one rule: payload 1 gives "ON" and anything else
                // gives "OFF", and then that setting's Runnable is posted.
                if (tamperAlarm == 1) {
                    setup50 = "ON";
                } else {
                    setup50 = "OFF";
                }
                uiHandler.post(mRunnable50);
                break;
            case 51:
                int phonelind = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (phonelind == 1) {
                    setup51 = "ON";
                } else {
                    setup51 = "OFF";
                }
                uiHandler.post(mRunnable51);
                break;
            case 52:
                int keypad = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (keypad == 1) {
                    setup52 = "ON";
                } else {
                    setup52 = "OFF";
                }
                uiHandler.post(mRunnable52);
                break;
            case 53:
                int delaysound = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (delaysound == 1) {
                    setup53 = "ON";
                } else {
                    setup53 = "OFF";
                }
                uiHandler.post(mRunnable53);
                break;
            case 54:
                int keytone = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (keytone == 1) {
                    setup54 = "ON";
                } else {
                    setup54 = "OFF";
                }
                uiHandler.post(mRunnable54);
                break;
            case 55:
                int wokingmode = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (wokingmode == 1) {
                    setup55 = "ON";
                } else {
                    setup55 = "OFF";
                }
                uiHandler.post(mRunnable55);
                break;
            // The two-digit sub number at 10-11 selects the slot sub-1, so valid subs are 1 to 40.
            // The hex-encoded name runs from 13 to '*'. Before decoding, the raw message is
            // written to a file in the files directory keyed by sub, overwriting that sub's earlier
            // copy. An IOException there is only printed and the slot is still updated.
            case 56:
                int setup56sub = Integer.valueOf(msgClient.substring(10, 12));
                try {
                    FileWriter fw;
                    File root = context.getFilesDir();
                    // Any tempDSP.txt left in the files directory is removed before the per-sub
                    // copy is written.
                    File f = new File(root, "tempDSP.txt");
                    if (f.exists()) {
                        f.delete();
                    }
                    fw = new FileWriter(new File(root, "tempmsg" + setup56sub + ".txt"));
                    Log.i("file", root.getPath() + "/tempmsg" + setup56sub + ".txt-" + msgClient);
                    BufferedWriter bw = new BufferedWriter(fw);
                    // Writes the message followed by "\n" and then the platform line separator, so
                    // each file holds the message and a blank line.
                    bw.write(msgClient + "\n");
                    bw.newLine();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A sub outside 1 to 40 throws ArrayIndexOutOfBoundsException here, after the file
                // for that sub has already been written.
                setup56[setup56sub-1] = revert(msgClient.substring(13, msgClient.indexOf("*")));
                Log.e("setup56setup56" + (setup56sub-1), setup56[setup56sub-1]);
                Log.i("name", setup56sub + ":" + setup56[setup56sub-1]);
                break;
            case 60:
                // Each field is four characters: field i runs from offset 10+4i, so field 5 is
                // read from offsets 30 to 33. The first six must all be present or the case
                // throws.
                for (int i = 0; i < 6; i++) {
                    setup60[i] = msgClient.substring((i * 4) + 10, (i * 4) + 14);
                }
                // Fields 6 to 8 are optional. The first one missing from a short message breaks
                // the loop and leaves it and the later slots unchanged.
                for (int i = 6; i < 9; i++) {
                    try {
                        if (i != 8) {
                            setup60[i] = msgClient.substring((i * 4) + 10, (i * 4) + 14);
                        } else {
                            setup60[i] = msgClient.substring((i * 4) + 10, (i * 4) + 14);
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
                break;
            case 61:
                // A character other than '0' or '1' leaves that flag as it was instead of clearing
                // it.
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        if (msgClient.substring(16, 17).equals("1")) {
                            setup61[0] = true;
                        } else if (msgClient.substring(16, 17).equals("0")) {
                            setup61[0] = false;
                        }
                    } else {
                        if (msgClient.substring((i - 1) * 1 + 10, (i - 1) * 1 + 11).equals("1")) {
                            setup61[i] = true;
                        } else if (msgClient.substring((i - 1) * 1 + 10, (i - 1) * 1 + 11).equals("0")) {
                            setup61[i] = false;
                        }
                    }
                    Log.i("week", i + ":" + setup61[i]);
                }
                uiHandler.post(mRunnable61);
                break;
            case 62:
                int timerworking = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (timerworking == 1) {
                    setup62 = "ON";
                } else {
                    setup62 = "OFF";
                }
                uiHandler.post(mRunnable62);
                break;
            case 68:
                int setup68option = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                if (setup68option == 0) {
                    setup68 = "OFF";
                } else {
                    setup68 = "ON";
                }
                uiHandler.post(mRunnable68);
                break;
            case 69:
                // Subs below 94 use index sub-20, so 20 maps to 0 and 93 to 73. Higher subs use
                // sub-24, so 98 maps to 74 and 99 to 75. Any other sub throws
                // ArrayIndexOutOfBoundsException.
                int setup69sub = Integer.valueOf(msgClient.substring(10, 12));
                if (setup69sub < 94) {
                    setup69[setup69sub - 20] = revert(msgClient.substring(13, msgClient.indexOf("*")));
                } else {
                    setup69[setup69sub - 24] = revert(msgClient.substring(13, msgClient.indexOf("*")));
                }
                break;
            case 70:
                // Subs above 73 are reduced by 54 before the index sub-1 is taken. A bad index or
                // decode error is caught and printed, and the slot keeps its old name.
                int setup70sub=Integer.valueOf(msgClient.substring(10, 12));
                if (setup70sub > 73) setup70sub = setup70sub - 54;
                try {
                    Log.e("msg70", "msg70 - " + setup70sub + " " + msgClient);
                    Log.e("msg70", "msg70 - " + setup70sub + " " + msgClient.substring(13, msgClient.indexOf("*")));
                    setup70[setup70sub - 1] = revert(msgClient.substring(13, msgClient.indexOf("*")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 71:
                // Splits nine fields like setup20: eight are cut at commas and the last takes the
                // remainder.
                String s5 = msgClient.substring(10, msgClient.indexOf("*"));
                int v5 = s5.indexOf(",");
                Log.i("test", "" + v5);
                for (int j = 0; j < 9; j++) {
                    if (j < 8) {
                        if (s5.substring(0, s5.indexOf(",")).length() > 0) {
                            setup71[j] = s5.substring(0, s5.indexOf(","));
                            s5 = s5.substring(s5.indexOf(",") + 1);
                        } else {
                            setup71[j] = "";
                            s5 = s5.replaceFirst(",", "");
                        }
                    } else {
                        setup71[j] = s5;
                    }
                }
                break;
            case 73:
                // The third field starts at offset 19, not 18, so one character between the two
                // pairs is skipped.
                setup73[0] = msgClient.substring(10, 14);
                setup73[1] = msgClient.substring(14, 18);
                setup73[2] = msgClient.substring(19, 23);
                setup73[3] = msgClient.substring(23, 27);
                break;
            case 74:
                setup74 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable74);
                break;
            case 75:
                setup75 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable75);
                break;
            case 76:
                // Settings 76 to 79 put a sign digit at offset 10 and a two-digit magnitude at
                // offsets 11-12. "015" gives -15, while "115" or any non-zero sign digit gives
                // +15.
                int plus76 = Integer.valueOf(msgClient.substring(10, 11));
                setup76 = Integer.valueOf(msgClient.substring(11, 13));
                if (plus76 == 0) {
                    setup76 = setup76 * -1;
                }
                uiHandler.post(mRunnable76);
                break;
            case 77:
                int plus77 = Integer.valueOf(msgClient.substring(10, 11));
                setup77 = Integer.valueOf(msgClient.substring(11, 13));
                if (plus77 == 0) {
                    setup77 = setup77 * -1;
                }
                uiHandler.post(mRunnable77);
                break;
            case 78:
                int plus78 = Integer.valueOf(msgClient.substring(10, 11));
                setup78 = Integer.valueOf(msgClient.substring(11, 13));
                if (plus78 == 0) {
                    setup78 = setup78 * -1;
                }
                uiHandler.post(mRunnable78);
                break;
            case 79:
                int plus79 = Integer.valueOf(msgClient.substring(10, 11));
                setup79 = Integer.valueOf(msgClient.substring(11, 13));
                if (plus79 == 0) {
                    setup79 = setup79 * -1;
                }
                uiHandler.post(mRunnable79);
                break;
            case 80:
                setup80 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable80);
                break;
            case 81:
                setup81 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable81);
                break;
            case 82:
                setup82 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable82);
                break;
            case 86:
                String s0 = msgClient.substring(10, msgClient.indexOf("*"));
                for (int i = 0; i < 4; i++) {
                    if (i < 3) {
                        if (s0.substring(0, s0.indexOf(",")).length() > 0) {
                            setup86[i] = s0.substring(0, s0.indexOf(","));
                            s0 = s0.substring(s0.indexOf(",") + 1);
                        } else {
                            setup86[i] = "";
                            s0 = s0.replaceFirst(",", "");
                        }
                    } else {
                        setup86[i] = s0;
                    }
                    Log.i("test-setup86", "test-setup86-" + i + "-" + setup86[i] + " " + s0);
                }
                break;
            case 87:
                // Reads offsets 10, 12, 14 and so on up to 54, one digit each, and skips the
                // characters in between.
                for (int i = 0; i < 23; i++) {
                    setup87[i] = Integer.valueOf(msgClient.substring(10 + i * 2, 10 + i * 2 + 1));
                }
                break;
            case 88:
                // The two-digit sub at offsets 10-11 picks the target array. Subs with no array,
                // such as 94, are ignored.
                int sub88 = Integer.valueOf(msgClient.substring(10, 12));
                switch (sub88) {
                    case 20:
                        swich88(msgClient, setup88_20);
                        break;
                    case 21:
                        swich88(msgClient, setup88_21);
                        break;
                    case 22:
                        swich88(msgClient, setup88_22);
                        break;
                    case 23:
                        swich88(msgClient, setup88_23);
                        break;
                    case 24:
                        swich88(msgClient, setup88_24);
                        break;
                    case 25:
                        swich88(msgClient, setup88_25);
                        break;
                    case 26:
                        swich88(msgClient, setup88_26);
                        break;
                    case 27:
                        swich88(msgClient, setup88_27);
                        break;
                    case 28:
                        swich88(msgClient, setup88_28);
                        break;
                    case 29:
                        swich88(msgClient, setup88_29);
                        break;
                    case 30:
                        swich88(msgClient, setup88_30);
                        break;
                    case 31:
                        swich88(msgClient, setup88_31);
                        break;
                    case 32:
                        swich88(msgClient, setup88_32);
                        break;
                    case 33:
                        swich88(msgClient, setup88_33);
                        break;
                    case 34:
                        swich88(msgClient, setup88_34);
                        break;
                    case 35:
                        swich88(msgClient, setup88_35);
                        break;
                    case 36:
                        swich88(msgClient, setup88_36);
                        break;
                    case 37:
                        swich88(msgClient, setup88_37);
                        break;
                    case 38:
                        swich88(msgClient, setup88_38);
                        break;
                    case 39:
                        swich88(msgClient, setup88_39);
                        break;
                    case 40:
                        swich88(msgClient, setup88_40);
                        break;
                    case 41:
                        swich88(msgClient, setup88_41);
                        break;
                    case 42:
                        swich88(msgClient, setup88_42);
                        break;
                    case 43:
                        swich88(msgClient, setup88_43);
                        break;
                    case 44:
                        swich88(msgClient, setup88_44);
                        break;
                    case 45:
                        swich88(msgClient, setup88_45);
                        break;
                    case 46:
                        swich88(msgClient, setup88_46);
                        break;
                    case 47:
                        swich88(msgClient, setup88_47);
                        break;
                    case 48:
                        swich88(msgClient, setup88_48);
                        break;
                    case 49:
                        swich88(msgClient, setup88_49);
                        break;
                    case 50:
                        swich88(msgClient, setup88_50);
                        break;
                    case 51:
                        swich88(msgClient, setup88_51);
                        break;
                    case 52:
                        swich88(msgClient, setup88_52);
                        break;
                    case 53:
                        swich88(msgClient, setup88_53);
                        break;
                    case 54:
                        swich88(msgClient, setup88_54);
                        break;
                    case 55:
                        swich88(msgClient, setup88_55);
                        break;
                    case 56:
                        swich88(msgClient, setup88_56);
                        break;
                    case 57:
                        swich88(msgClient, setup88_57);
                        break;
                    case 58:
                        swich88(msgClient, setup88_58);
                        break;
                    case 59:
                        swich88(msgClient, setup88_59);
                        break;
                    case 60:
                        swich88(msgClient, setup88_60);
                        break;
                    case 61:
                        swich88(msgClient, setup88_61);
                        break;
                    case 62:
                        swich88(msgClient, setup88_62);
                        break;
                    case 63:
                        swich88(msgClient, setup88_63);
                        break;
                    case 64:
                        swich88(msgClient, setup88_64);
                        break;
                    case 65:
                        swich88(msgClient, setup88_65);
                        break;
                    case 66:
                        swich88(msgClient, setup88_66);
                        break;
                    case 67:
                        swich88(msgClient, setup88_67);
                        break;
                    case 68:
                        swich88(msgClient, setup88_68);
                        break;
                    case 69:
                        swich88(msgClient, setup88_69);
                        break;
                    case 70:
                        swich88(msgClient, setup88_70);
                        break;
                    case 71:
                        swich88(msgClient, setup88_71);
                        break;
                    case 72:
                        swich88(msgClient, setup88_72);
                        break;
                    case 73:
                        swich88(msgClient, setup88_73);
                        break;
                    case 74:
                        swich88(msgClient, setup88_74);
                        break;
                    case 75:
                        swich88(msgClient, setup88_75);
                        break;
                    case 76:
                        swich88(msgClient, setup88_76);
                        break;
                    case 77:
                        swich88(msgClient, setup88_77);
                        break;
                    case 78:
                        swich88(msgClient, setup88_78);
                        break;
                    case 79:
                        swich88(msgClient, setup88_79);
                        break;
                    case 80:
                        swich88(msgClient, setup88_80);
                        break;
                    case 81:
                        swich88(msgClient, setup88_81);
                        break;
                    case 82:
                        swich88(msgClient, setup88_82);
                        break;
                    case 83:
                        swich88(msgClient, setup88_83);
                        break;
                    case 84:
                        swich88(msgClient, setup88_84);
                        break;
                    case 85:
                        swich88(msgClient, setup88_85);
                        break;
                    case 86:
                        swich88(msgClient, setup88_86);
                        break;
                    case 87:
                        swich88(msgClient, setup88_87);
                        break;
                    case 88:
                        swich88(msgClient, setup88_88);
                        break;
                    case 89:
                        swich88(msgClient, setup88_89);
                        break;
                    case 90:
                        swich88(msgClient, setup88_90);
                        break;
                    case 91:
                        swich88(msgClient, setup88_91);
                        break;
                    case 92:
                        swich88(msgClient, setup88_92);
                        break;
                    case 93:
                        swich88(msgClient, setup88_93);
                        break;
                    case 98:
                        swich88(msgClient, setup88_98);
                        break;
                    case 99:
                        swich88(msgClient, setup88_99);
                        break;
                }
                break;
            case 89:
                setup89 = Integer.valueOf(msgClient.substring(10, msgClient.indexOf("*")));
                uiHandler.post(mRunnable89);
                break;
        }
    }

    /**
     * Reads five single digits at offsets 13, 15, 17, 19 and 21 of the raw message and writes them
     * into the array passed in. The array is modified in place and nothing is returned.
     */
    public static void swich88(String msg, int[] swich) {
        for (int i = 0; i < 5; i++) {
            swich[i] = Integer.valueOf(msg.substring(13 + i * 2, 13 + i * 2 + 1));
            Log.i(i + "", swich[i] + "");
        }
    }


    /**
     * Decodes the eight-character STB block. The hex digit at position 1 holds switches 1 to 4 as
     * bits (8 for switch 4 down to 1 for switch 1). The digit at position 0 must be 1 for switch
     * 5. Positions 4-5 and 6-7 hold the inside and outside temperatures. The switch views are
     * changed directly on the calling thread.
     */
    public static void getSTB(String stbclient) {
        Log.e("getSTB", stbclient);
        char[] swich = stbclient.toCharArray();
        int swich1234 = to10(String.valueOf(swich[1]));
        int swich5 = to10(String.valueOf(swich[0]));
        swichON = "";
        // The sw fields start from the activity's current values. Only switches found on are
        // overwritten with "1", so an off switch keeps whatever the activity held.
        sw01 = swichActivity.c1;
        sw02 = swichActivity.c2;
        sw03 = swichActivity.c3;
        sw04 = swichActivity.c4;
        sw05 = swichActivity.c5;
        switch01 = swichActivity.switch1;
        switch02 = swichActivity.switch2;
        switch03 = swichActivity.switch3;
        switch04 = swichActivity.switch4;
        switch05 = swichActivity.switch5;
        switch06 = swichActivity.switch6;
        // Peels bits from the highest down. For digit 'B' (11): 11/8 = 1 turns on switch 4 and
        // leaves 3; 3/4 = 0 leaves switch 3 off; 3/2 = 1 turns on switch 2 and leaves 1; switch 1
        // is on. swichON becomes "124".
        for (int k = 4; k > 0; k--) {
            if (k == 4) {
                if (swich1234 / 8 == 1) {
                    swichON = "4";
                    sw04 = "1";
                    swichActivity.switch4.setChecked(true);
                } else {
                    swichActivity.switch4.setChecked(false);
                }
                swich1234 = swich1234 % 8;
            }
            if (k == 3) {
                if (swich1234 / 4 == 1) {
                    swichON = "3" + swichON;
                    sw03 = "1";
                    swichActivity.switch3.setChecked(true);
                } else {
                    swichActivity.switch3.setChecked(false);
                }
                swich1234 = swich1234 % 4;
            }
            if (k == 2) {
                if (swich1234 / 2 == 1) {
                    swichON = "2" + swichON;
                    sw02 = "1";
                    swichActivity.switch2.setChecked(true);
                } else {
                    swichActivity.switch2.setChecked(false);
                }
                swich1234 = swich1234 % 2;
            }
            if (k == 1) {
                if (swich1234 == 1) {
                    swichON = "1" + swichON;
                    sw01 = "1";
                    swichActivity.switch1.setChecked(true);
                } else {
                    swichActivity.switch1.setChecked(false);
                }
            }

        }
        // Switch 5 is on only when the first digit is exactly 1, and its digit is then appended
        // last, so with 'B' above swichON becomes "1245".
        if (swich5 == 1) {
            swichON = swichON + "5";
            sw05 = "1";
            swichActivity.switch5.setChecked(true);
        } else swichActivity.switch5.setChecked(false);
        // switch6 is cleared for "00" and set for "1F". Any other pair leaves it as it was.
        if (stbclient.substring(0, 2).contains("00")) {
            swichActivity.switch6.setChecked(false);
        } else if (stbclient.substring(0, 2).contains("1F")) {
            swichActivity.switch6.setChecked(true);
        }

        // substring(6) takes everything after offset 5, which is offsets 6 and 7 of the
        // eight-character block.
        intmsg=getTemperature(stbclient.substring(4, 6));
        extmSg=getTemperature(stbclient.substring(6));
        uiHandler.post(mRunnable01);
    }
    // two hex digits; values above 128 are taken as negative
    public static int getTemperature(String msg){
        // The two hex digits are read as one byte, and values above 128 wrap below zero, so "F6"
        // gives 15*16+6 = 246, which becomes -10. 128 itself stays positive. to10 accepts only
        // uppercase letters.
        int temperature = to10(msg.substring(0,1))*16 + to10(msg.substring(1));
        if (temperature > 128) temperature =  temperature - 256;
        return temperature;
    }
    /**
     * Reads nine hex bytes starting at offset 6 and turns each into eight bits, most significant
     * first. openArray then appends the zone numbers of the set bits to open1, which is cleared
     * first so only the current message is listed.
     */
    public static void getOPEN(String msgClient) {
        open1 = "";
        String[] array = {"", "", "", "", "", "", "", "", ""};
        String[] num8 = {"", "", "", "", "", "", "", "", ""};
        for (int i = 0; i < 9; i++) {
           array[i]= msgClient.substring(6 + i * 2, 6 + i * 2 + 2);
            // Joining two four-bit strings gives the eight characters that openArray indexes, so
            // "81" becomes "10000001".
            num8[i] = to2(array[i].substring(0, 1)) + to2(array[i].substring(1));
            openArray(num8[i], i);
        }
        uiHandler.post(mRunnable01);
    }

    /**
     * Parses one alarm record and appends it to minitorActivity.alarmlist as a map with "type",
     * "sensor", "time" and "dspNumber". It then updates alarm1/sensor1 or alarm2/sensor2 for the
     * zone alarm codes and posts mRunnable01. Offsets: type 0-1, sensor 2-3, four time pairs 4 to
     * 11, optional number from 13.
     */
    public static void getDSP(String dspClient) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", getAlarmType(dspClient.substring(0, 2)));
        // Sensor and time pairs are hex converted to decimal and padded to two digits, so "1E"
        // gives "30". The time text is shaped as "AA/BB CC:DD".
        map.put("sensor", String.format("%02d", chartoNum(dspClient.substring(2, 4))));
        map.put("time", String.format("%02d", chartoNum(dspClient.substring(4, 6))) + "/"
                + String.format("%02d", chartoNum(dspClient.substring(6, 8))) + " "
                + String.format("%02d", chartoNum(dspClient.substring(8, 10))) + ":"
                + String.format("%02d", chartoNum(dspClient.substring(10, 12))));
        Log.i("dspClient",dspClient+":"+dspClient.indexOf(","));
        // When the payload contains a comma, the hex digits from offset 13 to the end become
        // dspNumber. Otherwise dspNumber is the empty string.
        if (dspClient.indexOf(",")>-1) {
            map.put("dspNumber", "" + chartoNum(dspClient.substring(13)));
        }else map.put("dspNumber", "");
        // The record is appended before the alarm fields are updated, so a parse failure below
        // still leaves the entry in the list.
        minitorActivity.alarmlist.add(map);
        // With setup89 at 1, the second line is cleared on every alarm, even one whose code
        // changes neither line.
        if (setup89 == 1){
            sensor2="";
            alarm2="";
        }
        // Codes 01, 03 and 05 set the first line and 02, 04 and 06 set the second, using setup56
        // slots 1, 2 and 0 with the same suffixes as getAlarmType. Other codes change neither
        // line.
        if (dspClient.substring(0, 2).equals("03")) {
            alarm1 = setup56[2] + "1";
            sensor1 = String.format("%02d", chartoNum(dspClient.substring(2, 4)));
        } else if (dspClient.substring(0, 2).equals("01")) {
            alarm1 = setup56[1] + "1";
            sensor1 = String.format("%02d", chartoNum(dspClient.substring(2, 4)));
        } else if (dspClient.substring(0, 2).equals("05")) {
            alarm1 = setup56[0] + "1";
            sensor1 = String.format("%02d", chartoNum(dspClient.substring(2, 4)));
        } else if (dspClient.substring(0, 2).equals("04")) {
            alarm2 = setup56[2] + "2";
            sensor2 = String.format("%02d", chartoNum(dspClient.substring(2, 4)));
        } else if (dspClient.substring(0, 2).equals("02")) {
            alarm2 = setup56[1] + "2";
            sensor2 = String.format("%02d", chartoNum(dspClient.substring(2, 4)));
        } else if (dspClient.substring(0, 2).equals("06")) {
            alarm2 = setup56[0] + "2";
            sensor2 = String.format("%02d", chartoNum(dspClient.substring(2, 4)));
        }
        uiHandler.post(mRunnable01);
    }

    /**
     * Maps a two-character uppercase hex code from 01 to 27 to a name in setup56. Codes 01 to 06
     * also get the suffix "1" or "2", and 0C to 11 all map to slot 15. Any other code, including
     * lowercase, returns null. mRunnablepm then fails on that null and plays no sound.
     */
    public static String getAlarmType(String type) {
        String alarmtype = null;
        if (type.equals("01")) {
            alarmtype = setup56[1] + "1";
        } else if (type.equals("02")) {
            alarmtype = setup56[1] + "2";
        } else if (type.equals("03")) {
            alarmtype = setup56[2] + "1";
        } else if (type.equals("04")) {
            alarmtype = setup56[2] + "2";
        } else if (type.equals("05")) {
            alarmtype = setup56[0] + "1";
        } else if (type.equals("06")) {
            alarmtype = setup56[0] + "2";
        } else if (type.equals("07")) {
            alarmtype = setup56[6];
        } else if (type.equals("08")) {
            alarmtype = setup56[7];
        } else if (type.equals("09")) {
            alarmtype = setup56[8];
        } else if (type.equals("0A")) {
            alarmtype = setup56[4];
        } else if (type.equals("0B")) {
            alarmtype = setup56[9];
        } else if (type.equals("0C")) {
            alarmtype = setup56[15];
        } else if (type.equals("0D")) {
            alarmtype = setup56[15];
        } else if (type.equals("0E")) {
            alarmtype = setup56[15];
        } else if (type.equals("0F")) {
            alarmtype = setup56[15];
        } else if (type.equals("10")) {
            alarmtype = setup56[15];
        } else if (type.equals("11")) {
            alarmtype = setup56[15];
        } else if (type.equals("12")) {
            alarmtype = setup56[16];
        } else if (type.equals("13")) {
            alarmtype = setup56[19];
        } else if (type.equals("14")) {
            alarmtype = setup56[20];
        } else if (type.equals("15")) {
            alarmtype = setup56[3];
        } else if (type.equals("16")) {
            alarmtype = setup56[22];
        } else if (type.equals("17")) {
            alarmtype = setup56[17];
        } else if (type.equals("18")) {
            alarmtype = setup56[24];
        } else if (type.equals("19")) {
            alarmtype = setup56[5];
        } else if (type.equals("1A")) {
            alarmtype = setup56[26];
        } else if (type.equals("1B")) {
            alarmtype = setup56[29];
        } else if (type.equals("1C")) {
            alarmtype = setup56[30];
        } else if (type.equals("1D")) {
            alarmtype = setup56[18];
        } else if (type.equals("1E")) {
            alarmtype = setup56[23];
        } else if (type.equals("1F")) {
            alarmtype = setup56[33];
        } else if (type.equals("20")) {
            alarmtype = setup56[34];
        } else if (type.equals("21")) {
            alarmtype = setup56[31];
        } else if (type.equals("22")) {
            alarmtype = setup56[32];
        }else if (type.equals("23")) {
            alarmtype = setup56[35];
        }else if (type.equals("24")) {
            alarmtype = setup56[36];
        }else if (type.equals("25")) {
            alarmtype = setup56[37];
        }  else if (type.equals("26")) {
            alarmtype = setup56[38];
        }  else if (type.equals("27")) {
            alarmtype = setup56[39];
        }
        return alarmtype;
    }

    /**
     * Converts a hex string to an int, most significant digit first, so "1A" gives 1*16 + 10 = 26.
     * A lowercase letter makes to10 throw NumberFormatException.
     */
    public static int chartoNum(String charNum) {
        int number = 0;
        char[] cs = new char[charNum.length()];
        char[] num = charNum.toCharArray();
        for (int i = 0; i < charNum.length(); i++) {
            // The term is a double from Math.pow, and the compound assignment casts the sum back
            // to int on each step.
            number += (to10(String.valueOf(num[i])) * Math.pow(16, charNum.length() - 1 - i));
        }
        return number;
    }


    /**
     * Turns one hex digit into four binary characters, most significant bit first, by taking the
     * quotient by 8, 4 and 2 in turn. For example "B" gives 11, which becomes "1011".
     */
    public static String to2(String num16) {
        String num2 = "";
        int num = to10(num16);
        num2 += num / 8;
        num = num % 8;
        num2 += num / 4;
        num = num % 4;
        num2 += num / 2;
        num = num % 2;
        num2 += num;
        return num2;
    }


    /**
     * Maps uppercase A to F to 10 to 15 and parses anything else as a decimal number. Lowercase
     * letters therefore throw NumberFormatException, and a text such as "12" returns 12 rather
     * than failing.
     */
    public static int to10(String num16) {
        int num10 = 0;
        if (num16.equals("A")) {
            num10 = 10;
        } else if (num16.equals("B")) {
            num10 = 11;
        } else if (num16.equals("C")) {
            num10 = 12;
        } else if (num16.equals("D")) {
            num10 = 13;
        } else if (num16.equals("E")) {
            num10 = 14;
        } else if (num16.equals("F")) {
            num10 = 15;
        } else {
            num10 = Integer.valueOf(num16);
        }
        return num10;
    }

    /**
     * For bytes 0 to 7, bit i of byte index maps to zone index*8 + 20 + i, so byte 1 with
     * "01000000" adds "29 " and byte 7 covers zones 76 to 83. The bit string must hold eight
     * characters.
     */
    public static void openArray(String msg, int index) {
        char[] array = msg.toCharArray();
        switch (index) {
            case 0:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 4:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 5:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 6:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            case 7:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        open1 += ((index * 8) + 20 + i) + " ";
                    }
                }
                break;
            // The last byte does not follow the formula: bits 0 to 5 map to zones 84 to 89, bit 6
            // to 98 and bit 7 to 99.
            case 8:
                for (int i = 0; i < 8; i++) {
                    if (String.valueOf(array[i]).equals("1")) {
                        if (i < 6) {
                            open1 += (84 + i) + " ";
                        } else if (i == 6) {
                            open1 += "98 ";
                        } else {
                            open1 += "99 ";
                        }
                    }
                }
                break;
        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class. That
     * thread must have a Looper, and every Runnable posted here runs on it.
     */
    static Handler uiHandler = new Handler() {};
    /**
     * Pushes the alarm lines, temperatures, open zones and switch summary into both swichActivity
     * and alarmActivity. It does nothing until both activities' textSetup, textSetup1 and
     * textSetup2 views exist. getSTB, getOPEN and getDSP post it, and it reads the fields as they
     * are when it runs, not as they were when it was posted.
     */
    static Runnable mRunnable01 = new Runnable() {
        @Override
        public void run() {
            if (swichActivity.textSetup!=null&&alarmActivity.textSetup!=null&&
                swichActivity.textSetup1!=null&&alarmActivity.textSetup1!=null&&
                    swichActivity.textSetup2!=null&& alarmActivity.textSetup2!=null
                    ) {
                swichActivity.textSetup1.setText(alarm1 + "-" + sensor1);
                swichActivity.textSetup2.setText(alarm2 + "-" + sensor2);
                alarmActivity.textSetup1.setText(alarm1 + "-" + sensor1 +"\n"+alarm2 + "-" + sensor2);
                alarmActivity.textSetup2.setText(alarm2 + "-" + sensor2);
               // With setup89 at 1, this overwrites the two-line text set just above, so only the
               // alarm1 line stays visible.
               if (setup89 == 1)alarmActivity.textSetup1.setText(alarm1 + "-" + sensor1 +"\n");
              // The bounds are inclusive, so 99 and -99 are shown while getTemperature results
              // such as 128 or -100 are blanked.
              if (intmsg <= 99 && intmsg >= -99) {
                    swichActivity.textSetup3.setText("INT:" + intmsg + "℃");
                    alarmActivity.textSetup3.setText("INT:" + intmsg + "℃");
                } else {
                    swichActivity.textSetup3.setText(" ");
                    alarmActivity.textSetup3.setText(" ");
                }
                if (extmSg <= 99 && extmSg >= -99) {
                    swichActivity.textSetup4.setText("EXT:" + extmSg + "℃");
                    alarmActivity.textSetup4.setText("EXT:" + extmSg + "℃");
                } else {
                    swichActivity.textSetup4.setText(" ");
                    alarmActivity.textSetup4.setText(" ");
                }
                if (open1.length() == 0) {
                    swichActivity.textSetup5.setText(" ");
                    alarmActivity.textSetup5.setText(" ");
                } else{
                    swichActivity.textSetup5.setText("D/W OPEN: " + open1);
                    // alarmActivity takes its prefix from the d_w_open resource, while
                    // swichActivity uses fixed English text.
                    alarmActivity.textSetup5.setText(RtoString(context,R.string.d_w_open) + open1);
                }

                // Only all five on, or exactly one of the five off, are recognised here. They
                // reset sw01 to sw05 to "1" or "0" and change one switch view. Any other
                // combination, such as "12", leaves the values getSTB set.
                if (swichON.equals("12345")) {
                    sw01 = "1";
                    sw02 = "1";
                    sw03 = "1";
                    sw04 = "1";
                    sw05 = "1";
                    switch06.setChecked(true);
                } else if (swichON.equals("1234")) {
                    sw01 = "1";
                    sw02 = "1";
                    sw03 = "1";
                    sw04 = "1";
                    sw05 = "0";
                    switch05.setChecked(false);
                } else if (swichON.equals("1235")) {
                    sw01 = "1";
                    sw02 = "1";
                    sw03 = "1";
                    sw04 = "0";
                    sw05 = "1";
                    switch04.setChecked(false);
                } else if (swichON.equals("1245")) {
                    sw01 = "1";
                    sw02 = "1";
                    sw03 = "0";
                    sw04 = "1";
                    sw05 = "1";
                    switch03.setChecked(false);
                } else if (swichON.equals("1345")) {
                    sw01 = "1";
                    sw02 = "0";
                    sw03 = "1";
                    sw04 = "1";
                    sw05 = "1";
                    switch02.setChecked(false);
                } else if (swichON.equals("2345")) {
                    sw01 = "0";
                    sw02 = "1";
                    sw03 = "1";
                    sw04 = "1";
                    sw05 = "1";
                    switch01.setChecked(false);
                }
               // Uses swichON as getSTB last built it, or "" before any STB message, in which case
               // the labels end with no digits.
               swichActivity.textSetup.setText("AC Power ON:" + swichON + "\n");
               alarmActivity.textSetup.setText("AC Power :" + swichON);
            }
        }
    };

    /**
     * Shows only the first two setup20 entries, as "(0:...,1:...)" after the setting title.
     * Nothing happens while setButton20 is null.
     */
    static Runnable mRunnable20 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton20 != null)
                setupActivity.setButton20.setText(RtoString(context,R.string.setup20) +"\t(0:" + setup20[0] 
                        + ",1:" + setup20[1] + ")");
        }
    };
    /**
     * This and the label Runnables after it share one pattern. They skip while their setupActivity
     * button is null; otherwise they set its text to the localized title, a newline, the current
     * value and an allowed range given as fixed text. The range is display text only and is not
     * checked against the stored value.
     */
    static Runnable mRunnable22 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton22 != null)
                setupActivity.setButton22.setText(RtoString(context,R.string.setup22) +"\n" +setup22 + "(1-199) "+RtoString(context,R.string.seconds));
        }
    };
    static Runnable mRunnable23 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton23 != null)
                setupActivity.setButton23.setText(RtoString(context,R.string.setup23) +"\n" +setup23 + "(1-199) "+RtoString(context,R.string.seconds));
        }
    };
    static Runnable mRunnable26 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton26 != null) {
                // The ON branch is taken only when setup26 is exactly "ON", which getDATA stores
                // for any non-zero payload.
                if (setup26.equals("ON")) setupActivity.setButton26.setText(RtoString(context,R.string.setup26) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton26.setText(RtoString(context,R.string.setup26) + "\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
            }
        }
    };
    static Runnable mRunnable35 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton35 != null)
                setupActivity.setButton35.setText(RtoString(context,R.string.setup35) +"\n" + setup35 + "(1-499) "+RtoString(context,R.string.seconds));
        }
    };
    static Runnable mRunnable37 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton37 != null) {
                if (setup37.equals("ON")) setupActivity.setButton37.setText(RtoString(context,R.string.setup37) +"\n"+ RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else
                    setupActivity.setButton37.setText(RtoString(context,R.string.setup37) + "\n"+RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
            }
        }
    };
    static Runnable mRunnable38 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton38 != null) {
                if (setup38.equals("AC"))
                    setupActivity.setButton38.setText(RtoString(context,R.string.setup38) +"\n" + RtoString(context,R.string.AC) +RtoString(context,R.string.ACorBattery));
                else setupActivity.setButton38.setText(RtoString(context,R.string.setup38) + "\n"+RtoString(context,R.string.Battery) +RtoString(context,R.string.ACorBattery));
            }
        }
    };
    static Runnable mRunnable41 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton41 != null)
                setupActivity.setButton41.setText(RtoString(context,R.string.setup41)  +"\n" +setup41 + "(1-6) "+RtoString(context,R.string.times));
        }
    };
    static Runnable mRunnable43 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton43 != null)
                setupActivity.setButton43.setText(RtoString(context,R.string.setup43)  +"\n" +setup43 + "(1-6) "+RtoString(context,R.string.times));
        }
    };
    static Runnable mRunnable44 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton44 != null)
                setupActivity.setButton44.setText(RtoString(context,R.string.setup44)  +"\n" +setup44 + "(0001-9999)");
        }
    };
    static Runnable mRunnable45 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton45 != null) {
                setupActivity.setButton45.setText(RtoString(context,R.string.setup45) +"\n" +setup45);
            }
        }
    };
    static Runnable mRunnable46 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton46 != null)
                setupActivity.setButton46.setText(RtoString(context,R.string.setup46) +"\n"
                        +RtoString(context,R.string.mic) +':' + setup46[0] +" "
                        +RtoString(context,R.string.sp)+':' + setup46[1]);
        }
    };
    static Runnable mRunnable47 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton47 != null) {
                if (setup47.equals("PSTN")) setupActivity.setButton47.setText(RtoString(context,R.string.setup47)  +"\n"
                +RtoString(context,R.string.pstn) +RtoString(context,R.string.PSTNorGSM));
                else
                    setupActivity.setButton47.setText(RtoString(context,R.string.setup47) +"\n" +RtoString(context,R.string.gsm) +RtoString(context,R.string.PSTNorGSM));
            }
        }
    };
    static Runnable mRunnable48 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton48 != null) {
               // Values of 0 or less are shown as the OFF text with the same (0-9) range.
               if (setup48 > 0) setupActivity.setButton48.setText(RtoString(context,R.string.setup48)  +"\n" 
                +setup48 +"(0-9) "+RtoString(context,R.string.times));
                else setupActivity.setButton48.setText(RtoString(context,R.string.setup48) +"\n" 
                        +RtoString(context,R.string.OFF) +"(0-9) "+RtoString(context,R.string.times));
            }
        }
    };
    static Runnable mRunnable49 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton49 != null) {
                if (setup49.equals("ALARM")) setupActivity.setButton49.setText(RtoString(context,R.string.setup49) +"\n" 
                        +RtoString(context,R.string.alarm) +RtoString(context,R.string.AlarmorAll));
                else
                    setupActivity.setButton49.setText(RtoString(context,R.string.setup49) +"\n" +RtoString(context,R.string.all) +RtoString(context,R.string.AlarmorAll));
            }
        }
    };
    static Runnable mRunnable50 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton50 != null)
                if (setup50.equals("ON")) setupActivity.setButton50.setText(RtoString(context,R.string.setup50) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton50.setText(RtoString(context,R.string.setup50)+"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable51 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton51 != null)
                if (setup51.equals("ON")) setupActivity.setButton51.setText(RtoString(context,R.string.setup51) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton51.setText(RtoString(context,R.string.setup51) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable52 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton52 != null)
                if (setup52.equals("ON")) setupActivity.setButton52.setText(RtoString(context,R.string.setup52) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton52.setText(RtoString(context,R.string.setup52) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable53 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton53 != null)
                if (setup53.equals("ON")) setupActivity.setButton53.setText(RtoString(context,R.string.setup53) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton53.setText(RtoString(context,R.string.setup53) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable54 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton54 != null)
                if (setup54.equals("ON")) setupActivity.setButton54.setText(RtoString(context,R.string.setup54) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton54.setText(RtoString(context,R.string.setup54) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable55 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton55 != null)
                if (setup55.equals("ON")) setupActivity.setButton55.setText(RtoString(context,R.string.setup55) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton55.setText(RtoString(context,R.string.setup55) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    /**
     * Lists the numbers 1 to 6 for set flags 1 to 6, then "7" when flag 0 is set. Flags 1 and 3
     * plus flag 0 give "(137)", and no flags give "()".
     */
    static Runnable mRunnable61 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton61 != null) {
                String temp = "";
                for (int i = 1; i < 7; i++) {
                    if (setup61[i]) temp += i;
                }
                if (setup61[0]) temp += "7";
                setupActivity.setButton61.setText(RtoString(context,R.string.setup61) +"\n(" +temp +")");
            }
        }
    };
    static Runnable mRunnable62 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton62 != null)
                if (setup62.equals("ON")) setupActivity.setButton62.setText(RtoString(context,R.string.setup62) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton62.setText(RtoString(context,R.string.setup62) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable68 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton68 != null)
                if (setup68.equals("ON")) setupActivity.setButton68.setText(RtoString(context,R.string.setup68) +"\n" +RtoString(context,R.string.ON) +RtoString(context,R.string.ONorOFF));
                else setupActivity.setButton68.setText(RtoString(context,R.string.setup68) +"\n" +RtoString(context,R.string.OFF) +RtoString(context,R.string.ONorOFF));
        }
    };
    static Runnable mRunnable74 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton74 != null) {
               // Zero or less shows "00:" followed by the OFF text instead of the number.
               if (setup74 > 0) setupActivity.setButton74.setText(RtoString(context,R.string.setup74) +"\n" +setup74  +"(01-99)"+RtoString(context,R.string.hour));
                else setupActivity.setButton74.setText(RtoString(context,R.string.setup74)  +"\n00:" +RtoString(context,R.string.OFF) +" (01-99)"+RtoString(context,R.string.hour));
            }
        }
    };
    static Runnable mRunnable75 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton75 != null)
                setupActivity.setButton75.setText(RtoString(context,R.string.setup75) +"\n" +setup75 +"(00-99)"+RtoString(context,R.string.minute));
        }
    };
    static Runnable mRunnable76 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton76 != null) {
               // Negative values are shown as "-" and their magnitude, and others as "+", so -15
               // gives "-15℃" and 0 gives "+0℃". The same rule is used for 77, 78 and 79.
               if (setup76 < 0) setupActivity.setButton76.setText(RtoString(context,R.string.setup76) +"\n-" +setup76*-1 +"℃(-40-+60)℃");
                else setupActivity.setButton76.setText(RtoString(context,R.string.setup76)  +"\n+" +setup76 +"℃(-40-+60)℃");
            }
        }
    };
    static Runnable mRunnable77 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton77 != null) {
               if (setup77 < 0) setupActivity.setButton77.setText(RtoString(context,R.string.setup77) +"\n-" +setup77*-1 +"℃(-40-+60)℃");
                else setupActivity.setButton77.setText(RtoString(context,R.string.setup77)  +"\n+" +setup77 +"℃(-40-+60)℃");
            }
        }
    };
    static Runnable mRunnable78 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton78 != null) {
                if (setup78 < 0) setupActivity.setButton78.setText(RtoString(context,R.string.setup78) +"\n-" +setup78*-1 +"℃(-40-+60)℃");
                else setupActivity.setButton78.setText(RtoString(context,R.string.setup78)  +"\n+" +setup78 +"℃(-40-+60)℃");
            }
        }
    };
    static Runnable mRunnable79 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton79 != null) {
               if (setup79 < 0) setupActivity.setButton79.setText(RtoString(context,R.string.setup79) +"\n-" +setup79*-1 +"℃(-40-+60)℃");
                else setupActivity.setButton79.setText(RtoString(context,R.string.setup79)  +"\n+" +setup79 +"℃(-40-+60)℃");
            }
        }
    };
    static Runnable mRunnable80 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton80 != null) {
                // The OFF text for 0 is fixed English; only non-zero values use the setup80 and
                // hour resources.
                if (setup80 == 0) setupActivity.setButton80.setText("Temperature level send SMS time\n0:OFF (0-24)hours");
                else setupActivity.setButton80.setText(RtoString(context,R.string.setup80) +"\n" +setup80 +" (0-24)"+RtoString(context,R.string.hour));
            }
        }
    };
    static Runnable mRunnable81 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton81 != null)
                setupActivity.setButton81.setText(RtoString(context,R.string.setup81) +"\n+" +setup81 +"℃(0-40)℃");
        }
    };
    static Runnable mRunnable82 = new Runnable() {
        @Override
        public void run() {
            if (setupActivity.setButton82 != null)
                setupActivity.setButton82.setText(RtoString(context,R.string.setup82) +"\n+" +setup82 +"℃(0-40)℃");
        }
    };
    /**
     * Shows setup89 followed by the oneortwo and partion resources.
     */
    static Runnable mRunnable89 = new Runnable() {//雙防盜
        @Override
        public void run() {
            if (setupActivity.setButton89 != null)
                setupActivity.setButton89.setText(RtoString(context,R.string.setup89) +"\n" + setup89 +RtoString(context,R.string.oneortwo)+RtoString(context,R.string.partion));
        }
    };
    /**
     * Like mRunnable01 this does nothing until the alarmActivity views exist.
     */
    static Runnable mRunnableFirst = new Runnable() {
        @Override
        public void run() {
            Log.i("first", alarm1 + "-" + sensor1 +"\n"+alarm2 + "-" + sensor2);
            if (alarmActivity.textSetup1 == null || alarmActivity.textSetup2 == null) return;
            // Unlike mRunnable01, this always writes both lines and does not apply the setup89
            // rule.
            alarmActivity.textSetup1.setText(alarm1 + "-" +sensor1+"\n"+alarm2 + "-" + sensor2);
            alarmActivity.textSetup2.setText(alarm2 + "-" + sensor2);

        }
    };
    /**
     * Stores the last READY version in the VERSION column of the ADDRESS rows whose IP equals
     * baseActivity.ip, using bound parameters, and then closes baseActivity.database. Any
     * exception, such as an already closed database, is swallowed, so a failed update leaves no
     * trace.
     */
    static Runnable sqlVersion=new Runnable() {
        @Override
        public void run() {
            try{
                String sql = "UPDATE ADDRESS SET VERSION=? WHERE IP=?";
                baseActivity.database.execSQL(sql, new Object[]{version, baseActivity.ip});
                baseActivity.database.close();
            }catch (Exception e){
            }

        }
    };

    /**
     * Shows "GSM " followed by the text getGSM stored, once alarmActivity.textSetup6 exists.
     */
    static Runnable mRunnableGsm=new Runnable() {
        @Override
        public void run() {
  
            if (alarmActivity.textSetup6!=null) {
            	
            	alarmActivity.textSetup6.setText("GSM " + gsm);
            }
        }
    };
    /**
     * Handles every incoming message in three independent passes, so one message can trigger
     * several of them. First, framed messages are parsed into the fields. Second, status words
     * post refresh or sound Runnables. Third, alarm-list markers post refreshes and $DATA messages
     * are saved to the database.
     */
    public static void setData(String msg,Context c){
        // Only messages that start with '$' and contain '/' are parsed. Every exception from
        // parsing is swallowed, so a bad message simply changes nothing past the point of failure.
        if (msg.indexOf("$") == 0&&msg.indexOf("/")>-1) {
            try {
                getClientData(msg,c);
            } catch (Exception e) {
            }

        }
        // Skipped for FIRST messages. SENDEND, SETOK, SETNG and READY are checked in that order,
        // and DSP is checked only when none of them matched and SENDSTART is absent. The markers
        // $ALMDSPSTART and $ALMDSPEND also contain "DSP", so they reach that branch too.
        if (msg.indexOf("FIRST") == -1) {
            if (msg.indexOf("SENDEND") != -1) {
                hdlAPIHandler02.post(mRunnablede);
            } else if (msg.indexOf("SETOK") != -1) {
                hdlAPIHandler02.post(mRunnablesetok);
            } else if (msg.indexOf("SETNG") != -1) {
                hdlAPIHandler02.post(mRunnableerror);
            } else if (msg.indexOf("READY") != -1) {
                // Offset 7 is checked only for READY messages. A "0" there refreshes the list the
                // same way SETOK does.
                if (msg.substring(7, 8).equals("0")) {
                    hdlAPIHandler02.post(mRunnablesetok);
                }
            } else if (msg.indexOf("SENDSTART") == -1) {
                // Resets minitorActivity.count and, unless the loading dialog is showing, posts
                // mRunnablepm. getClientData has already run by then, so a successfully parsed
                // alarm is the last entry when mRunnablepm looks at the list.
                if (msg.indexOf("DSP") != -1) {
                    Log.i("test","DSP");
                    minitorActivity.count=0;
                    if (!minitorActivity.loadingProgress.isShowing()) hdlAPIHandler02.post(mRunnablepm);
                } else if (msg.indexOf("OPEN") != -1) {
                }
            }
        }
        // $ALMDSPEND refreshes the list and then runs minitorActivity.runnable, in that order on
        // hdlAPIHandler02. $ALMDSPSTART posts a Runnable with an empty body.
        if (msg.indexOf("$ALMDSPSTART") != -1) {
            Log.i("ALMDSPSTART","ALMDSPSTART");
            hdlAPIHandler02.post(mRunnableds);
        } else if (msg.indexOf("$ALMDSPEND") != -1) {
            Log.i("ALMDSPEND", "ALMDSPEND");
            hdlAPIHandler02.post(mRunnablede);
            hdlAPIHandler02.post(minitorActivity.runnable);
        }else if (msg.indexOf("$DATA") != -1) {
            // Opens, or creates, the database file at a fixed path for each $DATA message. It
            // inserts the current account and the whole raw message as bound values, then closes
            // the file again.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.tw.jalvafen.frontialarm1/database/fronti.db", null);
            // This string is built only for the log. The statement below binds the same values as
            // parameters instead of concatenating them.
            Log.e("SQL", "INSERT INTO SETTING VALUES('" + baseActivity.account + "','" + msg + "')");
            database.execSQL("INSERT INTO SETTING VALUES(?,?)", new Object[]{baseActivity.account, msg});
            database.close();
        }
    }

    /**
     * Like uiHandler, this binds to the Looper of the thread that first loads this class, so its
     * Runnables run on that thread in the order they were posted.
     */
    public static Handler hdlAPIHandler02 = new Handler() {};
    /**
     * Redraws the monitor list after SETOK, or after a READY whose offset 7 is "0".
     */
    private static Runnable mRunnablesetok = new Runnable() {
        @Override
        public void run() {
            minitorActivity.minitorAdapter.notifyDataSetChanged();
        }
    };
    private static Runnable mRunnableerror = new Runnable() {
        @Override
        public void run() {

        }
    };
    private static Runnable mRunnablede = new Runnable() {
        @Override
        public void run() {
            minitorActivity.minitorAdapter.notifyDataSetChanged();
        }
    };
    private static Runnable mRunnableds = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Redraws the monitor list and then plays a sound for the newest alarm. Types equal to setup56
     * slots 7 to 11, 15 or 16 use rmediaPlayer, and all other types use mediaPlayer. Each player
     * is restarted from position 0 only when its media index is above -1.
     */
    private static Runnable mRunnablepm = new Runnable() {
        @Override
        public void run() {
            minitorActivity.minitorAdapter.notifyDataSetChanged();
            try {
                // Reads the last alarmlist entry. An empty list, a null type from getAlarmType, or
                // a player that was never set throws, and the catch below drops it, so no sound
                // plays.
                if (!(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[7]))	
                		&& !(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[8]))	
                        && !(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[9]))
                		&& !(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[10]))
                        && !(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[11]))
                        && !(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[15]))
                        && !(minitorActivity.alarmlist.get(minitorActivity.alarmlist.size() - 1).get("type").equals(code.setup56[16]))){
                    // Both branches set the music stream to volume index 15 with FLAG_PLAY_SOUND
                    // before starting their player.
                    alarmActivity.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);
                    if (alarmActivity.mediaIndex1 > -1) {
                        alarmActivity.mediaPlayer.seekTo(0);
                        alarmActivity.mediaPlayer.start();
                    }
                } else {
                    alarmActivity.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);
                    if (alarmActivity.mediaIndex2 > -1){
                         alarmActivity.rmediaPlayer.seekTo(0);
                         alarmActivity.rmediaPlayer.start();}
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Restores the field initializers' defaults for the display fields and every setup field,
     * except that gsm becomes "" instead of null. console, context, version, the sw and switch
     * fields, and the Handlers and Runnables are left unchanged.
     */
    public static void resetvalue(){
        swich="";
        alarm1 ="";
        sensor1 ="";
        alarm2  ="";
        sensor2 ="";
        swichON="";
        intmsg =0;
        extmSg =0;
        gsm="";
        open1="";
        user=1;
        setup00="";
        // Arrays are replaced with new ones rather than cleared, so any reference taken earlier
        // still holds the old values and no longer sees later updates.
        setup20= new String[]{"0000","1111","","","","","","","",""};
        setup21 = new boolean[]{false,false,false,false,false,false,false,false,false,false, false,false,false,false,false,false,false,false,false,false,
                false,false,false,false,false,false,false,false,false,false, false,false,false,false,false,false,false,false,false,false,
                false,false,false,false,false,false,false,false,false,false, false,false,false,false,false,false,false,false,false,false,
                false,false,false,false,false,false,false,false,false,false, false,false,false,false,false,false,false,false,false,false,
                false,false,false,false};
        setup22 = 30;
        setup23 = 5;
        setup26 = "ON";
        setup35 =60;
        setup37 = "ON";
        setup38 ="AC";
        setup40 = new String[]{"","","","","","","","","",""};
        setup41 = 3;
        setup43 = 3;
        setup44 = "0000";
        setup45= "Contract ID";
        setup46 = new int[]{4,4};
        setup47= "GSM";
        setup48 = 0;
        setup49= "ALARM";
        setup50 = "ON";
        setup51 = "ON";
        setup52 = "ON";
        setup53 = "ON";
        setup54= "ON";
        setup55 = "ON";
        setup56= new String[]{"","","","","","","","","","",
                "","","","","","","","","","",
                "","","","","","","","","","",
                "","","","","","","","","",""};
        setup60 = new String[]{"2400","2400","2400","2400","2400","2400","2400","2400","2400"};//設定60
        setup61 = new boolean[]{true,false,false,false,false,false,true};
        setup62 = "ON";
        setup68 = "ON";
        setup69 = new String[]{"","","","","","","","","","",
								 "","","","","","","","","","",
								 "","","","","","","","","","",
								 "","","","","","","","","","",
								 "","","","","","","","","","",
								 "","","","","","","","","","",
								 "","","","","","","","","","", 
								 "","","","","",""};
        setup70 = new String[]{"","","","","","","","","","",
								"","","","","","","","","","",
								 "","",""};
        setup71 = new String[]{"","","","","","","","",""};
        setup73 = new String[]{"2400","2400","2400","2400"};
        setup74 = 0;
        setup75 = 30;
         setup76 = 16;
        setup77 = 4;
        setup78 = 16;
         setup79 =  4;
        setup80 = 0;
        setup81 = 12;
        setup82 = 4;
        setup86 = new String[]{"","","",""};
        setup87 = new int[]{3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3,3};
        setup88_20= new int[]{0,0,0,0,0};
        setup88_21= new int[]{0,0,0,0,0};
        setup88_22= new int[]{0,0,0,0,0};
        setup88_23= new int[]{0,0,0,0,0};
        setup88_24= new int[]{0,0,0,0,0};
        setup88_25= new int[]{0,0,0,0,0};
        setup88_26= new int[]{0,0,0,0,0};
        setup88_27= new int[]{0,0,0,0,0};
        setup88_28= new int[]{0,0,0,0,0};
        setup88_29= new int[]{0,0,0,0,0};
        setup88_30= new int[]{0,0,0,0,0};
        setup88_31= new int[]{0,0,0,0,0};
        setup88_32= new int[]{0,0,0,0,0};
        setup88_33= new int[]{0,0,0,0,0};
        setup88_34= new int[]{0,0,0,0,0};
        setup88_35= new int[]{0,0,0,0,0};
        setup88_36= new int[]{0,0,0,0,0};
        setup88_37= new int[]{0,0,0,0,0};
        setup88_38= new int[]{0,0,0,0,0};
        setup88_39= new int[]{0,0,0,0,0};
        setup88_40= new int[]{0,0,0,0,0};
        setup88_41= new int[]{0,0,0,0,0};
        setup88_42= new int[]{0,0,0,0,0};
        setup88_43= new int[]{0,0,0,0,0};
        setup88_44= new int[]{0,0,0,0,0};
        setup88_45= new int[]{0,0,0,0,0};
        setup88_46= new int[]{0,0,0,0,0};
        setup88_47= new int[]{0,0,0,0,0};
        setup88_48= new int[]{0,0,0,0,0};
        setup88_49= new int[]{0,0,0,0,0};
        setup88_50= new int[]{0,0,0,0,0};
        setup88_51= new int[]{0,0,0,0,0};
        setup88_52= new int[]{0,0,0,0,0};
        setup88_53= new int[]{0,0,0,0,0};
        setup88_54= new int[]{0,0,0,0,0};
        setup88_55= new int[]{0,0,0,0,0};
        setup88_56= new int[]{0,0,0,0,0};
        setup88_57= new int[]{0,0,0,0,0};
        setup88_58= new int[]{0,0,0,0,0};
        setup88_59= new int[]{0,0,0,0,0};
        setup88_60= new int[]{0,0,0,0,0};
        setup88_61= new int[]{0,0,0,0,0};
        setup88_62= new int[]{0,0,0,0,0};
        setup88_63= new int[]{0,0,0,0,0};
        setup88_64= new int[]{0,0,0,0,0};
        setup88_65= new int[]{0,0,0,0,0};
        setup88_66= new int[]{0,0,0,0,0};
        setup88_67= new int[]{0,0,0,0,0};
        setup88_68= new int[]{0,0,0,0,0};
        setup88_69= new int[]{0,0,0,0,0};
        setup88_70= new int[]{0,0,0,0,0};
        setup88_71= new int[]{0,0,0,0,0};
        setup88_72= new int[]{0,0,0,0,0};
        setup88_73= new int[]{0,0,0,0,0};
        setup88_74= new int[]{0,0,0,0,0};
        setup88_75= new int[]{0,0,0,0,0};
        setup88_76= new int[]{0,0,0,0,0};
        setup88_77= new int[]{0,0,0,0,0};
        setup88_78= new int[]{0,0,0,0,0};
        setup88_79= new int[]{0,0,0,0,0};
        setup88_80= new int[]{0,0,0,0,0};
        setup88_81= new int[]{0,0,0,0,0};
        setup88_82= new int[]{0,0,0,0,0};
        setup88_83= new int[]{0,0,0,0,0};
        setup88_84= new int[]{0,0,0,0,0};
        setup88_85= new int[]{0,0,0,0,0};
        setup88_86= new int[]{0,0,0,0,0};
        setup88_87= new int[]{0,0,0,0,0};
        setup88_88= new int[]{0,0,0,0,0};
        setup88_89= new int[]{0,0,0,0,0};
        setup88_90= new int[]{0,0,0,0,0};
        setup88_91= new int[]{0,0,0,0,0};
        setup88_92= new int[]{0,0,0,0,0};
        setup88_93= new int[]{0,0,0,0,0};
        setup88_98= new int[]{0,0,0,0,0};
        setup88_99= new int[]{0,0,0,0,0};
        // Resetting to 1 brings back the single-line alarm display and the clearing of the second
        // line in getDSP.
        setup89=1;
    }
}
