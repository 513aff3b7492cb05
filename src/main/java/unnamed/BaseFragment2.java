package unnamed;

import androidx.fragment.app.FragmentManager;

/**
 * Declares no members; all behaviour is inherited from k.
 */
public class BaseFragment2 extends FragmentManager {
}
