/*
 * Shows a dialog that cannot be cancelled, over the splash layout with the action bar hidden. Its
 * message joins text_unfortunately, the packName extra and text_stoped. Both buttons send the user
 * to the home screen and finish this activity, but a long press on the negative button opens
 * ConfirmPatternAppActivity instead. Resume shows the alias a second later, and stop hides it when
 * shared_hide_app is set.
 */
package com.ixreto.lockblock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.lockblock.lockpater.ConfirmPatternAppActivity;

public class PageDialog extends AppCompatActivity {
    /**
     * Assigned in onResume and read in onStop.
     */
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.w("kkkk", "lockkkakiddddddd");
        getSupportActionBar().hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The buttons start with null listeners and get View click listeners in onShow, the first
        // point at which getButton returns them. Those listeners replace the dialog's automatic
        // dismissal, so each handler calls dismiss itself.
        builder.setPositiveButton(getString(R.string.text_ok), null);
        builder.setNegativeButton(getString(R.string.text_report), null);
        final AlertDialog dialog = builder.create();
        // The back key and touches outside the dialog cannot close it, so only the two buttons
        // can.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The starting intent must carry extras. If it has no packName, getString returns null and
        // the message shows the word null.
        dialog.setMessage(getString(R.string.text_unfortunately) + ", " + getIntent().getExtras().getString("packName") + "\n" + getString(R.string.text_stoped));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts the home screen as a new task, then closes the dialog and this
                        // activity.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });

                Button buttonReport = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Does the same as the positive button, but dismisses the dialog before
                        // going home.
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });

                // a long press on the report button opens the pattern check instead
                buttonReport.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        finish();
                        Intent intent = new Intent(PageDialog.this, ConfirmPatternAppActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        // Returning true consumes the long press, so the short-click handler does
                        // not also run.
                        return true;
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs = PageDialog.this.getSharedPreferences("shared_App", MODE_PRIVATE);
        // Tagged with this activity as the token, the way MainActivity tags its delayed show.
        AppBlockHelper.aliasHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                AppBlockHelper.showSplashAlias(PageDialog.this);
                Log.w("ssss", "create");
            }
        }, PageDialog.this, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (prefs.getBoolean("shared_hide_app", false)) {
            AppBlockHelper.hideSplashAlias(this);
        }
    }
}
