package unnamed;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.ChartData;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.ChartRenderer;

/**
 * View that displays chart.
 */
public interface ChartView {
    /**
     * Returns {@link ChartData} used by this chart.
     */
    ChartData getChartData();

    void cancelAnimation();

    /**
     * Returns {@link ChartRenderer} used by this chart view.
     */
    ChartRenderer getChartRenderer();

    /**
     * Returns {@link ChartComputator} used by this chart view.
     */
    ChartComputator getChartComputator();

    /**
     * Applies zoomLevel to the current viewport.
     */
    void zoom(float zoomLevel);

    /**
     * Set current viewport.
     *
     * @param viewport the viewport to set.
     */
    void setCurrentViewport(Viewport viewport);

    void resetZoom();
}
