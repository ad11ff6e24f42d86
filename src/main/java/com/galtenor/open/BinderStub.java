/*
 * The binder returned by BGService. It implements IVersionCheckService itself, so asBinder returns
 * this object and BinderWrapper can cast it back.
 */
package com.galtenor.open;

import android.os.Binder;
import android.os.IBinder;

/**
 * BGService's binder, answering as IVersionCheckService.
 */
final class BinderStub extends Binder implements IVersionCheckService {
    final BGService service;

    BinderStub(BGService service) {
        this.service = service;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
