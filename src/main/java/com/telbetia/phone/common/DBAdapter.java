/*
 * Wraps one SQLite database as a cached singleton. The constructor derives the database name from
 * the stored user number, open() gets a writable handle through a helper, and every insert, query,
 * update and delete method then runs on that shared handle. The query methods run raw SQL and map
 * cursor rows into lists of BizMessage, ChatMessage, City or Area, returning an empty list when
 * anything throws. open() must come before any data method. close() releases both handles and
 * clears the cached instance, so the next getInstance builds a new adapter and recomputes the
 * static name.
 */
package com.telbetia.phone.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.telbetia.android.Login;
import com.telbetia.android.resource.Area;
import com.telbetia.android.resource.BizMessage;
import com.telbetia.android.resource.ChatMessage;
import com.telbetia.android.resource.City;

import java.util.List;
import java.util.Vector;

public class DBAdapter {

    public static final String DB_ACTION = "db_action";

    /**
     * Set by each constructor call; stays null when the name encryption throws.
     */
    private static String DB_NAME = null;

    public static final String DB_PATH = "hb10010";

    /**
     * Null until open(); every data method dereferences it.
     */
    private SQLiteDatabase db;

    private DBHelper dbHelper;

    public static Context mContext;

    /**
     * Rows per page for querylist and querychat.
     */
    int pageSize = 10;

    private static DBAdapter mInstance = null;

