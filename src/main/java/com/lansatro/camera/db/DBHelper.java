/*
 * Creates the app's folders on external storage when constructed, then opens or creates a private
 * SQLite database. The database holds a DeviceList table keyed by deviceId and a KeyValue table
 * seeded with a "gesture" row. Every query method works on the database field, so openDatabase
 * must run before any of them and before closeDatabase. GetGesture and SetGesture read and write
 * the value stored against the "gesture" key.
 */
package com.lansaTro.camera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lansaTro.camera.utils.Utils;

import java.io.File;

public class DBHelper {

    private Context context;

    private final int BUFFER_SIZE = 8192;

    public static final String PACKAGE_NAME = "com.lansaTro.camera";

    //数据库在手机里的路径
    public static final String DB_PATH = File.separator+"data"+Environment.getDataDirectory().getAbsolutePath()
            +File.separator+PACKAGE_NAME+File.separator+"databases";

    /**
     * openOrCreateDatabase resolves this name under the context's own databases directory, and
     * that file is the one checked for existence.
     */
    public static final String DB_NAME = "camera.db";//数据库名字

    private SQLiteDatabase database;

    private Cursor cs;



    public DBHelper(Context context){
        Utils.log(1, "tag", "DBHelper()");
        this.context = context;
        DBHelperReady();
    }

    public void DBHelperReady(){
        Utils.log(1, "tag", "DBHelperReady()");
        // Creates each folder named by Utils along with any missing parents; existing folders are
        // left alone, and the mkdirs results are ignored.
        File appFolder= new File(Utils.Path_sdcard_app);
        if (!appFolder.exists()) { appFolder.mkdirs(); }
        File picFolder= new File(Utils.Path_pic);
        if (!picFolder.exists()) { picFolder.mkdirs(); }
        File screenShotFolder= new File(Utils.Path_ScreenShotpic);
        if (!screenShotFolder.exists()) { screenShotFolder.mkdirs(); }
        File recordFolder= new File(Utils.Path_record_video);
        if (!recordFolder.exists()) { recordFolder.mkdirs(); }
    }

    //打开数据库
    public SQLiteDatabase openDatabase() {
        // mkdir creates only the last folder of DB_PATH; with Environment.getDataDirectory()
        // returning "/data", the path is "/data/data/com.lansaTro.camera/databases".
        File file = new File(DB_PATH);
        if (!file.exists()) {
            file.mkdir();
        } //数据库存放目录不存在，就创建该目录


        //数据库文件不存在时会创建表
        database = this.openDatabase(context.getDatabasePath(DB_NAME).getPath());
        return database;
    }

    //打开数据库
    private SQLiteDatabase openDatabase(String dbfile) {
        // Tables are created only when the file is absent; an existing file is opened as it
        // stands, with no check that the tables are there. The gesture row starts with a null
        // value.
        File file = new File(dbfile);
        if(!file.exists()){
            // 创建数据库
            database = context.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
            database.execSQL("create table DeviceList(userId varchar(17),deviceId varchar(17) primary key,devicePass varchar(20),deviceName varchar(20)) ");
            database.execSQL("create table KeyValue(keys varchar(20) primary key,value varchar(20)) ");
            database.execSQL("insert into KeyValue values('gesture',null)");
        }else{
            // 打开数据库
            database = context.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
        }
        return database;
    }

    //关闭数据库
    public void closeDatabase(){
        // Requires openDatabase to have run, since database is null until then.
        database.close();
    }



    /**
     * deviceId is the primary key, so the count is 0 or 1.
     */
    public boolean DeviceIsFind(String id){
        // The cursor is kept in cs, replaced on each query and closed once read.
        cs =database.rawQuery("select * from DeviceList where deviceId=? ", new String[]{id});
        int num = cs.getCount();
        cs.close();
        return num > 0;
    }

    public void DeviceDelete(String id){
        database.execSQL("delete from DeviceList where deviceId =? ", new String[]{id});
    }

    /**
     * Values go in column order userId, deviceId, devicePass, deviceName; a deviceId already
     * present breaks the primary key and execSQL throws.
     */
    public void DeviceInsert(String uid,String did,String pass,String name){
        database.execSQL("insert into DeviceList values(?,?,?,?)", new String[]{uid, did, pass, name});
    }

    public void DeviceUpdate(String did,String pass,String name){
        // Arguments are ordered to match the placeholders, so did comes last; an unknown did
        // changes no row.
        database.execSQL("update DeviceList set devicePass=?,deviceName=? where deviceId=?", new String[]{pass,name,did});
    }

    public void DeviceAllDelete(){
        // SQLite table names ignore case, so devicelist names DeviceList, and the always-true
        // condition removes every row.
        database.execSQL("delete from devicelist where 1=1");
    }



    public void KeyValueDelete(String key){
        database.execSQL("delete from KeyValue where keys=?", new String[]{key});
    }
    public void KeyValueInsert(String key,String value){
        // keys is the primary key, so inserting "gesture" fails because that row is seeded on
        // creation; existing keys go through KeyValueUpdate.
        database.execSQL("insert into KeyValue values(?,?)", new String[]{key, value});
    }
    public void KeyValueUpdate(String key,String value){
        database.execSQL("update KeyValue set value=? where keys=?", new String[]{value, key});
    }



    public String GetGesture(){
        cs=database.rawQuery("select * from KeyValue where keys=? ", new String[]{"gesture"});
        // Column 1 is value, which is null until a gesture is set; if the gesture row is missing,
        // the cursor has no row and getString fails.
        cs.moveToFirst();
        String lock=cs.getString(1);
        cs.close();
        return lock;
    }
    public void SetGesture(String value){
        // Updates the seeded row only; if that row was deleted, nothing is written.
        KeyValueUpdate("gesture", value);
    }



}
