/*
 * Creates the three tables on a fresh database and keeps the database file in the app's external
 * files directory rather than the default database folder. The PDF table has one row per unique
 * file path, the text table one row per PDF and page, and the saved-page table one row per PDF.
 * Both open methods call setDbName before delegating to SQLiteOpenHelper, and setDbName swaps the
 * helper's private file name by reflection. The schema is at version 1 and onUpgrade has no steps.
 */
package jp.zalrevan.pdf.reader.fumiko.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.lang.reflect.Field;

/**
 * DatabaseOpenHelper.
 *
 */
public class FumikoDBOpenHelper extends SQLiteOpenHelper {

    /** データベース名. */
    private static final String DATABASE_NAME = "main.db";

    /** データベースバージョン. */
    private static final int DATABASE_VERSION = 1;

    /** 作成SQL(PDFファイルの状態を保持する). */
    private static final String CREATE_PDF_TABLE =
                "CREATE TABLE " + FumikoDB.PdfColumns.TABLE_NAME
            + " ("
            + FumikoDB.PdfColumns._ID              + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FumikoDB.PdfColumns.FILE_PATH        + " TEXT UNIQUE DEFAULT '',"
            + FumikoDB.PdfColumns.MODIFIED_TIME    + " INTEGER,"
            + FumikoDB.PdfColumns.CACHED_FLG       + " INTEGER DEFAULT 0,"
            + FumikoDB.PdfColumns.TOTAL_PAGES      + " INTEGER DEFAULT 0"
            + ");";

    /** 作成SQL(文章情報を保持する). */
    private static final String CREATE_MATTER_TABLE =
                "CREATE TABLE " + FumikoDB.MatterColumns.TABLE_NAME
            + " ("
            + FumikoDB.MatterColumns._ID          + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FumikoDB.MatterColumns.PDF_ID       + " INTEGER,"
            + FumikoDB.MatterColumns.PAGE         + " INTEGER,"
            + FumikoDB.MatterColumns.BODY_TEXT    + " TEXT,"
            + FumikoDB.MatterColumns.OLD_FLG      + " INTEGER DEFAULT 0,"
            + "UNIQUE("
                + FumikoDB.MatterColumns.PDF_ID + ","
                + FumikoDB.MatterColumns.PAGE
            + ")"
            + ");";

    /** 作成SQL(保存ページを保持する). */
    private static final String CREATE_SAVE_PAGE_TABLE =
                "CREATE TABLE " + FumikoDB.SavePageColumns.TABLE_NAME
            + " ("
            + FumikoDB.SavePageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FumikoDB.SavePageColumns.PDF_ID + " INTEGER,"
            + FumikoDB.SavePageColumns.SAVE_PAGE + " INTEGER,"
            + "UNIQUE("
                + FumikoDB.SavePageColumns.PDF_ID
            + ")"
            + ");";

    /**
     * Kept so setDbName can look up the external files directory on every open.
     */
    private Context mContext;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public FumikoDBOpenHelper(final Context context) {
        // The bare name alone opens main.db in the app's database folder. setDbName supplies the
        // path in the external files folder before each open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs when the database file is first created; no table declares a foreign key, so the order
     * of the three statements does not matter.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // テーブル作成
        db.execSQL(CREATE_PDF_TABLE);
        db.execSQL(CREATE_MATTER_TABLE);
        db.execSQL(CREATE_SAVE_PAGE_TABLE);
    }

    /**
     * The version is still 1, so raising DATABASE_VERSION without adding steps here would leave
     * existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing
    }

    /**
     * setDbName must run before super so the open uses the external path; both methods keep the
     * superclass's synchronized guard.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        setDbName();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        setDbName();
        return super.getReadableDatabase();
    }

    //----- private method -----
    /**
     * DB名(外部ファイルディレクトリ内のパス)をリフレクションでセットする。
     */
    private void setDbName() {
        // When this returns null, new File(null, name) is just main.db, and getAbsolutePath
        // resolves it against the process's working directory.
        File dir = mContext.getExternalFilesDir(null);
        File savePath = new File(dir, DATABASE_NAME);
        String savePathStr = savePath.getAbsolutePath();
        String name = getDatabaseName();
        // The name is only replaced while it differs. The first open sees the bare "main.db",
        // which differs from the full external path, so the field is set; later opens find the
        // names equal and skip the reflection.
        if (!savePathStr.equals(name)) {
            try {
                // Writes SQLiteOpenHelper's private mName field directly. If it cannot be found or
                // set, the exception is only printed and the helper keeps opening main.db in the
                // app's database folder.
                Field field =
                        SQLiteOpenHelper.class.getDeclaredField("mName");
                field.setAccessible(true);
                field.set(this, savePathStr);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

}
