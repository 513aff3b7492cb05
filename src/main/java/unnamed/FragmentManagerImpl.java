package unnamed;

import androidx.fragment.app.FragmentManager;

/**
 * Declares no members; all behaviour is inherited from FragmentManager.
 */
public class FragmentManagerImpl extends FragmentManager {
}
