package a2;

/**
 * Receives the text of each QR code or barcode found in a camera frame, on the camera's thread.
 */
public interface BarcodeCallback {
    void onBarcodeResult(String rawValue);
}
