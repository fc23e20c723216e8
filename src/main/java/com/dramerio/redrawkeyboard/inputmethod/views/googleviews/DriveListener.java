/*
 * Declares the callbacks a Drive-backed component reports through: failed loads of the two file
 * kinds, sign-out, a loaded or added file list, and translation success or failure with the
 * detected language.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import com.google.api.services.drive.model.File;

import java.util.List;

/**
 * Callbacks for loading Drive documents and spreadsheets, sign-out, and translation results.
 */
public interface DriveListener {
    public void onDocsLoadFailed();
    public void onSheetsLoadFailed();
    public void onSignedOut();
    public void onFilesLoaded(List<File> files);
    public void onTranslateFailed(String message, String detectedLanguage);
    public void onTranslated(List<String> translations, String detectedLanguage);
    public void onFilesAdded(List<File> files);
}
