package com.dramerio.redrawkeyboard.app.main.cashier;

/**
 * Listener that tells the activity the watch video card was pressed
 */
public interface WatchVideoListener {

  /**
   * Called on every tap of the watch video card, whatever the adapter's flags show.
   */
  void onWatchVideoClicked();
}
