/*
 * Covers the web viewer: which page it loads for a given address, how it produces a generated help
 * page, keeping its place across a trip to the background, answering script dialogs, and handing
 * video links to a player screen. The open helper builds the activity from an intent that carries
 * only the "_url" extra and returns its browser WebView.
 */
package com.norrator.tonii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowJsPromptResult;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    private static WebView open(String url) {
        ViewerActivity activity = Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("_url", url)).setup().get();
        return activity.findViewById(R.id.browser);
    }

    @Test
    public void showsThePageItIsGiven() {
        assertEquals("https://app-site.example/tonii_list.html", shadowOf(open("https://app-site.example/tonii_list.html")).getLastLoadedUrl());
    }

    @Test
    public void helpPageComesFromItsTemplate() {
        // An address ending in xjatoniihelp is not fetched. The viewer loads markup with a base
        // URL instead, so only the leading "<" of that markup is checked.
        assertTrue(shadowOf(open("https://app-site.example/xjatoniihelp")).getLastLoadDataWithBaseURL().data.startsWith("<"));
    }

    @Test
    public void pageKeepsItsPlaceAndHistoryAfterTheBackground() {
        ActivityController<ViewerActivity> viewer = Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("_url", "https://app-site.example/tonii_list.html")).setup();
        WebView page = viewer.get().findViewById(R.id.browser);
        // A second page is loaded and the history is filled by hand, because the shadow WebView
        // does not navigate on its own.
        page.loadUrl("https://app-site.example/tonii_time.html");
        shadowOf(page).pushEntryToHistory("https://app-site.example/tonii_list.html");
        shadowOf(page).pushEntryToHistory("https://app-site.example/tonii_time.html");
        viewer.pause().stop().restart().start().resume();
        // The browser is looked up again after the lifecycle round trip. It must still show the
        // second page and allow going back.
        page = viewer.get().findViewById(R.id.browser);
        assertEquals("https://app-site.example/tonii_time.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.canGoBack());
    }

    @Test
    public void scriptConfirmAndPromptAreAnswered() {
        WebView page = open("https://app-site.example/tonii_list.html");
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        JsPromptResult confirm = ShadowJsPromptResult.newInstance(), prompt = ShadowJsPromptResult.newInstance();
        assertTrue(chrome.onJsConfirm(page, "", "OK?", confirm));
        assertTrue(chrome.onJsPrompt(page, "", "Name?", "", prompt));
        // Both handlers report the dialog as handled and answer it by cancelling, so the page's
        // script gets neither a confirmation nor an entered value.
        assertTrue(shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
    }

    @Test
    public void youTubeLinkOpensThePlayer() {
        WebView page = open("https://app-site.example/tonii_list.html");
        String link = "https://www.youtube.com/watch?v=abc123";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        // The player is started through the application context, so the intent is read from the
        // application's shadow rather than the activity's.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerViewDemoActivity.class.getName(), player.getComponent().getClassName());
        PlayerViewDemoActivity shown = Robolectric.buildActivity(PlayerViewDemoActivity.class, player).setup().get();
        ViewGroup content = shown.findViewById(android.R.id.content);
        // The player screen's first content child is a WebView that must load the same link.
        assertEquals(link, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
