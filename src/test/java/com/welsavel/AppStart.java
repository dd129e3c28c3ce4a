/*
 * Has no assertions and is run for its printed output. For each activity in the chain, it prints
 * the class name and then the text of its visible views, followed by the text of any dialog that
 * is showing.
 */
package com.welsavel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the host's part only. Launches the manifest's launcher activity and each
 * activity the app starts in turn, printing each screen, until a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        // Asking the package manager for the launcher match in this app's package gives the
        // explicit component the first launch needs.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // Stops when nothing more was started or the started intent names no component, so
        // implicit intents such as mail or web views are not followed.
        while (intent != null && intent.getComponent() != null) {
            Activity activity = Host.launch(intent);
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                print(dialog.getWindow().getDecorView());
            }
            intent = Host.nextStartedActivity();
        }
        System.out.println("== waiting for the user");
    }

    /**
     * Walks the tree depth first and skips a hidden view with all its children; buttons and edit
     * fields print too, as they are TextViews.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
