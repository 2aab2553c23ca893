/*
 * Connects to a console at the address, port and password typed on the sitedataActivity screen,
 * performs a start handshake and reports the result by broadcast. onStart opens the socket and
 * starts socketClient to read replies. A Timer then sends $START once a second until the reader
 * has parsed a version from a READY reply, and then sends one $FCIDREQ. The reader gathers bytes
 * into the static msg until a '/' ends a frame that begins with '$', and broadcasts ok or error
 * from the console id. sendMessage frames each command with '*', a checksum from code.xor and '/'.
 */
package com.tw.jalvafen.frontialarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class consoleService extends Service {
    /**
     * Static so the static sendMessage can write to it; each onStart replaces it, so one
     * connection exists at a time.
     */
    private static Socket socket;

    private String ip;
    private int port;
    private String password;
    Thread thread2;
    static String msg;
    /**
     * Volatile because the reader thread writes it while the Timer thread polls it; empty means no
     * READY frame yet.
     */
    private volatile String version = "";
    private int count = 0;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Reads straight from sitedataActivity's static fields, so that screen must exist; an empty
     * master password falls back to the user password, and a non-numeric port throws before any
     * connection.
     */
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        ip = sitedataActivity.editIP.getText().toString();
        port = Integer.valueOf(sitedataActivity.editPort.getText().toString());
        if (sitedataActivity.editPwm.getText().toString() != null && sitedataActivity.editPwm.getText().toString().length() > 0) {
            password = sitedataActivity.editPwm.getText().toString();
        } else {
            password = sitedataActivity.editPwu.getText().toString();
        }

        try {
            Log.i("isConnect", "Socket Server is Running: " + port);
            try {
                // The previous connection is closed first; the connect runs on the calling thread,
                // and the 10 s read timeout bounds the wait for the first reply.
                closeSocket();
                socket = new Socket(ip, port);
                Log.i("client",""+socket.getSoTimeout());
                socket.setSoTimeout(10000);
                if (socket.isConnected()) {
                    Log.i("client", "success:" + ip + ":" + port);
                    thread2 = new Thread(new socketClient());
                    thread2.start();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        // A failed connect leaves either null or the old socket that was just closed, and both
        // cases are caught here.
        if (socket == null || socket.isClosed()) {
            // no connection: the site screen is told at once
            sendBroadcast(new Intent("com.tw.jalvafen.socketService.error"));
            return;
        }
        Log.i("connection", "");
        if (socket.isConnected()) {

            try {
                msg = "";
                count = 0;
                final String msgSTART = "$START," + code.getASCII(password);
                version = "";

                final String msgCONSOLE = "$FCIDREQ," + code.getASCII(password);


                // resend START every second until the console reports its version, then request its id
                final Timer rTimer = new Timer();
                // Ticks from time 0 every 1000 ms; ticks one to nine send START, and if version is
                // still empty on the tenth tick the timer stops with the error broadcast. Once
                // version is set, one FCIDREQ is sent and the timer stops.
                rTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (version.length() < 1) {
                            Log.i("rtimer", "count" + count);
                            if (count == 9) {
                                rTimer.cancel();
                                Intent intent = new Intent();
                                intent.setAction("com.tw.jalvafen.socketService.error");
                                sendBroadcast(intent);
                            } else {
                                ((consoleService) consoleService.this).sendMessage(msgSTART);
                                count++;
                            }
                        } else {

                            ((consoleService) consoleService.this).sendMessage(msgCONSOLE);
                            rTimer.cancel();
                        }
                    }
                }, 0, 1000);


            } catch (Exception e) {
                Log.i("error", "msg send failed");
                e.printStackTrace();
            }
        }
    }

    private void closeSocket() {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
            Log.i("socket close", "close");
            e.printStackTrace();
        }
    }

    public class socketClient implements Runnable {
        @Override
        public void run() {
            try {
                if (socket.isConnected()) {
                    Log.i("client", "success:" + ip + ":" + port);
                }
                while (socket.isConnected()) {
                    InputStream is = socket.getInputStream();
                    // Reads one byte per call, and new String decodes each byte with the platform
                    // charset.
                    byte[] inbyte = new byte[1];

                    if (is.read(inbyte) == -1) break; // the console closed the connection
                    msg = msg + new String(inbyte);

                    if (new String(inbyte).equals("/") && msg.indexOf("$") == 0) {
                        Log.i("client", msg);
                        // After a frame arrives the read timeout is lifted so the loop can wait
                        // indefinitely; sendMessage sets 10 s again after each send.
                        socket.setSoTimeout(0);
                        if (msg.indexOf("READY") != -1) {
                            // Version runs from three characters after the first comma up to '*';
                            // e.g. "$READY,AB123*7F/" gives "123".
                            version = msg.substring(msg.indexOf(",") + 3, msg.indexOf("*"));
                            Log.i("consolever", msg.substring(msg.indexOf(",") + 3, msg.indexOf("*")));
                            sitedataActivity.consoleVer = msg.substring(msg.indexOf(",") + 3, msg.indexOf("*"));
                        } else if (msg.indexOf("FCID") != -1) {
                            // The id runs from just after the comma up to '*'; "FFFFFFFF" produces
                            // the error broadcast and any other value the ok broadcast.
                            sitedataActivity.consoleId = msg.substring(msg.indexOf(",") + 1, msg.indexOf("*"));
                            Log.i("consoleid", msg.substring(msg.indexOf(",") + 1, msg.indexOf("*")));
                            if (sitedataActivity.consoleId.equals("FFFFFFFF")) {
                                Intent intent = new Intent();
                                intent.setAction("com.tw.jalvafen.socketService.error");
                                sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.tw.jalvafen.socketService.ok");
                                sendBroadcast(intent);
                            }
                        }


                        // Clears the buffer so the next frame starts empty.
                        msg = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("error", "clienterror");
            }
        }

    }

    /**
     * Frames the command as command, '*', code.xor of the command and '/'; e.g. "$START,x" becomes
     * "$START,x*" plus checksum plus "/". Without a connected socket it only logs. The flush
     * pushes the buffered text out at once.
     */
    static void sendMessage(String sendmsg) {
        if (socket != null && socket.isConnected()) {
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                Log.i("sent", "sent");
                String s = "" + sendmsg;
                s += "*" + code.xor(s) + "/";

                bufferedWriter.write(s);//輸出
                bufferedWriter.flush();
                // Restores the 10 s read timeout so the wait for a reply is bounded again.
                socket.setSoTimeout(10000);
                Log.i("client",""+socket.getSoTimeout());
            } catch (Exception e) {
                Log.i("error", "msg send failed");
                e.printStackTrace();
            }
        } else {
            Log.i("error", "not connect");
        }
    }
    /**
     * Closing the socket makes the reader's blocked read throw, which ends the socketClient
     * thread.
     */
    @Override
    public void onDestroy(){
        closeSocket();
        super.onDestroy();
    }

}
