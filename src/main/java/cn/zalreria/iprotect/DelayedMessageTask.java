/*
 * Runnable that posts message 10001 to the activity's handler five times, at doubling intervals.
 */
package cn.zalreria.iprotect;

import cn.zalreria.iprotect.plugin.CKbdActivity;

public class DelayedMessageTask implements Runnable {
    public final CKbdActivity activity;

    public DelayedMessageTask(CKbdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        long timeInterval = 10;
        // Times are measured from start, so messages go out at roughly 10, 30, 70, 150 and 310 ms.
        // The interval then reaches 320 and the loop ends. An interrupted sleep sends the next
        // message at once.
        while (timeInterval < 300) {
            if (System.currentTimeMillis() - start < (timeInterval - 5)) {
                try {
                    Thread.sleep(timeInterval);
                    continue;
                } catch (InterruptedException e) {
                    // an interrupted wait moves on to the next step
                }
            }

            timeInterval += timeInterval;

            activity.handler.sendEmptyMessage(10001);
        }
    }

}