    /**
     * Later calls ignore their context and return the cached adapter until close() clears it.
     */
    public static synchronized DBAdapter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBAdapter(context);
        }
        return mInstance;
    }

    public DBAdapter(Context context) {
        mContext = context;
        
        SharedPreferences sp1 = mContext.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
        // Falls back to an empty string when no user number is stored.
        String strDBName = sp1.getString("UserNo", "");
        String dbname = null;
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getApplicationInfo().dataDir).append("/").append(DB_PATH);
        
        // the database name is the logged-in user's number encrypted with itself
        try {
			dbname = Encryption.encrypt(strDBName, strDBName);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Static, so a new adapter replaces the name that every later open() uses.
        DB_NAME = dbname;
    }

    public void open() throws SQLiteException {
        dbHelper = DBHelper.getInstance(mContext, DB_NAME);
        // Throws SQLiteException when the database cannot be opened for writing. One open at a
        // time: each open has its own helper, and two first opens at once would both create the
        // tables.
        synchronized (DBAdapter.class) {
            db = dbHelper.getWritableDatabase();
        }
    }

    public boolean isOpen() {
        if (db != null) {
            return db.isOpen();
        } else {
            return false;
        }
    }

    /**
     * Clearing mInstance makes the next getInstance re-read the user number; db itself is not
     * nulled, so isOpen afterwards asks the closed handle.
     */
    public void close() {
        if (db != null) {
            db.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        mInstance = null;
    }

    /**
     * Returns the new row id, or -1 when Android's insert fails.
     */
    public long insert(String tableName, ContentValues values) {
        return db.insert(tableName, null, values);
    }

    /**
     * Uses bind arguments; on any exception it logs the message and returns false.
     */
    public boolean insert(BizMessage msg) {
        try {
            String sql = "INSERT INTO [pushmsg] ([msgid], [msgtype], [title], [createtime], [date], [cover], [content], [url], [titleincover]) "
                    + "VALUES (?,?,?,?,?,?,?,?,?)";
            // Order must match the nine columns above; the digest is stored in the content column.
            Object[] objects = new Object[] { msg.getMsgid(),
                    msg.getMsgtype(), msg.getTitle(), msg.getCreatetime(),
                    msg.getDate(), msg.getCover(), msg.getDigest(),
                    msg.getUrl(), msg.getTitleincov() };

            db.execSQL(sql, objects);
        } catch (Exception e) {
            Log.i("sql", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Inserts the row, then returns the largest id in chatmsg; any exception is swallowed and -1
     * is returned.
     */
    public int insertChatMsg(ChatMessage msg) {

        int id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("msgid", msg.getMsgid());
            values.put("type", msg.getType());
            values.put("msgtype", msg.getMsgtype());
            values.put("sendstatus", msg.getSendStatus());
            values.put("title", msg.getTitle());
            // Appending "" stores sendtime as text, e.g. 12345 becomes "12345".
            values.put("sendtime", msg.getSendtime() + "");
            values.put("date", msg.getDate());
            values.put("cover", msg.getCover());
            values.put("content", msg.getDigest());
            values.put("url", msg.getUrl());
            values.put("titleincover", msg.getTitleincov());
            db.insert("chatmsg", null, values);
            // Descending order puts the highest id first, so moveToFirst lands on it.
            Cursor cursor = db.rawQuery("select id from chatmsg order by id desc", null);
            try {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex("id"));
            } finally {
                cursor.close();
            }

        } catch (Exception e) {

        }
        return id;
    }

    /**
     * Returns db.insert's row id; -1 both when the insert fails and when building the values
     * throws.
     */
    public long insertChat(ChatMessage msg) {
        long code = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("msgid", msg.getMsgid());
            values.put("type", msg.getType());
            values.put("msgtype", msg.getMsgtype());
            values.put("sendstatus", msg.getSendStatus());
            values.put("title", msg.getTitle());
            values.put("sendtime", msg.getSendtime() + "");
            values.put("date", msg.getDate());
            values.put("cover", msg.getCover());
            values.put("content", msg.getDigest());
            values.put("url", msg.getUrl());
            values.put("titleincover", msg.getTitleincov());
            code = db.insert("chatmsg", null, values);
        } catch (Exception e) {

        }
        return code;
    }

    /**
     * wherePhrase is used as written with no bind arguments; a null clause deletes every row.
     * Returns the number of rows removed.
     */
    public long deleteOneData(String tableName, String wherePhrase) {
        return db.delete(tableName, wherePhrase, null);
    }

    public long deleteAllData(String tableName) {
        return db.delete(tableName, null, null);
    }

    /**
     * Runs any caller-built SQL; a bad statement, an unopened db or a mapping error all yield an
     * empty Vector. The finally closes the cursor even when mapping throws.
     */
    public List<BizMessage> queryData(String sql) {

        try {
            Cursor cursor = db.rawQuery(sql, null);
            try {
                List<BizMessage> lists = ToDataList(cursor);
                return lists;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            List<BizMessage> lists = new Vector<BizMessage>();
            return lists;
        }
    }
    /**
     * Same pattern as queryData, mapping rows with ToChatList.
     */
    public List<ChatMessage> queryChat(String sql) {

        try {
            Cursor cursor = db.rawQuery(sql, null);
            try {
                List<ChatMessage> lists = ToChatList(cursor);
                return lists;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            List<ChatMessage> lists = new Vector<ChatMessage>();
            return lists;
        }
    }
    public List<City> queryCities() {
        try {
            String sql="select * from city";
            Cursor cursor = db.rawQuery(sql, null);
            try {
                List<City> lists = getCityList(cursor);
                return lists;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            List<City> lists = new Vector<City>();
            return lists;
        }
    }
    /**
     * cityid is an int, so the concatenated filter can only contain a number.
     */
    public List<Area> queryAreas(int cityid) {
        try {
            String sql="select * from area where cityid="+ cityid;
            Cursor cursor = db.rawQuery(sql, null);
            try {
                List<Area> lists = getAreaList(cursor);
                return lists;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            List<Area> lists = new Vector<Area>();
            return lists;
        }
    }

    /**
     * pageID is 1-based: page 1 gives offset 0, and page 3 gives offset 20, so rows 21 to 30 by
     * newest createtime.
     */
    public List<BizMessage> querylist(int pageID) {

        String sql = "select * from pushmsg order by createtime DESC Limit "
                + String.valueOf(pageSize) + " Offset "
                + String.valueOf((pageID - 1) * pageSize) + " ";

        List<BizMessage> lists = queryData(sql);
        return lists;
    }
    /**
     * Fetches the newest page by sendtime; ToChatList then reverses it, so each page comes back
     * oldest first.
     */
    public List<ChatMessage> querychat(int pageID) {

        String sql = "select * from chatmsg order by sendtime DESC Limit "
                + String.valueOf(pageSize) + " Offset "
                + String.valueOf((pageID - 1) * pageSize) + " ";

        List<ChatMessage> lists = queryChat(sql);
        return lists;
    }

    /**
     * Counts unread rows by fetching them all and reading the cursor count; returns 0 on any
     * error.
     */
    public int unread() {// 未读推送数

        int count = 0;
        try {
            String sql = "select * from pushmsg where read=0";
            Cursor cursor = db.rawQuery(sql, null);
            try {
                count = cursor.getCount();
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Reads only the first, largest pushlasttime. An empty table makes getString throw, and the
     * catch returns the current time in milliseconds as text.
     */
    public String lasttime() {// 推送消息更新时间

        String times = "";
        try {
            String sql = "select pushlasttime from lasttime order by pushlasttime desc limit 10";
            Cursor cursor = db.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
                times = cursor.getString(cursor.getColumnIndex("pushlasttime"));
            } finally {
                cursor.close();
            }
            // An empty stored value is also replaced by the current time.
            if (times.equals("")) {
                times = String.valueOf(System.currentTimeMillis());
            }
        } catch (Exception e) {
            Log.i("sql", e.getMessage());
            times = String.valueOf(System.currentTimeMillis());
        }
        return times;
    }

    /**
     * Marks every pushmsg row as read; returns false when execSQL throws.
     */
    public boolean updateread() {

        try {
            String sql = "update pushmsg set read=1";
            execSQL(sql);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public long update(String tableName, ContentValues values, String wherePhrase) {
        return db.update(tableName, values, wherePhrase, null);
    }
    
    /**
     * Matches rows by msgid bound as text and returns true when at least one row changed. Unlike
     * the inserts, sendtime is put as a number and robotmsg is written. Exceptions from db.update
     * reach the caller.
     */
    public boolean update(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put("sendtime", chatMessage.getSendtime());
        values.put("sendstatus", chatMessage.getSendStatus());
        values.put("type", chatMessage.getType());
        values.put("msgtype", chatMessage.getMsgtype());
        values.put("robotmsg", chatMessage.getRobotMsg());
        int count = db.update("chatmsg", values, "msgid=?",
                new String[] { String.valueOf(chatMessage.getMsgid()) });
        if (count >= 1) {
            return true;
        }
        return false;
    }

    /**
     * The id is passed as a bind argument; any exception is logged and reported as false.
     */
    public boolean delete(String id) {
        try {
            String sql = "delete from pushmsg where msgid= ?";
            db.execSQL(sql, new Object[] { String.valueOf(id) });
        } catch (Exception e) {
            Log.i("sql", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Runs a statement without bind arguments. Any SQLException reaches the caller, which
     * updateread turns into false.
     */
    public void execSQL(String sql) throws SQLException {
        try {
            db.execSQL(sql);
        } catch (SQLiteDatabaseCorruptException sqlex) {
            throw sqlex;
        }
    }

    /**
     * Walks exactly getCount rows from the first. Content longer than 100 characters is cut to 100
     * plus "...", so 150 characters become 103. A null content throws, and queryData then returns
     * an empty list.
     */
    private List<BizMessage> ToDataList(Cursor cursor) {

        int resultCounts = cursor.getCount();
        List<BizMessage> productList = new Vector<BizMessage>();

        if (resultCounts == 0 || !cursor.moveToFirst()) {
            return productList;
        }

        for (int i = 0; i < resultCounts; i++) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            BizMessage product = new BizMessage();
            product.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
            product.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            product.setCreatetime(cursor.getString(cursor
                    .getColumnIndex("createtime")));
            product.setDate(cursor.getString(cursor.getColumnIndex("date")));
            if (content.length() > 100) {
                content = content.substring(0, 100) + "...";
            }
            product.setDigest(content);
            product.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
            product.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            product.setTitleincov(cursor.getString(cursor.getColumnIndex("titleincover")));
            product.setUrl(cursor.getString(cursor.getColumnIndex("url")));

            productList.add(product);

            cursor.moveToNext();
        }
        return productList;
    }
    /**
     * Inserting each row at index 0 reverses the cursor order: rows read in order C, B, A are
     * returned as A, B, C. An empty result is logged with its count.
     */
    private List<ChatMessage> ToChatList(Cursor cursor) {

        int resultCounts = cursor.getCount();
        List<ChatMessage> productList = new Vector<ChatMessage>();
        
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            LogUtil.e("ToChatList", "ToChatList" + resultCounts);
            return productList;
        }
        
        for (int i = 0; i < resultCounts; i++) {
            ChatMessage product = new ChatMessage();
            product.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
            product.setSendtime(cursor.getLong(cursor.getColumnIndex("sendtime")));
            product.setDate(cursor.getString(cursor.getColumnIndex("date")));
            product.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            product.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            product.setTitleincov(cursor.getString(cursor.getColumnIndex("titleincover")));
            product.setDigest(cursor.getString(cursor.getColumnIndex("content")));
            product.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            product.setMsgtype(cursor.getString(cursor.getColumnIndex("msgtype")));
            product.setSendStatus(cursor.getInt(cursor.getColumnIndex("sendstatus")));
            product.setType(cursor.getInt(cursor.getColumnIndex("type")));
            product.setRobotMsg(cursor.getString(cursor.getColumnIndex("robotmsg")));
            
            // Prepending here is what turns the descending query into ascending output.
            productList.add(0,product);
            
            cursor.moveToNext();
        }
        return productList;
    }

    /**
     * cityid is read as text and parsed; a non-numeric value throws, and queryCities then returns
     * an empty list.
     */
    private List<City> getCityList(Cursor cursor) {

        int resultCounts = cursor.getCount();
        List<City> productList = new Vector<City>();

        if (resultCounts == 0 || !cursor.moveToFirst()) {
            return productList;
        }

        for (int i = 0; i < resultCounts; i++) {

            City product = new City();
            product.setCityID(Integer.valueOf(cursor.getString(cursor.getColumnIndex("cityid"))));
            product.setCityName(cursor.getString(cursor.getColumnIndex("cityname")));
            productList.add(product);

            cursor.moveToNext();
        }
        return productList;
    }
    /**
     * Each Area's id is filled from the cityid column; parse failures surface as an empty list
     * from queryAreas.
     */
    private List<Area> getAreaList(Cursor cursor) {

        int resultCounts = cursor.getCount();
        List<Area> productList = new Vector<Area>();

        if (resultCounts == 0 || !cursor.moveToFirst()) {
            return productList;
        }

        for (int i = 0; i < resultCounts; i++) {

            Area product = new Area();
            product.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("cityid"))));
            product.setAreaName(cursor.getString(cursor.getColumnIndex("areaname")));
            productList.add(product);

            cursor.moveToNext();
        }
        return productList;
    }
}
