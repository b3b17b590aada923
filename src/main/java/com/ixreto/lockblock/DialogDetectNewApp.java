/*
 * Asks whether a newly detected app should be blocked, using the app name and package passed as
 * intent extras. Yes inserts that pair into TableAppBlock and reloads the block list before
 * closing, while No just closes. The dialog cannot be cancelled, so one of the two buttons ends
 * the activity. While the dialog is up, AppBlockHelper is asked to show the splash alias a second
 * after each resume and to hide it on stop when the shared_hide_app preference is set.
 */
package com.ixreto.lockblock;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class DialogDetectNewApp extends AppCompatActivity {
    SharedPreferences prefs;
    static String getAppLabel(Context context) {
        return AppListAdapter.getPageTitle(context);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches need the extras bundle to carry appName, and a missing bundle throws
            // here. FROM_HTML_MODE_LEGACY exists only from API 24, hence the version check.
            alertDialogBuilder.setMessage(Html.fromHtml("Do you want to block <b>" + getIntent().getExtras().getString("appName") + "</b> using App Block", Html.FROM_HTML_MODE_LEGACY));
        } else {
            alertDialogBuilder.setMessage(Html.fromHtml("Do you want to block <b>" + getIntent().getExtras().getString("appName") + "</b> using App Block"));

        }

        alertDialogBuilder.setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle("Block App")
                .setCancelable(false)

                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {

                        AppDatabaseHelper helper = new AppDatabaseHelper(DialogDetectNewApp.this);


                        String appName = getIntent().getExtras().getString("appName");
                        String packageName = getIntent().getExtras().getString("packageName");


                        SQLiteDatabase db = helper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("app_name", appName);
                        values.put("package_name", packageName);
                        db.insert("TableAppBlock", null, values);

                        db.close();
                        // Reloads the cache, as insertBlockedApp does, so a running ServiceApp sees the
                        // new row.
                        AppBlockHelper.refreshBlockList(DialogDetectNewApp.this);
                        dialog.dismiss();
                        DialogDetectNewApp.this.finish();
                    }


                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {
dialog.dismiss();
                        DialogDetectNewApp.this.finish();
                    }

                }).show();

    }





    @Override
    public void onResume() {
        super.onResume();

        // Assigned here and read in onStop, so onStop relies on an earlier onResume.
        prefs =getSharedPreferences("shared_App", MODE_PRIVATE);
        // Posted with this activity as the token and run one second after resume, on the handler
        // shared through AppBlockHelper.
        AppBlockHelper.aliasHandler.postAtTime(new Runnable(){
            public void run() {
                AppBlockHelper.showSplashAlias(DialogDetectNewApp.this);
                Log.w("ssss", "create");
            }
        }, DialogDetectNewApp.this, SystemClock.uptimeMillis() + 1000);


    }

    @Override
    public void onStop() {
        super.onStop();
        // Defaults to false, so the alias stays visible unless hiding was turned on.
        if (prefs.getBoolean("shared_hide_app", false))
            AppBlockHelper.hideSplashAlias(this);
    }
}
