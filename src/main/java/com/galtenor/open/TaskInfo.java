package com.galtenor.open;

/**
 * A handler message of the start-up flow kept for an LBMain recreated after it was sent, so the
 * new instance shows what the old one showed.
 */
final class TaskInfo {
    final int what;
    final Object obj;

    TaskInfo(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
