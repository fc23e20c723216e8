// Stand-in for the searchgiphy client's renditions object (the library is not served): the
// "images" object of a Giphy search result.
package com.github.efung.searchgiphy.model;

public class Images {
    public GiphyImage original;
    public GiphyImage fixed_height_small;
}
