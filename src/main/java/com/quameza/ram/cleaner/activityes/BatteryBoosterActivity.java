/*
 * Shows the live battery level and offers a power-saving action and a screen-timeout picker. A
 * battery-changed receiver, registered from Init, drives the circular meter and the percentage
 * text. The power-saving click switches Wi-Fi off, then uses handler posts to step through the
 * loaders, switch Bluetooth off and write the screen timeout and brightness settings. The notes
 * text and its view open a dialog of six timeout rows, which this activity handles as their click
 * listener. Both kinds of setting write first check canWriteSettings, and onDestroy unregisters
 * the receiver and drops any handler posts still waiting.
 */
package com.quameza.ram.cleaner.activityes;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quameza.ram.cleaner.R;
import com.quameza.ram.cleaner.batterystats.BatteryStats;
import com.quameza.ram.cleaner.utils.AdManager;
import com.quameza.ram.cleaner.wigets.CustomTextView;
import com.quameza.ram.cleaner.wigets.circularprogressindicator.CircularProgressIndicator;
import com.tuyenmonkey.mkloader.MKLoader;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;

/**
 * Serves as the click listener for the six rows of the timeout dialog, through onClick.
 */
public class BatteryBoosterActivity extends AppCompatActivity implements View.OnClickListener {
    Context mContext;
    public BluetoothAdapter bluetoothAdapter;
    public WifiManager wifiManager;
    LinearLayout lin_ultra_power_saving, lin_view1, lin_view2, lin_scan1, lin_scan2, lin_scan3, lin_scan4;
    RelativeLayout lin_view3;
    MKLoader loader1, loader2, loader3, loader4;
    ImageView iv_done1, iv_done2, iv_done3, iv_done4;
    ImageView iv_check1, iv_check2, iv_check3, iv_check4, iv_check5, iv_check6;
    CircularProgressIndicator batteryMeter;
    CustomTextView tv_battey_per, tv_text, tv_info, tv_usage, tv_text2;
    AlertDialog alertDialog;
    BroadcastReceiver broadcastReceiver;
    /**
     * Holds the last level received by the battery receiver.
     */
    int batteryLevel = 0;
    LinearLayout lin_time1, lin_time2, lin_time3, lin_time4, lin_time5, lin_time6;
    /**
     * Created while the activity is constructed on the main thread, so the posted runnables run on
     * the main thread and can change views.
     */
    Handler handler = new Handler();

    /**
     * Returns the height of the navigation bar as real height minus usable height; for example,
     * 1920 real and 1794 usable gives 126. It returns 0 when the real height is not larger, or
     * below API 17.
     */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            // Reuses the same metrics object, so the usable height must be read before this call
            // overwrites it.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_booster);
        mContext = this;
        Init();

