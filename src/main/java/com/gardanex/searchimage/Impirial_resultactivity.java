/*
 * Uploads a local image as a multipart POST to an image-search endpoint and shows the returned
 * results page in a WebView, or shows an about page when launched with the more-info flag.
 * onCreate picks the mode from intent extras and starts ImageSearchTask. The task's doInBackground
 * does the upload and keeps the reply text in responseHtml; onPostExecute pulls a link out of that
 * text and sets up the WebView with back, forward, stop and refresh buttons. The activity and the
 * task share one WebView, found by R.id.webResult. A long press on an image in the page offers to
 * save it through DownloadManager, and the chosen URL is handed over through the imageUrl field.
 */
package com.gardanex.searchimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ResultActions;

public class Impirial_resultactivity extends Activity {


    /**
     * Intent extra keys: extraImageSearch carries the image's file path, and extraMoreInfo carries
     * a boolean that picks the about page instead of an upload.
     */
    public static String extraImageSearch = "extra_image_search";
    public static String extraMoreInfo = "extra_more_info";
    /**
     * Where uploadImage sends the image; a setting, so that a run can point it at another server.
     */
    public static String searchUploadUrl = "https://www.google.com/searchbyimage/upload";
    /**
     * Kept so onBackPressed can cancel the running task; it stays null when onCreate returns early
     * because the image file is missing.
     */
    ImageSearchTask searchTask;
    private GoogleApiClient apiClient;
    private WebView webView;
    /**
     * Written by onCreateContextMenu from the hit test and read by SaveImageClickListener only
     * when the dialog's OK button is pressed.
     */
    String imageUrl = "";

