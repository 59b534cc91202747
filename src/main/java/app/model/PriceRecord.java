/*
 * Holds one price paid for an item. The setters take the invoice API's text values and parse them,
 * the unit price into a double and the invoice date into a Date. Number and description each have
 * two getters, so the same record fits both callers' naming.
 */
package app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One price paid for an item, from a saved invoice's details (CompareActivity, RecordAdapter). */
public class PriceRecord {
    private String number;
    private String storeName;
    private String description;
    private double price;
    private Date date;
    private float distance;
    private String note;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnitPrice(String unitPrice) {
        // Double.parseDouble accepts "35" or "35.5". Null throws NullPointerException and other
        // text throws NumberFormatException; either way the old price is kept.
        this.price = Double.parseDouble(unitPrice);
    }

    /** The e-invoice API's invDate, "yyyyMMdd". */
    public void setInvDate(String invDate) throws ParseException {
        // A new format is built on each call. It is lenient by default, so a day 32 rolls over
        // into the next month instead of failing; text that does not start with digits throws
        // ParseException.
        this.date = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).parse(invDate);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNumber() {
        return number;
    }

    /** The invoice number: a row's tag, read back to open that invoice. */
    public String getId() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    public String getItemName() {
        return description;
    }

    public String getShopName() {
        return storeName;
    }

    public double getPrice() {
        return price;
    }

    public Date getDate() {
        return date;
    }

    public float getDistance() {
        return distance;
    }
}
