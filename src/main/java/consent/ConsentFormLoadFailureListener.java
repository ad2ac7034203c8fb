package consent;

import androidx.annotation.RecentlyNonNull;

/** A listener that is invoked when a consent form fails to be loaded. */
public interface ConsentFormLoadFailureListener {

  /** Called when a consent form fails to be loaded. */
  void onConsentFormLoadFailure(@RecentlyNonNull ConsentError formError);
}
