/*
 * A theme description that also carries a folder, a preview URL string and a rank that starts
 * equal to the id.
 */
package com.dramerio.redrawkeyboard.themes;

import android.net.Uri;

public class ThemeDetails extends ThemeDescription {
  public int rank;

  public String folder;
  public String previewUrl;

  public ThemeDetails(Uri uri, String name, int id, String folder, String previewUrl) {
    super(uri, name, id);
    this.rank = id;
    this.folder = folder;
    this.previewUrl = previewUrl;
  }

}
