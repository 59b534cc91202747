// Stand-in for the TWM ad SDK's video ad listener.
package com.ixvinix.pt.adp.view;

public interface TWMVideoAdListener extends TWMAdViewListener {
}
