package com.pridadex.dashcam;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.pridadex.dashcam.Activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the stand-ins, starts the app at its launcher activity under
 * Robolectric and plays the steps of -Dapp.steps (separated by ';'), printing the screen after
 * each: tap ID, type ID TEXT, key (a key press), wait SECONDS, camera off (stops the camera
 * stand-in, as switching the camera off does), screen.
 */
public class StartApp {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            AppDriver.startStandins();
            AppDriver app = new AppDriver();
            app.start(LaunchActivity.class);
            app.idle(500);
            System.out.println(app.screen());
            for (String step : System.getProperty("app.steps").split(";")) {
                String[] word = step.trim().split(" ", 3);
                System.out.println("> " + step.trim());
                switch (word[0]) {
                    case "tap": app.click(word[1]); break;
                    case "type": ((TextView) app.view(word[1])).setText(word[2]); break;
                    case "key": app.top().onKeyDown(KeyEvent.KEYCODE_BACK,
                            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
                    case "wait": app.idle((long) (Double.parseDouble(word[1]) * 1000)); break;
                    case "camera": AppDriver.camera.stop(); break;
                    default: break;
                }
                app.idle(500);
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                System.out.println(app.top() == null ? "(no activity)" : app.screen());
            }
            app.finishAll();
        }
    }
}
