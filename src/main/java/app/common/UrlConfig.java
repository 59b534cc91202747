/*
 * Computed once at class initialization: the value from AppUtils.randomToken() followed by the
 * literal {0}.
 */
package app.common;

public class UrlConfig {
	public static final String urlTemplate = AppUtils.randomToken() + "{0}";
}
