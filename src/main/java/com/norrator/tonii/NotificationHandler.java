package com.norrator.tonii;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where a push notification leads: it opens the screen that the message's "con" names, with its
 * "url", marked "_+NOTIFICATION+_" so that going back from it returns to the start screen.
 */
public class NotificationHandler extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String con = getIntent().getStringExtra("con");
        String url = getIntent().getStringExtra("url");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("_+NOTIFICATION+_", true);
        switch (con) {
            case "viewer":
                intent.setClass(this, ViewerActivity.class);
                intent.putExtra("_url", url);
                break;
            case "xtonii":
                intent.setClass(this, NewNumberCheckerActivity.class);
                break;
            case "invoicelist":
                intent.setClass(this, InvoiceListActivity.class);
                break;
            case "store":
                intent.setClass(this, FrontUIActivity.class);
                intent.putExtra("_store_uri_", url);
                break;
            default:
                intent.setClass(this, FrontUIActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }
}
