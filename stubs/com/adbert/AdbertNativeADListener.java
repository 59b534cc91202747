// Stand-in for the Adbert native ad listener.
package com.adbert;

public interface AdbertNativeADListener {
    void onReceived(String message);

    void onFailReceived(String message);
}
