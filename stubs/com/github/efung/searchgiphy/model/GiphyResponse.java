// Stand-in for the searchgiphy client's search response (the library is not served): the "data"
// list of Giphy's search JSON, read by Moshi.
package com.github.efung.searchgiphy.model;

import java.util.List;

public class GiphyResponse {
    public List<ImagesMetadata> data;
}
