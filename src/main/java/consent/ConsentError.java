package consent;

import androidx.annotation.RecentlyNonNull;

/** Error object that is returned when form load operations encounter an error. */
public class ConsentError {
  private final int errorCode;

  private final String errorMessage;

  /**
   * Both values are set once here and cannot change afterwards.
   */
  public ConsentError(int errorCode, @RecentlyNonNull String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }
}
