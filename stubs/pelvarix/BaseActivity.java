// Stand-in for the pelvarix ad SDK's ad-request driver (not an Activity): sends nothing, every request ends in no fill.
package pelvarix;

import android.util.Log;

import com.vpon.ads.VponAdRequest;

import okhttp3.ResponseBody;
import retrofit2.Callback;

public class BaseActivity {
    public interface AdRequestListener {
        void loadAd(AdModel ad);

        void notifyError(VponAdRequest.VponErrorCode errorCode);
    }

    public void deliverAd(AdModel ad) {
    }

    public void sendRequest(String url, Callback<ResponseBody> callback) {
        onAdFailed(VponAdRequest.VponErrorCode.NO_FILL);
    }

    public void onTooManyRedirects(AdModel ad) {
    }

    public void onAdFailed(VponAdRequest.VponErrorCode errorCode) {
        Log.d("BaseActivity", "onAdFailed(" + errorCode + ")");
    }
}
