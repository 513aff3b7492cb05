package unnamed;

import androidx.fragment.app.k;

/**
 * Declares no members; all behaviour is inherited from k.
 */
public class BaseFragment2 extends k {
}
