/*
 * Holds typed references to the views of the chart_screen layout, so callers reach them without
 * repeated lookups. inflate creates the layout from resources and hands its root to bind. bind
 * finds each required child by id in a fixed order, and either builds the binding or throws naming
 * the first id that is absent. The root itself must be an MScrimInsetsFrameLayout, because it
 * fills both rootView and insetsLayout.
 */
package unnamed;

import ru.seltetia.android.pult.R;
import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;

import lecho.lib.hellocharts.view.LineChartView;

import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.WeekSelectorView;

public final class ChartScreenBinding {
  @NonNull
  public final MScrimInsetsFrameLayout rootView;

  @NonNull
  public final View overlay;

  @NonNull
  public final LinearLayout chartContainer;

  @NonNull
  public final LineChartView chart;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final ImageView endIcon;

  @NonNull
  public final MMessageBox messageBox;

  /**
   * Same object as rootView; bind assigns both from the root view it is given.
   */
  @NonNull
  public final MScrimInsetsFrameLayout insetsLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FontableTextView titleView;

  @NonNull
  public final FontableTextView subtitleView;

  @NonNull
  public final WeekSelectorView weekSelector;

  /**
   * Stores the views as given and does no lookups or checks, so any caller other than bind must
   * supply non-null views itself.
   */
  public ChartScreenBinding(@NonNull MScrimInsetsFrameLayout rootView, @NonNull View overlay,
      @NonNull LinearLayout chartContainer, @NonNull LineChartView chart,
      @NonNull ImageView startIcon, @NonNull ImageView endIcon,
      @NonNull MMessageBox messageBox, @NonNull MScrimInsetsFrameLayout insetsLayout,
      @NonNull FrameLayout frameContainer, @NonNull MaterialToolbar toolbar,
      @NonNull FontableTextView titleView, @NonNull FontableTextView subtitleView,
      @NonNull WeekSelectorView weekSelector) {
    this.rootView = rootView;
    this.overlay = overlay;
    this.chartContainer = chartContainer;
    this.chart = chart;
    this.startIcon = startIcon;
    this.endIcon = endIcon;
    this.messageBox = messageBox;
    this.insetsLayout = insetsLayout;
    this.frameContainer = frameContainer;
    this.toolbar = toolbar;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.weekSelector = weekSelector;
  }

  @NonNull
  public MScrimInsetsFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so inflate returns the layout's own root rather than the
    // parent; the parent still supplies layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.chart_screen, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartScreenBinding bind(@NonNull View rootView) {
    // Breaks out of missingId with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.bg_overlay;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, so the root is taken separately below.
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.charts_activity_container;
      LinearLayout chartContainer = ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      id = R.id.chart;
      LineChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.chart_next;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.chart_prev;
      ImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.messagebox;
      MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
      if (messageBox == null) {
        break missingId;
      }

      // The root is cast rather than looked up; a root of another type fails here with
      // ClassCastException instead of the missing-id exception.
      MScrimInsetsFrameLayout insetsLayout = (MScrimInsetsFrameLayout) rootView;

      id = R.id.charts_activity_container_2;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.point_title;
      FontableTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.point_time;
      FontableTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.week_selector;
      WeekSelectorView weekSelector = ViewBindings.findChildViewById(rootView, id);
      if (weekSelector == null) {
        break missingId;
      }

      return new ChartScreenBinding((MScrimInsetsFrameLayout) rootView, overlay, chartContainer,
          chart, startIcon, endIcon, messageBox, insetsLayout, frameContainer, toolbar, titleView,
          subtitleView, weekSelector);
    }
    // Resolves the failing id to its full resource name so the message shows which view the layout
    // lacks; id still holds the last value assigned before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
