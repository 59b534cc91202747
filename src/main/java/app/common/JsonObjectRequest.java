package app.common;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Wraps a request whose body must be a JSON object. The map passed as headers is sent as the HTTP
 * headers.
 */
public class JsonObjectRequest extends Request<JSONObject> {

	protected Response.Listener<JSONObject> listener;
	protected Map<String, String> headers;

	/**
	 * Creates a request whose response body is parsed as JSON.
	 *
	 * @param method means of communication between the Web browser and a server
	 * @param url url to be requested
	 * @param headers headers sent with the request
	 * @param listener listener for response
	 * @param errorListener listener for errors
	 */
	public JsonObjectRequest(
			final int method,
			final String url,
			Map<String, String> headers,
			final Response.Listener<JSONObject> listener,
			final Response.ErrorListener errorListener
	) {
		super(method, url, errorListener);
		this.listener = listener;
		this.headers = headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Logger.verbose("Volley", "jsonString : " + jsonString);
			// Cache headers are parsed from the same response, so the queue can cache the parsed
			// result.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(final JSONObject response) {
		// The listener must be non-null, or delivery throws.
		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The map is returned as given at construction, including null.
		return headers;
	}
}
