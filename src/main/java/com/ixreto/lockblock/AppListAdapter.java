/*
 * Backs the app list, where each row carries a block switch and a lock switch. allApps is the
 * source list and displayedApps is what rows are drawn from; AppFilter sorts and filters copies on
 * a worker thread and swaps the result in on the UI thread. getView checks each switch against the
 * four database lists. Turning a switch on first needs usage access, and every toggle then writes
 * through AppBlockHelper on a new thread and reloads that switch's two lists. mode is passed on as
 * places, so 2 picks the user tables and other values pick the system tables.
 */
package com.ixreto.lockblock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

public final class AppListAdapter extends ArrayAdapter implements Filterable {
    private AppFilter appFilter;
    Activity activity;
    /**
     * The unfiltered source list; AppFilter always copies it, so it keeps the caller's order.
     */
    ArrayList<AppEntry> allApps = new ArrayList<>();
    /**
     * Reassigned by the block switch threads after each write; rows read it when they are bound
     * next.
     */
    ArrayList<AppEntry> blockedList;
    /**
     * Records the position most recently bound by getView.
     */
    int currentPosition;
    ArrayList<AppEntry> displayedApps;
    AppDatabaseHelper dbHelper;
    ArrayList<AppEntry> lockedList;
    /**
     * Passed unchanged to AppBlockHelper as places or mode.
     */
    int mode;
    /**
     * The last filter text; getView bolds it inside matching names.
     */
    String searchText = "";
    private SparseBooleanArray selectedPositions;
    ArrayList<AppEntry> systemBlockedList;
    ArrayList<AppEntry> systemLockedList;

    /**
     * allApps and displayedApps start as the same list the caller passed. AppFilter sorts a copy of
     * it, so the list the UI thread reads is never reordered under it.
     */
    public AppListAdapter(Activity activity, ArrayList<AppEntry> displayedApps,int mode) {
        super(activity, R.layout.custom_list_app, displayedApps);
        this.dbHelper = new AppDatabaseHelper(activity);
        this.selectedPositions = new SparseBooleanArray();
        this.activity = activity;
        this.displayedApps = displayedApps;
        this.allApps = displayedApps;
        this.mode=mode;
        // The four lists are read here, and a switch's thread reads its two again after its
        // write, so a row made again shows the stored state.
        this.blockedList = this.dbHelper.getAppBlocks();
        this.systemBlockedList = this.dbHelper.getSysAppBlocks();
        this.lockedList = this.dbHelper.getAppLocks();
        this.systemLockedList = this.dbHelper.getSysAppLocks();
        // Creates the AppFilter at once, so later getFilter calls return this same instance.
        getFilter();
    }

    static String getPageTitle(Context context) {
        return Page_more.getPageTitle(context);
    }

