/*
 * Receives the ad server response through Retrofit and detects whether it is JSON or XML. Either
 * form is parsed into the shared adContent. Redirects are followed by re-requesting with this same
 * callback. The result is either a delivered ad or an error code sent to the BaseActivity. Because
 * adContent persists across hops, data from each redirect accumulates into one AdModel.
 */
package pelvarix;

import com.vpon.ads.VponAdRequest;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SspAdCallback implements BaseActivity.AdRequestListener, Callback<ResponseBody> {

    public BaseActivity adRequest;

    /**
     * A single model reused across every redirect hop; the parsers merge into it rather than
     * replacing it.
     */
    public AdModel adContent = new AdModel();

    public SspAdCallback(BaseActivity adRequestActivity) {
        this.adRequest = adRequestActivity;
    }

    public void sendAd(AdModel ad) {
        adRequest.deliverAd(ad);
    }

    /**
     * Records the redirect URL and sends the request with this object as callback, so the reply
     * comes back to onResponse.
     */
    @Override
    public void loadAd(AdModel ad) {
        adContent.setRedirectUrl(ad.getRedirectUrl());
        adRequest.sendRequest(ad.getRedirectUrl(), this);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        VponLog.e("SspAdCallback", "onFailure(" + t.getMessage() + ")");
        notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody body = response.body();
        if (body != null) {
            try {
                String responseStr = body.string();
                VponLog.d("SspAdCallback", "responseStr : " + responseStr);
                int docType = AdTypeDetector.getDocType(responseStr);
                VponLog.d("SspAdCallback", "docType : " + docType);
                AdModel adModel = null;
                // Type 1 is parsed as JSON, type 2 as XML, and -99 is an internal error; any other
                // value leaves adModel null and ends in NO_FILL.
                if (docType == 1) {
                    adModel = parseJsonAd(responseStr);
                } else if (docType == 2) {
                    adModel = parseXmlAd(responseStr);
                } else if (docType == -99) {
                    notifyError(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
                    return;
                }

                if (adModel == null) {
                    notifyError(VponAdRequest.VponErrorCode.NO_FILL);
                } else {
                    String redirectUrl = adModel.getRedirectUrl();
                    // Do redirect
                    if (redirectUrl != null && !adModel.hasRedirectUrl(redirectUrl) && adModel.getRedirectCount() < 5) {
                        loadAd(adModel);
                    } else if (adModel.getRedirectCount() >= 5) {
                        adRequest.onTooManyRedirects(adModel);
                        notifyError(VponAdRequest.VponErrorCode.NO_FILL);
                    } else if (adModel.getContent() != null) {
                        sendAd(adModel);
                    } else {
                        notifyError(VponAdRequest.VponErrorCode.NO_FILL);
                    }
                }

            } catch (IOException | JSONException e) {
                notifyError(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
            } finally {
                // Closes the body on every path, including the early return for type -99.
                body.close();
            }
        } else {
            notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR);
        }
    }

    @Override
    public void notifyError(VponAdRequest.VponErrorCode errorCode) {
        adRequest.onAdFailed(errorCode);
    }

    /**
     * A missing status or errorMessage key throws JSONException, which surfaces as INTERNAL_ERROR.
     * Only the first entry in ads is parsed.
     */
    public final AdModel parseJsonAd(String json) throws JSONException, IOException {
        JSONObject ad = new JSONObject(json);
        String status = ad.getString("status");
        String errorMsg = ad.getString("errorMessage");
        if ("ok".equals(status)) {
            JSONArray adModelArray = ad.getJSONArray("ads");
            if (adModelArray.length() > 0) {
                JSONObject adModel = adModelArray.getJSONObject(0);
                String xml = adModel.getString("content");
                XmlAdParser adParser = new XmlAdParser(xml);
                adContent = adParser.parse(adContent);
            }
            // With status ok but an empty ads array, adContent is returned unchanged, so its
            // content decides between delivery and NO_FILL.
            return adContent;
        } else {
            return null;
        }
    }

    /**
     * The parser fills the existing adContent, keeping what earlier hops stored.
     */
    public final AdModel parseXmlAd(String xml) throws IOException {
        XmlAdParser adParser = new XmlAdParser(xml);
        adContent = adParser.parse(adContent);
        return adContent;
    }
}
