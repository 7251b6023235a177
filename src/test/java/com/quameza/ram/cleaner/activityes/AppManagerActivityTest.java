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
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ShadowPackageManager packages;

    @Before
    public void installApps() throws Exception {
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install("com.example.zoom", "Zoom", 1000, 0);
        install("com.example.camera", "camera", 2500, 0);
        install("com.example.alarm", "Alarm", 400, 0);
    }

    private void install(String packageName, String label, long size, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        if (size >= 0) {
            File apk = folder.newFile(packageName + ".apk");
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(size);
            }
            info.applicationInfo.sourceDir = apk.getPath();
        }
        packages.installPackage(info);
    }

    /** Starts the screen and waits until the background load has reached the list's adapter. */
    private AppManagerActivity start() throws Exception {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        awaitList(activity);
        return activity;
    }

    private static void awaitList(AppManagerActivity activity) throws Exception {
        for (int i = 0; i < 500 && adapter(activity).getAll().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppManager_Adapter adapter(AppManagerActivity activity) {
        return (AppManager_Adapter) ((RecyclerView) activity.findViewById(R.id.recycler_apps)).getAdapter();
    }

    private static List<String> names(AppManagerActivity activity) {
        List<String> names = new ArrayList<>();
        for (AppModel appModel : adapter(activity).getAll()) {
            names.add(appModel.mName);
        }
        return names;
    }

    private static void tapRow(AppManagerActivity activity, String name) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_apps);
        recycler.findViewHolderForAdapterPosition(names(activity).indexOf(name)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AppManagerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInstalledAppsSortedByNameAndHidesTheAnimation() throws Exception {
        AppManagerActivity activity = start();
        List<String> names = names(activity);
        assertTrue(names.containsAll(List.of("Zoom", "camera", "Alarm")));
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);
        assertTrue(names.indexOf("Zoom") < names.indexOf("camera"));
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_view1).getVisibility());
        assertEquals(names.size(), ((RecyclerView) activity.findViewById(R.id.recycler_apps)).getChildCount());
    }

    @Test
    public void tappingTwoRowsShowsTheirTotalSize() throws Exception {
        AppManagerActivity activity = start();
        tapRow(activity, "Zoom");
        tapRow(activity, "camera");
        assertEquals(Formatter.formatFileSize(activity, 3500), text(activity, R.id.tv_free));
        assertEquals(View.VISIBLE, activity.lin_free.getVisibility());
        assertEquals(View.VISIBLE, activity.iv_unselect.getVisibility());
        assertEquals("UNINSTALL (2)", text(activity, R.id.tv_uninstall));
    }

    @Test
    public void tappingTheLastSelectedRowAgainHidesTheBar() throws Exception {
        AppManagerActivity activity = start();
        tapRow(activity, "Alarm");
        tapRow(activity, "Alarm");
        assertTrue(adapter(activity).getSelectedItems().isEmpty());
        assertEquals(View.GONE, activity.lin_free.getVisibility());
        assertEquals(View.GONE, activity.iv_unselect.getVisibility());
        assertEquals("UNINSTALL", text(activity, R.id.tv_uninstall));
    }

    @Test
    public void uninstallStartsOneDeleteRequestPerSelectedApp() throws Exception {
        AppManagerActivity activity = start();
        activity.findViewById(R.id.tv_uninstall).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapRow(activity, "Zoom");
        tapRow(activity, "camera");
        activity.findViewById(R.id.tv_uninstall).performClick();
        Set<String> started = new HashSet<>();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter(activity).getSelectedItems().isEmpty());
        assertEquals(View.GONE, activity.lin_free.getVisibility());
        assertEquals(View.GONE, activity.iv_unselect.getVisibility());
        assertEquals("UNINSTALL", text(activity, R.id.tv_uninstall));
    }

    @Test
    public void removalBroadcastReloadsTheListWithoutTheApp() throws Exception {
        AppManagerActivity activity = start();
        packages.removePackage("com.example.camera");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.camera")));
        shadowOf(Looper.getMainLooper()).idle();
        awaitList(activity);
        assertFalse(names(activity).contains("camera"));
        assertTrue(names(activity).containsAll(List.of("Zoom", "Alarm")));
    }

    @Test
    public void backFinishesTheScreen() throws Exception {
        AppManagerActivity activity = start();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavesSystemAppsOutAndCountsAnUnreadableApkAsZero() throws Exception {
        install("com.example.system", "System", 100, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.nofile", "No file", -1, 0);
        List<String> names = new ArrayList<>();
        for (AppModel appModel : DataManager.getInstance().GetAllInstalledApkInfo(RuntimeEnvironment.getApplication())) {
            names.add(appModel.mName);
            if (appModel.mName.equals("No file")) {
                assertEquals(0, appModel.appsizelong);
            }
            if (appModel.mName.equals("Zoom")) {
                assertEquals(1000, appModel.appsizelong);
            }
        }
        assertTrue(names.contains("No file"));
        assertFalse(names.contains("System"));
    }
}
