package com.quameza.ram.cleaner.batterystats;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * The battery state read from an ACTION_BATTERY_CHANGED intent.
 */
public class BatteryStats {
    /** Minutes that a full charge lasts, for the estimate in getLiveTime. */
    public static final int FULL_CHARGE_MINUTES = 720;

    private final Intent intent;

    public BatteryStats(Intent intent) {
        this.intent = intent;
    }

    /** The charge in percent. */
    public int getLevel() {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100 / scale;
    }

    public String getPluggedState() {
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "wireless";
            default:
                return "unplugged";
        }
    }

    /** The minutes left on this charge, estimated from the level. */
    public int getLiveTime() {
        return FULL_CHARGE_MINUTES * getLevel() / 100;
    }
}
