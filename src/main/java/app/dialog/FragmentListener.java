package app.dialog;

import android.net.Uri;

/** What a screen does when a fragment, card or list row asks for an action: a URI and its action name. */
public interface FragmentListener {
    void onFragmentInteraction2(Uri uri, String action);
}
