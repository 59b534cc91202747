package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

/** A plain spinner dialog: the given picture alone, on no frame. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int spinnerRes) {
        super(context);
        ImageView spinner = new ImageView(context);
        spinner.setImageResource(spinnerRes);
        setContentView(spinner);
    }

    public void close() {
        dismiss();
    }
}
