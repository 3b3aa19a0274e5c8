// Stand-in for FirebaseUI's (old) FirebaseRecyclerAdapter, written for this project (the real
// package is not served by the registry here): lists the children of a query, following changes.
package com.firebase.ui.database;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private List<DataSnapshot> items = new ArrayList<>();
    private final Query query;
    /**
     * A single value listener rebuilds the whole list on every change, while FirebaseUI follows
     * the query child by child.
     */
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            update(snapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            Log.w("FirebaseRecyclerAdapter", error.toString());
        }
    };

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query query) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        this.query = query;
        query.addValueEventListener(listener);
    }

    /** Stops following the query. */
    public void cleanup() {
        query.removeEventListener(listener);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    public DatabaseReference getRef(int position) {
        return items.get(position).getRef();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + viewHolderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        populateViewHolder(holder, items.get(position).getValue(modelClass), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Keeps the new children and tells the RecyclerView which rows went, came or changed. */
    private void update(DataSnapshot snapshot) {
        List<DataSnapshot> old = items;
        List<DataSnapshot> now = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) now.add(child);
        items = now;
        List<String> oldKeys = keys(old), newKeys = keys(now);
        List<String> stayed = new ArrayList<>(oldKeys), stayedNow = new ArrayList<>(newKeys);
        stayed.retainAll(newKeys);
        stayedNow.retainAll(oldKeys);
        // Any change in the order of the rows that stay redraws the whole list here, while
        // FirebaseUI reports each move with notifyItemMoved.
        if (!stayed.equals(stayedNow)) { // a row moved
            notifyDataSetChanged();
            return;
        }
        for (int i = old.size() - 1; i >= 0; i--) {
            if (!newKeys.contains(oldKeys.get(i))) notifyItemRemoved(i);
        }
        for (int i = 0; i < now.size(); i++) {
            int was = oldKeys.indexOf(newKeys.get(i));
            if (was < 0) {
                notifyItemInserted(i);
            } else if (!Objects.equals(old.get(was).getValue(Object.class), now.get(i).getValue(Object.class))) {
                notifyItemChanged(i);
            }
        }
    }

    private static List<String> keys(List<DataSnapshot> children) {
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : children) keys.add(child.getKey());
        return keys;
    }
}
