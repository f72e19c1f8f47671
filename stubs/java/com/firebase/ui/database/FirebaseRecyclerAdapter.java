/* Stand-in for FirebaseUI's FirebaseRecyclerAdapter: a RecyclerView adapter over the children of a
 * Realtime Database query, kept in step with it (in the query's order) through a child listener
 * until cleanup(). Rows are inflated from modelLayout into viewHolderClass (through its View
 * constructor) and filled by populateViewHolder with the child mapped to modelClass. */
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private static final String TAG = "FirebaseRecyclerAdapter";

    private final Class<T> mModelClass;
    private final int mModelLayout;
    private final Class<VH> mViewHolderClass;
    private final Query mQuery;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();

    private final ChildEventListener mListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            int index = indexAfter(previousChildName);
            mSnapshots.add(index, dataSnapshot);
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            int index = indexOf(dataSnapshot.getKey());
            mSnapshots.set(index, dataSnapshot);
            notifyItemChanged(index);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            int index = indexOf(dataSnapshot.getKey());
            mSnapshots.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            int from = indexOf(dataSnapshot.getKey());
            mSnapshots.remove(from);
            int to = indexAfter(previousChildName);
            mSnapshots.add(to, dataSnapshot);
            notifyItemMoved(from, to);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.w(TAG, "Listener cancelled", databaseError.toException());
        }
    };

    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass,
                                   Query query) {
        mModelClass = modelClass;
        mModelLayout = modelLayout;
        mViewHolderClass = viewHolderClass;
        mQuery = query;
        mQuery.addChildEventListener(mListener);
    }

    /**
     * Stops following the query.
     */
    public void cleanup() {
        mQuery.removeEventListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mSnapshots.size();
    }

    public T getItem(int position) {
        return mSnapshots.get(position).getValue(mModelClass);
    }

    /**
     * The database location of the row's child.
     */
    public DatabaseReference getRef(int position) {
        return mSnapshots.get(position).getRef();
    }

    /**
     * This stub always inflates mModelLayout and overrides neither getItemViewType nor getItemId.
     * FirebaseUI's adapter returns the layout as the item view type and inflates the row from
     * viewType. It also derives each row's item id from its child's key.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mModelLayout, parent, false);
        try {
            return mViewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't create " + mViewHolderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    private int indexOf(String key) {
        for (int i = 0; i < mSnapshots.size(); i++) {
            if (mSnapshots.get(i).getKey().equals(key))
                return i;
        }
        throw new IllegalStateException("No row for child " + key);
    }

    private int indexAfter(String previousChildName) {
        return previousChildName == null ? 0 : indexOf(previousChildName) + 1;
    }
}
