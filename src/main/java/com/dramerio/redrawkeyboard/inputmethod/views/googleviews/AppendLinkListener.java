/*
 * Callback interface given to the Drive file adapter; each call receives one URL string.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

public interface AppendLinkListener {
    void onAppendLink(String url);
}
