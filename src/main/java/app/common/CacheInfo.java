/*
 * Holds four string values with getters and setters; each starts as an empty string, so a getter
 * returns null only after its setter was given null.
 */
package app.common;

public class CacheInfo {
	/*
	 * Member Variables
	 */
	private String storeId;
	private String shopName;
	private String storeName;
	private String sellerNumber;
	/*
	 * Methods
	 */
	public CacheInfo() {
		this.storeId = "";
		this.shopName = "";
		this.storeName = "";
		this.sellerNumber = "";
	}
	public String getSellerNumber() {
		return sellerNumber;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getStoreId() {
		return storeId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setSellerNumber(String sellerNumber) {
		this.sellerNumber = sellerNumber;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
