// Stand-in for Google Mobile Ads, which no registry here serves: the state handed to OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
