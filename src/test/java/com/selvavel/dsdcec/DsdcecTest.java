package com.selvavel.dsdcec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class DsdcecTest {

    /** The file that stubs/su writes in place of the device's CEC node. */
    static final File NODE = new File(System.getenv("CEC_NODE"));

    @Before
    public void clearNode() {
        NODE.delete();
    }

    /** Launches the app as the home screen does, with the extra that am start --es would add. */
    static dsdcec launch(String ceccommand) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selvavel.dsdcec");
        if (ceccommand != null) {
            intent.putExtra("ceccommand", ceccommand);
        }
        return Robolectric.buildActivity(dsdcec.class, intent).setup().get();
    }

    /** The frame that the CEC node received, or null when none was. */
    static String frame() throws Exception {
        return NODE.exists() ? new String(Files.readAllBytes(NODE.toPath())).trim() : null;
    }

    @Test
    public void launchShowsBothButtonsWithoutActionBarAndSendsNothing() throws Exception {
        dsdcec activity = launch(null);

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("TV ON", ((Button) activity.findViewById(R.id.poweron)).getText().toString());
        assertEquals("TV OFF", ((Button) activity.findViewById(R.id.poweroff)).getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(frame());
    }
}
