/*
 * Feeds the continuous scanner a generated QR image in place of camera frames and checks what it
 * does with the decoded text. picture draws a ZXing matrix into a temporary PNG; scan names that
 * file in the camera.frames system property, sets up the activity, fires the preview's surface
 * callback by hand and then polls until the caller's condition holds. Prize data is saved before
 * each test so a scanned number can be checked for a win.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.core.app.ApplicationProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.database.BasicRecordStore;
import app.invoice.Invoice;
import stubserver.StubServer;
import testing.LocalServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContinuousCaptureActivityTest {

    /**
     * Converts the current year to the ROC year by subtracting 1911, e.g. 2026 gives 115, so the
     * QR's date falls in the current year.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1911;

    @Before
    public void setUp() {
        NewNumberCheckerActivityTest.savePrizeData();
    }

    /** A picture of a QR code holding the text, as the camera would see it. */
    private static String picture(String text) throws Exception {
        // 300 by 300 modules; each set module becomes a black pixel and every other one white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("frame", ".png");
        // The frame file is removed when the JVM exits, not after the test.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Opens the scanner, lets its camera see the picture, and waits until the condition holds. */
    private static ContinuousCaptureActivity scan(String picture, BooleanSupplier until) throws Exception {
        // Set before the activity is created so the path is already in place when the preview
        // starts.
        System.setProperty("camera.frames", picture);
        ContinuousCaptureActivity scanner = Robolectric.buildActivity(ContinuousCaptureActivity.class).setup().get();
        TextureView preview = (TextureView) ((ViewGroup) scanner.findViewById(R.id.barcode_scanner_firebase_vision)).getChildAt(0);
        // Robolectric gives the TextureView no real surface, so the callback is invoked directly
        // with a null texture and a 640 by 480 size to start the camera.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 640, 480);
        LocalServers.await(until);
        return scanner;
    }

    @Test
    public void scannedQrInvoiceIsCheckedSavedListedAndLogged() throws Exception {
        StubServer server = LocalServers.start();
        // Number (a first prize of September-October), ROC date, random code, sales and total (100) in
        // hex, buyer, seller, check text, then the items.
        String qr = "KA11036956" + YEAR + "1020" + "4321" + "00000064" + "00000064" + "00000000" + "12345675"
                + "ABCDEFGHIJKLMNOPQRSTUVWX" + ":**********:1:1:1:鮮奶:1:100";
        // The head is 10 + 3 + 4 + 4 + 8 + 8 + 8 + 8 + 24 = 77 characters, so substring(0, 77) is
        // everything before the first ":".
        BasicRecordStore store = new BasicRecordStore(ApplicationProvider.getApplicationContext());
        // The wait needs both the saved row and the stub server's state containing that
        // 77-character head, so the checks below see the invoice both stored and logged.
        ContinuousCaptureActivity scanner = scan(picture(qr), () -> !store.queryAllRows("WHERE bNumber = 'KA11036956'").isEmpty()
                && server.state().contains(qr.substring(0, 77)));

        HashMap<String, Object> row = store.queryAllRows("WHERE bNumber = 'KA11036956'").get(0);
        Invoice invoice = (Invoice) scanner.findViewById(R.id.btn_invoice_detail).getTag();
        assertEquals(8, invoice.getPrize());
        assertEquals("scan", row.get("bFrom"));
        // The total 100 is the hex 00000064 from the QR.
        assertEquals(100, row.get("bTotal"));
        assertEquals(invoice.getPrizeText(), row.get("bWin"));
        assertEquals("已掃描 1 張，中獎 1 張，共 100 元", ((TextView) scanner.findViewById(R.id.scan_summary)).getText().toString());
        assertEquals(invoice.getPrizeText(), ((TextView) scanner.findViewById(R.id.desc_winning_price)).getText().toString());

        scanner.findViewById(R.id.btn_invoice_detail).performClick();
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(InvoiceDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The scanned invoice travels as a Parcelable inside the "scaned_invoice" bundle.
        assertEquals("KA11036956", ((Invoice) detail.getBundleExtra("scaned_invoice").getParcelable("invoice")).getNumber());
    }

    @Test
    public void rightHandCodeShowsTheStatusOfTheBarcodeSwitch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putBoolean("key_scan_qrcode_barcode", true).commit();
        // The picture holds only a right-hand code of items with no invoice head, and with the
        // barcode preference on, the toast reports the QR-plus-barcode status.
        ContinuousCaptureActivity scanner = scan(picture("**:鮮奶:1:100"), () -> ShadowToast.getLatestToast() != null);
        assertTrue(((SwitchCompat) scanner.findViewById(R.id.switchButton2)).isChecked());
        assertTrue(InvoiceFixtures.readable(scanner.findViewById(R.id.switch_status)) && InvoiceFixtures.readable(scanner.findViewById(R.id.switch_status2)));
        assertEquals(scanner.getString(R.string.label_status_initial_qrcode_and_barcode), ShadowToast.getTextOfLatestToast());
    }
}