        // The ad containers are filled after Init has set up the rest of the screen.
        LinearLayout loutBanner = findViewById(R.id.loutBannerAds);
        LinearLayout loutNative = findViewById(R.id.loutNativeAds);
        AdManager adManager = new AdManager(mContext);
        adManager.bannerAds(loutBanner);
        AdManager.NativeAdCustom(this, loutNative);
    }

    private void Init() {
        tv_battey_per = findViewById(R.id.tv_battey_per);
        tv_info = findViewById(R.id.tv_info);
        tv_usage = findViewById(R.id.tv_usage);
        batteryMeter = findViewById(R.id.batteryMeter);
        batteryMeter.setMaxProgress(100.0);
        batteryMeter.setTextColor(getResources().getColor(R.color.transperent));
        lin_ultra_power_saving = findViewById(R.id.lin_ultra_power_saving);
        lin_view1 = findViewById(R.id.lin_view1);
        lin_view2 = findViewById(R.id.lin_view2);
        lin_view3 = findViewById(R.id.lin_view3);
        lin_scan1 = findViewById(R.id.lin_scan1);
        lin_scan2 = findViewById(R.id.lin_scan2);
        lin_scan3 = findViewById(R.id.lin_scan3);
        lin_scan4 = findViewById(R.id.lin_scan4);
        tv_text = findViewById(R.id.tv_text);
        tv_text2 = findViewById(R.id.tv_text2);
        // The link has an empty target; the clicks are handled by the listeners set below, which
        // open the timeout dialog.
        Spanned result = Html.fromHtml("Notes: Because of power saving mode is on, Your screen lock timing is 15 seconds. To Edit this time please <a href=''><b>click here.</b></a>");
        tv_text.setText(result);
        tv_text2.setText(result);
        loader1 = findViewById(R.id.loader1);
        loader2 = findViewById(R.id.loader2);
        loader3 = findViewById(R.id.loader3);
        loader4 = findViewById(R.id.loader4);
        iv_done1 = findViewById(R.id.iv_done1);
        iv_done2 = findViewById(R.id.iv_done2);
        iv_done3 = findViewById(R.id.iv_done3);
        iv_done4 = findViewById(R.id.iv_done4);
        // Starting state: only the first panel shows, and setBatteryBooster later swaps it for the
        // second.
        lin_view1.setVisibility(View.VISIBLE);
        lin_view2.setVisibility(View.GONE);
        lin_view3.setVisibility(View.GONE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This is null on devices without Bluetooth; the booster checks for null before it
        // disables the adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this.getApplicationContext(), "Device Doesnt support Bluetooth", Toast.LENGTH_SHORT).show();
        }
        try {
            // A timeout above 15000 ms hides the second note: 30000 hides it, and 15000 or less
            // shows it. If the setting is missing, the layout's default visibility stays.
            int timeout = Settings.System.getInt(getContentResolver(), SCREEN_OFF_TIMEOUT);
            Log.e("TAG", "run:aa " + timeout);
            if (timeout > 15000) {
                tv_text2.setVisibility(View.GONE);
            } else {
                tv_text2.setVisibility(View.VISIBLE);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Registers the battery receiver that onDestroy unregisters, so Init must run only once
        // per activity.
        setBatteryData();
        tv_usage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exception is swallowed, so a device with no activity for the power-usage
                // screen just ignores the tap.
                try {
                    Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        lin_ultra_power_saving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBatteryBooster();
            }
        });
        (findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryBoosterActivity.this.finish();
            }
        });
        tv_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeOutDialog();
            }
        });
        tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeOutDialog();
            }
        });
        lin_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeOutDialog();
            }
        });
    }

    /**
     * Wi-Fi is switched off at once. The loaders then turn into check marks at 1, 2, 3 and 4
     * seconds, with Bluetooth off at 1 s and the settings written at 4 s. All four runnables are
     * posted together at the start; onDestroy removes those still waiting.
     */
    public void setBatteryBooster() {
        // Without permission this returns before any view changes; the user must tap again after
        // granting it.
        if (!canWriteSettings()) {
            return;
        }
        lin_view1.setVisibility(View.GONE);
        lin_view2.setVisibility(View.VISIBLE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        updateLoaderData(loader1, iv_done1);
                        lin_scan2.setVisibility(View.VISIBLE);
                        // The null check covers devices without Bluetooth, where getDefaultAdapter
                        // returned null.
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.disable();
                        }
                    }
                }, 1000);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        updateLoaderData(loader2, iv_done2);
                    }
                }, 2000);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        updateLoaderData(loader3, iv_done3);
                        lin_scan4.setVisibility(View.VISIBLE);
                    }
                }, 3000);
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        lin_view3.setVisibility(View.VISIBLE);
                        // The note is shown only if the current timeout can be read; the value
                        // itself is only logged.
                        try {
                            int timeout = Settings.System.getInt(getContentResolver(), SCREEN_OFF_TIMEOUT);
                            Log.e("TAG", "run:aa " + timeout);
                            tv_text.setVisibility(View.VISIBLE);
                        } catch (Settings.SettingNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Sets a 15-second timeout to match the note's text. Manual mode is set
                        // before the brightness, so the low value of 20, on the 0–255 scale, is
                        // not overridden by automatic brightness.
                        Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, 15000);
                        Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), SCREEN_BRIGHTNESS, 20);
                        updateLoaderData(loader4, iv_done4);
                        Toast.makeText(getApplicationContext(), "Wifi, Bluetooth Services are Disabled and Screen Brightness is Minimized", Toast.LENGTH_SHORT).show();
                    }
                }, 4000);
    }

    @Override
    public void onClick(View view) {
        // Maps dialog rows 1 to 6 to the indexes 0 to 5 that setTimeout expects.
        switch (view.getId()) {
            case R.id.lin_time1:
                setTimeout(0);
                break;
            case R.id.lin_time2:
                setTimeout(1);
                break;
            case R.id.lin_time3:
                setTimeout(2);
                break;
            case R.id.lin_time4:
                setTimeout(3);
                break;
            case R.id.lin_time5:
                setTimeout(4);
                break;
            case R.id.lin_time6:
                setTimeout(5);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new dialog view each time and rebinds the row and check fields to it, so
     * setTimeout marks the check image in the dialog most recently shown.
     */
    private void showTimeOutDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.screen_timeout_dialog, viewGroup, false);
        lin_time1 = dialogView.findViewById(R.id.lin_time1);
        lin_time2 = dialogView.findViewById(R.id.lin_time2);
        lin_time3 = dialogView.findViewById(R.id.lin_time3);
        lin_time4 = dialogView.findViewById(R.id.lin_time4);
        lin_time5 = dialogView.findViewById(R.id.lin_time5);
        lin_time6 = dialogView.findViewById(R.id.lin_time6);

        iv_check1 = dialogView.findViewById(R.id.iv_check1);
        iv_check2 = dialogView.findViewById(R.id.iv_check2);
        iv_check3 = dialogView.findViewById(R.id.iv_check3);
        iv_check4 = dialogView.findViewById(R.id.iv_check4);
        iv_check5 = dialogView.findViewById(R.id.iv_check5);
        iv_check6 = dialogView.findViewById(R.id.iv_check6);
        lin_time1.setOnClickListener(this);
        lin_time2.setOnClickListener(this);
        lin_time3.setOnClickListener(this);
        lin_time4.setOnClickListener(this);
        lin_time5.setOnClickListener(this);
        lin_time6.setOnClickListener(this);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        // Kept in a field so setTimeout can dismiss it after writing the setting.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Converts the index to milliseconds: 0 is 15000, 1 is 30000, 2 is 60000, 3 is 120000, 4 is
     * 600000 and 5 is 1800000, which is 30 minutes. Only onClick calls it, always with 0 to 5.
     */
    private void setTimeout(int i) {
        // Without permission, the dialog stays open and the permission screen opens over it.
        if (!canWriteSettings()) {
            return;
        }
        int time = -1;
        switch (i) {
            case 0:
                iv_check1.setImageResource(R.drawable.ic_select);
                time = 15000;
                break;
            case 1:
                iv_check2.setImageResource(R.drawable.ic_select);
                time = 30000;
                break;
            case 2:
                iv_check3.setImageResource(R.drawable.ic_select);
                time = 60000;
                break;
            case 3:
                iv_check4.setImageResource(R.drawable.ic_select);
                time = 120000;
                break;
            case 4:
                iv_check5.setImageResource(R.drawable.ic_select);
                time = 600000;
                break;
            case 5:
                iv_check6.setImageResource(R.drawable.ic_select);
                time = 1800000;
                break;
        }
        Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, time);
        // The null check covers a call made before any dialog was shown.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Screentimeout successfully set", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the screen that lets this app modify system settings when the user has not allowed it.
     */
    private boolean canWriteSettings() {
        // Before Android 6.0 the permission is granted at install time, and
        // Settings.System.canWrite exists only from API 23, so the version test comes first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mContext)) {
            return true;
        }
        // Sends the user to this package's page for modifying system settings. The result is not
        // awaited, so callers simply stop.
        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        return false;
    }

    /**
     * Marks one step as done by hiding its spinner and showing its check image.
     */
    public void updateLoaderData(MKLoader mkLoader, ImageView imageView) {
        mkLoader.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setBatteryData() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the meter fills without waiting for a change.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BatteryStats batteryStats = new BatteryStats(intent);
                batteryStats.getLiveTime();
                Log.e("TAG:", "onReceive: " + batteryStats.getPluggedState() + " >> " + batteryStats.getLevel());
                batteryLevel = batteryStats.getLevel();
                // Init set the meter's maximum to 100, so a level of 57 fills 57 of 100 and the
                // text reads "57%".
                batteryMeter.setCurrentProgress(batteryLevel);
                tv_battey_per.setText(batteryLevel + "%");
            }
        };
        this.registerReceiver(this.broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so that the caller receives RESULT_OK when the user
        // leaves with the back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registration made in setBatteryData through Init.
        unregisterReceiver(broadcastReceiver);
        // Drops any booster steps still waiting, so none of them touch views or settings after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
