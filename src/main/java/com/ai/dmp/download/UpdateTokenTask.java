/*
 * Timer task that asks the configured adapter to refresh its token each time it fires; main
 * schedules it one second in, then every minute.
 */
package com.ai.dmp.download;

import com.ai.dmp.download.conf.Config;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTokenTask extends TimerTask {

    @Override
    public void run() {
        Config.adapter.initToken();
    }

    public static void main(String[] args) {
        Timer timer = new Timer();
        timer.schedule(new UpdateTokenTask(), 1000, 1 * 60 * 1000);
    }
}
