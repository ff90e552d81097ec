package com.selvavel.dsdcec;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as the home screen would, with -Dceccommand as the extra, then delivers what
 * -Dinput=A,B,... lists: a button's id name as a tap, a character as that key pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        DsdcecTest.NODE.delete();
        dsdcec activity = DsdcecTest.launch(System.getProperty("ceccommand"));
        System.out.println("buttons: " + ((Button) activity.findViewById(R.id.poweron)).getText() + " | "
                + ((Button) activity.findViewById(R.id.poweroff)).getText()
                + "; action bar shows: " + activity.getSupportActionBar().isShowing());
        show("launch");
        for (String input : System.getProperty("input", "").split(",")) {
            if (input.isEmpty()) {
                continue;
            } else if (input.length() == 1) {
                for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(input.toCharArray())) {
                    activity.dispatchKeyEvent(event);
                }
            } else {
                activity.findViewById(activity.getResources().getIdentifier(input, "id", activity.getPackageName())).performClick();
            }
            show(input);
        }
        System.out.println("finished: " + activity.isFinishing());
    }

    /** Prints, then clears, the toast and the frame that came of what was just delivered. */
    private static void show(String what) throws Exception {
        System.out.println(what + ": toast " + ShadowToast.getTextOfLatestToast() + ", frame " + DsdcecTest.frame());
        ShadowToast.reset();
        DsdcecTest.NODE.delete();
    }
}
