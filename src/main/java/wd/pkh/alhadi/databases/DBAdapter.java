package wd.pkh.alhadi.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import wd.pkh.alhadi.R;

/**
 * Serves one packaged SQLite file, which is copied from a gzipped raw resource rather than built
 * by onCreate.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "Quran.db";
    /**
     * Static and overwritten by every constructor, so it holds the path of the most recently
     * created adapter.
     */
    private static String DB_PATH = "";

	// tables
	public static final String TABEL_SURA = "sura";
	public static final String TABEL_QURAN = "quran";
	public static final String TABEL_KOMBINASI = "view_kombinasi";
	
	public static final String TEMA = "tema";

	// identifiers
	public static final String KEY_ID = "_id";
	public static final String KEY_SURAH_ID = "surah_id";

	// view_kombinasi
	public static final String KEY_AYAT_TEXT = "ayat";
	public static final String KEY_NAMA_SURAT = "nama_surat";
	public static final String KEY_ARTI = "arti";
	public static final String KEY_AYAT = "ayat_id";


	// sura
	public static final String KEY_AYAS = "ayas";
	public static final String KEY_NAMA_ARABIC = "nama_arabic";
	public static final String KEY_NAMA_ENGLISH = "nama_english";
	public static final String KEY_NAMA_INDONESIA = "nama_indonesia";
	public static final String KEY_NAMA = "nama";

    public static final String LOG_TAG = "Al-QUR'AN AL-HADI";
    
	private final Context myContext;

	private SQLiteDatabase myDataBase;

	/**
	 * Raising this makes onUpgrade replace the stored file by a fresh copy.
	 */
	public static final int DATABASE_VERSION = 3;
	
	private static DBAdapter mDBConnection;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order
	 * to access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBAdapter(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;

        DB_PATH = String.valueOf(context.getDatabasePath(DB_NAME));
        Log.d(LOG_TAG,"DB_PATH: " + DB_PATH);
	}

	/**
	 * Shares mDBConnection with getInstance; whichever runs first fixes the context the instance
	 * keeps, here the caller's own.
	 */
	public static synchronized DBAdapter getDBAdapterInstance(Context context) {
		if (mDBConnection == null) {

			mDBConnection = new DBAdapter(context);
		}

		return mDBConnection;
	}

    /**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// An existing file is kept as is, so a changed resource is copied only after the stored
		// file is gone.
		if (DataBaseisExist() ){
			// database already exists

			Log.d(LOG_TAG, "db exists" );
			
		} else {

			// By calling this method and empty database will be created into
			// the default system path of your application so we are going be
			// able to overwrite that database with our database.
			this.getReadableDatabase();
			// The read call just before creates the empty file and its folder; closing releases it
			// before the copy overwrites it.
			this.close();
			try {

				copyDataBase();

			} catch (IOException e) {

				// Copy failures surface unchecked, not as the declared IOException.
				throw new RuntimeException(e);

			}
		}

	}

    /**
     * True only if the file at DB_PATH opens read-only as a database; any SQLiteException counts
     * as absent.
     */
    public boolean DataBaseisExist(){
        SQLiteDatabase checkDB = null;

        try{
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch(SQLiteException e){
            Log.d(LOG_TAG, "database tidak tersedia");
        }

        if(checkDB != null){
            checkDB.close();
        }

        return checkDB != null ? true : false;
    }

	public static DBAdapter getInstance(Context context) {
 
		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (mDBConnection == null) {
			mDBConnection = new DBAdapter(context.getApplicationContext());
		}
		return mDBConnection;
	}

    @Override
    public void onOpen(SQLiteDatabase mDataBase) {
        super.onOpen(mDataBase);

        // Keeps rollback-journal mode, so no -wal side file holds changes apart from the main file
        // that copyDataBase overwrites.
        mDataBase.disableWriteAheadLogging();
    }

	/**
	 * Copies the gzipped database from the raw resources to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	public void copyDataBase() throws IOException {

		// Open the packed db as the input stream
		InputStream rawResource = myContext.getResources().openRawResource(R.raw.quran);
		InputStream myInput = new BufferedInputStream(rawResource);
        // The resource is gzip data; what gets written is its decompressed bytes.
        GZIPInputStream myGZIPInput = new GZIPInputStream(myInput);

		// Path to the just created empty db
		String outFileName = DB_PATH;

		File file = new File(outFileName);

		if (!file.exists()) {

			// Makes sure the file and its folder exist before the output stream opens it.
			this.getWritableDatabase().close();

		}

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream; the 1024-byte buffer keeps memory flat whatever the
		// file size.
		while ((length = myGZIPInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);

		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
        myGZIPInput.close();
		myInput.close();
        rawResource.close();
	}

	/**
	 * Must run before the query, insert, update and delete helpers below, which all use
	 * myDataBase.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Closes the handle from openDataBase as well as the helper's own connection.
	 */
	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	/**
	 * Left empty: schema and data come from the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change removes the stored file by name and copies a fresh one in its place.
		// The connection being upgraded keeps the removed file until the helper is closed; the
		// empty file lets copyDataBase write without opening the helper again from in here.
		if(oldVersion!= newVersion){
			myContext.deleteDatabase(DB_NAME);
			try {
				new File(DB_PATH).createNewFile();
				copyDataBase();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public Cursor selectRecordsFromDB(String tableName, String[] tableColumns,
			String whereClause, String[] whereArgs, String groupBy,
			String having, String orderBy) {
        // The caller owns the returned cursor and must close it.
        return myDataBase.query(tableName, tableColumns, whereClause, whereArgs,
                groupBy, having, orderBy);
    }

	/**
	 * Each row becomes a list of column strings in query order; no rows gives an empty list, and
	 * SQL NULL becomes null.
	 */
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String tableName,
			String[] tableColumns, String whereClause, String[] whereArgs,
			String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		ArrayList<String> list = null;
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		cursor = myDataBase.query(tableName, tableColumns, whereClause,
				whereArgs, groupBy, having, orderBy);
		if (cursor.moveToFirst()) {
			do {
				list = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					list.add(cursor.getString(i));
				}
				result.add(list);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}

	public long insertRecordsInDB(String tableName, String nullColumnHack,
			ContentValues initialValues) {
		return myDataBase.insert(tableName, nullColumnHack, initialValues);
	}

	public boolean updateRecordInDB(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		// True when at least one row changed.
		return myDataBase.update(table, values, whereClause, whereArgs) > 0;
	}

	public int updateRecordsInDB(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		return myDataBase.update(tableName, values, whereClause, whereArgs);
	}

	public int deleteRecordInDB(String tableName, String whereClause,
			String[] whereArgs) {
		return myDataBase.delete(tableName, whereClause, whereArgs);
	}

	public Cursor selectRecordsFromDB(String sqlQuery, String[] selectionArgs) {
		return myDataBase.rawQuery(sqlQuery, selectionArgs);
	}

	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String sqlQuery,
			String[] selectionArgs) {
		Cursor cursor = null;
		ArrayList<String> list = null;
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		cursor = myDataBase.rawQuery(sqlQuery, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				list = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					list.add(cursor.getString(i));
				}
				result.add(list);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return result;
	}

	public Cursor fetchAllSura(SQLiteDatabase dB) {

		return dB.query(TABEL_SURA, new String[] { KEY_ID,
				KEY_NAMA_INDONESIA, KEY_NAMA_ARABIC, KEY_AYAS }, null, null,
				null, null, null);
	}

	public Cursor fetchAllQuran(SQLiteDatabase dB) {

		return dB.query(TABEL_KOMBINASI, new String[] { KEY_AYAT,
				KEY_NAMA, KEY_ARTI }, null, null, null, null, null);
	}

	/**
	 * Uses the helper's own connection, not myDataBase, so openDataBase is not needed. Entries
	 * read "<_id>-<nama_indonesia>", e.g. id 2 and name X give "2-X".
	 */
	public List<String> getAllSura() {

		List<String> daftarsurah = new ArrayList<String>();
		String selectQuery = "SELECT _id, nama_indonesia, start, ayas  FROM "
				+ TABEL_SURA;

		SQLiteDatabase mDB = this.getReadableDatabase();
		Cursor cursor = mDB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				daftarsurah.add(cursor.getString(0) + "-"
						+ cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return daftarsurah;
	}

	/**
	 * Same rows as getAllSura, but only the nama_indonesia values.
	 */
	public List<String> getAllSuraMushaf() {

		List<String> daftarsurah = new ArrayList<String>();
		String selectQuery = "SELECT _id, nama_indonesia, start, ayas  FROM "
				+ TABEL_SURA;

		SQLiteDatabase mDB = this.getReadableDatabase();
		Cursor cursor = mDB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				daftarsurah.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return daftarsurah;
	}

	/**
	 * spinnerData must hold a '-', else keyword[1] throws; only the piece between the first and
	 * second '-' is matched. Returns the ayat_id values of matching view_full rows.
	 */
	public List<String> getAllAya(String spinnerData) {

		// spinner entries look like "<id>-<nama_indonesia>"
		String[] keyword = spinnerData.split("-");
		Log.d(LOG_TAG, "keyword" +keyword[1]);

		List<String> daftarayat = new ArrayList<String>();
		String selectQuery = "SELECT surah_id, ayat_id  FROM view_full WHERE nama_indonesia = ?";

		SQLiteDatabase mDB = this.getReadableDatabase();
		Cursor cursor = mDB.rawQuery(selectQuery, new String[] { keyword[1] });

		if (cursor.moveToFirst()) {
			do {
				daftarayat.add(cursor.getString(1));				
			} while (cursor.moveToNext());
		}
		cursor.close();

		return daftarayat;
	}

}
