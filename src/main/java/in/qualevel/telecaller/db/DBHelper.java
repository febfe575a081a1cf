/*
 * Stores the signed-in user's details in one SQLite table, user_details, inside telecaller.db.
 * SQLiteOpenHelper runs onCreate on first open and onUpgrade on a version bump, and onUpgrade
 * drops the table, so stored rows do not survive a schema change. Each public method gets the
 * database itself and closes it before returning, so callers hold no connection between calls.
 * columnExistsInTable returns true exactly in the case where alterTableAddColumn would add the
 * column as TEXT.
 */
package in.qualevel.telecaller.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import in.qualevel.telecaller.modal.UserDetailsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "telecaller.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every user_details row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "DatabaseHelper";
    SQLiteDatabase _db;
    private static final File sdCard = Environment.getExternalStorageDirectory();
    private static final File dir = new File(sdCard.getAbsolutePath() + "/knn");

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this also run from onUpgrade without error. The same statement
        // appears in deleteUserDetailsModel, and the two must stay identical.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS user_details(id INTEGER PRIMARY KEY AUTOINCREMENT,telecaller_id INTEGER,user_id INTEGER,branch INTEGER,name TEXT,mobile TEXT,token TEXT,expiry_date TEXT)");
        } catch (Exception e) {
            // Creation errors are logged and swallowed, so opening the database still completes.
            Log.d("", e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS user_details");
        onCreate(db);
    }

    /**
     * Maps each model getter to its column and leaves id out so SQLite assigns it. Returns the new
     * row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertUserDetailsModel(UserDetailsModel myData) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("telecaller_id", myData.getTelecallerId());
        values.put("user_id", myData.getUserId());
        values.put("branch", myData.getBranchId());
        values.put("name", myData.getName());
        values.put("mobile", myData.getMobile());
        values.put("token", myData.getToken());
        values.put("expiry_date", myData.getExpiryDate());
        long id = db.insert("user_details", null, values);
        db.close();
        return id;
    }

    public List<UserDetailsModel> getUserDetailsModel() {
        List<UserDetailsModel> allData = new ArrayList<>();
        String selectQuery = "SELECT  * FROM user_details";
        // Returns all rows; an empty table gives an empty list, never null, because moveToFirst is
        // false and the loop is skipped.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                UserDetailsModel singleData = new UserDetailsModel();
                // Columns are looked up by name, so reordering the CREATE TABLE columns does not
                // break this mapping.
                singleData.setId(cursor.getInt(cursor.getColumnIndex("id")));
                singleData.setTelecallerId(cursor.getInt(cursor.getColumnIndex("telecaller_id")));
                singleData.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                singleData.setBranchId(cursor.getInt(cursor.getColumnIndex("branch")));
                singleData.setName(cursor.getString(cursor.getColumnIndex("name")));
                singleData.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                singleData.setToken(cursor.getString(cursor.getColumnIndex("token")));
                singleData.setExpiryDate(cursor.getString(cursor.getColumnIndex("expiry_date")));
                allData.add(singleData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allData;
    }

    public void deleteUserDetailsModel() {
        // Clears all rows by dropping and recreating the table instead of using DELETE; VACUUM
        // then reclaims the freed pages from the file.
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("DROP TABLE IF EXISTS user_details");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_details(id INTEGER PRIMARY KEY AUTOINCREMENT,telecaller_id INTEGER,user_id INTEGER,branch INTEGER,name TEXT,mobile TEXT,token TEXT,expiry_date TEXT)");
        db.execSQL("VACUUM");
        db.close();
    }

    // Returns true when the column is absent from the table, false when present or on query failure
    public boolean columnExistsInTable(String strTableName, String strColumnToCheck) {
        int nIndex;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names that
            // getColumnIndex needs. For example, "token" on user_details gives index 6 and so
            // false, while an unknown name gives -1 and so true.
            c = db.rawQuery("SELECT * FROM " + strTableName + " LIMIT 0", null);
            nIndex = c.getColumnIndex(strColumnToCheck);
        } catch (SQLiteException e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
            if (c != null) {
                c.close();
            }
        }
        if (nIndex != -1) {
            return false;
        }
        return true;
    }

    public void alterTableAddColumn(String TABLE_NAME, String NEW_COLUMN) {
        SQLiteDatabase db = getReadableDatabase();
        // The column is always typed TEXT, and NEW_COLUMN is pasted into the SQL as given, so it
        // must be a bare column name.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + NEW_COLUMN + " TEXT;");
        db.close();
    }

    public void open() throws SQLException {
        // Closing first makes the following getWritableDatabase open a fresh connection.
        close();
        getWritableDatabase();
    }

    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, so this may open it only to
        // close it again.
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
