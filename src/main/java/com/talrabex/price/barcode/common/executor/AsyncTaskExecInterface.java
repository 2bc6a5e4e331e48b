/*
 * Declares how an AsyncTask is started with arguments matching its first type parameter.
 */
package com.talrabex.price.barcode.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
