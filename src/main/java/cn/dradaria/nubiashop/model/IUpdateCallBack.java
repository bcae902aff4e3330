package cn.dradaria.nubiashop.model;

/**
 * The end of a version check; force tells whether the new version must be installed.
 */
public interface IUpdateCallBack {
    void onUpdateCallBack(boolean force);
}
