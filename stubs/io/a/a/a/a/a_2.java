// Stands in for io.a.a.a.a.a_2, the implementation of the listener set c (outside library that no
// registry serves). Keeps insertion order; iteration runs over a copy, so listeners may add or
// remove themselves while being notified, and the iterator's remove takes the item out of the set.
package io.a.a.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class a_2<T> implements c<T> {
    private final LinkedHashSet<T> items = new LinkedHashSet<>();

    @Override
    public synchronized boolean a(T item) {
        return items.add(item);
    }

    @Override
    public synchronized boolean b(T item) {
        return items.remove(item);
    }

    @Override
    public synchronized Collection<T> a() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<T> copy = a().iterator();
        return new Iterator<T>() {
            private T current;

            @Override
            public boolean hasNext() {
                return copy.hasNext();
            }

            @Override
            public T next() {
                current = copy.next();
                return current;
            }

            @Override
            public void remove() {
                b(current);
            }
        };
    }
}
