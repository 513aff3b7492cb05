package unnamed;

import moxy.viewstate.MvpViewState;
import ru.seltetia.android.pult.mvp.presenter.SelectAddressView;

/**
 * The view state of SelectAddressPresenter: SelectAddressView has no commands to record.
 */
public class SelectAddressViewState extends MvpViewState<SelectAddressView> implements SelectAddressView {
}
