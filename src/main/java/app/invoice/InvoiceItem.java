/*
 * Holds one price search result as plain fields that are filled by setters and read back through
 * getters named for the list row: getItemName, getShopName and getId return name, shop and url.
 */
package app.invoice;

/** One result row of the cloud price search (ReceiptQueryLoader); its id is the page it opens. */
public class InvoiceItem {
    private String date;
    private int distance;
    private String url;
    private String name;
    private String price;
    private String address;
    private String shop;
    private String lat;
    private String lon;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getItemName() {
        return name;
    }

    public String getShopName() {
        return shop;
    }

    /**
     * The int distance is widened to float, so 1200 reads back as 1200.0.
     */
    public float getDistance() {
        return distance;
    }

    /**
     * The url serves as the row's id.
     */
    public String getId() {
        return url;
    }
}
