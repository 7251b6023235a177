/*
 * Shows the device's installed apps, sorted by name, in a list from which the user can select apps
 * and open the system uninstall screen for each one. onCreate registers a package broadcast
 * receiver and then calls Init, which binds the views, attaches a fresh empty adapter and starts
 * findAllApp. findAllApp loads the app list on a background thread, then sorts it and hands it to
 * the adapter on the UI thread. Whenever a package-removed broadcast arrives, Init runs again, so
 * the whole list is rebuilt and reloaded. The selection state lives in the adapter's AppModel
 * objects, which the uninstall and unselect buttons read and reset.
 */
package com.quameza.ram.cleaner.activityes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.quameza.ram.cleaner.R;
import com.quameza.ram.cleaner.adapters.AppManager_Adapter;
import com.quameza.ram.cleaner.model.AppModel;
import com.quameza.ram.cleaner.utils.DataManager;
import com.quameza.ram.cleaner.wigets.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppManagerActivity extends AppCompatActivity {
    RecyclerView recycler_apps;
    Context mContext;
    /**
     * Static, so a single reference is shared by all instances; each Init call overwrites it with
     * the view from the current layout.
     */
    public static CustomTextView tv_free;
    public LinearLayout lin_free;
    public static CustomTextView tv_uninstall;
    AppManager_Adapter appAdapter;
    /**
     * Starts empty and is replaced by the list that findAllApp loads in the background.
     */
    List<AppModel> appModels;
    LottieAnimationView lottie_view1;
    public ImageView iv_unselect;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    UninstallIntentReceiverNew myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        this.mContext = this;
        appModels = new ArrayList<>();
        // Package broadcasts carry a "package:" data URI, so the filter only matches once that
        // scheme is added.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        myReceiver = new UninstallIntentReceiverNew();
        this.registerReceiver(myReceiver, filter);
        Init();
    }

    /**
     * An inner (non-static) class, so it can call the activity's Init directly.
     */
    public class UninstallIntentReceiverNew extends BroadcastReceiver {
        Context context;

        public void onReceive(Context context, Intent intent) {
            this.context = context;
            // Package-added broadcasts also pass the filter, but only removals trigger a reload.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                Log.e(" BroadcastReceiver ", "onReceive called  PACKAGE_REMOVED ");
                Toast.makeText(context, " onReceive !!!! PACKAGE_REMOVED", Toast.LENGTH_LONG).show();

                // Rebuilds the adapter and starts a new background load, so an uninstalled app
                // drops out of the list.
                Init();
            }
        }

    }

    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    public void Init() {
        iv_unselect = findViewById(R.id.iv_unselect);
        lottie_view1 = findViewById(R.id.lottie_view1);
        lin_free = findViewById(R.id.lin_free);
        tv_free = findViewById(R.id.tv_free);
        lin_free.setVisibility(View.GONE);


        // A new adapter is made on every Init; the click listeners below read the appAdapter field
        // when clicked, so they always act on the latest adapter.
        appAdapter = new AppManager_Adapter(this);
        tv_uninstall = findViewById(R.id.tv_uninstall);
        recycler_apps = findViewById(R.id.recycler_apps);
        recycler_apps.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recycler_apps.setAdapter(appAdapter);
        recycler_apps.computeHorizontalScrollExtent();
        tv_uninstall.setText("UNINSTALL");
        // The list stays empty, with the loading animation showing, until onPostExecute fills the
        // adapter.
        new findAllApp().execute();
        tv_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens one system uninstall screen for each selected package; with none selected,
                // nothing happens.
                List<AppModel> selectedApps = appAdapter.getSelectedItems();
                for (int i = 0; i < selectedApps.size(); i++) {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + selectedApps.get(i).mPackageName));
                    // The activity is started through mContext, and the flag lets it open as a new
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        });

        (findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManagerActivity.this.finish();
            }
        });

        (findViewById(R.id.iv_unselect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selection flag on every model, refreshes the list, and returns the
                // footer and button label to their unselected state.
                List<AppModel> allApps = appAdapter.getAll();
                if (allApps.size() > 0) {
                    for (int i = 0; i < allApps.size(); i++) {
                        allApps.get(i).isSelected = false;

                    }
                }
                appAdapter.notifyDataSetChanged();
                lin_free.setVisibility(View.GONE);
                iv_unselect.setVisibility(View.GONE);
                tv_uninstall.setText("UNINSTALL");
            }
        });
    }

    /**
     * doInBackground only fetches the data; the sorting and the adapter update happen in
     * onPostExecute, which runs on the UI thread where views may be changed.
     */
    public class findAllApp extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            appModels = DataManager.getInstance().GetAllInstalledApkInfo(mContext);
            return "Data";
        }

        @Override
        protected void onPostExecute(String AppListDetail) {
            // Sorts by name with String.compareTo, which is case-sensitive: "Zebra" sorts before
            // "apple", because uppercase letters come first.
            Collections.sort(appModels, new CustomComparator());
            appAdapter.addAll(appModels);
            // Hides the loading animation only after the adapter has the data.
            lottie_view1.setVisibility(View.GONE);
        }

        public class CustomComparator implements Comparator<AppModel> {

            @Override
            public int compare(AppModel o1, AppModel o2) {
                // Both names must be non-null, because compareTo is called on o1.mName.
                return o1.mName.compareTo(o2.mName);
            }
        }
    }
}
