/*
 * A started service whose worker thread owns the reading side of the console socket, while the
 * static sendMessage writes on that same static socket for any caller. The start has to come
 * first: until the thread has connected, sendMessage only logs. onDestroy closes the socket, which
 * makes the blocked read throw and ends the thread.
 */
package com.tw.jalvafen.frontialarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * The direct console link of an opened site: connects to baseActivity's ip and port, passes each
 * frame the console sends to code.setData, and frames commands as consoleService does.
 */
public class socketService extends Service {
    static Socket socket;
    static Thread thread;
    static int flag = 0;
    static int cTime = 0;
    static String version = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start builds a new thread and a new socket, overwriting the static references from
        // any earlier start.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(baseActivity.ip, baseActivity.port);
                    InputStream is = socket.getInputStream();
                    String msg = "";
                    int b;
                    while ((b = is.read()) != -1) {
                        msg += (char) b;
                        // Worked example: the bytes ab$K1*9/ give code.setData("$K1*9/"), because
                        // text before '$' is cut off; a frame with no '$' is thrown away when msg
                        // is reset.
                        if (b == '/') {
                            if (msg.indexOf("$") > -1) {
                                code.setData(msg.substring(msg.indexOf("$")), socketService.this);
                            }
                            msg = "";
                        }
                    }
                } catch (Exception e) {
                    Log.i("error", "clienterror");
                }
            }
        });
        thread.start();
        return START_NOT_STICKY;
    }

    static void sendMessage(String sendmsg, Context context) {
        // With no socket yet, the message is logged and dropped rather than queued.
        if (socket != null && socket.isConnected()) {
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                String s = sendmsg + "*" + code.xor(sendmsg) + "/";
                bufferedWriter.write(s);
                bufferedWriter.flush();
            } catch (Exception e) {
                Log.i("error", "msg send failed");
            }
        } else {
            Log.i("error", "not connect");
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (socket != null) socket.close();
        } catch (Exception e) {
        }
        // Clearing the field sends later sendMessage calls down the not-connected branch.
        socket = null;
        super.onDestroy();
    }
}
