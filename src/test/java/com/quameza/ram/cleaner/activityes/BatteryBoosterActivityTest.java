/*
 * Robolectric tests of the battery booster screen. They set up system state through a sticky
 * battery broadcast, Settings.System, and shadow Wi-Fi, Bluetooth, AppOps and Display objects.
 * They then click views and check the settings written, the intents started and which views are
 * visible. Steps that wait on time are advanced by idling the main looper for set durations.
 */
package com.quameza.ram.cleaner.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quameza.ram.cleaner.R;
import com.quameza.ram.cleaner.wigets.circularprogressindicator.CircularProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryBoosterActivityTest {
    /**
     * Settings and sticky broadcasts go through the application context, which is also where the
     * activity reads them.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private BatteryBoosterActivity start() {
        return Robolectric.buildActivity(BatteryBoosterActivity.class).setup().get();
    }

    /**
     * getInt with no default throws SettingNotFoundException when the value was never written, so
     * the helper declares Exception.
     */
    private int timeout() throws Exception {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }

    /**
     * Runs the main-looper tasks that fall due within the given seconds, moving the clock forward
     * by that much.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheBatteryLevel() throws Exception {
        // A level of 45 on a scale of 50 is 45 * 100 / 50 = 90 percent, the value that both the
        // text and the meter must show.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        BatteryBoosterActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90%", ((TextView) activity.findViewById(R.id.tv_battey_per)).getText().toString());
        // currentProgress is private to the meter, so it is read by reflection. The field is a
        // double, hence the expected value 90.0.
        Field progress = CircularProgressIndicator.class.getDeclaredField("currentProgress");
        progress.setAccessible(true);
        assertEquals(90.0, progress.get(activity.findViewById(R.id.batteryMeter)));
    }

    @Test
    public void powerSavingTurnsThingsOffStepByStep() throws Exception {
        // The step loaders animate; a paused Choreographer keeps their frames from moving the clock.
        ShadowChoreographer.setPaused(true);
        // Wi-Fi and Bluetooth both start on, so the test can see which one is turned off at once
        // and which one later.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BatteryBoosterActivity activity = start();
        activity.findViewById(R.id.lin_ultra_power_saving).performClick();
        // Right after the click Wi-Fi is already off while Bluetooth is still on.
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        int[][] steps = {{R.id.loader1, R.id.iv_done1}, {R.id.loader2, R.id.iv_done2},
                {R.id.loader3, R.id.iv_done3}, {R.id.loader4, R.id.iv_done4}};
        // In each of the four steps, the loader is visible and one second later is replaced by its
        // done mark. Bluetooth is off by the end of the first step and stays off.
        for (int[] step : steps) {
            assertEquals(View.VISIBLE, visibility(activity, step[0]));
            idleFor(1);
            assertEquals(View.GONE, visibility(activity, step[0]));
            assertEquals(View.VISIBLE, visibility(activity, step[1]));
            assertFalse(bluetooth.isEnabled());
        }
        assertEquals(View.VISIBLE, visibility(activity, R.id.lin_view3));
        // Once the last step has finished, the timeout is 15000 ms, the brightness mode is manual
        // and the brightness is 20.
        assertEquals(15000, timeout());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(20, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void timeoutDialogWritesTheChosenTime() throws Exception {
        BatteryBoosterActivity activity = start();
        // openers[i % 3] cycles through the three views that open the dialog, so each opener is
        // used twice. For example, i = 4 uses tv_text.
        int[] openers = {R.id.tv_text2, R.id.tv_text, R.id.lin_view3};
        int[] rows = {R.id.lin_time1, R.id.lin_time2, R.id.lin_time3, R.id.lin_time4, R.id.lin_time5, R.id.lin_time6};
        int[] checks = {R.id.iv_check1, R.id.iv_check2, R.id.iv_check3, R.id.iv_check4, R.id.iv_check5, R.id.iv_check6};
        // The milliseconds written for each row, matched by index: the second row, lin_time2,
        // gives 30000.
        int[] times = {15000, 30000, 60000, 120000, 600000, 1800000};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(openers[i % 3]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(rows[i]).performClick();
            assertEquals(times[i], timeout());
            ImageView check = dialog.findViewById(checks[i]);
            // The chosen row's check is identified by the resource id its drawable was made from,
            // and the dialog closes once a row is picked.
            assertEquals(R.drawable.ic_select, shadowOf(check.getDrawable()).getCreatedFromResId());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void withoutLeaveToWriteSettingsAsksForItAndWritesNothing() throws Exception {
        // MODE_ERRORED for OP_WRITE_SETTINGS takes away the app's leave to write system settings.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A known timeout set before the start is what lets the last assertion prove that nothing
        // was written.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        BatteryBoosterActivity activity = start();
        activity.findViewById(R.id.lin_ultra_power_saving).performClick();
        // Four seconds covers the four one-second steps seen in the power-saving test.
        idleFor(4);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.tv_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lin_time2).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(60000, timeout());
    }

    @Test
    public void noteShowsOnlyForShortTimeouts() {
        // 15000 is the boundary: the note shows at 15000 and is hidden at one millisecond more.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        assertEquals(View.VISIBLE, visibility(start(), R.id.tv_text2));
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15001);
        assertEquals(View.GONE, visibility(start(), R.id.tv_text2));
    }

    @Test
    public void usageOpensThePowerUsageScreenWhereThereIsOne() {
        BatteryBoosterActivity activity = start();
        activity.findViewById(R.id.tv_usage).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
        // checkActivities(true) makes starting an intent that no activity resolves fail, so the
        // second click must start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.tv_usage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFinishesTheScreen() {
        BatteryBoosterActivity activity = start();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Pressing back also sets the result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void softButtonsBarIsRealMinusUsableHeight() {
        BatteryBoosterActivity activity = start();
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // A real height of 1920 minus a usable height of 1794 gives a 126-pixel bar. When the two
        // heights are equal, the bar is 0.
        display.setRealHeight(1920);
        display.setHeight(1794);
        assertEquals(126, BatteryBoosterActivity.getSoftButtonsBarSizePort(activity));
        display.setRealHeight(1794);
        assertEquals(0, BatteryBoosterActivity.getSoftButtonsBarSizePort(activity));
    }
}
