/*
 * Callback for reloading after a connectivity recheck, with one shared static listener list.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.online;

import java.util.ArrayList;
import java.util.List;

/**
 * Remember to add listeners!
 */

public interface InternetRecheckListener {
    List<InternetRecheckListener> listeners = new ArrayList<>();

    void onInternetRecheck();

}
