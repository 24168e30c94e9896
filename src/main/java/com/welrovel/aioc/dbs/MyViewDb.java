/*
 * Stores screen view records and a message log in one SQLite database, through a single shared
 * helper whose database handle is opened in the constructor and kept for every later call. Writes
 * go through taskToContent, which maps a MyView's fields to columns, and reads go through
 * cursorToView, which does the reverse, so the column list in createTblViews, those two methods
 * and getAllViews must stay in step. Each change to the view table sets the static needUpdate
 * flag. Log rows carry a message and an integer flag, and getLastLog returns only the newest row
 * whose flag is 1.
 */
package com.welrovel.aioc.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.welrovel.aioc.Consts;
import com.welrovel.aioc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyViewDb extends SQLiteOpenHelper {
	// name table
	public static final String TBL = "alrScheduler";
	private static final String TBL_LOG = "alrlog";

	/**
	 * Set to true on database creation and after every insert, update or delete of views; nothing
	 * in this class sets it back to false.
	 */
	public static boolean needUpdate = false;

	private static MyViewDb mInstance = null;
	private SQLiteDatabase db;
	private Context context;

	/**
	 * Builds the helper on the first call and returns that same instance afterwards, so the
	 * Context passed first is the one kept for toasts and for constructing MyView objects.
	 */
	public static MyViewDb getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new MyViewDb(ctx);
		}
		return mInstance;
	}

	// constructor
	private MyViewDb(Context cntxt) {
		super(cntxt, Consts.DB_NAME, null, Consts.DB_VERSION);
		this.context = cntxt;
		// Opening here also runs onCreate or onUpgrade when the file is new or its stored version
		// differs from Consts.DB_VERSION; if no writable handle can be opened, a read-only one is
		// kept instead.
		try {
			db = getWritableDatabase();
		} catch (SQLiteException ex) {
			db = getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTblViews(db);
		createTblLog(db);
        needUpdate = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops and recreates both tables, so stored views and log rows are
		// discarded, not migrated.
		if (oldVersion != newVersion) {
			createTblViews(db);
            createTblLog(db);
		}
	}

	/**
	 * table for views
	 *
	 * @param db
	 */
	public void createTblViews(SQLiteDatabase db) {
		// Dropping first means a call to this public method also empties an existing view table,
		// and the CREATE below always builds a fresh one.
		String DB_QUERY = "DROP TABLE IF EXISTS " + TBL;
		db.execSQL(DB_QUERY);
		// Column names here must match the keys in taskToContent and cursorToView; x and y are the
		// only FLOAT columns and map to the float fields of MyView.
		String DB_CREATE_tbl = "CREATE TABLE IF NOT EXISTS " + TBL + "("

		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "tsid INTEGER, "
				+ "typeView INTEGER, "
				+ "x FLOAT, "
				+ "y FLOAT, "
				+ "arg4 INTEGER, "
				+ "arg5 INTEGER, "
				+ "arg6 INTEGER, "
				+ "checked INTEGER, "
				+ "textColor INTEGER, "
				+ "text TEXT, "
                + "arg8 TEXT, "
                + "sendDown TEXT, "
                + "linText TEXT, "
                + "color INTEGER"
                + ")";
		db.execSQL(DB_CREATE_tbl);
	}

    private void createTblLog(SQLiteDatabase db) {
        String DB_QUERY = "DROP TABLE IF EXISTS " + TBL_LOG;
        db.execSQL(DB_QUERY);
        String DB_CREATE_tbl = "CREATE TABLE IF NOT EXISTS " + TBL_LOG + "("

                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "msg TEXT, "
                + "flag INTEGER"
                + ")";
        db.execSQL(DB_CREATE_tbl);
    }

	/**
	 * convert view to content values
	 *
	 * @param m
	 * @return
	 */
	private ContentValues taskToContent(MyView m) {
		// create row
		ContentValues cv = new ContentValues();
		// An id of -1 leaves _id out so AUTOINCREMENT assigns the next key; any other id is
		// written as given, which lets imported views keep their file ids and makes updateView
		// rewrite _id with its own value.
		if (m.id != -1) {
			cv.put("_id", m.id);
		}
		cv.put("tsid", m.tsid);
		cv.put("typeView", m.typeView);
		cv.put("x", m.x);
		cv.put("y", m.y);
		cv.put("arg4", m.arg4);
		cv.put("arg5", m.arg5);
		cv.put("arg6", m.arg6);
		cv.put("checked", m.check);
		cv.put("textColor", m.textColor);
		cv.put("text", m.text);
        cv.put("sendDown", m.sendDown);
        cv.put("linText", m.linText);
        cv.put("arg8", m.arg8);
        cv.put("color", m.color);
		return cv;
	}

    public void addLog(String msg, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("msg", msg);
        cv.put("flag", flag);
        db.insert(TBL_LOG, null, cv);
    }

    public String getLastLog() {
        // Newest first by _id, limited to rows whose flag is 1; rows added with any other flag
        // never appear here.
        String query = "SELECT * FROM " + TBL_LOG + " where flag=1 order by _id DESC";
        String res="";
        Cursor cursor = db.rawQuery(query, null);
        // With no matching row the result stays the empty string.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            res = cursor.getString(cursor.getColumnIndex("msg"));
        }
        cursor.close();
        return res;
    }

    public void clearLog() {
        db.delete(TBL_LOG, null, null);
    }

    /**
	 * insert views to db
	 *
	 * @param m
	 */
	public void addView(MyView m) {
		// create row
		ContentValues cv = taskToContent(m);
		// insert row
		long rowId = db.insert(TBL, null, cv);
		// SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, for example
		// when an explicit _id already exists; the user then sees a toast, and needUpdate is still
		// set below.
		if (rowId <= 0) {
			Toast.makeText(context, R.string.id_povtor_views, Toast.LENGTH_SHORT).show();
		}
        needUpdate = true;
	}

	/**
	 * update views at db
	 *
	 * @param m
	 */
	public void updateView(MyView m) {
		ContentValues cv = taskToContent(m);

		// SQLite column names are case-insensitive, so _ID matches _id; if no row has that id,
		// nothing changes.
		db.update(TBL, cv, "_ID = ?",
				new String[] { String.valueOf(m.id) });
        needUpdate = true;
	}

	/**
	 * delete views from db
	 *
	 * @param m
	 */
	public void deleteView(MyView m) {
		db.delete(TBL, "_ID = ?",
				new String[] { String.valueOf(m.id) });
        needUpdate = true;
	}

	/**
	 * delete views from db
	 *
	 * @param id
	 */
	public void deleteView(int id) {
		db.delete(TBL, "_ID = ?", new String[] { String.valueOf(id) });
        needUpdate = true;
	}

	/**
	 * delete all views from db
	 */
	public void deleteAllViews () {
		db.delete(TBL, null, null);
        needUpdate = true;
	}

    /**
     * read views from db
     */
    private MyView cursorToView(Cursor cursor) {
        // Columns are found by name, so the column order of SELECT * does not matter, but each
        // named column must exist in the cursor.
        MyView view = new MyView(context, Consts.Mode.OPEN);
        view.id = cursor.getInt(cursor.getColumnIndex("_id"));
        view.tsid = cursor.getInt(cursor.getColumnIndex("tsid"));
        view.typeView = cursor.getInt(cursor.getColumnIndex("typeView"));
        view.x = cursor.getFloat(cursor.getColumnIndex("x"));
        view.y = cursor.getFloat(cursor.getColumnIndex("y"));
        view.arg4 = cursor.getInt(cursor.getColumnIndex("arg4"));
        view.arg5 = cursor.getInt(cursor.getColumnIndex("arg5"));
        view.arg6 = cursor.getInt(cursor.getColumnIndex("arg6"));
        view.text = cursor.getString(cursor.getColumnIndex("text"));
        view.sendDown = cursor.getString(cursor.getColumnIndex("sendDown"));
        view.linText = cursor.getString(cursor.getColumnIndex("linText"));
        view.arg8 = cursor.getString(cursor.getColumnIndex("arg8"));
        view.color = cursor.getInt(cursor.getColumnIndex("color"));
        view.textColor = cursor.getInt(cursor.getColumnIndex("textColor"));
        view.check = cursor.getInt(cursor.getColumnIndex("checked"));
        return view;
    }

    /**
     * get views from db
     */
    public MyView getView(int id) {
        // Because _id is the primary key, at most one row matches, and moveToFirst below positions
        // on it.
        String query = "SELECT * FROM " + TBL + " where _id= " + Integer.toString(id);
        // get all Views
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        MyView view = cursorToView(cursor);
        cursor.close();
        return view;
    }

	/**
	 * get all views from db
	 */
	public ArrayList<Map<String, Object>> getAllViews() {
		ArrayList<Map<String, Object>> vsList = new ArrayList<Map<String, Object>>();
		// select all query
		String query = "SELECT * FROM " + TBL;
		// get all Views
		Cursor cursor = db.rawQuery(query, null);
		// looping all rows and adding them to list
		if (cursor.moveToFirst()) {
			do {
				MyView view = cursorToView(cursor);

				Map<String, Object> m = new HashMap<String, Object>();
				m.put("_id", view.id);
				m.put("tsid", view.tsid);
				// Unlike getAllViewsData, typeView is handed out as the string from viewToString
				// rather than the stored integer; the check field goes under the key checked,
				// matching its column.
				m.put("typeView", view.viewToString());
				m.put("x", view.x);
				m.put("y", view.y);
				m.put("arg4", view.arg4);
				m.put("arg5", view.arg5);
				m.put("arg6", view.arg6);
                m.put("text", view.text);
                m.put("textColor", view.textColor);
                m.put("sendDown", view.sendDown);
                m.put("linText", view.linText);
                m.put("arg8", view.arg8);
                m.put("color", view.color);
                m.put("checked", view.check);
				vsList.add(m);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return vsList;
	}

	/**
	 * get log
	 */
	public ArrayList<Map<String, Object>> getLog() {
		ArrayList<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// select query
		String query = "SELECT * FROM " + TBL_LOG + " order by _id";
		// get all log rows
		Cursor cursor = db.rawQuery(query, null);
		String txt;
		// looping all rows and adding them to list
		if (cursor.moveToFirst()) {
			do {
				Map<String, Object> m = new HashMap<String, Object>();
				txt = cursor.getString(cursor
						.getColumnIndex("msg"));

				m.put("msg", txt);
				dataList.add(m);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return dataList;
	}

    /**
     * get all views data from db
     */
    public ArrayList<MyView> getAllViewsData() {
        // Returns full MyView objects for every row, in the order SQLite returns them;
        // XMLio.writeViews exports this list.
        ArrayList<MyView> tsList = new ArrayList<MyView>();
        // select all query
        String query = "SELECT * FROM " + TBL;
        // get all Views
        Cursor cursor = db.rawQuery(query, null);
        // looping all rows and adding them to list
        if (cursor.moveToFirst()) {
            do {
                MyView m = cursorToView(cursor);
                tsList.add(m);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tsList;
    }

	/**
	 * NumberOf Views
	 *
	 * @return - number views from db
	 */
	public int getViewsCount() {
		// Counts by running a full select and reading the cursor's row count; an empty table gives
		// 0.
		String query = "SELECT * FROM " + TBL;
		Cursor cursor = db.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
