package com.norrator.tonii;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the video link it is given as "_url", in a WebView (no YouTube player is served here). */
public class PlayerViewDemoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView player = new WebView(this);
        player.getSettings().setJavaScriptEnabled(true);
        setContentView(player);
        player.loadUrl(getIntent().getStringExtra("_url"));
    }
}
