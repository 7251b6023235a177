/*
 * Launches every activity that the package declares as a launcher entry and captures its screen.
 * It asks the package manager for MAIN/LAUNCHER activities in the app's package and expects
 * exactly two. Each one is driven through setup under Robolectric and must end with a shown window
 * of nonzero size. NATIVE graphics mode lets the decor view draw real pixels into the bitmap that
 * is written out.
 */
package com.quameza.ram.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app: each launcher entry of the manifest, resolved through the package manager,
 * starts in Robolectric and its screen is saved as target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsEachLauncherActivity() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.quameza.ram.cleaner");
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Adding or removing a launcher entry in the manifest fails here, before any activity
        // starts.
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the window visible, so the decor view
            // has been laid out before its size is read.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            View screen = activity.getWindow().getDecorView();
            assertTrue(screen.isShown() && screen.getWidth() > 0 && screen.getHeight() > 0);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // FileOutputStream does not create the target directory, so that directory must
            // already exist.
            try (FileOutputStream out = new FileOutputStream(new File("target", type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
