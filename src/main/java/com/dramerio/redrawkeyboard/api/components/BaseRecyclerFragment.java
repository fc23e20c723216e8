/*
 * Base fragment that inflates a layout holding a RecyclerView and wires that list with pieces
 * supplied by subclasses. onCreateView reads getLayout, then calls createAdapter,
 * createLayoutManager and createItemDecoration in that order. It keeps the list in a field that
 * getRecyclerView and getRecyclerAdapter read back later.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.redraw.keyboard.theme.lovekeyboard20182.R;

public abstract class BaseRecyclerFragment extends Fragment {

    protected RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Whatever layout getLayout returns must contain a view with id recycler_view, or the cast
        // and the calls below fail.
        View rootView = inflater.inflate(getLayout(), container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout of itself on each change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(createAdapter());
        mRecyclerView.setLayoutManager(createLayoutManager());
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        // The default createItemDecoration returns null, and then no decoration is added.
        if (itemDecoration != null) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }

        return rootView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    protected RecyclerView.Adapter getRecyclerAdapter() {
        // Returns null before onCreateView has run, while the list field is still unset.
        return getRecyclerView() != null ? getRecyclerView().getAdapter() : null;
    }

    protected abstract RecyclerView.Adapter createAdapter();

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected int getLayout() {
        return R.layout.fragment_content;
    }
}
