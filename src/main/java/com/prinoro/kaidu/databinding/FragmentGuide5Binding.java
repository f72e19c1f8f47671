/*
 * Binds a layout that holds four plain views and five included summary rows, and fills each row
 * with its own fixed string resource. The constructor maps the inflated view tree into an
 * eleven-slot array, keeps typed references to the slots and registers each row as contained.
 * invalidateAll sets a full-refresh bit, and the next executeBindings uses it to set every row's
 * title and then run each row's own bind. One dirty-flag word, guarded by the instance lock, holds
 * the pending state, and the static inflate and bind methods are the ways to build an instance.
 */
package com.prinoro.kaidu.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.views.UnderlinedTextView;

public class FragmentGuide5Binding extends ViewDataBinding {
    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @SuppressWarnings("unused")
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eleven slots: index 0 is the root, 1 is the LinearLayout holding the rows, 2 to 6 are
        // the included rows, and 7 to 10 are the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // All five includes use the same item layout and sit inside slot 1, and binding indices 2
        // to 6 become first through fifth in that order.
        sIncludes.setIncludes(1,
                new String[]{"recycler_view_summary_item", "recycler_view_summary_item", "recycler_view_summary_item", "recycler_view_summary_item", "recycler_view_summary_item"},
                new int[]{2, 3, 4, 5, 6},
                new int[]{R.layout.recycler_view_summary_item, R.layout.recycler_view_summary_item, R.layout.recycler_view_summary_item, R.layout.recycler_view_summary_item, R.layout.recycler_view_summary_item});
        // Maps each view id to its slot in the bindings array, so mapBindings places these four
        // views at 7 to 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.congrats, 7);
        sViewsWithIds.put(R.id.list, 8);
        sViewsWithIds.put(R.id.add_drone, 9);
        sViewsWithIds.put(R.id.agree_button, 10);
    }

    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    public final ScrollView list;
    @NonNull
    public final Button addDrone;
    @NonNull
    public final UnderlinedTextView agreeButton;
    @NonNull
    public final TextView congrats;
    @Nullable
    public final RecyclerViewSummaryItemBinding first;
    @Nullable
    public final RecyclerViewSummaryItemBinding second;
    @Nullable
    public final RecyclerViewSummaryItemBinding third;
    @Nullable
    public final RecyclerViewSummaryItemBinding forth;
    @Nullable
    public final RecyclerViewSummaryItemBinding fifth;

    /**
     * Passes 5 as the count of observed local fields, one per included row, which matches ids 0 to
     * 4 in onFieldChange.
     */
    public FragmentGuide5Binding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 5);
        // Walks the root's tree once and returns views and row bindings at the indices set in the
        // static block, and the casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.addDrone = (Button) bindings[9];
        this.agreeButton = (UnderlinedTextView) bindings[10];
        this.congrats = (TextView) bindings[7];
        this.fifth = (RecyclerViewSummaryItemBinding) bindings[6];
        // Each row is registered as contained by this binding right after it is taken from the
        // array.
        setContainedBinding(this.fifth);
        this.first = (RecyclerViewSummaryItemBinding) bindings[2];
        setContainedBinding(this.first);
        this.forth = (RecyclerViewSummaryItemBinding) bindings[5];
        setContainedBinding(this.forth);
        this.list = (ScrollView) bindings[8];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // These two views get their tags cleared once they have been mapped.
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.second = (RecyclerViewSummaryItemBinding) bindings[3];
        setContainedBinding(this.second);
        this.third = (RecyclerViewSummaryItemBinding) bindings[4];
        setContainedBinding(this.third);
        // Stores this binding on the root view, and invalidateAll then requests the first full
        // bind.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bits 0x1 to 0x10 mark a change in fifth, first, second, third and forth, and 0x20 asks for a
     * full refresh. The constructor's invalidateAll replaces the -1 start value with 0x20.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, which leaves only the full-refresh bit, and that bit alone
            // makes executeBindings set every title.
            mDirtyFlags = 0x20L;
        }
        // Each row is invalidated as well, so its text is rebound even if its title does not
        // change.
        first.invalidateAll();
        second.invalidateAll();
        third.invalidateAll();
        forth.invalidateAll();
        fifth.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true if this binding's own flags are nonzero or any of the five rows has work
        // waiting; the rows are checked outside the lock.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (first.hasPendingBindings()) {
            return true;
        }
        if (second.hasPendingBindings()) {
            return true;
        }
        if (third.hasPendingBindings()) {
            return true;
        }
        if (forth.hasPendingBindings()) {
            return true;
        }
        if (fifth.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is reported as handled, and the value is not stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 to 4 map to fifth, first, second, third and forth and to dirty bits 0x1 to
        // 0x10, and any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeFifth((RecyclerViewSummaryItemBinding) object, fieldId);
            case 1:
                return onChangeFirst((RecyclerViewSummaryItemBinding) object, fieldId);
            case 2:
                return onChangeSecond((RecyclerViewSummaryItemBinding) object, fieldId);
            case 3:
                return onChangeThird((RecyclerViewSummaryItemBinding) object, fieldId);
            case 4:
                return onChangeForth((RecyclerViewSummaryItemBinding) object, fieldId);
        }
        return false;
    }

    // field id 0 stands for a change of the whole included binding
    private boolean onChangeFifth(RecyclerViewSummaryItemBinding Fifth, int fieldId) {
        // Returning true tells the caller that a rebind is needed, while other field ids leave the
        // flags alone.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFirst(RecyclerViewSummaryItemBinding First, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSecond(RecyclerViewSummaryItemBinding Second, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeThird(RecyclerViewSummaryItemBinding Third, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeForth(RecyclerViewSummaryItemBinding Forth, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during this bind sets
        // new bits for the next pass and is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Titles are set only on a full refresh. A row's own bit, such as 0x4 from second, skips
        // this block, and only the row rebinds below run.
        if ((dirtyFlags & 0x20L) != 0) {
            fifth.setTitle(getRoot().getResources().getString(R.string.guide__agreed_to_fly_legally));
            first.setTitle(getRoot().getResources().getString(R.string.guide__successfully_registered_email));
            forth.setTitle(getRoot().getResources().getString(R.string.guide__successfully_accepted_how_and_where_to_operate_drone));
            second.setTitle(getRoot().getResources().getString(R.string.guide__successfully_set_up_password));
            third.setTitle(getRoot().getResources().getString(R.string.guide__successfully_understood_how_to_fly));
        }
        // Runs each row's pending bind now, so titles set above reach their text views in this
        // same pass.
        executeBindingsOn(first);
        executeBindingsOn(second);
        executeBindingsOn(third);
        executeBindingsOn(forth);
        executeBindingsOn(fifth);
    }

    @NonNull
    public static FragmentGuide5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGuide5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentGuide5Binding>inflate(inflater, R.layout.fragment_guide_5, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentGuide5Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGuide5Binding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks and binds the new root.
        return bind(inflater.inflate(R.layout.fragment_guide_5, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentGuide5Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentGuide5Binding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag, and a view from another layout or with no tag
        // throws before any cast.
        if (!"layout/fragment_guide_5_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGuide5Binding(bindingComponent, view);
    }
}
