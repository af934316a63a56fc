/*
 * Runnable that calls a() on its Gl's r, skipping it while r is null.
 */
package com.google.android.gms.internal.ads;

final class Il implements Runnable {
    private final Gl a;

    Il(Gl host) {
        this.a = host;
    }

    @Override
    public final void run() {
        if (a.r != null)
            a.r.a();
    }
}
