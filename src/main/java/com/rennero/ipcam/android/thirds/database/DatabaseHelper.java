/*
 * Keeps the app's local SQLite store of users, devices, event notifications and mid strings behind
 * a process-wide singleton. getInstance builds the helper once, and its constructor opens the
 * database at once, so onCreate or onUpgrade runs during that first call and sets isnewapp. Writes
 * go through wdb and reads through rdb, both opened in the constructor. The nested table classes
 * hold the names that the CREATE statements, ContentValues keys and query filters share, so a
 * rename there reaches all of them. checkP2PListTable and createNotifyTabel let callers create the
 * event table on an existing database independently of onCreate.
 */
package com.rennero.ipcam.android.thirds.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennero.ipcam.android.beans_new.EventBaseBean;
import com.rennero.ipcam.android.beans_new.deviceBean;
import com.rennero.ipcam.android.commutil.DateUtils;
import com.rennero.ipcam.android.commutil.Util;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "siteEnforcementRecorder.db";
	private static final int DBVERSION = 1;

	private SQLiteDatabase wdb;
	private SQLiteDatabase rdb;
	private static DatabaseHelper mInstance = null;
	/**
	 * Set to true only through onCreate, including when onUpgrade calls it. Both run inside the
	 * constructor's database opening, so the value is settled by the time getInstance first
	 * returns.
	 */
	public boolean isnewapp=false;
	
	
	private DatabaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);

		// Opening here forces schema creation or upgrade at construction rather than on the first
		// query. SQLiteOpenHelper returns the already open writable database when asked for a
		// readable one, unless it had to fall back to read-only, so rdb normally shares wdb's
		// connection.
		wdb = getWritableDatabase();
		rdb = getReadableDatabase();
	}
	
	
	public int clearDevice()
	{
		// A null where clause deletes every device row, and the return value is the number of rows
		// removed.
		return wdb.delete(DeviceTable.TABLE_NAME, null, null);
	}

	/**
	 * Only the first call's Context is used to build the helper. Later calls ignore their argument
	 * and return the same instance.
	 */
	public static DatabaseHelper getInstance(Context context) {

		if (mInstance == null) {
			synchronized (DatabaseHelper.class) {
				if (mInstance == null)
					mInstance = new DatabaseHelper(context);
			}
		}
		return mInstance;

	}

	public boolean checkP2PListTable() {
		boolean existTable = false;

		Cursor cursor = rdb
				.rawQuery(
						"select name from sqlite_master where type='table' ",
						null);
		// Scans every table name in sqlite_master rather than filtering in SQL. The result is true
		// if any name equals the event table name.
		while (cursor.moveToNext()) {
			if (cursor.getString(0).equals(P2PNotifyTable.TABLE_NAME)) {
				existTable = true;
			}

		}
		cursor.close();
		Log.i("aaaa", "checkP2PListTable:"+existTable);
		return existTable;
	}
	public void createNotifyTabel()
	{
		// The statement uses IF NOT EXISTS, so calling this when the table already exists does
		// nothing.
		wdb.execSQL(SQL_CREATE_P2PNOTIFY_TABLE);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file is first created, or when onUpgrade calls it, and creates
		// all four tables.
		isnewapp=true;
		db.execSQL(SQL_CREATE_USER_TABLE);
		db.execSQL(SQL_CREATE_DEVICE_TABLE);
		db.execSQL(SQL_CREATE_MID_TABLE);
		db.execSQL(SQL_CREATE_P2PNOTIFY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the user and device tables are dropped before the tables are created again, so
		// their rows are lost on a version change. Event rows survive because that table's CREATE
		// uses IF NOT EXISTS.
		db.execSQL(SQL_DELETE_USER_TABLE);
		db.execSQL(SQL_DELETE_DEVICE_TABLE);
		onCreate(db);
	}

	

	public class UserTable {

		public static final String TABLE_NAME = "user";
		public static final String COLUMN_ID = "u_id";
		public static final String COLUMN_NAME = "u_name";
		public static final String COLUMN_PWD = "u_pwd";
		public static final String COLUMN_IS_REMEBER_PWD = "u_is_remeber_pwd";
		public static final String COLUMN_REG_TIME = "u_reg_time";
		public static final String COLUMN_LOGINED = "u_logined";
		public static final String COLUMN_ROLE = "u_role";
	}
	
	public class DeviceTable {

		public static final String TABLE_NAME = "device";
		public static final String COLUMN_ID = "d_id";
		public static final String COLUMN_USERID = "d_userid";
	
		public static final String COLUMN_NAME = "d_name";
		public static final String COLUMN_TYPE = "d_dev_type";
		
		public static final String COLUMN_DEVID = "d_devid";
		public static final String COLUMN_PWD = "d_pwd";
		
		public static final String COLUMN_REG_TIME = "d_reg_time";
	}

	public class P2PNotifyTable {

		public static final String TABLE_NAME = "p2pnotify";
		public static final String COLUMN_ID = "d_id";
	
		public static final String COLUMN_NAME = "d_name";
		public static final String COLUMN_EVENT = "d_event";
		
		public static final String COLUMN_DEVID = "d_devid";
		public static final String COLUMN_TIME = "d_etime";
	}

	public class MidTable {

		public static final String TABLE_NAME = "mappingid";
		public static final String COLUMN_ID = "d_id";
	
		public static final String COLUMN_MID = "mid";
	}
	// -----------user

	private static final String SQL_CREATE_USER_TABLE = "CREATE TABLE "
			+ UserTable.TABLE_NAME
			+ " ("
			+ UserTable.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UserTable.COLUMN_NAME
			+ " TEXT, "
			+ UserTable.COLUMN_PWD
			+ " TEXT, "
			+ UserTable.COLUMN_IS_REMEBER_PWD
			+ " TEXT DEFAULT '0', "
			+ UserTable.COLUMN_REG_TIME
			+ " TEXT, "
			+ UserTable.COLUMN_LOGINED
			+ " TEXT, "
			+ UserTable.COLUMN_ROLE
			+ " TEXT )";

	/**
	 * Stores the user as not logged in ("0") with the current time from DateUtils, and the
	 * remember flag takes its column default '0'. Returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails.
	 */
	public long addUser(String uname, String upwd,  String role) {

		ContentValues cv = new ContentValues();
		cv.put(UserTable.COLUMN_NAME, uname);
		cv.put(UserTable.COLUMN_PWD, upwd);
		cv.put(UserTable.COLUMN_ROLE, role);
		cv.put(UserTable.COLUMN_LOGINED, "0");
		cv.put(UserTable.COLUMN_REG_TIME, DateUtils.getCurrentDayTime());

		long row = wdb.insert(UserTable.TABLE_NAME, null, cv);

		return row;
	}
	
	private static final String SQL_DELETE_USER_TABLE = "DROP TABLE IF EXISTS "
			+ UserTable.TABLE_NAME;
	
	
	/**
	 * Unlike the other CREATE statements, this one uses IF NOT EXISTS, which lets both onCreate
	 * and createNotifyTabel run it.
	 */
	private static final String SQL_CREATE_P2PNOTIFY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ P2PNotifyTable.TABLE_NAME
			+ " ("
			+ P2PNotifyTable.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ P2PNotifyTable.COLUMN_DEVID
			+ " TEXT, "
			+ P2PNotifyTable.COLUMN_NAME
			+ " TEXT, "
			+ P2PNotifyTable.COLUMN_EVENT
			+ " INTEGER, "
			+ P2PNotifyTable.COLUMN_TIME
			+ " TEXT )";

	// -------mid
		
		private static final String SQL_CREATE_MID_TABLE = "CREATE TABLE "
				+ MidTable.TABLE_NAME
				+ " ("
				+ MidTable.COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MidTable.COLUMN_MID
				+ " TEXT )";
			
			public long addMid(String mid) {

				ContentValues cv = new ContentValues();
				cv.put(MidTable.COLUMN_MID, mid);
				
				
				long row = wdb.insert(MidTable.TABLE_NAME, null, cv);

				return row;
			}
			
			public int delmid(int mid) {

			
				// The int is bound as its decimal text against a TEXT column, so 42 matches a
				// stored "42" but not "042". Returns the number of rows deleted.
				int  count = wdb.delete(MidTable.TABLE_NAME, MidTable.COLUMN_MID + "=?", new String[]{String.valueOf(mid)});

				return count;
			}
			
	/**
	 * event goes into an INTEGER column and time is stored exactly as given, with no formatting.
	 * Returns the new row id or -1.
	 */
	public long addEvent(String dname,String ddevid, int event, String time) {

		ContentValues cv = new ContentValues();
		cv.put(P2PNotifyTable.COLUMN_NAME, dname);
		cv.put(P2PNotifyTable.COLUMN_DEVID, ddevid);
		cv.put(P2PNotifyTable.COLUMN_EVENT, event);
		cv.put(P2PNotifyTable.COLUMN_TIME, time);
		

		long row = wdb.insert(P2PNotifyTable.TABLE_NAME, null, cv);

		return row;
	}

	public int delEvent(long eventId) {

		// Deletes by the autoincrement d_id, not by device id, and returns 0 when no row has that
		// id.
		int count = wdb.delete(P2PNotifyTable.TABLE_NAME, P2PNotifyTable.COLUMN_ID
				+ "=?", new String[] { String.valueOf(eventId) });

		return count;
	}
	
	public int delallEvent() {

		int count = wdb.delete(P2PNotifyTable.TABLE_NAME,null, null  );

		return count;
	}
	
	private static final String SQL_CREATE_DEVICE_TABLE = "CREATE TABLE "
			+ DeviceTable.TABLE_NAME
			+ " ("
			+ DeviceTable.COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DeviceTable.COLUMN_USERID
			+ " INTEGER, "
			+ DeviceTable.COLUMN_NAME
			+ " TEXT, "
			+ DeviceTable.COLUMN_TYPE
			+ " TEXT, "
			+ DeviceTable.COLUMN_DEVID
			+ " TEXT, "
			+ DeviceTable.COLUMN_PWD
			+ " TEXT, "
			+ DeviceTable.COLUMN_REG_TIME
			+ " TEXT )";

	/**
	 * Inserts without any duplicate check; getDevList later deletes rows whose did repeats an
	 * earlier row's.
	 */
	public long addDevice(String devType,String dname, String dpwd,String devid, int userid) {

		ContentValues cv = new ContentValues();
		cv.put(DeviceTable.COLUMN_TYPE, devType);
		cv.put(DeviceTable.COLUMN_NAME, dname);
		
		cv.put(DeviceTable.COLUMN_PWD, dpwd);
		cv.put(DeviceTable.COLUMN_DEVID, devid);
		cv.put(DeviceTable.COLUMN_USERID, userid);
		cv.put(DeviceTable.COLUMN_REG_TIME, DateUtils.getCurrentDayTime());

		long row = wdb.insert(DeviceTable.TABLE_NAME, null, cv);

		return row;
	}
	public long editname(String dname, long dev_id) {
		ContentValues cv = new ContentValues();
		cv.put(DeviceTable.COLUMN_NAME, dname);
		// Returns the number of rows updated as a long, so 0 means no device had that d_id.
		long row = wdb.update(DeviceTable.TABLE_NAME, cv, DeviceTable.COLUMN_ID
				+ "=?", new String[] { String.valueOf(dev_id) });
		return row;
	}
	 
	public long editpwd(String pwd, long dev_id) {
		ContentValues cv = new ContentValues();
		cv.put(DeviceTable.COLUMN_PWD, pwd);
		long row = wdb.update(DeviceTable.TABLE_NAME, cv, DeviceTable.COLUMN_ID
				+ "=?", new String[] { String.valueOf(dev_id) });
		return row;
	}
	
	public int delDevice(long dev_id) {

		int count = wdb.delete(DeviceTable.TABLE_NAME, DeviceTable.COLUMN_ID
				+ "=?", new String[] { String.valueOf(dev_id) });

		return count;
	}

	private static final String SQL_DELETE_DEVICE_TABLE = "DROP TABLE IF EXISTS "
			+ DeviceTable.TABLE_NAME;

	public boolean isUserExist(String uname) {

		Cursor cursor = rdb.query(UserTable.TABLE_NAME,
				new String[] { UserTable.COLUMN_ID }, UserTable.COLUMN_NAME
						+ "=?", new String[] { uname }, null, null, null);

		if (cursor != null && cursor.moveToNext()) {

			cursor.close();
			return true;
		}
		if (cursor != null)
			cursor.close();
		return false;
	}

	/**
	 * True when this user already has a device with the same name or the same device id. For
	 * example, name "Door" with a new device id still counts as existing if "Door" is taken.
	 */
	public boolean isDevExist(String dname, String devid, int userid) {

		Cursor cursor = rdb.query(DeviceTable.TABLE_NAME,
				new String[] { DeviceTable.COLUMN_ID }, "("
						+ DeviceTable.COLUMN_NAME + "=? or "
						+ DeviceTable.COLUMN_DEVID + "=?) and "
						+ DeviceTable.COLUMN_USERID + "=?", new String[] {
						dname, devid, String.valueOf(userid) }, null, null,
				null);

		if (cursor != null && cursor.moveToNext()) {

			cursor.close();
			return true;
		}
		if (cursor != null)
			cursor.close();
		return false;
	}

	/**
	 * Returns the matching u_id, or 0 when name or password is null or empty or no row matches
	 * both. On a match it marks the user logged in and stores the remember flag through update.
	 */
	public int login(String name, String pwd, String is_remeber_pwd) {
		int userId = 0;
		
		if (name != null && !"".equals(name) && pwd != null
				&& !"".equals(pwd)) {
			String filter = UserTable.COLUMN_NAME + "=? and "
					+ UserTable.COLUMN_PWD + "=?";
			String[] args = new String[] { name, pwd };
			Cursor cursor = rdb
					.query(UserTable.TABLE_NAME,
							new String[] { UserTable.COLUMN_ID }, filter,
							args, null, null, null);

			if (cursor != null && cursor.moveToNext()) {

				// If several rows share the same name and password, only the first one returned is
				// used.
				userId = cursor.getInt(cursor
						.getColumnIndex(UserTable.COLUMN_ID));

				update(userId, UserTable.COLUMN_LOGINED, "1",
						UserTable.COLUMN_IS_REMEBER_PWD, is_remeber_pwd);
				
			}
			if (cursor != null)
				cursor.close();
		}

		return userId;
	}

	/**
	 * colAndVal must alternate column name and value. For example, update(5, "u_logined", "1")
	 * sets that column on the row with u_id 5, while an odd count throws
	 * ArrayIndexOutOfBoundsException at i+1. Returns the number of rows changed.
	 */
	public int update(int id, String...colAndVal) {
		String where = UserTable.COLUMN_ID + " = ?";
		
		String[] whereValue = { Integer.toString(id) };
	
		
		
		ContentValues cv = new ContentValues();
		for(int i = 0;i<colAndVal.length;i+=2)
			cv.put(colAndVal[i], colAndVal[i+1]);
		
		return wdb.update(UserTable.TABLE_NAME, cv, where,
				whereValue);
	}
	
	public List<deviceBean> getDevList(int userid) {

		// Reads every device row with no filter and no ORDER BY, so rows come in SQLite's natural
		// order.
		Cursor cursor = rdb.query(DeviceTable.TABLE_NAME, new String[] {
				DeviceTable.COLUMN_ID, DeviceTable.COLUMN_TYPE,DeviceTable.COLUMN_DEVID,
				DeviceTable.COLUMN_NAME, DeviceTable.COLUMN_PWD, DeviceTable.COLUMN_USERID },  null, null,null, null, null);

		List<deviceBean> list = new ArrayList<deviceBean>();
		while (cursor.moveToNext()) {

			int id = cursor.getInt(cursor
					.getColumnIndex(DeviceTable.COLUMN_ID));

			String name = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_NAME));
			String devid = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_DEVID));
			String pwd = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_PWD));
			String type = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_TYPE));
			int user = cursor.getInt(cursor
					.getColumnIndex(DeviceTable.COLUMN_USERID));
			// Across all rows, Util.user_id ends up holding the last positive user id seen.
			if(user>0)
				Util.user_id = Integer.toString(user);
			
			
			deviceBean device = new deviceBean(id,name, devid, pwd, type);
			Log.i("aaaa", "database devid:"+devid);
			
			//maybe repeat ,filter out
			boolean isexist=false;
			// When a later row repeats an earlier bean's did, that row is deleted from the table
			// by its d_id and left out of the list, so the first row wins. For example, rows 3 and
			// 7 with the same did keep 3 and delete 7.
			for(deviceBean e:list)
			{
				if(e.did.equals(device.did))
				{
					delDevice(device.id);
					isexist=true;
					break;
				}
			}
			if(!isexist)
				list.add(device);
		}
		cursor.close();

		return list;
	}
	
	public ArrayList<EventBaseBean> getEventList() {

		// Reads every event row in natural order with no filter. Each row becomes an EventBaseBean
		// with -1 as its last argument.
		Cursor cursor = rdb.query(P2PNotifyTable.TABLE_NAME, new String[] {
				P2PNotifyTable.COLUMN_ID,P2PNotifyTable.COLUMN_NAME, 
				P2PNotifyTable.COLUMN_DEVID,
				P2PNotifyTable.COLUMN_EVENT, P2PNotifyTable.COLUMN_TIME},  null, null,null, null, null);

		ArrayList<EventBaseBean> list = new ArrayList<EventBaseBean>();
		while (cursor.moveToNext()) {

			int id = cursor.getInt(cursor
					.getColumnIndex(P2PNotifyTable.COLUMN_ID));

			String name = cursor.getString(cursor
					.getColumnIndex(P2PNotifyTable.COLUMN_NAME));
			String devid = cursor.getString(cursor
					.getColumnIndex(P2PNotifyTable.COLUMN_DEVID));
			
			int type = cursor.getInt(cursor
					.getColumnIndex(P2PNotifyTable.COLUMN_EVENT));
			String time = cursor.getString(cursor
					.getColumnIndex(P2PNotifyTable.COLUMN_TIME));
			
			EventBaseBean event = new EventBaseBean(id,name, devid, type, time,-1);
			list.add(event);
		}
		cursor.close();

		return list;
	}
	
	public ArrayList<String> getMidList() {

		// Returns the mid text of every row in table order, duplicates included.
		Cursor cursor = rdb.query(MidTable.TABLE_NAME, new String[] {
				MidTable.COLUMN_MID},  null, null,null, null, null);

		ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {

	
			String mid = cursor.getString(cursor
					.getColumnIndex(MidTable.COLUMN_MID));

			list.add(mid);
		}
		cursor.close();

		return list;
	}
}
