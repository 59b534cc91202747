package app.common;

public class CacheInfo {
	/*
	 * Member Variables
	 */
	private String host;
	private String path;
	private String token;
	private String body;
	/*
	 * Methods
	 */
	public CacheInfo() {
		this.host = "";
		this.path = "";
		this.token = "";
		this.body = "";
	}
	public String getBody() {
		return body;
	}
	public String getToken() {
		return token;
	}
	public String getHost() {
		return host;
	}
	public String getPath() {
		return path;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getStoreId() {
		return host;
	}
	public String getStoreName() {
		return token;
	}
	public String getShopName() {
		return path;
	}
}
