/*
 * The callback parameter is typed nI<? super AdT>, so callbacks declared for supertypes of AdT
 * also fit.
 */
package com.google.android.gms.internal.ads;

public interface lI<AdT> {
    boolean p();
    boolean a(
            cka adRequest, String adUnitId, oI requestMetadata, nI<? super AdT> adLoadCallback);
}
