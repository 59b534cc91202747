// Stand-in for play-services-location's device-orientation listener binder interface (not in the served library).
package location;

import android.os.IInterface;

public interface IDeviceOrientationListener extends IInterface {
}
