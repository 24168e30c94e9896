/*
 * Opens the database once through getInstance and keeps one handle, which every query and change
 * uses. Projects are MyTask objects: taskToContent turns one into a row and cursorToTask turns a
 * row back, both by column name. getAllProjects reshapes the rows into maps for a list, and every
 * change also sets needUpdate.
 */
package com.welrovel.aioc.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrovel.aioc.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the projects table in one SQLite database, shared through a single instance.
 */
public class MyDb extends SQLiteOpenHelper {
    // name table
    public static final String TBL = "projects";

    /**
     * Set to true on first create and after every change to the projects table; nothing in this
     * class resets it.
     */
    public static boolean needUpdate = false;

    /**
     * Created on the first getInstance call and never released, so the database handle stays open
     * for the rest of the process.
     */
    private static MyDb mInstance = null;
    private SQLiteDatabase db;
    private Context context;

    /**
     * The context from the first call is kept for the life of the instance; later arguments are
     * ignored.
     */
    public static MyDb getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new MyDb(ctx);
        }
        return mInstance;
    }

    // constructor
    private MyDb(Context cntxt) {
        // Raising the version number runs onUpgrade, which drops the table and all its rows.
        super(cntxt, Consts.DATABASE_NAME, null, Consts.DATABASE_VERSION);
        this.context = cntxt;
        try {
            // If opening for writing throws, a readable handle is tried next; an error from that
            // call is not caught and leaves the constructor.
            db = getWritableDatabase();
        } catch (SQLiteException ex) {
            db = getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTblProjects(db);
        needUpdate = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change rebuilds the table empty.
        if (oldVersion != newVersion) {
            createTblProjects(db);
        }
    }

    /**
     * table for projects
     *
     * @param db
     */
    private void createTblProjects(SQLiteDatabase db) {
        // Dropping first lets the same method serve both onCreate and onUpgrade; after the drop,
        // the IF NOT EXISTS below always creates the table.
        String DB_QUERY = "DROP TABLE IF EXISTS " + TBL;
        db.execSQL(DB_QUERY);
        // Column names here must match the keys used in taskToContent and cursorToTask.
        String DB_CREATE_tbl = "CREATE TABLE IF NOT EXISTS " + TBL + "("
                + "_id INTEGER PRIMARY KEY, "
                + "name TEXT, "
                + "model INTEGER, "
                + "speed INTEGER, "
                + "background INTEGER, "
                + "link INTEGER, "
                + "layout INTEGER"
                + ")";
        db.execSQL(DB_CREATE_tbl);
    }

    /**
     * convert project to content values
     *
     * @param ts
     * @return
     */
    private ContentValues taskToContent(MyTask ts) {
        ContentValues cv = new ContentValues();
        // The id is written as is, so the elements that refer to it by tsid stay with it.
        cv.put("_id", ts.id);
        cv.put("name", ts.name);
        cv.put("model", ts.model);
        cv.put("speed", ts.speed);
        cv.put("background", ts.background);
        cv.put("link", ts.link);
        cv.put("layout", ts.layout);
        return cv;
    }

    /**
     * read project from db
     */
    private MyTask cursorToTask(Cursor cursor) {
        // Rows read back are built in OPEN mode with the context kept from the first getInstance
        // call, not with the caller's context.
        MyTask ts = new MyTask(context, Consts.Mode.OPEN);
        // getColumnIndex gives -1 for a column missing from the result; every column is selected,
        // so each name here must exist in the table.
        ts.id = cursor.getInt(cursor.getColumnIndex("_id"));
        ts.name = cursor.getString(cursor.getColumnIndex("name"));
        ts.model = cursor.getInt(cursor.getColumnIndex("model"));
        ts.speed = cursor.getInt(cursor.getColumnIndex("speed"));
        ts.background = cursor.getInt(cursor.getColumnIndex("background"));
        ts.link = cursor.getInt(cursor.getColumnIndex("link"));
        ts.layout = cursor.getInt(cursor.getColumnIndex("layout"));
        return ts;
    }

    /**
     * insert project to db
     *
     * @param ts
     */
    public void addProject(MyTask ts) {
        // An id that is already in the table breaks the primary key: insert returns -1 and adds
        // nothing, and needUpdate is still set.
        db.insert(TBL, null, taskToContent(ts));
        needUpdate = true;
    }

    /**
     * update project at db
     *
     * @param ts
     */
    public void updateProject(MyTask ts) {
        // Matches the row by ts.id; when no row has that id, nothing changes, but needUpdate is
        // still set.
        db.update(TBL, taskToContent(ts), "_id = ?",
                new String[] { String.valueOf(ts.id) });
        needUpdate = true;
    }

    /**
     * delete project from db
     *
     * @param id
     */
    public void deleteProject(int id) {
        db.delete(TBL, "_id = ?", new String[] { String.valueOf(id) });
        needUpdate = true;
    }

    /**
     * delete all projects from db
     */
    public void deleteAllProjects() {
        // A null where clause removes every row but keeps the table.
        db.delete(TBL, null, null);
        needUpdate = true;
    }

    /**
     * get project from db
     *
     * @return the project, or null when there is none with this id
     */
    public MyTask getProject(int id) {
        Cursor cursor = db.query(TBL, null, "_id = ?",
                new String[] { String.valueOf(id) }, null, null, null);
        MyTask ts = null;
        if (cursor.moveToFirst()) {
            ts = cursorToTask(cursor);
        }
        cursor.close();
        return ts;
    }

    /**
     * get all projects from db, as rows for the projects list
     */
    public ArrayList<Map<String, Object>> getAllProjects() {
        ArrayList<Map<String, Object>> tsList = new ArrayList<Map<String, Object>>();
        for (MyTask ts : getAllProjectsData()) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("_id", ts.id);
            m.put("name", ts.name);
            // link is put as the drawable id from linkToString, for the row's ImageView.
            m.put("link", ts.linkToString());
            tsList.add(m);
        }
        return tsList;
    }

    /**
     * get all projects data from db
     */
    public ArrayList<MyTask> getAllProjectsData() {
        ArrayList<MyTask> tsList = new ArrayList<MyTask>();
        // Sorted by _id in ascending order, so the list follows the ids and not the order of
        // insertion.
        Cursor cursor = db.query(TBL, null, null, null, null, null, "_id");
        // An empty table skips the loop, and the result is an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                tsList.add(cursorToTask(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tsList;
    }

    /**
     * NumberOf Projects
     *
     * @return - number projects from db
     */
    public int getProjectsCount() {
        // queryNumEntries returns a long; the cast holds only while the count stays below 2^31.
        return (int) DatabaseUtils.queryNumEntries(db, TBL);
    }
}
