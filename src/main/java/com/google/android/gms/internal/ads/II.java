/*
 * Provider that builds a new GI from an Executor and a DD each time get() is called.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class II implements Cba {
  private final Oba<Executor> a;
  private final Oba<DD> b;

  public II(final Oba<Executor> executorProvider, final Oba<DD> ddProvider) {
    this.a = executorProvider;
    this.b = ddProvider;
  }

  @Override
  public final Object get() {
    // Both providers are queried on every call rather than cached here.
    Executor executor = a.get();
    DD eventDispatcher = b.get();

    return new GI(executor, eventDispatcher);
  }
}
