package consent;

/**
 * Container class for consent form listeners.
 */
public interface ConsentListeners {

  /** A listener that is passed a {@link ConsentError}. */
  public interface OnLoadListener {

    /**
     * Called with the result of a consent form operation.
     *
     * @param error A description of an error.
     */
    void onLoaded(ConsentError error);
  }
}
