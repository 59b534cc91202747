// Stand-in for the Vpon ad SDK's video view (a type only).
package com.vpon.view;

public class VponVideoView {
}
