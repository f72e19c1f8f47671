/*
 * Binds one summary row, which shows a title string in a text view and has a delimiter image
 * reached by id. setTitle stores the string, sets a dirty bit and requests a rebind, and
 * executeBindings later writes the title into the text view if that bit or the full-refresh bit is
 * set. setVariable with id 3 goes through the same setter.
 */
package com.prinoro.kaidu.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.kaidu.R;

public class RecyclerViewSummaryItemBinding extends ViewDataBinding {
    @SuppressWarnings("unused")
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @SuppressWarnings("unused")
    private static final SparseIntArray sViewsWithIds;

    static {
        // Only the delimiter is placed by id, at slot 2, while slot 0 is the root and slot 1 the
        // text view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.delimiter, 2);
    }

    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final ImageView delimiter;
    @NonNull
    public final TextView flightLogMessage;
    /**
     * Holds the last value given to setTitle. It is null before then and is passed unchanged to
     * the text view.
     */
    @Nullable
    private String mTitle;

    public RecyclerViewSummaryItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // With zero observed local fields, onFieldChange has no ids to act on and always returns
        // false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.delimiter = (ImageView) bindings[2];
        this.flightLogMessage = (TextView) bindings[1];
        this.flightLogMessage.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x1 marks a new title, and 0x2 marks a full refresh from invalidateAll.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            // 3 is the binding id of "title"
            case 3:
                // The cast throws ClassCastException for a value that is not a String, while null
                // passes through.
                setTitle((String) variable);
                return true;
        }
        return false;
    }

    /**
     * The value is stored before the bit is set, so the bind triggered by the rebind request reads
     * the new title.
     */
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property id 3, the same id that setVariable accepts.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        java.lang.String androidTitle0 = null;
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The title is read after the flags are cleared. A setTitle in between sets 0x1 again, so
        // the next pass writes the text once more.
        androidTitle0 = mTitle;

        // Mask 0x3 covers both bits. After the constructor the flags are 0x2, so the text is set
        // to the title, which is null unless setTitle has already run, and after setTitle they
        // hold 0x1.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.flightLogMessage, androidTitle0);
        }
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<RecyclerViewSummaryItemBinding>inflate(inflater, R.layout.recycler_view_summary_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then hands the root to the tag check in
        // bind.
        return bind(inflater.inflate(R.layout.recycler_view_summary_item, null, false), bindingComponent);
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecyclerViewSummaryItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout tag, and any other view, including one with a null tag,
        // throws.
        if (!"layout/recycler_view_summary_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecyclerViewSummaryItemBinding(bindingComponent, view);
    }
}
