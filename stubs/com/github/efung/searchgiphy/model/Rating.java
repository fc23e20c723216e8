// Stand-in for the searchgiphy client's content rating (the library is not served); toString is
// the value of Giphy's "rating" parameter.
package com.github.efung.searchgiphy.model;

public enum Rating {
    RATING_G("g");

    private final String value;

    Rating(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
