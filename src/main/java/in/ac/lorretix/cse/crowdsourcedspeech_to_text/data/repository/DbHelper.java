/*
 * Stores tasks in one local SQLite table through a single shared SQLiteOpenHelper. The writers
 * addTask, addTasks, updateTask and deleteTask each open the writable database and wrap their work
 * in a transaction. They mark it successful only when no exception occurs, so a failure is logged
 * and rolled back instead of thrown. The readers getTasks and getTask run raw SELECTs, copy each
 * row's columns into new Task objects and close the cursor in finally. onCreate builds the schema,
 * onUpgrade rebuilds it from scratch when the version changes, and deleteDatabase removes the
 * whole file.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes onUpgrade drop and recreate the task table on existing installs,
     * discarding every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "taskDatabase";
    /**
     * task_id is the primary key, so it decides which rows addTask and addTasks skip as duplicates
     * and which row updateTask, getTask and deleteTask act on.
     */
    private static final String KEY_TASK_ID = "task_id";
    private static final String KEY_TASK_TYPE = "task_type";
    private static final String KEY_TASK_ASSIGNTIME = "assigned_at";
    private static final String KEY_TASK_SUBMITTIME = "submitted_at";
    private static final String KEY_TASK_COMPLETED_BY = "completed_by";
    private static final String KEY_AUDIO_NAME = "audio_id";
    private static final String KEY_AUDIO_TEXT = "text";
    private static final String KEY_AUDIO_ORIGINAL_TEXT = "orignal_text";
    private static final String KEY_TASK_LANGUAGE = "language";
    private static final String KEY_TASK_STATUS = "status";
    private static final String KEY_NUM_EFFORTS = "num_efforts";



    /**
     * Lazily created instance shared by every caller, so the whole app works through one helper
     * and its one cached database handle.
     */
    private static DbHelper sInstance;

    /**
     * Private so instances come only from getInstance; no SQL runs here, because the file is
     * opened, and onCreate or onUpgrade run, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads arriving first at the same moment cannot build two helpers; it
     * needs the application object to exist already, and by taking its context the helper holds no
     * Activity.
     */
    public static synchronized DbHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DbHelper(SpeechtotextApplication.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs for each connection as it opens, since SQLite leaves foreign key enforcement off
        // unless a connection turns it on.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only num_efforts, status and the two timestamps are NOT NULL; the DEFAULT clauses apply
        // only when an insert omits a column, so the values addTask and addTasks put replace them.
        // Timestamps default to SQLite's CURRENT_TIMESTAMP text, which getTasks and getTask read
        // back as strings.
        String CREATE_TASK_TABLE = "CREATE TABLE " + Constants.TABLE_TASK + "("
                + KEY_TASK_ID + " TEXT PRIMARY KEY," + KEY_TASK_TYPE + " TEXT DEFAULT ''," +
                KEY_TASK_COMPLETED_BY + " TEXT DEFAULT ' ', " +
                KEY_AUDIO_NAME + " TEXT," + KEY_AUDIO_TEXT + " TEXT DEFAULT ''," + KEY_AUDIO_ORIGINAL_TEXT + " TEXT DEFAULT ''," +
                KEY_NUM_EFFORTS + " INTEGER NOT NULL DEFAULT 0," + KEY_TASK_LANGUAGE + " TEXT DEFAULT ' ',"
                + KEY_TASK_STATUS + " INTEGER NOT NULL DEFAULT 0," + KEY_TASK_ASSIGNTIME + " DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,"
                + KEY_TASK_SUBMITTIME + " DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP)";

        db.execSQL(CREATE_TASK_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all its rows and rebuilds it through onCreate, so no task data is
        // carried from the old version to the new one.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_TASK);
            onCreate(db);
        }
    }

    /**
     * Inserts one task keyed by task_id; if that id already exists, CONFLICT_IGNORE leaves the
     * stored row unchanged and raises no error. An exception, for example when getTaskType returns
     * null at the equals check, is printed and endTransaction rolls the insert back.
     */
    public void addTask(Task task) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TASK_ID, task.getTaskId());
            values.put(KEY_TASK_LANGUAGE, task.getLanguage());

            // Speak tasks are stored as STATE_DOWNLOADED whatever status they carry; every other
            // type keeps task.getStatus().
            if (task.getTaskType().equals(Constants.TASK_SPEAK)){
                values.put(KEY_TASK_STATUS, Constants.STATE_DOWNLOADED);
            }else {
                values.put(KEY_TASK_STATUS, task.getStatus());
            }
            values.put(KEY_TASK_TYPE, task.getTaskType());
            values.put(KEY_AUDIO_NAME,task.getAudioId());
            values.put(KEY_TASK_COMPLETED_BY,task.getCompletedBy());
            values.put(KEY_TASK_SUBMITTIME,task.getSubmittedat());
            values.put(KEY_AUDIO_TEXT,task.getText());
            // Filled from the same getText value as the text column, so both start equal;
            // updateTask later rewrites only text, and this first value is what getTask and
            // getTasks return as the original text.
            values.put(KEY_AUDIO_ORIGINAL_TEXT,task.getText());
            values.put(KEY_TASK_ASSIGNTIME,task.getAssignedat());
            values.put(KEY_NUM_EFFORTS,task.getNumEfforts());
            db.insertWithOnConflict(Constants.TABLE_TASK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites status, completed_by, submitted_at, text, audio_id and num_efforts on the row whose
     * task_id matches; type, language, original_text and assigned_at keep their stored values. If
     * no row matches, nothing changes and no row is inserted.
     */
    public void updateTask(Task task) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TASK_STATUS,task.getStatus());
            values.put(KEY_TASK_COMPLETED_BY,task.getCompletedBy());
            values.put(KEY_TASK_SUBMITTIME,task.getSubmittedat());
            values.put(KEY_AUDIO_TEXT,task.getText());
            values.put(KEY_AUDIO_NAME,task.getAudioId());
            values.put(KEY_NUM_EFFORTS,task.getNumEfforts());
            db.update(Constants.TABLE_TASK, values, KEY_TASK_ID + "= ?", new String[] { String.valueOf(task.getTaskId()) });
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Inserts a batch in one transaction, so on any exception none of the rows commit; a duplicate
     * id is skipped by CONFLICT_IGNORE without aborting the others. Unlike addTask, non-speak
     * tasks always start as STATE_ASSIGNED and num_efforts is set to 0 whatever the incoming task
     * holds. An empty list commits an empty transaction.
     */
    public void addTasks(List<Task> tasks) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Task task : tasks) {
                ContentValues values = new ContentValues();
                values.put(KEY_TASK_ID, task.getTaskId());
                values.put(KEY_TASK_TYPE, task.getTaskType());
                values.put(KEY_TASK_LANGUAGE, task.getLanguage());

                if (task.getTaskType().equals(Constants.TASK_SPEAK)){
                    values.put(KEY_TASK_STATUS, Constants.STATE_DOWNLOADED);
                }else {
                    values.put(KEY_TASK_STATUS, Constants.STATE_ASSIGNED);
                }
                values.put(KEY_AUDIO_NAME,task.getAudioId());
                values.put(KEY_TASK_COMPLETED_BY,task.getCompletedBy());
                values.put(KEY_TASK_SUBMITTIME,task.getSubmittedat());
                values.put(KEY_AUDIO_TEXT,task.getText());
                values.put(KEY_AUDIO_ORIGINAL_TEXT,task.getText());
                values.put(KEY_TASK_ASSIGNTIME,task.getAssignedat());
                values.put(KEY_NUM_EFFORTS,0);

                db.insertWithOnConflict(Constants.TABLE_TASK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Logs the wrapped cause when there is one, else the exception itself; String.valueOf
            // turns a null message into the text "null" before it reaches Log.e.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e("ADD TASK IN DB",String.valueOf(cause.getMessage()));
            e.printStackTrace();
        } finally {
            db.endTransaction();

        }
    }

    /**
     * Picks the query from the filter: GET_SUBMITTED gives rows with status 4, GET_ASSIGNED rows
     * with status 0, 1 or 2, GET_LOCAL rows with status 2, and any other value every row. A
     * status-2 row thus appears under both GET_ASSIGNED and GET_LOCAL, and with no ORDER BY the
     * row order is whatever SQLite returns.
     */
    public List<Task> getTasks(int filter) {
        List<Task> tasks = new ArrayList<>();
        String query = String.format("SELECT * FROM %s ", Constants.TABLE_TASK);
        if (filter== Constants.GET_SUBMITTED){
            query = String.format("SELECT * FROM %s WHERE %s = 4 ", Constants.TABLE_TASK, KEY_TASK_STATUS);
        }else if (filter==Constants.GET_ASSIGNED){
            query = String.format("SELECT * FROM %s where %s = 0 or %s = 1 or %s = 2 ",Constants.TABLE_TASK,KEY_TASK_STATUS,KEY_TASK_STATUS,KEY_TASK_STATUS);
        }else if (filter==Constants.GET_LOCAL){
            query = String.format("SELECT * FROM %s WHERE %s = 2", Constants.TABLE_TASK, KEY_TASK_STATUS);
        }

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        try {
            // moveToFirst is false on an empty result, so an empty list is returned; if a column
            // lookup or read throws partway, the exception is only logged and the tasks already
            // read are still returned.
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task();
                    task.setTaskId(cursor.getString(cursor.getColumnIndex(KEY_TASK_ID)));
                    task.setTaskType(cursor.getString(cursor.getColumnIndex(KEY_TASK_TYPE)));
                    task.setText(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_TEXT)));
                    task.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_NAME)));
                    task.setOriginalText(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_ORIGINAL_TEXT)));
                    task.setLanguage(cursor.getString(cursor.getColumnIndex(KEY_TASK_LANGUAGE)));
                    task.setNumEfforts(cursor.getInt(cursor.getColumnIndex(KEY_NUM_EFFORTS)));
                    task.setAssignedat(cursor.getString(cursor.getColumnIndex(KEY_TASK_ASSIGNTIME)));
                    task.setSubmittedat(cursor.getString(cursor.getColumnIndex(KEY_TASK_SUBMITTIME)));
                    task.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_TASK_STATUS)));
                    task.setCompletedBy(cursor.getString(cursor.getColumnIndex(KEY_TASK_COMPLETED_BY)));
                    tasks.add(task);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return tasks;
    }
    /**
     * Matches on the primary key, so at most one row is read, and the id is bound as an argument
     * rather than pasted into the SQL. With no match the result is a new Task with its fields
     * unset, never null.
     */
    public Task getTask(String Id) {
        Task task = new Task();
        String query = String.format("SELECT * FROM %s WHERE %s = ?", Constants.TABLE_TASK, KEY_TASK_ID);
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[] { String.valueOf(Id) });
        try {
            if (cursor.moveToFirst()) {
                task.setTaskId(cursor.getString(cursor.getColumnIndex(KEY_TASK_ID)));
                task.setTaskType(cursor.getString(cursor.getColumnIndex(KEY_TASK_TYPE)));
                task.setText(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_TEXT)));
                task.setAudioId(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_NAME)));
                task.setOriginalText(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_ORIGINAL_TEXT)));
                task.setLanguage(cursor.getString(cursor.getColumnIndex(KEY_TASK_LANGUAGE)));
                task.setAssignedat(cursor.getString(cursor.getColumnIndex(KEY_TASK_ASSIGNTIME)));
                task.setSubmittedat(cursor.getString(cursor.getColumnIndex(KEY_TASK_SUBMITTIME)));
                task.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_TASK_STATUS)));
                task.setNumEfforts(cursor.getInt(cursor.getColumnIndex(KEY_NUM_EFFORTS)));
                task.setCompletedBy(cursor.getString(cursor.getColumnIndex(KEY_TASK_COMPLETED_BY)));
            }

        } catch (Exception e) {
            Log.d("DB", e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return task;
    }
    /**
     * Deletes the row with this task's id inside a transaction; an id with no row deletes nothing
     * and raises no error.
     */
    public void deleteTask(Task task) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(Constants.TABLE_TASK,KEY_TASK_ID + "= ?",new String[] { task.getTaskId() });
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("DB", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }
    /**
     * Closes the shared helper before removing the file through the application context. sInstance
     * is kept, so a later getInstance returns this same helper, and its next getReadableDatabase
     * or getWritableDatabase call opens a new empty file and runs onCreate.
     */
    public void deleteDatabase(){
        DbHelper.getInstance().close();
        SpeechtotextApplication.getInstance().
                deleteDatabase(DATABASE_NAME);
    }
}
