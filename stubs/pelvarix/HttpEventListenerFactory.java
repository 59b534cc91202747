// Stand-in for the pelvarix ad SDK's HTTP event listener factory: listens to nothing.
package pelvarix;

import okhttp3.Call;
import okhttp3.EventListener;

public class HttpEventListenerFactory implements EventListener.Factory {
    @Override
    public EventListener create(Call call) {
        return EventListener.NONE;
    }
}
