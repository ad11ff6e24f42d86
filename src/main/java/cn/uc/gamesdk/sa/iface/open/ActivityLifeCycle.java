/*
 * Game Activity lifecycle states. The ordinals run from 0 for LIFE_ON_CREATE to 6 for
 * LIFE_ON_DESTROY, so reordering changes the values sent.
 */
package cn.uc.gamesdk.sa.iface.open;

/**
 * 游戏Activity的生命周期状态，以ordinal传给lifeCycle插件。
 */
public enum ActivityLifeCycle {
    LIFE_ON_CREATE, LIFE_ON_START, LIFE_ON_RESTART, LIFE_ON_RESUME, LIFE_ON_PAUSE, LIFE_ON_STOP, LIFE_ON_DESTROY
}
