package consent;

import androidx.annotation.RecentlyNonNull;

/** A listener that is passed a {@link ConsentError}. */
public interface OnConsentFormLoadedListener {

  /** Called with a {@link ConsentError}. */
  void onConsentFormLoaded(@RecentlyNonNull ConsentError formError);
}
