/*
 * A stateless SearchMarker for CustomSearchView; the private constructor makes INSTANCE the only
 * object.
 */
package com.norrator.tonii;

import com.norrator.view.CustomSearchView;

public final class DefaultSearchListener implements CustomSearchView.SearchMarker {
    public static final DefaultSearchListener INSTANCE = new DefaultSearchListener();

    private DefaultSearchListener() {
    }
}
