/*
 * Manages a local SQLite database on Android. onCreate builds a one-row lasttime table, push and
 * chat message tables whose insert triggers copy the newest timestamp into that row, and city and
 * area lookup tables filled from fixed insert statements. getInstance stores the database name in
 * a static field before constructing, because the constructor reads that field when it is called.
 * onUpgrade moves the stored version forward one step at a time and throws if it does not end at
 * the requested version.
 */
package com.telbetia.phone.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	private static DBHelper mInstance = null;
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run for existing databases, and
	 * onUpgrade throws unless it has a step that reaches the new value.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Static so getInstance can set it before the constructor passes it to the superclass; until
	 * it is set it is null, which SQLiteOpenHelper treats as an in-memory database.
	 */
	private static String DB_NAME;

	/**
	 * Table names used to build every SQL statement in this class, so a rename here carries
	 * through to the triggers and inserts.
	 */
	public interface TABLE {
		String PUSHMSG = "pushmsg";
		String CHATMSG = "chatmsg";
		String LASTTIME = "lasttime";
		String CITY = "city";
		String AREA = "area";
	}

	/**
	 * After each pushmsg insert, sets pushlasttime in every lasttime row to the largest
	 * createtime. createtime is VARCHAR, so the order is text order: '2' sorts above '10' unless
	 * values share one fixed-width format.
	 */
	private static final String UPDATE_LASTTIME_PUSH_ON_INSERT_TRIGGER = "CREATE TRIGGER update_lasttime_push_on_insert AFTER INSERT ON "
			+ TABLE.PUSHMSG
			+ " BEGIN UPDATE "
			+ TABLE.LASTTIME
			+ " SET pushlasttime = (select createtime from "
			+ TABLE.PUSHMSG
			+ " order by createtime desc limit 1); END";

	public void createPushMsgTable(SQLiteDatabase mSqLiteDatabase) {

		// msgid is the primary key, so inserting a second row with the same msgid fails with a
		// constraint error.
		String createPushinfoTableSQL = "CREATE TABLE " + TABLE.PUSHMSG
				+ " (msgid VARCHAR(20) NOT NULL, msgtype VARCHAR(50) NOT NULL, "
				+ "title VARCHAR(50), read INT(2) DEFAULT 0, createtime VARCHAR(20), "
				+ "date VARCHAR(10), cover VARCHAR(50), content VARCHAR(100), "
				+ "url VARCHAR(100), titleincover VARCHAR(20), "
				+ "CONSTRAINT [index_pushmsg] PRIMARY KEY (msgid))";
		mSqLiteDatabase.execSQL(createPushinfoTableSQL);
		// The trigger can only be created once pushmsg exists, so this call must follow the CREATE
		// TABLE.
		reCreatePushMsgTableTriggers(mSqLiteDatabase);
		Log.d(TAG, TABLE.PUSHMSG + " table has been created");
	}

	/**
	 * Dropping first lets this run on a database that already has the trigger without failing on
	 * the duplicate trigger name.
	 */
	private void reCreatePushMsgTableTriggers(SQLiteDatabase mSqLiteDatabase) {
		mSqLiteDatabase
				.execSQL("DROP TRIGGER IF EXISTS update_lasttime_push_on_insert");
		mSqLiteDatabase.execSQL(UPDATE_LASTTIME_PUSH_ON_INSERT_TRIGGER);
	}

	/**
	 * Same as the push trigger, but keyed on chatmsg.sendtime and writing chatlasttime, with the
	 * same text ordering of times.
	 */
	private static final String UPDATE_LASTTIME_CHAT_ON_INSERT_TRIGGER = "CREATE TRIGGER update_lasttime_chat_on_insert AFTER INSERT ON "
			+ TABLE.CHATMSG
			+ " BEGIN UPDATE "
			+ TABLE.LASTTIME
			+ " SET chatlasttime = (select sendtime from "
			+ TABLE.CHATMSG
			+ " order by sendtime desc limit 1); END";

	public void createChatMsgTable(SQLiteDatabase mSqLiteDatabase) {
		// robotmsg has the same NOT NULL DEFAULT '' definition as the column upgradeToV2 adds, so
		// new and upgraded databases end up with the same schema.
		String createChatinfoTableSQL = "CREATE TABLE "
				+ TABLE.CHATMSG
				+ " (msgid VARCHAR(20) NOT NULL, type INTEGER NOT NULL, msgtype VARCHAR(50) NOT NULL, "
				+ "sendstatus INTEGER NOT NULL DEFAULT 0, title VARCHAR(50), read INTEGER DEFAULT 0, "
				+ "sendtime VARCHAR(20), "
				+ "date VARCHAR(10), cover VARCHAR(50), content VARCHAR(100), "
				+ "url VARCHAR(100), titleincover VARCHAR(20), robotmsg TEXT NOT NULL DEFAULT '', CONSTRAINT [index_chatmsg] PRIMARY KEY ([msgid]))";
		mSqLiteDatabase.execSQL(createChatinfoTableSQL);
		reCreateChatMsgTableTriggers(mSqLiteDatabase);
		Log.d(TAG, TABLE.CHATMSG + " table has been created");
	}

	private void reCreateChatMsgTableTriggers(SQLiteDatabase mSqLiteDatabase) {
		mSqLiteDatabase
				.execSQL("DROP TRIGGER IF EXISTS update_lasttime_chat_on_insert");
		mSqLiteDatabase.execSQL(UPDATE_LASTTIME_CHAT_ON_INSERT_TRIGGER);
	}

	/**
	 * Seeds the single lasttime row. Both triggers update without a WHERE clause, so the number of
	 * rows here is the number of rows they change.
	 */
	private final static String INSERT_LASTTIME_TABLE_SQL = "INSERT INTO "
			+ TABLE.LASTTIME + " values('','')";

	public void createLasttimeTable(SQLiteDatabase mSqLiteDatabase) {
		String createLasttimeSQL = "CREATE TABLE " + TABLE.LASTTIME
				+ " (pushlasttime VARCHAR(20), chatlasttime VARCHAR(20))";
		mSqLiteDatabase.execSQL(createLasttimeSQL);
		// Without this row the trigger UPDATEs would match nothing and the last times would never
		// be recorded.
		mSqLiteDatabase.execSQL(INSERT_LASTTIME_TABLE_SQL);
		Log.d(TAG, TABLE.LASTTIME + " table has been created");
	}

	/**
	 * cityid autoincrements, but the seed rows give explicit ids 1 to 17, and the area rows refer
	 * to those ids.
	 */
	private static final String CREATE_CITY_TABLE_SQL = "CREATE TABLE "
			+ TABLE.CITY
			+ " (cityid INTEGER PRIMARY KEY AUTOINCREMENT, cityname VARCHAR(20))";
	private static final String[] INSERT_CITY_TABLE_SQL = {
			"insert into " + TABLE.CITY + " values(1, '武汉市');",
			"insert into " + TABLE.CITY + " values(2, '黄石市');",
			"insert into " + TABLE.CITY + " values(3, '十堰市');",
			"insert into " + TABLE.CITY + " values(4, '宜昌市');",
			"insert into " + TABLE.CITY + " values(5, '襄阳市');",
			"insert into " + TABLE.CITY + " values(6, '鄂州市');",
			"insert into " + TABLE.CITY + " values(7, '荆门市');",
			"insert into " + TABLE.CITY + " values(8, '孝感市');",
			"insert into " + TABLE.CITY + " values(9, '荆州市');",
			"insert into " + TABLE.CITY + " values(10, '黄冈市');",
			"insert into " + TABLE.CITY + " values(11, '咸宁市');",
			"insert into " + TABLE.CITY + " values(12, '随州市');",
			"insert into " + TABLE.CITY + " values(13, '恩施土家族苗族自治州');",
			"insert into " + TABLE.CITY + " values(14, '仙桃市');",
			"insert into " + TABLE.CITY + " values(15, '潜江市');",
			"insert into " + TABLE.CITY + " values(16, '天门市');",
			"insert into " + TABLE.CITY + " values(17, '神农架林区');" };

	/**
	 * There is no key or foreign key, so cityid is not checked against city and duplicate rows are
	 * accepted.
	 */
	private static final String CREATE_AREA_TABLE_SQL = "CREATE TABLE "
			+ TABLE.AREA + " ( cityid INTEGER ," + "areaname VARCHAR(40))";

	/**
	 * The bracketed name is SQLite identifier quoting for the same area table. Rows are grouped by
	 * cityid from 1 to 13; ids 14 to 17 have no areas here.
	 */
	private static final String[] INSERT_AREA_TABLE_SQL = {
			"insert into [" + TABLE.AREA + "] values(1, '江岸区');",
			"insert into [" + TABLE.AREA + "] values(1, '江汉区');",
			"insert into [" + TABLE.AREA + "] values(1, '硚口区');",
			"insert into [" + TABLE.AREA + "] values(1, '汉阳区');",
			"insert into [" + TABLE.AREA + "] values(1, '武昌区');",
			"insert into [" + TABLE.AREA + "] values(1, '青山区');",
			"insert into [" + TABLE.AREA + "] values(1, '洪山区');",
			"insert into [" + TABLE.AREA + "] values(1, '东西湖区');",
			"insert into [" + TABLE.AREA + "] values(1, '汉南区');",
			"insert into [" + TABLE.AREA + "] values(1, '蔡甸区');",
			"insert into [" + TABLE.AREA + "] values(1, '江夏区');",
			"insert into [" + TABLE.AREA + "] values(1, '黄陂区');",
			"insert into [" + TABLE.AREA + "] values(1, '新洲区');",

			"insert into [" + TABLE.AREA + "] values(2, '黄石港区');",
			"insert into [" + TABLE.AREA + "] values(2, '西塞山区');",
			"insert into [" + TABLE.AREA + "] values(2, '下陆区');",
			"insert into [" + TABLE.AREA + "] values(2, '铁山区');",
			"insert into [" + TABLE.AREA + "] values(2, '阳新县');",
			"insert into [" + TABLE.AREA + "] values(2, '大冶市');",

			"insert into [" + TABLE.AREA + "] values(3, '茅箭区');",
			"insert into [" + TABLE.AREA + "] values(3, '张湾区');",
			"insert into [" + TABLE.AREA + "] values(3, '郧县');",
			"insert into [" + TABLE.AREA + "] values(3, '郧西县');",
			"insert into [" + TABLE.AREA + "] values(3, '竹山县');",
			"insert into [" + TABLE.AREA + "] values(3, '竹溪县');",
			"insert into [" + TABLE.AREA + "] values(3, '房县');",
			"insert into [" + TABLE.AREA + "] values(3, '丹江口市');",

			"insert into [" + TABLE.AREA + "] values(4, '西陵区');",
			"insert into [" + TABLE.AREA + "] values(4, '伍家岗区');",
			"insert into [" + TABLE.AREA + "] values(4, '点军区');",
			"insert into [" + TABLE.AREA + "] values(4, '猇亭区');",
			"insert into [" + TABLE.AREA + "] values(4, '夷陵区');",
			"insert into [" + TABLE.AREA + "] values(4, '远安县');",
			"insert into [" + TABLE.AREA + "] values(4, '兴山县');",
			"insert into [" + TABLE.AREA + "] values(4, '秭归县');",
			"insert into [" + TABLE.AREA
					+ "] values(4, '长阳土家族自治县');",
			"insert into [" + TABLE.AREA
					+ "] values(4, '五峰土家族自治县');",
			"insert into [" + TABLE.AREA + "] values(4, '宜都市');",
			"insert into [" + TABLE.AREA + "] values(4, '当阳市');",
			"insert into [" + TABLE.AREA + "] values(4, '枝江市');",

			"insert into [" + TABLE.AREA + "] values(5, '襄城区');",
			"insert into [" + TABLE.AREA + "] values(5, '樊城区');",
			"insert into [" + TABLE.AREA + "] values(5, '襄阳区');",
			"insert into [" + TABLE.AREA + "] values(5, '南漳县');",
			"insert into [" + TABLE.AREA + "] values(5, '谷城县');",
			"insert into [" + TABLE.AREA + "] values(5, '保康县');",
			"insert into [" + TABLE.AREA + "] values(5, '老河口市');",
			"insert into [" + TABLE.AREA + "] values(5, '枣阳市');",
			"insert into [" + TABLE.AREA + "] values(5, '宜城市');",

			"insert into [" + TABLE.AREA + "] values(6, '梁子湖区');",
			"insert into [" + TABLE.AREA + "] values(6, '华容区');",
			"insert into [" + TABLE.AREA + "] values(6, '鄂城区');",

			"insert into [" + TABLE.AREA + "] values(7, '东宝区');",
			"insert into [" + TABLE.AREA + "] values(7, '掇刀区');",
			"insert into [" + TABLE.AREA + "] values(7, '京山县');",
			"insert into [" + TABLE.AREA + "] values(7, '沙洋县');",
			"insert into [" + TABLE.AREA + "] values(7, '钟祥市');",

			"insert into [" + TABLE.AREA + "] values(8, '孝南区');",
			"insert into [" + TABLE.AREA + "] values(8, '孝昌县');",
			"insert into [" + TABLE.AREA + "] values(8, '大悟县');",
			"insert into [" + TABLE.AREA + "] values(8, '云梦县');",
			"insert into [" + TABLE.AREA + "] values(8, '应城市');",
			"insert into [" + TABLE.AREA + "] values(8, '安陆市');",
			"insert into [" + TABLE.AREA + "] values(8, '汉川市');",

			"insert into [" + TABLE.AREA + "] values(9, '沙市区');",
			"insert into [" + TABLE.AREA + "] values(9, '荆州区');",
			"insert into [" + TABLE.AREA + "] values(9, '公安县');",
			"insert into [" + TABLE.AREA + "] values(9, '监利县');",
			"insert into [" + TABLE.AREA + "] values(9, '江陵县');",
			"insert into [" + TABLE.AREA + "] values(9, '石首市');",
			"insert into [" + TABLE.AREA + "] values(9, '洪湖市');",
			"insert into [" + TABLE.AREA + "] values(9, '松滋市');",

			"insert into [" + TABLE.AREA + "] values(10, '黄州区');",
			"insert into [" + TABLE.AREA + "] values(10, '团风县');",
			"insert into [" + TABLE.AREA + "] values(10, '红安县');",
			"insert into [" + TABLE.AREA + "] values(10, '罗田县');",
			"insert into [" + TABLE.AREA + "] values(10, '英山县');",
			"insert into [" + TABLE.AREA + "] values(10, '浠水县');",
			"insert into [" + TABLE.AREA + "] values(10, '蕲春县');",
			"insert into [" + TABLE.AREA + "] values(10, '黄梅县');",
			"insert into [" + TABLE.AREA + "] values(10, '麻城市');",
			"insert into [" + TABLE.AREA + "] values(10, '武穴市');",

			"insert into [" + TABLE.AREA + "] values(11, '咸安区');",
			"insert into [" + TABLE.AREA + "] values(11, '嘉鱼县');",
			"insert into [" + TABLE.AREA + "] values(11, '通城县');",
			"insert into [" + TABLE.AREA + "] values(11, '崇阳县');",
			"insert into [" + TABLE.AREA + "] values(11, '通山县');",
			"insert into [" + TABLE.AREA + "] values(11, '赤壁市');",

			"insert into [" + TABLE.AREA + "] values(12, '曾都区');",
			"insert into [" + TABLE.AREA + "] values(12, '广水市');",

			"insert into [" + TABLE.AREA + "] values(13, '恩施市');",
			"insert into [" + TABLE.AREA + "] values(13, '利川市');",
			"insert into [" + TABLE.AREA + "] values(13, '建始县');",
			"insert into [" + TABLE.AREA + "] values(13, '巴东县');",
			"insert into [" + TABLE.AREA + "] values(13, '宣恩县');",
			"insert into [" + TABLE.AREA + "] values(13, '咸丰县');",
			"insert into [" + TABLE.AREA + "] values(13, '来凤县');",
			"insert into [" + TABLE.AREA + "] values(13, '鹤峰县');", };

	/**
	 * Each call sets the name and then builds a new helper, replacing mInstance. Two calls with
	 * different names give two helpers for two database files.
	 */
	static synchronized DBHelper getInstance(Context mContext,
			String DB_NAME) {
		DBHelper.DB_NAME = DB_NAME;
		mInstance = new DBHelper(mContext);
		return mInstance;
	}

	public DBHelper(Context context) {
		// Reads DB_NAME at construction time, so the name must be set first, as getInstance does.
		super(context, DB_NAME, null, DB_VERSION);
	}

	public void createCityTable(SQLiteDatabase mSqLiteDatabase) {
		mSqLiteDatabase.execSQL(CREATE_CITY_TABLE_SQL);
		// The seed inserts run inside one transaction. When called from onCreate this transaction
		// nests inside the one SQLiteOpenHelper opens there, and all of it commits together.
		mSqLiteDatabase.beginTransaction();
		// insert city data
		for (int i = 0; i < INSERT_CITY_TABLE_SQL.length; i++) {
			mSqLiteDatabase.execSQL(INSERT_CITY_TABLE_SQL[i]);
		}
		// If endTransaction is reached without this call, the inserts are rolled back.
		mSqLiteDatabase.setTransactionSuccessful();
		mSqLiteDatabase.endTransaction();
		Log.d(TAG, "city data has been inserted");
	}

	public void createAreaTable(SQLiteDatabase mSqLiteDatabase) {
		mSqLiteDatabase.execSQL(CREATE_AREA_TABLE_SQL);
		mSqLiteDatabase.beginTransaction();
		// Same transaction pattern as createCityTable, run here over the area inserts.
		for (int i = 0; i < INSERT_AREA_TABLE_SQL.length; i++) {
			mSqLiteDatabase.execSQL(INSERT_AREA_TABLE_SQL[i]);
		}
		mSqLiteDatabase.setTransactionSuccessful();
		mSqLiteDatabase.endTransaction();
		Log.d(TAG, "area data has been inserted");
	}

	@Override
	public void onCreate(SQLiteDatabase mSqLiteDatabase) {

		// lasttime is created first so its row is in place before any message insert fires a
		// trigger. The city and area tables are independent of the message tables.
		createLasttimeTable(mSqLiteDatabase);
		createPushMsgTable(mSqLiteDatabase);
		createChatMsgTable(mSqLiteDatabase);
		createCityTable(mSqLiteDatabase);
		createAreaTable(mSqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase mSqLiteDatabase, int oldVersion,
			int newVersion) {
		// Each block upgrades one version and bumps the counter. For example, a stored version of
		// 1 with a new version of 2 runs upgradeToV2, reaches 2 and returns. A stored 2 with a new
		// 3 matches no block, stays at 2 and throws.
		int version = oldVersion;
		if (version == 1) {
			upgradeToV2(mSqLiteDatabase);
			version++;
		}
		// 每次成功更新后，赋值 db 版本号
		if (version != newVersion) {
			// Throwing inside onUpgrade aborts the transaction SQLiteOpenHelper opened for it, so
			// the schema changes roll back and the stored version stays unchanged.
			throw new IllegalStateException("Upgrade database to version "
					+ newVersion + "fails");
		}
	}

	private void upgradeToV2(SQLiteDatabase mSqLiteDatabase) {
		try {
			// Probes for the column. A query naming a missing column throws SQLiteException, which
			// the catch handles by adding the column. If the query succeeds, the cursor is just
			// closed and nothing changes.
			Cursor mCursor = mSqLiteDatabase.rawQuery(
					"select robotmsg from chatmsg;", null);
			if (mCursor == null) {
				// ALTER TABLE ADD COLUMN with NOT NULL needs a non-null default, which '' supplies
				// for existing rows.
				mSqLiteDatabase
						.execSQL("ALTER TABLE chatmsg ADD COLUMN robotmsg TEXT NOT NULL DEFAULT ''");
			} else {
				mCursor.close();
			}
		} catch (Exception e) {
			mSqLiteDatabase
					.execSQL("ALTER TABLE chatmsg ADD COLUMN robotmsg TEXT NOT NULL DEFAULT ''");
		}
	}

	private void upgradeToV3(SQLiteDatabase mSqLiteDatabase) {

	}

	private void upgradeToV4(SQLiteDatabase mSqLiteDatabase) {

	}

}
