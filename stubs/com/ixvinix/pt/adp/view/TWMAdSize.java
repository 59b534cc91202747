// Stand-in for the TWM ad SDK's banner sizes.
package com.ixvinix.pt.adp.view;

public enum TWMAdSize { BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD, SMART_BANNER }
