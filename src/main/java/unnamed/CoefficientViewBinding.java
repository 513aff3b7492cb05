package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class CoefficientViewBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvCoefficient;
    public final ImageView viewIcInfo;

    private CoefficientViewBinding(LinearLayout rootView, TextView tvCoefficient, ImageView viewIcInfo) {
        this.rootView = rootView;
        this.tvCoefficient = tvCoefficient;
        this.viewIcInfo = viewIcInfo;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CoefficientViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.coefficient_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CoefficientViewBinding bind(View rootView) {
        int id = R.id.tv_coefficient;
        TextView tvCoefficient = ViewBindings.findChildViewById(rootView, id);
        if (tvCoefficient != null) {
            id = R.id.view_ic_info;
            ImageView viewIcInfo = ViewBindings.findChildViewById(rootView, id);
            if (viewIcInfo != null) {
                return new CoefficientViewBinding((LinearLayout) rootView, tvCoefficient, viewIcInfo);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
