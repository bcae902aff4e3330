package cn.dradaria.neopush;

import android.content.Intent;

/**
 * The delayed part of a pass-through upgrade order (type 4): asks the push app to check for its
 * update, as InterClient.requestUpgrade does.
 */
class PassthroughDelayedUpgrade implements Runnable {
    private final PassthroughMessageTask task;
    private final boolean upgradeNow;

    PassthroughDelayedUpgrade(PassthroughMessageTask task, boolean upgradeNow) {
        this.task = task;
        this.upgradeNow = upgradeNow;
    }

    @Override
    public void run() {
        Intent intent = new Intent("cn.dradaria.neopush.CHECK_UPDATE");
        intent.putExtra("upgrade_now", upgradeNow);
        task.context.sendBroadcast(intent);
    }
}