    /**
     * keepOnStop is set to 1 before the dialog opens and reset to 0 only on the negative button.
     */
    public final void showUsageAccessDialog() {
        AppListFragment.keepOnStop = 1;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
        builder.setTitle(this.activity.getString(R.string.title_dialog_access)).setMessage(this.activity.getString(R.string.text_dialog_access)).setCancelable(false);
        builder.setPositiveButton(this.activity.getString(R.string.button_pos_dialog_access), new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void onClick(DialogInterface dialog, int id) {
                // The enable is keyed to the activity as its token, so hideSplashAlias with the
                // same activity cancels it if it runs within the second.
                AppBlockHelper.aliasHandler.postAtTime(new Runnable() {
                    public void run() {
                        AppBlockHelper.showSplashAlias(activity);
                    }
                }, activity, SystemClock.uptimeMillis() + 1000);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // The settings result returns to the activity's onActivityResult under request
                // code 102.
                activity.startActivityForResult(intent,102);
            }
        }).setNegativeButton(this.activity.getString(R.string.button_neg_dialog_access), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppListFragment.keepOnStop = 0;
            }
        }).show();
    }

    /**
     * Performs the same app-ops check as AppBlockHelper.hasUsageStatsPermission, against the
     * adapter's activity.
     */
    final boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = this.activity.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.activity.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) this.activity.getSystemService(Context.APP_OPS_SERVICE);
                int mode = 0;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                }
                if (mode == AppOpsManager.MODE_ALLOWED) {return true;}
            } catch (PackageManager.NameNotFoundException e) {return false;}
            return false;
        } else { return true;}
    }
    public int getCount() {
        return this.displayedApps.size();
    }
    public Filter getFilter() {
        if (this.appFilter == null) {
            this.appFilter = new AppFilter();
        }
        return this.appFilter;
    }
    public Object getItem(int position) {
        return this.displayedApps.get(position);
    }
    /**
     * IDs are positions in displayedApps, so the same ID can name a different app after filtering.
     */
    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no switch keeps a
        // previous row's checked state.
        View rowView = mInflater.inflate(R.layout.custom_list_app, null, true);
        final AppEntry entry = this.displayedApps.get(position);
        TextView txtTitle = rowView.findViewById(R.id.textView);
        currentPosition = position;
        final Switch blockSwitch = rowView.findViewById(R.id.Switch_block);
        final Switch lockSwitch = rowView.findViewById(R.id.Switch_lock);
        // Matching is by package name. A hit in either the user or the system list
        // checks the switch, whatever the current mode.
        if (this.blockedList != null) {
            int i = 0;
            while (true) {
                if (i >= this.blockedList.size()) {
                    break;
                } else if (entry.packageName.equals(this.blockedList.get(i).packageName)) {
                    blockSwitch.setChecked(true);
                    break;
                } else {
                    i++;
                }
            }
        }
        if (this.systemBlockedList != null) {
            int i2 = 0;
            while (true) {
                if (i2 >= this.systemBlockedList.size()) {
                    break;
                } else if (entry.packageName.equals(this.systemBlockedList.get(i2).packageName)) {
                    blockSwitch.setChecked(true);
                    break;
                } else {
                    i2++;
                }
            }
        }
        if (this.lockedList != null) {
            int i3 = 0;
            while (true) {
                if (i3 >= this.lockedList.size()) {
                    break;
                } else if (entry.packageName.equals(this.lockedList.get(i3).packageName)) {
                    lockSwitch.setChecked(true);
                    break;
                } else {
                    i3++;
                }
            }
        }
        if (this.systemLockedList != null) {
            int i4 = 0;
            while (true) {
                if (i4 >= this.systemLockedList.size()) {
                    break;
                } else if (entry.packageName.equals(this.systemLockedList.get(i4).packageName)) {
                    lockSwitch.setChecked(true);
                    break;
                } else {
                    i4++;
                }
            }
        }
        // The click listener fires after the switch has toggled, so isChecked already gives the
        // new state.
        blockSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists from API 26. Both branches vibrate for 50 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(50);
                }

                Thread thread;
                if (blockSwitch.isChecked()) {
                    if (!AppListAdapter.this.hasUsageAccess()) {
                        // Without usage access the switch is turned back off before the dialog
                        // opens, so nothing is written.
                        blockSwitch.setChecked(false);
                        AppListAdapter.this.showUsageAccessDialog();
                    } else {
                        if (MainActivity.actionBarSwitch != null) {
                            // Turning any row on also turns the action bar switch on; turning a
                            // row off leaves that switch as it is.
                            MainActivity.actionBarSwitch.setChecked(true);
                        }
                        // The database write and reloads run off the UI thread, and the fresh
                        // lists are used only when rows are bound again.
                        thread = new Thread(new Runnable() {
                            public void run() {
                                AppBlockHelper.insertBlockedApp(AppListAdapter.this.activity, entry, AppListAdapter.this.mode);
                                AppListAdapter.this.blockedList = AppListAdapter.this.dbHelper.getAppBlocks();
                                AppListAdapter.this.systemBlockedList = AppListAdapter.this.dbHelper.getSysAppBlocks();
                            }
                        });
                        thread.start();
                    }
                } else {
                    thread = new Thread(new Runnable() {
                        public void run() {
                            AppBlockHelper.removeBlockedApp(AppListAdapter.this.activity, entry, AppListAdapter.this.mode);
                            AppListAdapter.this.blockedList = AppListAdapter.this.dbHelper.getAppBlocks();
                            AppListAdapter.this.systemBlockedList = AppListAdapter.this.dbHelper.getSysAppBlocks();
                        }
                    });
                    thread.start();
                }
                Log.w("aaaaaaaaaaaa", "aaaaaaaaaaa");
            }
        });
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(50);
                }
                // Follows the same rules as the block switch, using the lock tables and the lock
                // lists.
                if (lockSwitch.isChecked()) {
                    if (!AppListAdapter.this.hasUsageAccess()) {
                        lockSwitch.setChecked(false);
                        AppListAdapter.this.showUsageAccessDialog();
                        return;
                    }
                    if (MainActivity.actionBarSwitch != null) {
                        MainActivity.actionBarSwitch.setChecked(true);
                    }
                    new Thread(new Runnable() {
                        public void run() {
                            AppBlockHelper.insertAppLock(AppListAdapter.this.activity, entry, AppListAdapter.this.mode);
                            AppListAdapter.this.lockedList = AppListAdapter.this.dbHelper.getAppLocks();
                            AppListAdapter.this.systemLockedList = AppListAdapter.this.dbHelper.getSysAppLocks();
                        }
                    }).start();
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {
                        AppBlockHelper.removeAppLock(AppListAdapter.this.activity, entry, AppListAdapter.this.mode);
                        AppListAdapter.this.lockedList = AppListAdapter.this.dbHelper.getAppLocks();
                        AppListAdapter.this.systemLockedList = AppListAdapter.this.dbHelper.getSysAppLocks();
                    }
                }).start();
            }
        });
        txtTitle.setText(entry.name);
        ImageView imageView = rowView.findViewById(R.id.imageView);
        if (entry.icon != null) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(entry.icon)));
        }
        // Example: name "Camera" with searchText "cam" becomes "camera" with "cam" wrapped in bold
        // coloured markup, so a matching name is shown lowercased. With an empty searchText the
        // markup wraps nothing and only the lowercasing shows.
        CharSequence text = entry.name.toLowerCase().contains(this.searchText.toLowerCase()) ? Html.fromHtml(entry.name.toLowerCase().replace(this.searchText.toLowerCase(), "<b><font color=#007c91>" + this.searchText.toLowerCase() + "</font></b>")) : entry.name;
        txtTitle.setText(text);
        return rowView;
    }

    /**
     * Until a filter result is published this is the same list as allApps, so the entry leaves the
     * source too.
     */
    public final void remove(Object obj) {
        this.displayedApps.remove((AppEntry) obj);
        notifyDataSetChanged();
    }
    final class AppFilter extends Filter {
        private AppFilter() {
        }

        /**
         * Runs on a worker thread. Sorting requires AppEntry to be Comparable. A match is
         * case-insensitive against either the name or the package name.
         */
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            // searchText is written here on the worker thread, and getView reads it on the UI
            // thread.
            AppListAdapter.this.searchText = constraint.toString();
            // Sorting a copy leaves allApps in the caller's order.
            ArrayList<AppEntry> sortedApps = new ArrayList<>(AppListAdapter.this.allApps);
            Collections.sort(sortedApps);
            if (constraint == null || constraint.length() <= 0) {
                filterResults.count = sortedApps.size();
                filterResults.values = sortedApps;
            } else {
                ArrayList arrayList = new ArrayList();
                for (AppEntry appEntry : sortedApps) {
                    // Example: the constraint "Map" keeps an app named "Maps" and also any app
                    // whose package name contains "map".
                    if (appEntry.name.toLowerCase().contains(constraint.toString().toLowerCase()) || appEntry.packageName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        arrayList.add(appEntry);
                    }
                }
                filterResults.count = arrayList.size();
                filterResults.values = arrayList;
            }
            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Runs on the UI thread and swaps in the new list; the list given to super is not
            // changed.
            AppListAdapter.this.displayedApps = (ArrayList) filterResults.values;
            AppListAdapter.this.notifyDataSetChanged();
        }
    }

}
