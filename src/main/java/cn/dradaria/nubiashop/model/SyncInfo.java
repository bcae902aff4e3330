package cn.dradaria.nubiashop.model;

import java.util.List;

/**
 * The sync_context URLs of the user centre, which set the web session cookies.
 */
public class SyncInfo {
    private List<String> mSyncContext;

    public List<String> getmSyncContext() {
        return mSyncContext;
    }

    public void setmSyncContext(List<String> mSyncContext) {
        this.mSyncContext = mSyncContext;
    }
}
