/*
 * Shows the apps cached in TableAppSys as a sorted list that can be searched, following the same
 * pattern as AppListFragment. Its database helper, list and view are static, so AppListFragment's
 * load task can refresh this list through populateList once a scan finishes. It never starts a
 * first scan itself; an empty TableAppSys shows as an empty list until AppListFragment's emptiness
 * check triggers one. It uses AppListFragment.keepOnStop both to decide whether onStop finishes
 * the activity and to exempt the "more" page.
 */
package com.ixreto.lockblock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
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

public final class SystemAppListFragment extends Fragment {
    /**
     * These fields are static so that populateList can run from another fragment's load task.
     * rootView is overwritten on each onCreateView.
     */
    static AppDatabaseHelper dbHelper;
    static ArrayList<AppEntry> apps = new ArrayList<>();
    static AppListAdapter adapter;
    /**
     * True between onResume and onPause; setUserVisibleHint reloads only then.
     */
    static boolean visible = false;
    static View rootView;
    static ListView listView;
    PullRefreshLayout refreshLayout;
    SharedPreferences prefs;

    /**
     * Opens a new helper, reads and sorts TableAppSys, and sets a fresh adapter on listview1
     * inside the static rootView. The view must already be inflated.
     */
    public static void populateList(final Activity activity) {
        dbHelper = new AppDatabaseHelper(activity);
        apps = dbHelper.getSysApps();
        Collections.sort(apps);
        listView = rootView.findViewById(R.id.listview1);
        adapter = new AppListAdapter(activity, apps,1);
        listView.setAdapter(adapter);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_app_system, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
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
            searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    SystemAppListFragment.adapter.getFilter().filter(query);
                    System.out.println("on query submit: " + query);
                    return true;
                }

                @Override
                public final boolean onQueryTextChange(String newText) {
                    SystemAppListFragment.adapter.getFilter().filter(newText);
                    System.out.println("on text change text: " + newText);
                    return true;
                }
            });
            FragmentActivity activity = getActivity();
            searchView.setSearchableInfo(((SearchManager) activity.getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getActivity().getComponentName()));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_fragment_sys_app, container, false);
        setHasOptionsMenu(true);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Uses the static helper that onResume or populateList last set; the empty caches
                // are then refilled by the scan.
                SystemAppListFragment.dbHelper.resetAppTables();
                new SystemAppListFragment.SystemAppLoadTask().execute();
            }
        });
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.more) {
            startActivity(new Intent(getActivity(), Page_more.class));
            AppListFragment.keepOnStop = 1;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        visible = true;
        AppBlockHelper.aliasHandler.postAtTime(new Runnable() {
            @Override
            public final void run() {
                AppBlockHelper.showSplashAlias(getActivity());
            }
        }, getActivity(), SystemClock.uptimeMillis() + 1000L);
        dbHelper = new AppDatabaseHelper(getActivity());
        prefs = getActivity().getSharedPreferences("shared_App", Context.MODE_PRIVATE);
        AppListFragment.keepOnStop = 0;
        populateList(getActivity());
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (AppListFragment.keepOnStop == 0) {
            getActivity().finish();
        }
        if (prefs.getBoolean("shared_hide_app", false)) {
            AppBlockHelper.hideSplashAlias(getActivity());
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ((isVisibleToUser) && (visible)) {
            try {
                dbHelper = new AppDatabaseHelper(getActivity());
                apps = dbHelper.getSysApps();
                Collections.sort(apps);
                listView = rootView.findViewById(R.id.listview1);
                adapter = new AppListAdapter(getActivity(), apps, 1);
                listView.setAdapter(adapter);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * mode starts at 1, so on the refresh path the wait dialog is neither shown nor dismissed, and
     * the pull spinner is the only progress shown.
     */
    final class SystemAppLoadTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        int mode = 1;

        /**
         * Scan errors are swallowed without logging; the result is true either way.
         */
        private Boolean scanApps() {
            try {
                AppScanner appScanner = new AppScanner();
                appScanner.saveInstalledApps(getActivity());
            } catch (Exception ignored) {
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
            if (getActivity() == null) {
                return;
            }
            dbHelper = new AppDatabaseHelper(getActivity());
            apps = dbHelper.getSysApps();
            Collections.sort(apps);
            listView = rootView.findViewById(R.id.listview1);
            adapter = new AppListAdapter(getActivity(), apps, 1);
            listView.setAdapter(adapter);
            if (mode == 0) {
                progressDialog.dismiss();
            }
            // Stops the pull spinner that onRefresh started.
            refreshLayout.setRefreshing(false);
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
