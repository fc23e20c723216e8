// Stand-in for the searchgiphy client's image rendition (the library is not served). Giphy sends
// width and height as strings; Moshi reads them into ints.
package com.github.efung.searchgiphy.model;

public class GiphyImage {
    public String url;
    public int width;
    public int height;
}
