/*
 * Shows the installed apps cached in TableApp as a sorted list that can be searched. Each resume,
 * and each time the page becomes visible while resumed, reloads the list from the database. If
 * either cache table is empty, it instead runs AppLoadTask, which scans the installed apps in the
 * background and then rebuilds both this list and SystemAppListFragment's list. Pull-to-refresh
 * empties the cache tables first and then rescans. The static keepOnStop flag is shared with
 * SystemAppListFragment: it is set to 1 before opening the "more" page and reset to 0 on resume,
 * and onStop finishes the activity only while it is 0.
 */
package com.ixreto.lockblock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

public final class AppListFragment extends Fragment {
    /**
     * Replaced on every resume, visibility reload and load completion; the refresh listener uses
     * whichever instance is current at that moment.
     */
    public static AppDatabaseHelper dbHelper;
    /**
     * True between onResume and onPause. setUserVisibleHint reloads only then, once onResume has
     * looked up listView.
     */
    static boolean resumed = false;
    // Set to 1 while the "more" page, another screen, a dialog or an ad is opened, so onStop does
    // not finish the activity.
    static int keepOnStop = 0;
    /**
     * Rebuilt on every reload; the search listeners filter through whichever adapter is current.
     */
    AppListAdapter adapter;
    ArrayList<AppEntry> apps = new ArrayList<>();
    Context context;
    ListView listView;
    PullRefreshLayout refreshLayout;
    View rootView;
    SharedPreferences prefs;

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_app, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    // Returning false lets the SearchView carry out its default close behaviour.
                    return false;
                }
            });
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                }
            });
            EditText searchText = searchView.findViewById(R.id.search_src_text);
            searchText.setHint("Search");
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable editable) {
                }

                @Override
                public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence text, int start, int before, int count) {
                }
            });
            // Makes the underline plate behind the query text transparent.
            searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextChange(String newText) {
                    AppListFragment.this.adapter.getFilter().filter(newText);
                    System.out.println("on text change text: " + newText);
                    return true;
                }

                @Override
                public final boolean onQueryTextSubmit(String query) {
                    AppListFragment.this.adapter.getFilter().filter(query);
                    System.out.println("on query submit: " + query);
                    return true;
                }
            });
            FragmentActivity activity = getActivity();
            // Takes the searchable configuration from this activity's own component.
            searchView.setSearchableInfo(((SearchManager) activity.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getActivity().getComponentName()));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.activity_fragment_app, container, false);
        setHasOptionsMenu(true);
        Log.w("gggggggg", "   kkk");
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Emptying the caches first makes the scan rebuild them from scratch. Mode 1 skips
                // the wait dialog, because the pull spinner already shows progress.
                dbHelper.resetAppTables();
                new AppLoadTask(1).execute();
            }
        });
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.more) {
            startActivity(new Intent(getActivity(), Page_more.class));
            keepOnStop = 1;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        context = getActivity();
        AppBlockHelper.aliasHandler.postAtTime(new Runnable() {
            @Override
            public final void run() {
                AppBlockHelper.showSplashAlias(getActivity());
            }
        }, getActivity(), SystemClock.uptimeMillis() + 1000L);
        prefs = getActivity().getSharedPreferences("shared_App", Context.MODE_PRIVATE);
        keepOnStop = 0;
        dbHelper = new AppDatabaseHelper(getActivity());
        // On first launch both tables are empty, so a mode 0 load runs behind a blocking wait
        // dialog.
        if ((dbHelper.getApps().size() == 0) || (dbHelper.getSysApps().size() == 0)) {
            new AppLoadTask(0).execute();
            return;
        }
        apps = dbHelper.getApps();
        // Sorts by AppEntry's natural ordering, because the table itself returns rows in insertion
        // order.
        Collections.sort(apps);
        listView = rootView.findViewById(R.id.listview1);
        adapter = new AppListAdapter(getActivity(), apps, 2);
        listView.setAdapter(adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (keepOnStop == 0) {
            getActivity().finish();
        }
        if (prefs.getBoolean("shared_hide_app", false)) {
            AppBlockHelper.hideSplashAlias(getActivity());
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ((isVisibleToUser) && (resumed)) {
            try {
                dbHelper = new AppDatabaseHelper(getActivity());
                if ((dbHelper.getApps().size() == 0) || (dbHelper.getSysApps().size() == 0)) {
                    new AppLoadTask(0).execute();
                    return;
                }
                apps = dbHelper.getApps();
                Collections.sort(apps);
                adapter = new AppListAdapter(getActivity(), apps, 2);
                listView.setAdapter(adapter);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Mode 0 shows a wait dialog that cannot be cancelled; mode 1, the refresh path, shows none.
     * The dialog is built when the task is constructed, tied to the activity current at that time.
     */
    final class AppLoadTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        int mode;

        AppLoadTask(int mode1) {
            mode = mode1;
        }

        /**
         * Runs on the background thread. Scan errors are only logged, and the result is always
         * true, so onPostExecute reloads whatever the tables hold.
         */
        private Boolean scanApps() {
            try {
                AppScanner appScanner = new AppScanner();
                appScanner.saveInstalledApps(getActivity());
            } catch (Exception e) {
                Log.w("bacccc", e.toString());
            }
            return true;
        }

        @Override
        protected final Boolean doInBackground(String[] params) {
            return scanApps();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Left meanwhile: the activity, and its wait dialog with it, is gone.
            if (getActivity() == null) {
                return;
            }
            dbHelper = new AppDatabaseHelper(getActivity());
            apps = dbHelper.getApps();
            Collections.sort(apps);
            listView = rootView.findViewById(R.id.listview1);
            adapter = new AppListAdapter(getActivity(), apps, 2);
            listView.setAdapter(adapter);
            // populateList reads SystemAppListFragment's static rootView, so that fragment's
            // onCreateView must already have run.
            SystemAppListFragment.populateList(getActivity());
            if (mode == 0) {
                progressDialog.dismiss();
            }
            refreshLayout.setRefreshing(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    AppBlockHelper.showOverlayPermissionDialog((Activity) context);
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (mode == 0) {
                progressDialog.setMessage(getString(R.string.text_wait));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }
}
