/*
 * Stores the app lists in a local SQLite database and reads them back as lists of AppEntry or of
 * package names. There are six tables: block and lock lists, each with a plain and a "Sys"
 * variant, and two cached lists of installed apps (TableApp, TableAppSys). All six begin with the
 * same three columns: app_name, package_name and app_image. Every reader maps rows by column
 * position, so the column order in onCreate and resetAppTables is a contract for all the get
 * methods. resetAppTables empties only the two installed-app caches, so a later scan can refill
 * them while block and lock choices stay in place.
 */
package com.ixreto.lockblock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Because version 1 is passed to the superclass, onUpgrade only runs once that number is raised.
 */
public final class AppDatabaseHelper extends SQLiteOpenHelper {
  public AppDatabaseHelper(Context context) {
    // "data" is the database file name; the null factory gives default cursors.
    super(context, "data", null, 1);
  }

  /**
   * Returns column 0 (app_name) of the first row whose package_name matches, looking in
   * TableSysAppBlock before TableAppBlock, or null if neither table has the package. A query that
   * throws leaves its cursor null, and that table is simply skipped. Example: a package stored
   * only in TableAppBlock gives an empty first cursor, so the name comes from the second.
   */
  public final String findAppName(String appPackage) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;

    try {
      c =
          db.rawQuery(
              "select * from " + "TableSysAppBlock" + " where " + "package_name" + "= ?",
              new String[] {appPackage});
    } catch (Exception ignored) {
    }
    Cursor c1 = null;
    try {
      c1 =
          db.rawQuery(
              "select * from " + "TableAppBlock" + " where " + "package_name" + "= ?",
              new String[] {appPackage});
    } catch (Exception ignored) {
    }
    // This order gives TableSysAppBlock precedence when the same package is in both tables.
    try {
      if (c != null && c.moveToFirst()) {
        String appName = c.getString(0);
        return appName;
      } else if (c1 != null && c1.moveToFirst()) {
        String appName = c1.getString(0);
        return appName;
      } else {
        return null;
      }
    } finally {
      c.close();
      c1.close();
    }
  }

  /**
   * Reads every row of TableAppBlock in table order, unsorted. The list is empty when the table is
   * empty or the query failed. The fourth column, enable_disable_block, is not read.
   */
  public final ArrayList<AppEntry> getAppBlocks() {
    ArrayList<AppEntry> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableAppBlock",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          // The indices 0, 1 and 2 rely on "select *" returning columns in the order onCreate
          // declares them: app_name, package_name, app_image.
          appEntries.add(new AppEntry(c.getString(0),c.getString(1),c.getBlob(2)));
        } while (c.moveToNext());
      }
    }finally {
      c.close();
    }
    return appEntries;
  }

  /**
   * Same mapping as getAppBlocks, applied to TableSysAppBlock.
   */
  public final ArrayList<AppEntry> getSysAppBlocks() {
    ArrayList<AppEntry> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableSysAppBlock",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(new AppEntry(c.getString(0),c.getString(1),c.getBlob(2)));
        } while (c.moveToNext());
      }
    }finally {
      c.close();
    }
    return appEntries;
  }

  /**
   * Collects column 1 (package_name) of both block tables, the Sys table first. A package stored
   * in both tables appears twice.
   */
  public final ArrayList<String> getBlockedPackageNames() {
    ArrayList<String> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from "+"TableSysAppBlock",null);
    }catch (Exception ignored){}
    Cursor c1 = null;
    try {
      c1 = db.rawQuery("select * from "+"TableAppBlock",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(c.getString(1));
        } while (c.moveToNext());
      }
      if (c1 != null && c1.moveToFirst()) {
        do {
          appEntries.add(c1.getString(1));
        } while (c1.moveToNext());
      }
    } finally {
      c.close();
      c1.close();
    }
    return appEntries;
  }

  /**
   * Same mapping as getAppBlocks, applied to TableApplock.
   */
  public final ArrayList<AppEntry> getAppLocks() {
    ArrayList<AppEntry> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableApplock",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(new AppEntry(c.getString(0),c.getString(1),c.getBlob(2)));
        } while (c.moveToNext());
      }
    }finally {
      c.close();
    }
    return appEntries;
  }

  /**
   * Same mapping as getAppBlocks, applied to TableSysApplock.
   */
  public final ArrayList<AppEntry> getSysAppLocks() {
    ArrayList<AppEntry> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableSysApplock",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(new AppEntry(c.getString(0),c.getString(1),c.getBlob(2)));
        } while (c.moveToNext());
      }
    }finally {
      c.close();
    }
    return appEntries;
  }

  /**
   * Collects package_name from both lock tables, the Sys table first. Duplicates are kept.
   */
  public final ArrayList<String> getLockedPackageNames() {
    ArrayList<String> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableSysApplock",null);
    }catch (Exception ignored){}
    Cursor c1 = null;
    try {
      c1 = db.rawQuery("select * from TableApplock",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(c.getString(1));
        } while (c.moveToNext());
      }
      if (c1 != null && c1.moveToFirst()) {
        do {
          appEntries.add(c1.getString(1));
        } while (c1.moveToNext());
      }
    } finally {
      c.close();
      c1.close();
    }
    return appEntries;
  }

  /**
   * Reads the installed-app cache TableApp. The list fragment treats an empty result as the signal
   * to run a fresh scan.
   */
  public final ArrayList<AppEntry> getApps() {
    ArrayList<AppEntry> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableApp",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(new AppEntry(c.getString(0),c.getString(1),c.getBlob(2)));
        } while (c.moveToNext());
      }
    }finally {
      c.close();
    }
    return appEntries;
  }

  /**
   * Reads the cache TableAppSys, with the same three-column mapping as getApps.
   */
  public final ArrayList<AppEntry> getSysApps() {
    ArrayList<AppEntry> appEntries = new ArrayList<>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor c = null;
    try {
      c = db.rawQuery("select * from TableAppSys",null);
    }catch (Exception ignored){}

    try{
      if (c != null && c.moveToFirst()) {
        do {
          appEntries.add(new AppEntry(c.getString(0),c.getString(1),c.getBlob(2)));
        } while (c.moveToNext());
      }
    }finally {
      c.close();
    }
    return appEntries;
  }

  /**
   * Drops and recreates only TableApp and TableAppSys as empty tables. The block and lock tables
   * and their rows are left untouched. The schemas here must match onCreate's, or getApps and
   * getSysApps would read the wrong column positions.
   */
  public final void resetAppTables() {
    SQLiteDatabase db = getWritableDatabase();
    db.execSQL("DROP TABLE IF EXISTS " + "TableApp");
    db.execSQL("DROP TABLE IF EXISTS " + "TableAppSys");

    db = getWritableDatabase();
    String CREATE_TABLE_App =
            "create table "
                    + "TableApp"
                    + "(app_name text, "
                    + "package_name text, "
                    + "app_image BLOB)";
    db.execSQL(CREATE_TABLE_App);
    String CREATE_TABLE_Sys =
            "create table "
                    + "TableAppSys"
                    + "(app_name text, "
                    + "package_name text, "
                    + "app_image BLOB)";
    db.execSQL(CREATE_TABLE_Sys);
  }

  /**
   * SQLiteOpenHelper calls this once, when the database file does not yet exist. Only the four
   * block and lock tables carry the extra enable_disable_block column.
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    String CREATE_TABLE_BA = "create table TableAppBlock(app_name text, package_name text, app_image BLOB, enable_disable_block text)";
    db.execSQL(CREATE_TABLE_BA);
    String CREATE_TABLE_BS = "create table TableSysAppBlock(app_name text, package_name text, app_image BLOB, enable_disable_block text)";
    db.execSQL(CREATE_TABLE_BS);
    String CREATE_TABLE_LA = "create table TableApplock(app_name text, package_name text, app_image BLOB, enable_disable_block text)";
    db.execSQL(CREATE_TABLE_LA);
    String CREATE_TABLE_LS = "create table TableSysApplock(app_name text, package_name text, app_image BLOB, enable_disable_block text)";
    db.execSQL(CREATE_TABLE_LS);
    String CREATE_TABLE_App = "create table TableApp(app_name text, package_name text, app_image BLOB)";
    db.execSQL(CREATE_TABLE_App);
    String CREATE_TABLE_Sys = "create table TableAppSys(app_name text, package_name text, app_image BLOB)";
    db.execSQL(CREATE_TABLE_Sys);
  }

  /**
   * SQLiteOpenHelper only calls this when the stored version is lower, so the check holds on every
   * call. It wipes every table, including the user's block and lock lists, and then rebuilds the
   * empty schema.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (newVersion > oldVersion) {
      db.execSQL("Drop table if exists TableAppBlock");
      db.execSQL("Drop table if exists TableSysAppBlock");
      db.execSQL("Drop table if exists TableApplock");
      db.execSQL("Drop table if exists TableSysApplock");
      db.execSQL("Drop table if exists TableApp");
      db.execSQL("Drop table if exists TableAppSys");
      onCreate(db);
    }
  }
}
