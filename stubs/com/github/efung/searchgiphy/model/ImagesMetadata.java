// Stand-in for the searchgiphy client's result item (the library is not served): one GIF of
// Giphy's search JSON with its renditions.
package com.github.efung.searchgiphy.model;

public class ImagesMetadata {
    public Images images;
}
