/*
 * Forwards every value change from a Slider to the fragment's static forwardSliderChange, passing
 * the fragment first, then the slider, value and fromUser flag unchanged.
 */
package unnamed;

import com.google.android.material.slider.Slider;

import ru.seltetia.android.pult.ui.screens.ap_settings.v2.APSettTaxiFragmentV2;

public final class SliderChangeListener implements Slider.OnChangeListener {
    /**
     * Held strongly for as long as the slider keeps this listener.
     */
    public final APSettTaxiFragmentV2 fragment;

    public SliderChangeListener(APSettTaxiFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        onSliderChange(slider, value, fromUser);
    }

    public final void onSliderChange(Slider slider, float theta, boolean fromUser) {
        APSettTaxiFragmentV2.forwardSliderChange(this.fragment, slider, theta, fromUser);
    }
}
