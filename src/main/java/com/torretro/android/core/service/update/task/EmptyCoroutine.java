package com.torretro.android.core.service.update.task;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

// Continuation with an empty context, used to call Kotlin suspend functions from Java code.
public  abstract class EmptyCoroutine  implements Continuation {

    @Override
    public CoroutineContext getContext() {
        return  EmptyCoroutineContext.INSTANCE;
    }

  /**
   * Subclasses receive the suspend function's outcome here. The context carries no dispatcher or
   * job.
   */
  @Override
  public abstract void resumeWith(Object o);
}
