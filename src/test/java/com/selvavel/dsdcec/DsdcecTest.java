/*
 * Robolectric tests that start the dsdcec activity through its launch intent, optionally carrying
 * a "ceccommand" extra. They then check which toast appeared and which frame reached the CEC node
 * file. The node is deleted before each test, so frame() returns null when nothing was sent. Each
 * check first waits for the serial AsyncTask executor to drain, so that background sends have
 * finished before the file is read.
 */
package com.selvavel.dsdcec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class DsdcecTest {

    /**
     * Expected toast texts for the on and off commands, shared by the launch, button and key
     * tests.
     */
    static final String ON = "Sending ON command via HDMI CEC!", OFF = "Sending OFF command via HDMI CEC!";

    /** The file that stubs/su writes in place of the device's CEC node. */
    static final File NODE = new File(System.getenv("CEC_NODE"));

    @Before
    public void clearNode() {
        // A frame left by an earlier test would otherwise be read as sent by this one.
        NODE.delete();
    }

    /** Launches the app as the home screen does, with the extra that am start --es would add. */
    static dsdcec launch(String ceccommand) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvavel.dsdcec");
        // A null command leaves the intent exactly as the launcher builds it, with no extra.
        if (ceccommand != null) {
            intent.putExtra("ceccommand", ceccommand);
        }
        // setup() runs create, start and resume, so the extra has been handled and isFinishing()
        // is meaningful by the time the activity is returned.
        return Robolectric.buildActivity(dsdcec.class, intent).setup().get();
    }

    /** The frame that the CEC node received once the root shells started so far ran, or null. */
    static String frame() throws Exception {
        // The serial executor runs tasks one at a time in order, so waiting on an empty task
        // queued now guarantees every earlier-queued task has completed.
        CompletableFuture.runAsync(() -> {}, AsyncTask.SERIAL_EXECUTOR).get();
        // trim() strips surrounding whitespace, so tests compare against the bare frame text such
        // as "0x40 0x04".
        return NODE.exists() ? new String(Files.readAllBytes(NODE.toPath())).trim() : null;
    }

    @Test
    public void launchShowsBothButtonsWithoutActionBarAndSendsNothing() throws Exception {
        dsdcec activity = launch(null);

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("TV ON", ((Button) activity.findViewById(R.id.poweron)).getText().toString());
        assertEquals("TV OFF", ((Button) activity.findViewById(R.id.poweroff)).getText().toString());
        assertFalse(activity.isFinishing());
        assertSent(null, null);
    }

    /** Asserts the toast last shown and the frame that the CEC node received. */
    static void assertSent(String toast, String frame) throws Exception {
        // getTextOfLatestToast() gives null when no toast was shown, which is what
        // assertSent(null, null) relies on.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(frame, frame());
    }

    @Test
    public void onExtraSendsOnAndFinishes() throws Exception {
        assertTrue(launch("on").isFinishing());
        assertSent(ON, "0x40 0x04");
    }

    @Test
    public void offExtraSendsOffAndFinishes() throws Exception {
        assertTrue(launch("off").isFinishing());
        assertSent(OFF, "0x40 0x36");
    }

    @Test
    public void extraNotExactlyOnOrOffSendsNothingAndStaysOpen() throws Exception {
        // The extra is matched case-sensitively, so "ON" is rejected and the activity stays open.
        dsdcec activity = launch("ON");
        assertFalse(activity.isFinishing());
        assertSent(null, null);
    }

    @Test
    public void powerOnButtonSendsOnAndStaysOpen() throws Exception {
        dsdcec activity = launch(null);
        activity.findViewById(R.id.poweron).performClick();
        assertFalse(activity.isFinishing());
        assertSent(ON, "0x40 0x04");
    }

    @Test
    public void powerOffButtonSendsOffAndStaysOpen() throws Exception {
        dsdcec activity = launch(null);
        activity.findViewById(R.id.poweroff).performClick();
        assertFalse(activity.isFinishing());
        assertSent(OFF, "0x40 0x36");
    }

    @Test
    public void keysNAndFSendOnAndOff() throws Exception {
        dsdcec activity = launch(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
        assertSent(ON, "0x40 0x04");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F));
        // The node is not cleared between the two keys, so this expects the off frame to have
        // replaced the on frame.
        assertSent(OFF, "0x40 0x36");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherKeyAndKeyUpSendNothing() throws Exception {
        dsdcec activity = launch(null);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        // Releasing N sends nothing; only key-down events act.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_N));
        assertSent(null, null);
    }
}
