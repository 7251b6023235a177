/*
 * Robolectric tests of the app manager screen. A shadow package manager holds three user apps
 * whose APKs are temporary files of set lengths. Each test starts the activity, waits until the
 * loaded list reaches the adapter, then clicks row item views and checks the adapter's selection
 * and the activity's footer views. Other tests cover the uninstall intents, the unselect button,
 * reloading on a package-removed broadcast, the back button, and DataManager's filtering and size
 * rules.
 */
package com.quameza.ram.cleaner.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quameza.ram.cleaner.R;
import com.quameza.ram.cleaner.adapters.AppManager_Adapter;
import com.quameza.ram.cleaner.model.AppModel;
import com.quameza.ram.cleaner.utils.DataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    /**
     * Gives each test its own directory for the APK files and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void installApps() throws Exception {
        // The sizes are the file lengths later read back, so Zoom plus camera gives the 3500
        // checked after selecting both. The mixed-case labels feed the sort check.
        install("com.example.zoom", "Zoom", 1000, 0);
        install("com.example.camera", "camera", 2500, 0);
        install("com.example.alarm", "Alarm", 400, 0);
    }

    /**
     * A negative size installs the app with no sourceDir. flags is copied into
     * ApplicationInfo.flags, so passing FLAG_SYSTEM marks a system app.
     */
    private void install(String packageName, String label, long size, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        if (size >= 0) {
            File apk = folder.newFile(packageName + ".apk");
            // setLength makes a file of exactly size bytes, which is the value File.length later
            // reports.
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(size);
            }
            info.applicationInfo.sourceDir = apk.getPath();
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static AppManagerActivity start() throws Exception {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        awaitList(activity);
        return activity;
    }

    /** Waits until the background load has reached the adapter, then lays out the rows. */
    private static void awaitList(AppManagerActivity activity) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round so that a result posted from the loading thread is delivered. The last idle lets
        // the RecyclerView lay out its rows.
        for (int i = 0; i < 500 && adapter(activity).getAll().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppManager_Adapter adapter(AppManagerActivity activity) {
        return (AppManager_Adapter) ((RecyclerView) activity.findViewById(R.id.recycler_apps)).getAdapter();
    }

    private static List<String> names(List<AppModel> appModels) {
        List<String> names = new ArrayList<>();
        for (AppModel appModel : appModels) {
            names.add(appModel.mName);
        }
        return names;
    }

    private static void tapRow(AppManagerActivity activity, String name) {
        // The adapter position is the label's index in getAll. findViewHolderForAdapterPosition
        // finds only rows that have been laid out.
        int position = names(adapter(activity).getAll()).indexOf(name);
        ((RecyclerView) activity.findViewById(R.id.recycler_apps)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNothingSelected(AppManagerActivity activity) {
        assertTrue(adapter(activity).getSelectedItems().isEmpty());
        assertEquals(View.GONE, activity.lin_free.getVisibility());
        assertEquals(View.GONE, activity.iv_unselect.getVisibility());
        // tv_uninstall is static, so it is read through the class and not through the instance.
        assertEquals("UNINSTALL", AppManagerActivity.tv_uninstall.getText().toString());
    }

    @Test
    public void listsInstalledAppsSortedByNameAndHidesTheAnimation() throws Exception {
        AppManagerActivity activity = start();
        List<String> names = names(adapter(activity).getAll());
        assertTrue(names.containsAll(List.of("Zoom", "camera", "Alarm")));
        List<String> sorted = new ArrayList<>(names);
        // sort(null) uses String natural order, which puts upper-case letters before lower-case
        // ones, so Zoom comes before camera.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertTrue(names.indexOf("Zoom") < names.indexOf("camera"));
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_view1).getVisibility());
        // A child count equal to the list size means every row got a view.
        assertEquals(names.size(), ((RecyclerView) activity.findViewById(R.id.recycler_apps)).getChildCount());
    }

    @Test
    public void tappedRowsShowTheirTotalSizeUntilTappedAgain() throws Exception {
        AppManagerActivity activity = start();
        tapRow(activity, "Zoom");
        tapRow(activity, "camera");
        assertEquals(Formatter.formatFileSize(activity, 3500), AppManagerActivity.tv_free.getText().toString());
        assertEquals(View.VISIBLE, activity.lin_free.getVisibility());
        assertEquals(View.VISIBLE, activity.iv_unselect.getVisibility());
        assertEquals("UNINSTALL (2)", AppManagerActivity.tv_uninstall.getText().toString());
        tapRow(activity, "Zoom");
        tapRow(activity, "camera");
        assertNothingSelected(activity);
    }

    @Test
    public void uninstallStartsOneDeleteRequestPerSelectedApp() throws Exception {
        AppManagerActivity activity = start();
        // With nothing selected, a click on uninstall must start nothing.
        AppManagerActivity.tv_uninstall.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapRow(activity, "Zoom");
        tapRow(activity, "camera");
        AppManagerActivity.tv_uninstall.performClick();
        Set<String> started = new HashSet<>();
        // Drains every started intent into a set, because the order of the delete requests is not
        // checked.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, intent.getAction());
            started.add(intent.getDataString());
        }
        assertEquals(Set.of("package:com.example.zoom", "package:com.example.camera"), started);
    }

    @Test
    public void unselectClearsEverySelection() throws Exception {
        AppManagerActivity activity = start();
        tapRow(activity, "Zoom");
        tapRow(activity, "Alarm");
        activity.iv_unselect.performClick();
        assertNothingSelected(activity);
    }

    @Test
    public void removalBroadcastReloadsTheListWithoutTheApp() throws Exception {
        AppManagerActivity activity = start();
        // The package is removed from the shadow before the broadcast, so the reload that the
        // broadcast triggers no longer sees it.
        shadowOf(activity.getPackageManager()).removePackage("com.example.camera");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.camera")));
        shadowOf(Looper.getMainLooper()).idle();
        awaitList(activity);
        List<String> names = names(adapter(activity).getAll());
        assertFalse(names.contains("camera"));
        assertTrue(names.containsAll(List.of("Zoom", "Alarm")));
    }

    @Test
    public void backFinishesTheScreen() throws Exception {
        AppManagerActivity activity = start();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavesSystemAppsOutAndCountsAnUnreadableApkAsZero() throws Exception {
        // These are added to the three apps from installApps, and DataManager is called directly
        // without starting the activity.
        install("com.example.system", "System", 100, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.nofile", "No file", -1, 0);
        List<AppModel> appModels = DataManager.getInstance().GetAllInstalledApkInfo(RuntimeEnvironment.getApplication());
        List<String> names = names(appModels);
        assertFalse(names.contains("System"));
        // The app with no APK counts 0 bytes, while Zoom's 1000 shows that sizes come from the
        // file length.
        assertEquals(0, appModels.get(names.indexOf("No file")).appsizelong);
        assertEquals(1000, appModels.get(names.indexOf("Zoom")).appsizelong);
    }
}
