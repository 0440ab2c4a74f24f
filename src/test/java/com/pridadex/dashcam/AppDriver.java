package com.pridadex.dashcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridadex.dashcam.Manager.WIFIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.CameraServer;
import standin.StatsServer;
import standin.UpdateServer;

/**
 * Plays Android's part for the tests and the start command: starts the activities the app asks
 * for, keeps their stack, creates and destroys their surfaces, turns the screen to the orientation
 * the top activity asks for, runs the main looper in step with the real clock, and starts the
 * camera, stats and update stand-ins once per JVM on the ports the dashcam.* settings name.
 */
public class AppDriver {
    public static CameraServer camera;
    public static StatsServer stats;
    public static UpdateServer update;
    public static File sd;
    public static File catalogue;

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private int mRequested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Each test gets a new event bus, as each run of the app does, and WIFIManager gets the
     * context that the Device tab gives it at start, for screens started on their own.
     */
    public AppDriver() {
        WIFIManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void startStandins() throws Exception {
        if (camera != null) return;
        sd = Files.createTempDirectory("sd").toFile();
        camera = CameraServer.start(port("dashcam.camera"), sd);
        stats = StatsServer.start(port("dashcam.stats"));
        catalogue = Files.createTempDirectory("update").toFile();
        update = UpdateServer.start(port("dashcam.update"), catalogue);
    }

    private static int port(String setting) {
        String value = System.getProperty(setting);
        return Integer.parseInt(value.substring(value.lastIndexOf(':') + 1));
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        T activity = controller.get();
        try {
            // as Android does from creation, before the app's own start runs
            activity.setRequestedOrientation(activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.setup();
        mStack.push(controller);
        surfaces(activity.getWindow().getDecorView(), true);
        return activity;
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** Starts what the app asked for and drops the activities that finished. */
    @SuppressWarnings("unchecked")
    public void follow() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) continue;
            try {
                start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        mStack.removeIf(c -> {
            if (!c.get().isFinishing()) return false;
            destroy(c);
            return true;
        });
        // Android turns the screen when the top activity asks for another orientation.
        Activity a = top();
        if (a != null && a.getRequestedOrientation() != mRequested) {
            mRequested = a.getRequestedOrientation();
            int now = a.getResources().getConfiguration().orientation;
            if (mRequested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && now != Configuration.ORIENTATION_LANDSCAPE) {
                turn(a, "+land");
            } else if (mRequested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
                turn(a, "+port");
            }
        }
    }

    /** Turns the screen; the activity handles the change itself, as the app's manifest says. */
    public void turn(Activity a, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        a.onConfigurationChanged(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
    }

    /** Lets ms of real time pass, running the main looper and its clock along with it. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public <V extends View> V view(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    public void click(String idName) {
        view(idName).performClick();
        idle(100);
    }

    public void finishAll() {
        while (!mStack.isEmpty()) {
            ActivityController<? extends Activity> c = mStack.pop();
            c.get().finish();
            destroy(c);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void destroy(ActivityController<? extends Activity> c) {
        surfaces(c.get().getWindow().getDecorView(), false);
        c.pause().stop().destroy();
    }

    /** Android creates a SurfaceView's surface once it shows and destroys it with the window. */
    private void surfaces(View v, boolean created) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                if (created) c.surfaceCreated(holder); else c.surfaceDestroyed(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i), created);
            }
        }
    }

    /** The visible views of the top activity that have an id or a text, one a line. */
    public String screen() {
        StringBuilder sb = new StringBuilder(top().getClass().getSimpleName()).append('\n');
        dump(top().getWindow().getDecorView(), 1, sb);
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = "";
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            line += " #" + v.getResources().getResourceEntryName(v.getId());
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line += " \"" + ((TextView) v).getText() + "\"";
        }
        if (!line.isEmpty()) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, sb);
            }
        }
    }
}
