/*
 * Shows a splash layout and, after one second, opens MainActivity from a timer thread and closes
 * itself; onDestroy cancels the timer.
 */
package com.solnonia.nservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_welcome);
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                WelcomeActivity.this.startActivity(new Intent().setClass(WelcomeActivity.this, MainActivity.class));
                // Cancelling after the single run ends the timer's background thread.
                WelcomeActivity.this.timer.cancel();
                WelcomeActivity.this.finish();
            }
        };
        this.timer = new Timer();
        // Runs the task once, after a delay of 1000 ms.
        this.timer.schedule(this.timerTask, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early ends the timer, so the main screen is not opened after all.
        this.timer.cancel();
    }
}
