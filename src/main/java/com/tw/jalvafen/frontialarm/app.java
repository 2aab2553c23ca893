/*
 * Makes sure a working copy of the fronti.db database exists when the process starts. If the file
 * is absent, the bundled asset is copied into root. If it is present, its VERSION table is read,
 * and the file is replaced by a fresh asset copy whenever the stored value is not 5 or cannot be
 * read. The copy loop is the same in initDB and resetDataBase, and a failed copy removes the
 * partial file.
 */
package com.tw.jalvafen.frontialarm;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class app extends Application {
    static final String dbName = "fronti.db";
    /**
     * Both fields are used only inside initDB and are closed there before it returns.
     */
    SQLiteDatabase database;
     Cursor cursor;
    //指定資料庫所在位置
    static final String root = "/data/data/com.tw.jalvafen.frontialarm1/database/";


    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or receiver of the process is created, so
        // the database is in place before other code opens it.
        initDB();

    }

    private void initDB() {

        //無資料庫檔案，複製到手機記憶體

        if (!(new File(root + dbName).exists())) {
            File dbPath = new File(root);
            if (!dbPath.exists()) {
                // mkdir creates just the last path element, so the parent directory must already
                // exist.
                dbPath.mkdir();
            }
//複製資料庫到剛剛建立的資料夾下
            try {
                InputStream is = getBaseContext().getAssets()
                        .open(dbName);
                OutputStream os = new FileOutputStream(root + dbName);
                // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // a partial copy is no database: the next start copies again
                new File(root + dbName).delete();
            }
        } else {
            //有資料庫檔案
            database = SQLiteDatabase.openOrCreateDatabase(root + dbName, null);
            try {
                cursor = database.query("VERSION", new String[]{"VERSION"},
                        null, null, null, null, null);
                cursor.moveToFirst();
                // Only the first row's VERSION value is compared, and any value other than 5
                // triggers a full replacement, which discards the data in the old file.
                if (cursor.getInt(0) != 5) {
                    cursor.close();
                    database.close();
                    resetDataBase();
                } else {
                    cursor.close();
                    database.close();
                }
            }  catch (Exception e) {
                // no VERSION table or row: an outdated database, replaced like any other
                if (cursor != null) cursor.close();
                // The database is closed before resetDataBase deletes and rewrites its file.
                database.close();
                resetDataBase();
            }


        }
    }

    /**
     * Deletes the existing file, then copies the asset the same way initDB does for a missing
     * file.
     */
    private void resetDataBase() {
        //刪除舊資料庫檔案，重新複製到手機記憶體
        File temp = new File(root + dbName);
        if (temp.exists())
            temp.delete();

//複製資料庫到資料夾下
        try {
            InputStream is = getBaseContext().getAssets()
                    .open(dbName);
            OutputStream os = new FileOutputStream(root + dbName);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
        }
    }

}
