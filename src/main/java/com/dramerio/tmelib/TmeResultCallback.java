/*
 * Generic single-method callback that hands over one result of type T.
 */
package com.dramerio.tmelib;

public interface TmeResultCallback<T> {

    void onResult(T result);
}
