/*
 * Installs a prebuilt SQLite file from the app assets on first run, then opens it read-write.
 * createDatabase must run before openDatabase. onCreate and onUpgrade are empty, so the whole
 * schema comes from the asset file.
 */
package com.selnotro.books.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String PACKAGE_NAME = "com.selnotro.books";
    private static String DATABASE_PATH = "/data/data/" + PACKAGE_NAME + "/databases/";
    public static String DATABASE_NAME = "selnotro.sqlite";

    public static int CODE_ONE = 1;
    public static int CODE_TWO = 2;
    public static int CODE_THREE = 3;

    private SQLiteDatabase database;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, context.getDatabasePath(DATABASE_NAME).getPath(), null, 1);
        this.context = context;
        // Replaces the fixed default folder with the real database directory, which later path
        // checks use.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

    }

    public final void createDatabase() throws IOException {
        if (!this.databaseExists()) {
            // Opening and closing creates the databases directory and an empty file, which the
            // copy then overwrites.
            this.getReadableDatabase().close();
            this.copyDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private boolean databaseExists() {
        File file = new File(DATABASE_PATH + DATABASE_NAME);
        return file.exists();
    }

    private void copyDatabase() throws IOException {
        InputStream databaseInput = context.getAssets().open(DATABASE_NAME);
        String filename = DATABASE_PATH + DATABASE_NAME;
        OutputStream databaseOutput = new FileOutputStream(filename);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset.
        while ((length = databaseInput.read(buffer)) > 0) {
            databaseOutput.write(buffer, 0, length);
        }
        databaseOutput.flush();
        databaseOutput.close();
        databaseInput.close();
    }

    public final SQLiteDatabase openDatabase() {
        //open database in reading/writing mode
        String path = DATABASE_PATH + DATABASE_NAME;
        // Any handle this helper returned earlier is closed before a new one is opened in its
        // place.
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READWRITE);
        return database;
    }
}
