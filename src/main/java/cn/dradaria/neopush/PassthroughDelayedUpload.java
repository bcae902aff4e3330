package cn.dradaria.neopush;

import android.content.Context;

import cn.dradaria.neopush.commons.AppUtil;

/**
 * The delayed part of a pass-through crash-upload order (type 5): uploads the crash logs.
 */
class PassthroughDelayedUpload implements Runnable {
    private final PassthroughMessageTask task;
    private final Context context;

    PassthroughDelayedUpload(PassthroughMessageTask task, Context context) {
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        AppUtil.UploadLogs(context, true);
    }
}
