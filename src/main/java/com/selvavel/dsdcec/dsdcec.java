/*
 * Sends fixed HDMI CEC power commands by starting a root shell with su and writing an echo into
 * /sys/class/cec/cmd. Commands arrive by three routes: a "ceccommand" intent extra read once in
 * onCreate, two on-screen buttons, and the n and f keys. The intent route runs on the main thread
 * and closes the activity on success. The buttons and keys hand their work to AsyncTask's serial
 * executor, so one command finishes before the next starts.
 */
package com.selvavel.dsdcec;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.DataOutputStream;

public class dsdcec extends AppCompatActivity {

    /**
     * Set only from the intent extra in onCreate; being static, it is shared by every instance of
     * this activity in the process.
     */
    private static String ceccommand=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ceccommand=null;
        setContentView(R.layout.activity_dsdcec);

        getSupportActionBar().hide();

        // getStringExtra yields null when the extra is absent, which skips both intent branches
        // and leaves the activity open with its buttons.
        ceccommand=getIntent().getStringExtra("ceccommand");

        if (ceccommand!=null) {
            // Matching is exact and case-sensitive, so a value such as "ON" or "toggle" sends
            // nothing and keeps the activity open.
            if (ceccommand.equals("on")) {
                Toast.makeText(dsdcec.this, "Sending ON command via HDMI CEC!", Toast.LENGTH_SHORT).show();
                try {
                    // This runs on the main thread, so the screen waits until the root shell
                    // exits.
                    Process process = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    // The su shell reads this line from its stdin; the trailing newline ends the
                    // command, and closing the stream afterwards ends the shell so waitFor can
                    // return.
                    os.writeBytes("echo 0x40 0x04  > /sys/class/cec/cmd\n");
                    os.flush();
                    os.close();
                    os.flush();
                    process.waitFor();
                    // Reached only when every step above succeeded; finish does not stop onCreate,
                    // so the button listeners below are still set up before the activity closes.
                    finish();
                } catch (Exception e) {

                }
            }

            /**
             * In case of a request to shutdown the TV, this is what happens...
             */
            if (ceccommand.equals("off")) {
                Toast.makeText(dsdcec.this, "Sending OFF command via HDMI CEC!", Toast.LENGTH_SHORT).show();
                try {
                    Process process = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    os.writeBytes("echo 0x40 0x36  > /sys/class/cec/cmd\n");
                    os.flush();
                    os.close();
                    os.flush();
                    process.waitFor();
                    finish();
                } catch (Exception e) {

                }

            }
        } //intent not null

        /**
         * In this part is the code which turns the TV on...
         */

        Button btnpower_on = findViewById(R.id.poweron);
        btnpower_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(dsdcec.this, "Sending ON command via HDMI CEC!", Toast.LENGTH_SHORT).show();
                // The serial executor runs queued tasks one at a time in submission order, so
                // repeated presses each send their command and none overlap; waitFor blocks that
                // worker, not the UI.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        Process process = Runtime.getRuntime().exec("su");
                        DataOutputStream os = new DataOutputStream(process.getOutputStream());
                        os.writeBytes("echo 0x40 0x04  > /sys/class/cec/cmd\n");
                        os.flush();
                        os.close();
                        os.flush();
                        process.waitFor();
                    } catch (Exception e) {

                    }
                });

            }
        });

        /**
         * In case of a request to shutdown the TV, this is what happens...
         */

        Button btnpower_off = findViewById(R.id.poweroff);
        btnpower_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(dsdcec.this, "Sending OFF command via HDMI CEC!", Toast.LENGTH_SHORT).show();
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        Process process = Runtime.getRuntime().exec("su");
                        DataOutputStream os = new DataOutputStream(process.getOutputStream());
                        os.writeBytes("echo 0x40 0x36  > /sys/class/cec/cmd\n");
                        os.flush();
                        os.close();
                        os.flush();
                        process.waitFor();
                    } catch (Exception e) {

                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events act, so one press and release sends one command, while auto-repeat
        // from a held key sends more.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // Non-character keys give 0, which matches neither branch; with shift held the char
            // becomes 'N' or 'F', which also does not match.
            char key = (char) event.getUnicodeChar(event.getMetaState());

            System.out.println("DEBUG MESSAGE KEY="+key+" KEYCODE="+keyCode);

            if (key=='n') {
                Toast.makeText(dsdcec.this, "Sending ON command via HDMI CEC!", Toast.LENGTH_SHORT).show();
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        Process process = Runtime.getRuntime().exec("su");
                        DataOutputStream os = new DataOutputStream(process.getOutputStream());
                        os.writeBytes("echo 0x40 0x04  > /sys/class/cec/cmd\n");
                        os.flush();
                        os.close();
                        os.flush();
                        process.waitFor();
                    } catch (Exception e) {

                    }
                });

            }
            if (key=='f') {
                Toast.makeText(dsdcec.this, "Sending OFF command via HDMI CEC!", Toast.LENGTH_SHORT).show();
                AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                    try {
                        Process process = Runtime.getRuntime().exec("su");
                        DataOutputStream os = new DataOutputStream(process.getOutputStream());
                        os.writeBytes("echo 0x40 0x36  > /sys/class/cec/cmd\n");
                        os.flush();
                        os.close();
                        os.flush();
                        process.waitFor();
                    } catch (Exception e) {

                    }
                });
            }

        }
        // Every event, including n and f, still goes to the default dispatch, so navigation and
        // the other keys keep working.
        return super.dispatchKeyEvent(event);
    }

}
