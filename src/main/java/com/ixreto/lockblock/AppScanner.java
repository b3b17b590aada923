/*
 * Reads the installed applications from the package manager and writes one row for each launchable
 * package other than com.ixreto.lockblock into the app database, splitting them by FLAG_SYSTEM
 * between TableApp and TableAppSys. Each row holds the label, the package name and the icon, drawn
 * onto a white bitmap and stored as JPEG bytes. Instances compare by sortKey alone.
 */
package com.ixreto.lockblock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

final class AppScanner implements Comparable {

    /**
     * Empty-string defaults mean compareTo works on instances whose sortKey was never set.
     */
    String sortKey = "", packageName = "", className = "";
    /**
     * Replaced with a new helper on every call to saveInstalledApps.
     */
    AppDatabaseHelper dbHelper;
    int rowId = 0;

    /**
     * Paints the drawable onto a new ARGB_8888 bitmap at its intrinsic size. The bitmap is filled
     * white first, so transparent parts of the icon come out white once it is compressed to JPEG,
     * which has no alpha channel.
     */
    private static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Bounds cover the whole canvas, so the drawable is scaled to fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    final void saveInstalledApps(Context context) {
        List<ApplicationInfo> packageList = context.getPackageManager().getInstalledApplications(0);
        dbHelper = new AppDatabaseHelper(context);

        for (ApplicationInfo packageInfo : packageList) {
            Log.w("fffff", packageInfo.packageName);
            // Packages with no launch intent fail the null check below and get no row in either
            // table, so only apps the launcher can open are stored.
            Intent intentLanuch = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
            if (intentLanuch != null && !packageInfo.packageName.equals("com.ixreto.lockblock")) {
                // Apps without FLAG_SYSTEM go to TableApp. All others go to TableAppSys in the
                // else branch, which builds the row the same way.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    byte[] blob = null;
                    // If loadIcon returns null, blob stays null and app_image is stored as null.
                    // Otherwise the icon is stored as a JPEG at quality 100.
                    if (packageInfo.loadIcon(context.getPackageManager()) != null) {
                        Drawable drawable1 = packageInfo.loadIcon(context.getPackageManager());
                        Bitmap bitmap = drawableToBitmap(drawable1);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        blob = baos.toByteArray();
                    }
                    String appName = packageInfo.loadLabel(context.getPackageManager()).toString();
                    // The writable database is opened and closed once for each row inserted.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("app_name", appName);
                    values.put("package_name", packageInfo.packageName);
                    values.put("app_image", blob);
                    db.insert("TableApp", null, values);
                    db.close();
                } else {
                    byte[] blob = null;
                    if (packageInfo.loadIcon(context.getPackageManager()) != null) {
                        Drawable drawable1 = packageInfo.loadIcon(context.getPackageManager());
                        Bitmap bitmap = drawableToBitmap(drawable1);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        blob = baos.toByteArray();
                    }
                    String appName = packageInfo.loadLabel(context.getPackageManager()).toString();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("app_name", appName);
                    values.put("package_name", packageInfo.packageName);
                    values.put("app_image", blob);
                    db.insert("TableAppSys", null, values);
                    db.close();
                }
            }
        }
    }

    @Override
    public final int compareTo(Object other) {
        // A non-AppScanner argument throws ClassCastException.
        final AppScanner some = (AppScanner) other;

        return this.sortKey.compareTo(some.sortKey);
    }
}
