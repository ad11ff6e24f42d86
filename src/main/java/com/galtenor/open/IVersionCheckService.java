package com.galtenor.open;

import android.os.IInterface;

/**
 * What BGService offers to LBMain through its binder.
 */
interface IVersionCheckService extends IInterface {
}
