/*
 * Queries the package manager for MAIN/LAUNCHER activities of this package and fails if there are
 * none. Each match is built through setup with a copy of the launcher intent, and the main looper
 * is drained. The decor view tree is then walked depth-first for visible, non-blank texts and
 * drawn into an ARGB bitmap saved as a PNG.
 */
package com.dallarex.mytag;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertFalse;

/**
 * The start: Robolectric is the app's Android host. Each launcher entry of the manifest is started the way a
 * launcher starts it; the visible texts of its screen are printed and the screen is saved as a PNG under target/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // setPackage keeps the query to this app's own entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertFalse("no launcher entry in the manifest", entries.isEmpty());
        for (ResolveInfo entry : entries) {
            String name = entry.activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
            // The copy keeps the launcher's action and category and adds the explicit class name.
            Activity activity = Robolectric.buildActivity(activityClass, new Intent(launcher).setClassName(context, name)).setup().get();
            // Drains posted work, so texts set after setup appear in the output.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + name);
            printTexts(root);
            save(root, new File("target/start-" + activityClass.getSimpleName() + ".png"));
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone skips its whole subtree; blank text after trim is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, File file) throws Exception {
        // createBitmap rejects a zero size, so an unlaid-out view with width 0 still gets a
        // 1-pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when absent; the result is ignored because an existing directory is
        // fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved to " + file.getPath());
    }
}