    /**
     * Queues the image at url for DownloadManager to save. A "data:" url, an image not yet
     * loaded from the web, is refused with a toast, and nothing is queued.
     */
    public void saveImage(final String url) {
        File file = new File(Environment.getExternalStorageDirectory() + "/ImageHunter");
        if (url.startsWith("data:")) {
            Toast.makeText(getApplicationContext(), "Please wait for the image to fully load", Toast.LENGTH_LONG).show();
            return;
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The download lands in the public Pictures directory under "Image Hunter", named from the
        // current time as yyyyMMddHHmmss followed by .jpg, and roaming is not allowed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Image Hunter")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Image Hunter/" + new SimpleDateFormat("yyyyMMddHHmmss'.jpg'").format(new Date()));
        downloadManager.enqueue(request);
    }

    /**
     * True only when there is an active network that reports itself connected; showResult uses
     * this to choose between the general and the network failure image.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        if (this.searchTask != null) {
            this.searchTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        Intent intent = getIntent();

        String absolutePath = intent.getStringExtra(extraImageSearch);

        webView = (WebView) findViewById(R.id.webResult);
        registerForContextMenu(webView);

        // In more-info mode no file is read, so the path argument is a placeholder and the task
        // only builds the about URL.
        if (intent.getBooleanExtra(extraMoreInfo, false)) {

            try {
                searchTask = new ImageSearchTask("a" , webView, true);
                searchTask.execute();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        } else {
            // Needs the extraImageSearch extra whenever the flag is false, since new File rejects
            // a null path; a path with no file behind it shows nothing and starts no task.
            File file = new File(absolutePath);
            if (!file.exists()) {
                return;
            }

            try {
                searchTask = new ImageSearchTask(file.getAbsolutePath(), webView, false);
                searchTask.execute();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result != null) {
                // Only a long press on an image offers the save dialog.
                switch (result.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        imageUrl = result.getExtra();
                        // Cancel dismisses with no listener; OK runs SaveImageClickListener, which
                        // saves whatever imageUrl holds at that moment.
                        new AlertDialog.Builder(this).setTitle("Save Image").setMessage("Would you like to save this image to your gallery?").setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new SaveImageClickListener()).create().show();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is no history does it fall
        // through, and then onBackPressed cancels the task.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must connect before the view action starts; onStop ends the same action and
        // only then disconnects.
        apiClient.connect();
        // App Indexing view action for this page
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Result Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.gardanex.searchimage/http/host/path")
        );
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The action is rebuilt with the same title and URIs used in onStart, so the end call
        // matches the started view.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Result Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.gardanex.searchimage/http/host/path")
        );
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
    }

    class SaveImageClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            saveImage(imageUrl);
        }
    }

    public class ImageSearchTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The boundary is built once per task from the current time and separates every part of
         * the multipart body in uploadImage.
         */
        private String boundary = ("---------------------------" + System.currentTimeMillis());
        private String boundaryDashes = "--";
        private Exception error = null;
        private String filePath = "";
        private HttpURLConnection connection = null;
        File imageFile;
        FrameLayout backgroundLayout;
        public ProgressBar progressBar;
        public String searchUrl;
        private ImageView spinner;
        private TextView backButton;
        private TextView forwardButton;
        private TextView refreshButton;
        private TextView stopButton;
        private WebView webView;
        private Boolean showAbout;

        public ImageSearchTask(String filePath, WebView webView, Boolean showAbout) throws UnsupportedEncodingException {
            this.filePath = filePath;
            this.webView = webView;
            imageFile = new File(filePath);
            this.showAbout = showAbout;
        }

        /**
         * Largest read per pass while copying the image into the request, 1048576 bytes (1 MiB).
         */
        int chunkSize = 1048576;
        String responseHtml = "";

        /**
         * In about mode it only stores the about URL in responseHtml. Otherwise it POSTs the file
         * as the form part "encoded_image" and stores the whole reply as one string. It returns
         * true on every path, so showResult judges success from the text in responseHtml rather
         * than from the result.
         */
        protected Boolean uploadImage(Void... params) {
            if(showAbout)
                responseHtml = "https://maker-site.example/imagehunter/about";
            else {
                FileInputStream fileInputStream = null;
                DataOutputStream fileOutputStream = null;

                File file = new File(this.filePath);
                try {
                    fileInputStream = new FileInputStream(file);
                    URL url = new URL(searchUploadUrl);

                    this.connection = (HttpURLConnection) url.openConnection();
                    this.connection.setDoInput(true);
                    this.connection.setDoOutput(true);
                    this.connection.setUseCaches(false);
                    this.connection.setRequestMethod("POST");

                    this.connection.setRequestProperty("Connection", "Keep-Alive");
                    this.connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.97 Safari/537.11");
                    this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    this.connection.setRequestProperty("Accept", "text/plain");

                    // Multipart form body with the image as "encoded_image"
                    fileOutputStream = new DataOutputStream(connection.getOutputStream());
                    fileOutputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    // The image_url field is sent empty; its blank value line comes before the
                    // next boundary.
                    fileOutputStream.writeBytes("Content-Disposition: form-data; name=\"image_url\"\r\n\r\n\r\n" + this.boundaryDashes + this.boundary + "\r\n");
                    fileOutputStream.writeBytes(("Content-Disposition: form-data; name=\"encoded_image\"; filename=\"upload.jpg\"") + "\r\n");
                    fileOutputStream.writeBytes(("Content-Type: image/jpeg") + "\r\n");
                    fileOutputStream.writeBytes("\r\n");

                    // The first read is sized by available(), capped at chunkSize; the buffer is
                    // allocated once with this size.
                    int fileAvailable = fileInputStream.available();

                    int bytesRead;
                    byte[] buffer;
                    int chunkSize = Math.min(fileAvailable, this.chunkSize);

                    buffer = new byte[chunkSize];
                    bytesRead = fileInputStream.read(buffer, 0, chunkSize);
                    // For a 2.5 MiB file the loop writes 1 MiB, 1 MiB and 0.5 MiB. After that
                    // available() is 0, a zero-length read returns 0, and the loop stops. An empty
                    // file writes nothing.
                    while (bytesRead > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        chunkSize = Math.min(fileInputStream.available(), this.chunkSize);
                        bytesRead = fileInputStream.read(buffer, 0, chunkSize);
                    }

                    fileOutputStream.writeBytes("\r\n");
                    fileOutputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    fileOutputStream.writeBytes(("Content-Disposition: form-data; name=\"image_content\"") + "\r\n");
                    fileOutputStream.writeBytes("\r\n");
                    fileOutputStream.writeBytes("\r\n");
                    fileOutputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    fileOutputStream.writeBytes(("Content-Disposition: form-data; name=\"filename\"") + "\r\n");
                    fileOutputStream.writeBytes("\r\n");
                    fileOutputStream.writeBytes("\r\n");
                    fileOutputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    fileOutputStream.writeBytes(("Content-Disposition: form-data; name=\"hl\"") + "\r\n");
                    fileOutputStream.writeBytes("\r\n");
                    fileOutputStream.writeBytes(("en") + "\r\n");
                    // The closing boundary carries trailing dashes to end the multipart body, and
                    // the hl field sets the language to en.
                    fileOutputStream.writeBytes(this.boundaryDashes + this.boundary + this.boundaryDashes + "\r\n");

                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    // If opening, writing or sending fails, responseHtml is still empty, so
                    // showResult falls to the failure image.
                    return true;
                }

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined without separators, so a link split across lines is still
                    // found by the indexOf search in showResult.
                    for (String line = reader.readLine(); true; line = reader.readLine()) {
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    reader.close();
                    this.responseHtml = sb.toString();
                } catch (IOException e) {

                }
            }

            return  true;
        }

        /**
         * Each button is enabled and colored white only if the WebView has history in that
         * direction, and it is purpel when disabled; it is called on page start, page finish and
         * stop.
         */
        public void updateNavButtons() {
            if (webView.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }
            backButton.setTextColor(getResources().getColor(backButton.isEnabled() ? R.color.white : R.color.purpel));

            if (webView.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }
            forwardButton.setTextColor(getResources().getColor(forwardButton.isEnabled() ? R.color.white : R.color.purpel));
        }

        /**
         * Chooses one of three outcomes from responseHtml: a results link, the about URL, or
         * neither, in which case the failure screen is shown.
         */
        protected void showResult(Boolean result) {
            if (result) {
                WebView webView;
                String url = this.responseHtml;
                // The response links to the results page as HREF="...">here
                int indexHref = url.indexOf("HREF=\"") + 6;
                int indexEndTag = url.indexOf("\">here");
                // Both markers must be present, because indexOf returns -1 for a missing one and
                // the computed indices would then be meaningless.
                if (url.contains("HREF=\"") && url.contains("\">here")) {
                    url = url.substring(indexHref, indexEndTag);
                    setupWebView(url);

                    webView = (WebView) findViewById(R.id.webResult);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    webView.loadUrl(url);
                    progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    spinner.clearAnimation();
                    backgroundLayout.setVisibility(View.GONE);
                    findViewById(R.id.web_buttons).setVisibility(View.VISIBLE);

                    // Called only in the results branch, after the page and buttons are visible.
                    if (ResultActions.shouldRun(getApplicationContext())) {
                        ResultActions.run(getApplicationContext());
                    }

                } else if (url.contains("https://maker-site.example/imagehunter")) {
                    setupWebView("https://maker-site.example/imagehunter");
                    webView = (WebView) findViewById(R.id.webResult);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    webView.loadUrl(url);
                    progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    spinner.clearAnimation();
                    backgroundLayout.setVisibility(View.GONE);
                    findViewById(R.id.web_buttons).setVisibility(View.VISIBLE);
                } else {
                    webView = (WebView) findViewById(R.id.webResult);
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.web_buttons);
                    backgroundLayout.setVisibility(View.GONE);
                    ImageView iv = (ImageView) findViewById(R.id.resultImage);
                    iv.setVisibility(View.VISIBLE);
                    if (isNetworkAvailable()) {
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.fail));
                    } else {
                        iv.setImageDrawable(getResources().getDrawable(R.drawable.network_fail));
                    }
                    webView.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                }

            }
        }


        /**
         * Must run before the buttons are used, since it looks up the button views and attaches
         * their listeners. It also records searchUrl for refresh and then loads that URL.
         */
        public void setupWebView(String url) {
            this.searchUrl = url;

            this.backButton = (TextView) findViewById(R.id.web_back);
            this.forwardButton = (TextView) findViewById(R.id.web_forward);
            this.stopButton = (TextView) findViewById(R.id.web_stop);
            this.refreshButton = (TextView) findViewById(R.id.web_refresh);

            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontawesome-webfont.ttf");

            this.backButton.setTypeface(font);
            this.forwardButton.setTypeface(font);
            this.stopButton.setTypeface(font);
            this.refreshButton.setTypeface(font);

            this.backButton.setText(getResources().getString(R.string.fa_web_back));
            this.backButton.setTextColor(getResources().getColor(R.color.white));
            this.forwardButton.setText(getResources().getString(R.string.fa_web_forward));
            this.forwardButton.setTextColor(getResources().getColor(R.color.white));
            this.stopButton.setText(getResources().getString(R.string.fa_web_stop));
            this.stopButton.setTextColor(getResources().getColor(R.color.white));
            this.refreshButton.setText(getResources().getString(R.string.fa_web_refresh));
            this.refreshButton.setTextColor(getResources().getColor(R.color.white));

            this.backButton.setOnClickListener(new BackClickListener());
            this.forwardButton.setOnClickListener(new ForwardClickListener());
            this.stopButton.setOnClickListener(new StopClickListener());
            this.refreshButton.setOnClickListener(new ReloadClickListener());

            this.webView.getSettings().setJavaScriptEnabled(true);

            final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
            // The bar reappears whenever a new load reports under 100 while the bar is hidden, and
            // it is hidden again at exactly 100.
            this.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress < 100 && bar.getVisibility() == View.GONE) {
                        bar.setVisibility(View.VISIBLE);
                    }

                    bar.setProgress(newProgress);
                    if (newProgress == 100) {
                        bar.setVisibility(View.GONE);
                    }
                }
            });
            this.webView.setWebViewClient(new NavigationClient());

            // Both history buttons start disabled until NavigationWebViewClient calls
            // updateNavButtons on the first page event.
            this.backButton.setEnabled(false);
            this.backButton.setTextColor(getResources().getColor(R.color.purpel));
            this.forwardButton.setEnabled(false);
            this.forwardButton.setTextColor(getResources().getColor(R.color.purpel));

            this.webView.loadUrl(this.searchUrl);
        }


        /**
         * Runs on the UI thread before doInBackground; it shows the background overlay and spins
         * the spinner, which showResult later stops.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            this.backgroundLayout = (FrameLayout) findViewById(R.id.background);
            this.backgroundLayout.setVisibility(View.VISIBLE);

            this.spinner = (ImageView) findViewById(R.id.spinner);
            this.spinner.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_center));
        }

        /**
         * Adds nothing to NavigationWebViewClient; it is the type that setupWebView installs.
         */
        class NavigationClient extends NavigationWebViewClient {
        }

        /**
         * Keeps every followed link inside this WebView by loading it here and returning true, and
         * refreshes the history buttons as pages start and finish.
         */
        public class NavigationWebViewClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateNavButtons();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateNavButtons();
            }
        }

        class BackClickListener implements View.OnClickListener {
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }

        class ForwardClickListener implements View.OnClickListener {
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        }

        class StopClickListener implements View.OnClickListener {
            public void onClick(View view) {
                webView.stopLoading();
                updateNavButtons();
            }
        }

        /**
         * Loads searchUrl again, the page set in setupWebView, rather than the page currently
         * shown.
         */
        class ReloadClickListener implements View.OnClickListener {
            public void onClick(View view) {
                webView.loadUrl(searchUrl);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return uploadImage(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }
    }

}
