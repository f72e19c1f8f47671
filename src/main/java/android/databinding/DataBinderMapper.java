package android.databinding;

import android.view.View;

import com.prinoro.kaidu.R;
import com.prinoro.kaidu.databinding.ActivityDroneDetailBinding;
import com.prinoro.kaidu.databinding.ActivityFlightDetailBinding;
import com.prinoro.kaidu.databinding.FragmentGuide5Binding;
import com.prinoro.kaidu.databinding.RecyclerViewSummaryItemBinding;

/**
 * The class the data binding compiler generates for the app, written out here. DataBindingUtil
 * creates one instance and asks it for the binding class of each of the four binding layouts.
 */
class DataBinderMapper {
    // Read by the library's ViewDataBinding when it loads (whether bound views carry tag ids).
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Each bind method checks the root tag "layout/<name>_0" and throws on any other view.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_drone_detail:
                return ActivityDroneDetailBinding.bind(view, bindingComponent);
            case R.layout.activity_flight_detail:
                return ActivityFlightDetailBinding.bind(view, bindingComponent);
            case R.layout.fragment_guide_5:
                return FragmentGuide5Binding.bind(view, bindingComponent);
            case R.layout.recycler_view_summary_item:
                return RecyclerViewSummaryItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Only merge-rooted layouts bind several root views; the app has none.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Looks a root tag up by its hash code first, as the generated code does.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final int code = tag.hashCode();
        switch (code) {
            case -832355244: {
                if (tag.equals("layout/activity_drone_detail_0")) {
                    return R.layout.activity_drone_detail;
                }
                break;
            }
            case 462779590: {
                if (tag.equals("layout/activity_flight_detail_0")) {
                    return R.layout.activity_flight_detail;
                }
                break;
            }
            case 869522105: {
                if (tag.equals("layout/fragment_guide_5_0")) {
                    return R.layout.fragment_guide_5;
                }
                break;
            }
            case -1709217188: {
                if (tag.equals("layout/recycler_view_summary_item_0")) {
                    return R.layout.recycler_view_summary_item;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Names of the ids in com.prinoro.kaidu.BR, indexed by id.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all",
            "drone",
            "flight",
            "title"};
    }
}
