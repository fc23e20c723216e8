// Stands in for the listener-set type io.a.a.a.a.c of an outside library that no registry serves:
// an Iterable set of listeners with add (a), remove (b) and a read view (a()).
package io.a.a.a.a;

import java.util.Collection;

public interface c<T> extends Iterable<T> {
    boolean a(T item);

    boolean b(T item);

    Collection<T> a();
}
