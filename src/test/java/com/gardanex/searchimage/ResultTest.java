/*
 * Robolectric tests of the result screen against a local search-by-image server. setUp starts the
 * server, points the screen's static upload URL at it and writes a 160x80 JPEG; search builds the
 * screen, blocks up to 10 s on its search task and then idles the main looper so the task's result
 * reaches the views. The cases cover the found link and its navigation buttons, the failure
 * images, the about page and saving an image by long press.
 */
package com.gardanex.searchimage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import searchbyimage.SearchByImageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {
    /**
     * The page the screen loads for extraMoreInfo; refresh there goes to its base, the address
     * without the last segment.
     */
    private static final String ABOUT = "https://maker-site.example/imagehunter/about";
    private SearchByImageServer server;
    private File image;

    @Before
    public void setUp() throws Exception {
        server = SearchByImageServer.start();
        // The upload URL is a static field that outlives one screen, so setUp resets it before
        // every case.
        Impirial_resultactivity.searchUploadUrl = server.uploadUrl();
        image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        MainScreenTest.writeJpeg(image, 160, 80);
    }

    @Test
    public void searchOpensTheLinkFoundForTheImageWithWorkingButtons() throws Exception {
        Impirial_resultactivity result = search(new Intent().putExtra(Impirial_resultactivity.extraImageSearch, image.getPath()));
        WebView web = result.findViewById(R.id.webResult);
        // The server ties each uploaded file's bytes to a link, so the expected link is computed
        // from the same file.
        String link = server.resultLink(Files.readAllBytes(image.toPath()));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, result.findViewById(R.id.web_buttons).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.background).getVisibility());
        assertNull(result.findViewById(R.id.spinner).getAnimation());
        // The first-time hint; the second search at the end shows no toast because the flag is set
        // by now.
        assertEquals("Long press an image to save it", ShadowToast.getTextOfLatestToast());

        ProgressBar bar = result.findViewById(R.id.progressBar);
        // Progress 100 hides the bar, and any lower value shows it again.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Two history entries let the view go back, which onPageFinished turns into an enabled
        // back button.
        shadowOf(web).pushEntryToHistory(link);
        shadowOf(web).pushEntryToHistory(link + "&page=2");
        shadowOf(web).getWebViewClient().onPageFinished(web, link + "&page=2");
        assertTrue(result.findViewById(R.id.web_back).isEnabled());
        result.findViewById(R.id.web_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        result.findViewById(R.id.web_forward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        result.findViewById(R.id.web_stop).performClick();
        result.findViewById(R.id.web_refresh).performClick();
        // After stop and refresh the last loaded URL is still the search link.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // With history left, back is taken by the web view: onKeyDown returns true, goBack runs
        // again and the screen stays open.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(result.isFinishing());

        // Counted before a second search to show the hint is not repeated.
        int toasts = ShadowToast.shownToastCount();
        search(new Intent().putExtra(Impirial_resultactivity.extraImageSearch, image.getPath()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void noLinkShowsTheFailImageAndOfflineTheNetworkFailImage() throws Exception {
        // An empty file gets no link from the server, which shows the fail image.
        Files.write(image.toPath(), new byte[0]);
        assertFailImage(search(new Intent().putExtra(Impirial_resultactivity.extraImageSearch, image.getPath())), R.drawable.fail);

        // An address nothing answers at, with no active network, shows the network fail image
        // instead.
        Impirial_resultactivity.searchUploadUrl = "http://127.0.0.1:1/searchbyimage/upload";
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFailImage(search(new Intent().putExtra(Impirial_resultactivity.extraImageSearch, image.getPath())), R.drawable.network_fail);
        // A URL without scheme or host can't be reached either and also gives the network fail
        // image.
        Impirial_resultactivity.searchUploadUrl = "searchbyimage/upload";
        assertFailImage(search(new Intent().putExtra(Impirial_resultactivity.extraImageSearch, image.getPath())), R.drawable.network_fail);

        Impirial_resultactivity missing = Robolectric.buildActivity(Impirial_resultactivity.class,
                new Intent().putExtra(Impirial_resultactivity.extraImageSearch, "/no/such/crop.jpg")).setup().get();
        // A missing input file starts no search task at all.
        assertNull(missing.searchTask);
    }

    @Test
    public void aboutPageLoadsWithoutUploadAndRefreshGoesToItsBase() throws Exception {
        // The upload URL points nowhere, so the about page loading shows that it needs no upload.
        Impirial_resultactivity.searchUploadUrl = "http://127.0.0.1:1/searchbyimage/upload";
        Impirial_resultactivity about = search(new Intent().putExtra(Impirial_resultactivity.extraMoreInfo, true));
        WebView web = about.findViewById(R.id.webResult);
        assertEquals(ABOUT, shadowOf(web).getLastLoadedUrl());
        about.findViewById(R.id.web_refresh).performClick();
        assertEquals("https://maker-site.example/imagehunter", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void longPressOnAnImageSavesItAndRefusesDataAddresses() throws Exception {
        Impirial_resultactivity result = search(new Intent().putExtra(Impirial_resultactivity.extraMoreInfo, true));
        DownloadManager downloads = (DownloadManager) result.getSystemService(Context.DOWNLOAD_SERVICE);

        // An image hit is saved through DownloadManager into Pictures/Image Hunter, under a name
        // of 14 digits.
        longPress(result, WebView.HitTestResult.IMAGE_TYPE, "https://images.example/cat.jpg");
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://images.example/cat.jpg", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath()
                .matches(".*/Pictures/Image Hunter/\\d{14}\\.jpg"));

        // A data: address is refused with a toast and adds no download request, so the count stays
        // 1.
        longPress(result, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "data:image/png;base64,AAAA");
        assertEquals("Please wait for the image to fully load", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    /** Starts the screen and waits for its search task to show its result. */
    private static Impirial_resultactivity search(Intent intent) throws Exception {
        Impirial_resultactivity result = Robolectric.buildActivity(Impirial_resultactivity.class, intent).setup().get();
        result.searchTask.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        return result;
    }

    private static void assertFailImage(Impirial_resultactivity result, int drawable) {
        ImageView shown = result.findViewById(R.id.resultImage);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // getCreatedFromResId tells which drawable resource the image view shows.
        assertEquals(drawable, shadowOf(shown.getDrawable()).getCreatedFromResId());
        // The web view is hidden whenever a fail image is shown.
        assertEquals(View.GONE, result.findViewById(R.id.webResult).getVisibility());
    }

    /** A long press on the page where the hit test finds an image (the web engine answers it with
     *  the view's context menu); OK in the dialog. */
    private static void longPress(Impirial_resultactivity result, int type, String address) {
        WebView web = result.findViewById(R.id.webResult);
        // Sets what the view's hit test returns, which the screen reads to decide whether and what
        // to save.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, address));
        web.showContextMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save Image", shadowOf(dialog).getTitle());
        // The positive button confirms the save, and idling runs whatever the click posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
