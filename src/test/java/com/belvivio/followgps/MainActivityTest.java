/*
 * Checks in Robolectric that the launcher activity's lamp button, level bar and banner behave as
 * the app needs, with the lamp state kept in the private file servi.txt ("silamp" or "nolamp") and
 * the level in vel.txt. The tests read these files after user actions, or write them before
 * building an activity, because the activity restores its state from them when it starts. Each
 * test builds a fresh activity with setup(), which takes it through create, start and resume.
 */
package com.belvivio.followgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvivio.lampled.R;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns only the first line, which holds the whole saved value; openFileInput throws if the
     * file was never written.
     */
    private String read(String name) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput(name)))) {
            return in.readLine();
        }
    }

    /**
     * MODE_PRIVATE replaces the file instead of appending, so each call leaves exactly the given
     * text as the saved state.
     */
    private void write(String name, String text) throws Exception {
        try (OutputStreamWriter out = new OutputStreamWriter(app.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.write(text);
        }
    }

    /**
     * The cast also works for the lamp button, since Button extends TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartsMainActivityWithLampOffAndLevelZero() {
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, so this ties that entry
        // to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The button names the action a press will take, so "LAMP - ON" means the lamp is
        // currently off.
        assertEquals("LAMP - ON", text(activity, R.id.buttonFlashlight));
        assertEquals("Level: 0", text(activity, R.id.textView2));
        SeekBar bar = activity.findViewById(R.id.seekBar1);
        assertEquals(0, bar.getProgress());
        // A maximum of 5 gives six levels, 0 through 5.
        assertEquals(5, bar.getMax());
    }

    @Test
    public void lampButtonWritesStateAndStartsThenStopsIntentService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.buttonFlashlight);

        button.performClick();
        assertEquals("LAMP - OFF", button.getText().toString());
        assertEquals("silamp", read("servi.txt"));
        // getNextStartedService takes the oldest recorded start from a queue, so the first press
        // must start MiIntentService.
        assertEquals(MiIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        button.performClick();
        assertEquals("LAMP - ON", button.getText().toString());
        assertEquals("nolamp", read("servi.txt"));
        assertEquals(MiIntentService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void releasingLevelBarShowsAndSavesLevel() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar bar = activity.findViewById(R.id.seekBar1);

        bar.setProgress(3);
        // setProgress alone does not count as releasing the thumb, so the listener is called
        // directly; label and file change only on release, e.g. progress 3 gives "Level: 3" and
        // "3".
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("Level: 3", text(activity, R.id.textView2));
        assertEquals("3", read("vel.txt"));
    }

    @Test
    public void startRestoresLevelAndLampStateFromFiles() throws Exception {
        // The files are seeded before the activity is built, so its start reads them.
        write("vel.txt", "4");
        write("servi.txt", "silamp");
        MainActivity on = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, ((SeekBar) on.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("Level: 4", text(on, R.id.textView2));
        // "silamp" means the lamp is on, so the button offers "LAMP - OFF".
        assertEquals("LAMP - OFF", text(on, R.id.buttonFlashlight));
        on.findViewById(R.id.buttonFlashlight).performClick();
        assertEquals("nolamp", read("servi.txt"));
        assertEquals("LAMP - ON", text(on, R.id.buttonFlashlight));

        // This instance reads the "nolamp" that the previous click wrote, so it starts off and its
        // click writes "silamp".
        MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("LAMP - ON", text(off, R.id.buttonFlashlight));
        off.findViewById(R.id.buttonFlashlight).performClick();
        assertEquals("silamp", read("servi.txt"));
    }

    @Test
    public void leavingFinishesAndComingBackRebuildsFromFiles() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.get().findViewById(R.id.buttonFlashlight).performClick();
        // Pausing alone makes the activity finish, so only the files carry the state to the next
        // instance.
        first.pause();
        assertTrue(first.get().isFinishing());
        first.stop().destroy();

        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("LAMP - OFF", text(back, R.id.buttonFlashlight));
    }

    @Test
    public void bannerIsAppendedAfterTheLayoutViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout layout = activity.findViewById(R.id.mainLayout);

        // Four children: the button at index 0, the bar at index 2, and the AdView last, added
        // after the inflated layout views.
        assertEquals(4, layout.getChildCount());
        assertEquals(R.id.buttonFlashlight, layout.getChildAt(0).getId());
        assertEquals(R.id.seekBar1, layout.getChildAt(2).getId());
        assertTrue(layout.getChildAt(3) instanceof AdView);
    }
}
