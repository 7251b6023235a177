package com.quameza.ram.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quameza.ram.cleaner.model.AppModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed apps from the package manager.
 */
public class DataManager {
    private static DataManager instance;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * The installed apps that the user can uninstall, system apps left out, each with its label,
     * package name and APK size. An APK that can't be read counts 0 bytes.
     */
    public List<AppModel> GetAllInstalledApkInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<AppModel> appModels = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppModel appModel = new AppModel();
            appModel.mName = packageManager.getApplicationLabel(info).toString();
            appModel.mPackageName = info.packageName;
            appModel.appsizelong = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
            appModels.add(appModel);
        }
        return appModels;
    }
}
