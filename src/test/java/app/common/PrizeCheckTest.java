package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import app.invoice.Invoice;

@RunWith(RobolectricTestRunner.class)
public class PrizeCheckTest {

    // This year's September-October draw, then July-August's, in the saved prize-string format.
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) - 1911;
    private static final String PRIZE_DATA = "1&" + YEAR + "/9/10/" + YEAR + "-11-25/" + YEAR + "-12-5/461B7E/FCDFFF/6C2DC7/white"
            + "@a:51730[762]@b:67442[563]@c:11036[956]/55794[786]@d:[079]"
            + "#" + YEAR + "/7/8/" + YEAR + "-9-25/" + YEAR + "-10-5/C11B17/FFF8C6/E55451/white"
            + "@a:91605[081]@b:38187[237]@c:93749[881]@d:[076]";

    private static int check(String number, String rocDate) {
        Invoice invoice = new Invoice();
        invoice.setNumber(number);
        invoice.setRocDate(rocDate);
        return AppUtils.checkPrizeResult(invoice, PRIZE_DATA);
    }

    @Test
    public void anInvoiceWithoutADateGivesAnEmptySectionOrItsNumbersPrizeText() {
        Invoice unknownPrefix = new Invoice();
        unknownPrefix.setNumber("KA12345678");
        assertEquals("", unknownPrefix.toMap().get("bSection"));
        Invoice knownPrefix = new Invoice();
        knownPrefix.setNumber("AB12345678");
        assertEquals("5,6月沒中...", knownPrefix.getPrizeText());
    }

    @Test
    public void invoiceNumberIsCheckedAgainstItsPeriodsWinningNumbers() {
        String september = YEAR + "0915";
        assertEquals(10, check("KA51730762", september));  // special prize, all eight digits
        assertEquals(8, check("KA11036956", september));   // first prize, all eight digits
        assertEquals(4, check("KA00004786", september));   // last four digits of a first prize
        assertEquals(1, check("KA12345079", september));   // additional sixth prize
        assertEquals(0, check("KA12345678", september));   // no prize
        assertEquals(3, check("KA00000881", YEAR + "0815")); // the previous period's numbers
    }

    @Test
    public void digitsSharedWithTheSpecialPrizeDoNotRaiseAFirstPrizeMatch() {
        // Both end in 762; the invoice shares "30762" with the special prize but only "762" with the first prize.
        Invoice invoice = new Invoice();
        invoice.setNumber("KA00030762");
        invoice.setRocDate(YEAR + "0915");
        assertEquals(3, AppUtils.checkPrizeResult(invoice, PRIZE_DATA.replace("11036[956]", "11036[762]")));
    }
}
