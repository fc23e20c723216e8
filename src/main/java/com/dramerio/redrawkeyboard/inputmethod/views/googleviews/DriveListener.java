package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import com.google.api.services.drive.model.File;

import java.util.List;

/**
 * Callbacks for Drive loading, sign-out, account switches and file selection or addition.
 */
public interface DriveListener {
    public void onLoadStarted();
    public void onLoadFinished();
    public void onSignedOut();
    public void onFilesLoaded(List<File> files);
    public void onAccountChanged(String oldAccount, String newAccount);
    public void onFilesSelected(List<String> files, String title);
    public void onFilesAdded(List<File> files);
}
