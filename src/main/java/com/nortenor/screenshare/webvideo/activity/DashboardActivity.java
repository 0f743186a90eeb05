/*
 * Runs the main screen of a browser that finds downloadable media on web pages and casts to TV
 * devices on the local network. The WebView's PageWebViewClient starts a ContentSearch for each
 * loaded resource and scans each finished page, filling the shared MediaRegistry.collection, which
 * is replaced on every page start and mirrored by the floating download buttons. Requests are
 * screened by an AdBlocker that is read from, or written to, the app's files directory. Cast
 * devices come from a bound CastDeviceSearchServices that Wi-Fi broadcasts start and stop while
 * the activity is resumed, and a chosen device is connected through deviceListener and kept in
 * AppConfig.connectedDevice. onCreate must set appContext and the dialog helpers before bindViews,
 * which wires every view and listener.
 */
package com.nortenor.screenshare.webvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anthonycr.progress.AnimatedProgressBar;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.device.ConnectableDeviceListener;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.DeviceService;
import com.castsdk.service.command.ServiceCommandError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.nortenor.screenshare.webvideo.R;
import com.nortenor.screenshare.webvideo.app.MyApplication;
import com.nortenor.screenshare.webvideo.nativeTemplate.TemplateView;
import com.nortenor.screenshare.webvideo.services.CastDeviceSearchServices;
import com.nortenor.screenshare.webvideo.utils.AdsUtils;
import com.nortenor.screenshare.webvideo.utils.AppConfig;
import com.nortenor.screenshare.webvideo.utils.AppUtils;
import com.nortenor.screenshare.webvideo.utils.DialogHelper;
import com.nortenor.screenshare.webvideo.utils.ShareUtils;
import com.nortenor.screenshare.webvideo.utils.StopCastDialogHelper;
import com.nortenor.screenshare.webvideo.utils.TreeUriStore;
import com.nortenor.screenshare.webvideo.web.Grabber.AdBlocker;
import com.nortenor.screenshare.webvideo.web.Grabber.ContentSearch;
import com.nortenor.screenshare.webvideo.web.Grabber.CustomSearch;
import com.nortenor.screenshare.webvideo.web.Grabber.URLAddFilter;

import adapters.DeviceAdapter;
import adstyle.NativeAdStyle;
import inspection.InspectionTracker;
import media.MediaCollection;
import media.MediaItem;
import registry.MediaRegistry;
import storage.StoragePaths;
import suggestions.SuggestionAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.jsoup.Jsoup;

import toast.StyledToast;
import toast.ToastStyle;

/**
 * One activity serves as both the home grid and the browser; the two are swapped by
 * switchToWebView and setWebViewVisible, not by separate screens.
 */
public class DashboardActivity extends AppCompatActivity {

    NavigationView navView;
    RelativeLayout bottomWebLayout;
    ImageView menuButton, searchCancelButton, homeBottomButton, reloadButton, backButton, forwardButton;
    /**
     * Read only by needsStoragePermission, and only on API 23 and above.
     */
    String[] requiredPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
    WebView webView;
    TemplateView adsContainer;
    AutoCompleteTextView searchBar;
    FloatingActionButton downloadFab, downloadVideoFab, downloadImagesFab;
    TextView downloadVideoCountText, downloadImagesCountText;
    Context appContext;
    private DashboardActivity dashboardInstance;
    private ClipboardManager clipboardManager;
    ConstraintLayout homeView;
    LinearLayout webLayout;
    CountDownTimer progressTimer;
    /**
     * Boxed Boolean that starts null; bindViews sets it to false before resetDownloadButtons reads
     * it, because unboxing a null value would throw.
     */
    Boolean fabMenuOpen;
    AnimatedProgressBar loadingProgressBar;
    LinearLayout instaShortcut, fbShortcut, googleShortcut, veohShortcut, snagFilmsShortcut, tedShortcut, imdbShortcut, twitchShortcut;
    ImageView castOffIcon, castOnIcon;
    DrawerLayout drawerLayout;
    /**
     * Cleared on every onPageStarted; while true, onPageFinished still records the page title but
     * skips the progress stop, the button refresh and the page scan.
     */
    private boolean pageFinishSuppressed;
    final String instagramUrl = "https://www.instagram.com";
    final String facebookUrl = "https://www.facebook.com/home.php";
    final String googleUrl = "https://www.google.com";
    final String veohUrl = "http://www.veoh.com";
    final String snagFilmsUrl = "http://www.snagfilms.com";
    final String twitchUrl = "https://www.twitch.tv";
    final String imdbUrl = "https://www.imdb.com";
    final String tedUrl = "https://www.ted.com";
    /**
     * Captured in onCreate and written back as the process-wide HttpsURLConnection default each
     * time a ContentSearch reports that it has finished inspecting a URL.
     */
    private SSLSocketFactory defaultSslSocketFactory;
    private AdBlocker adBlocker;
    private TreeUriStore treeUriStore;
    /**
     * readIntentExtras leaves this as the last extra key it examined; sharedText holds the shared
     * text extra, or stays empty when none was present.
     */
    private String intentExtraKey = "";
    private boolean exitPending = false;
    String sharedText = "";
    /**
     * Only cancelled and cleared here, at each page start.
     */
    Timer pageTimer = null;
    RecyclerView deviceRecycler;
    TextView noDevicesText;
    protected Dialog pairDialog, pairingCodeDialog;
    Dialog deviceListDialog;
    /**
     * tvDevices is the deduplicated list that the device dialog shows and MyApplication publishes;
     * discoveredDevices records every onDeviceAdded call, duplicates included.
     */
    public ArrayList<ConnectableDevice> tvDevices = new ArrayList<>();
    public ArrayList<ConnectableDevice> discoveredDevices = new ArrayList<>();
    protected DeviceAdapter deviceAdapter;
    LinearLayout refreshProgressLayout;
    private CastDeviceSearchServices castSearchService;
    /**
     * Tracks whether searchServiceConnection is bound; startDeviceSearch binds only while this is
     * false, and stopDeviceSearch always resets it.
     */
    private boolean deviceServiceBound = false;
    StopCastDialogHelper castDialogHelper;
    DialogHelper networkHelper;


    /**
     * Returns the download controls to their empty state at each page start. It closes the
     * speed-dial first so the child buttons and counts are hidden, then disables all three buttons
     * and zeroes both counts.
     */
    private void resetDownloadButtons() {
        if (fabMenuOpen) toggleFabMenu();
        downloadFab.setEnabled(false);
        downloadFab.setClickable(false);
        downloadVideoCountText.setText("0");
        downloadImagesCountText.setText("0");
        downloadImagesFab.setEnabled(false);
        downloadVideoFab.setEnabled(false);
    }

    private void refreshDownloadButtons() {
        // Only ever enables controls; disabling happens only in resetDownloadButtons, so within
        // one page the buttons and counts only grow. Audio alone enables just the main button: 2
        // audios and 0 videos leave the video button disabled.
        if (MediaRegistry.collection.getVideos().size() > 0 || MediaRegistry.collection.getAudios().size() > 0 || MediaRegistry.collection.getImages().size() > 0) {
            enableDownloadButton();
            enableDownloadFab();
        }
        if (MediaRegistry.collection.getVideos().size() > 0) {
            enableVideoFab();
            updateVideoCount();
        }
        if (MediaRegistry.collection.getImages().size() > 0) {
            enableImagesFab();
            updateImageCount();
        }
    }

    private void enableDownloadButton() {
        enableDownloadFab();
    }

    private void enableDownloadFab() {
        downloadFab.setEnabled(true);
        downloadFab.setClickable(true);
    }

    private void enableImagesFab() {
        enableDownloadFab();
        downloadImagesFab.setEnabled(true);
        downloadImagesFab.setClickable(true);
    }

    private void enableVideoFab() {
        enableDownloadFab();
        downloadVideoFab.setEnabled(true);
        downloadVideoFab.setClickable(true);
    }

    /**
     * Runs after a page finishes and looks for media that resource-level inspection cannot see,
     * reading the whole rendered document through JavaScript. Both branches are chosen by the
     * current address bar text, and their results arrive asynchronously in WebView callbacks.
     */
    private void scanPageForMedia() {
        if (searchBar.getText().toString().contains("facebook.com")) {
            String js = "(function() {return document.getElementsByTagName('html')[0].outerHTML;})();";
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String html) {
                    if (html != null) {
                        try {
                            // evaluateJavascript returns the script result JSON-encoded, so the
                            // HTML arrives as a quoted, escaped string; the lenient JsonReader
                            // unwraps it into plain markup before Jsoup parses it.
                            JsonReader jr = new JsonReader(new StringReader(html));
                            jr.setLenient(true);

                            try {
                                if (jr.peek() == JsonToken.STRING) {
                                    String htmlContent = jr.nextString();

                                    if (htmlContent != null) {
                                        // Takes the content attribute of the first og:video meta
                                        // tag. If the page has none, first() yields null, the call
                                        // throws, the outer catch absorbs it and the collection is
                                        // left as it was.
                                        String video = Jsoup.parse(htmlContent).select("meta[property=\"og:video\"]").first().attr("content");
                                        // Empties the collection before adding, so on success this
                                        // page ends with exactly one entry, of type video.
                                        MediaRegistry.collection.replaceAll(new ArrayList<>());
                                        MediaRegistry.collection.addVideo(null, video, "Video", null, "video");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateImageCount();
                                                refreshDownloadButtons();
                                            }
                                        });

                                    }

                                }
                            } catch (IOException e) {
                            }


                        } catch (Exception e) {

                        }
                    }
                }
            });
        }

        // customised_searches holds address fragments; a plain substring match against the address
        // bar selects the per-site CustomSearch path, whichever fragment matches first.
        String[] customisedSearches = appContext.getResources().getStringArray(R.array.customised_searches);
        boolean usingCustomisedSearch = false;

        for (String customisedSite : customisedSearches) {
            if (searchBar.getText().toString().contains(customisedSite)) {
                usingCustomisedSearch = true;
                break;
            }
        }
        if (usingCustomisedSearch) {
            String js = "(function() {return document.getElementsByTagName('html')[0].outerHTML;})();";
            webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String html) {
                    // html is passed on still JSON-encoded, exactly as the WebView delivered it.
                    List<MediaItem> videos = CustomSearch.Search(appContext, searchBar.getText().toString(), html);

                    // A fresh collection replaces the current one only when something was found,
                    // so an empty result keeps what ContentSearch already gathered; entries with a
                    // null or empty URL are skipped, and m3u8 streams are recorded with that type.
                    if (videos.size() > 0) MediaRegistry.collection = new MediaCollection();

                    for (MediaItem media : videos) {
                        if (media.getUrl() != null && !media.getUrl().isEmpty()) {
                            if (media.isM3u8()) {
                                MediaRegistry.collection.addVideo(null, media.getUrl(), "Video", null, "m3u8");
                            } else {
                                if (MediaRegistry.collection == null) MediaRegistry.collection = new MediaCollection();
                                MediaRegistry.collection.addVideo(null, media.getUrl(), "Video", null, "video");
                            }
                        }
                    }

                    // Update UI to reflect added video sources.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateImageCount();
                            refreshDownloadButtons();
                        }
                    });
                }
            });
        }
    }


    /**
     * Reads the URL of the next history entry before moving, so the address bar shows the
     * destination at once; onPageStarted later rewrites it with the URL actually loaded.
     * canGoForward guarantees that the entry at current index plus one exists in the copied list.
     */
    private void goForwardPage() {
        if (webView.canGoForward()) {
            WebBackForwardList history = webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            String forwardUrl = history.getItemAtIndex(currentIndex + 1).getUrl();
            webView.goForward();
            searchBar.setText(forwardUrl);
        }
    }

    /**
     * Mirror of goForwardPage that uses the entry at current index minus one; canGoBack guarantees
     * that entry exists.
     */
    private void goBackPage() {
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            webView.goBack();
            searchBar.setText(backUrl);
        }
    }

    /**
     * reqFor travels as the fragment request extra and title as the screen title; openImages and
     * openVideos differ only in these two values.
     */
    private void openAudios() {
        String title = getResources().getString(R.string.menu_audios);
        String reqFor = "Audios";
        openMediaList(title, reqFor);
    }

    private void openImages() {
        String title = getResources().getString(R.string.menu_images);
        String reqFor = "Images";
        openMediaList(title, reqFor);
    }

    /**
     * Walks the launch intent's extra keys until it meets EXTRA_TEXT. sharedText is reset at every
     * step and filled only for that key, so it ends empty when no text was shared. Keys A then
     * EXTRA_TEXT leave intentExtraKey as EXTRA_TEXT and sharedText as its value.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            Set<String> keyset = getIntent().getExtras().keySet();
            Iterator<String> iterator = keyset.iterator();
            while (iterator.hasNext()) {
                intentExtraKey = iterator.next();
                sharedText = "";
                if (intentExtraKey.equals(Intent.EXTRA_TEXT)) {
                    sharedText = getIntent().getExtras().getString(intentExtraKey);
                    break;
                }
            }
        }
    }

    private void openVideos() {
        String title = getResources().getString(R.string.menu_videos);
        String reqFor = "Videos";
        openMediaList(title, reqFor);
    }

    /**
     * Wires the home shortcuts, the address bar, and the download and cast buttons; bindViews
     * calls it only after every view used here has been found.
     */
    private void bindClickListeners() {

        // Each shortcut goes through openSiteUrl, which loads the site, fills the address bar and
        // swaps to the browser.
        instaShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(instagramUrl);

            }
        });

        fbShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(facebookUrl);

            }
        });
        googleShortcut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSiteUrl(googleUrl);
            }
        });

        veohShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(veohUrl);
            }
        });

        snagFilmsShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(snagFilmsUrl);
            }
        });

        twitchShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(twitchUrl);
            }
        });

        imdbShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(imdbUrl);
            }
        });

        tedShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSiteUrl(tedUrl);
            }
        });


        // The main button only opens or closes the speed-dial; it stays disabled until the current
        // page has produced media.
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFabMenu();
            }
        });

        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddressText("");
            }
        });

        // When focus lands on the bar while it shows the home label, the bar is cleared so typing
        // starts fresh; any real address is kept for editing.
        searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && searchBar.getText().toString().equals(getResources().getString(R.string.home))) {
                    setAddressText("");
                }
            }
        });

        searchBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled and consumed, so one press submits
                // once; other keys return false so normal typing still works.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    submitSearch();
                    switchToWebView(true);
                    return true;
                }
                return false;
            }
        });

        // Each child button opens the pager screen with a type extra of VIDEO or IMAGE.
        downloadVideoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, ViewPagerActivity.class);
                intent.putExtra("type", "VIDEO");
                startActivity(intent);
            }
        });
        downloadImagesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, ViewPagerActivity.class);
                intent.putExtra("type", "IMAGE");
                startActivity(intent);
            }
        });

        // Picking a suggestion submits the text it placed in the bar, the same way Enter does.
        searchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submitSearch();
                switchToWebView(true);
            }
        });

        // Device discovery needs Wi-Fi, so without it the user gets the Wi-Fi disconnected dialog
        // with a path to the Wi-Fi settings instead of the device list.
        castOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.isWifiConnected(appContext)) {
                    showDeviceListDialog();
                } else {
                    networkHelper.showWifiDisconnectedDialog(appContext, new DialogHelper.SettingsListener() {
                        @Override
                        public void onGoToSettings(Dialog d) {
                            AppUtils.openWifiSettings(appContext);
                        }
                    });
                }
            }
        });

        castOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                castDialogHelper.showStopCastDialog(appContext, new StopCastDialogHelper.StopCastListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {

                        // Disconnects only a device that still reports connected, then redraws the
                        // icon from whatever AppConfig now holds.
                        if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) {
                            AppConfig.connectedDevice.disconnect();
                        }
                        updateCastIcon();

                        dialog.dismiss();

                    }
                });
            }
        });

    }

    private void toggleDrawer() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else drawerLayout.openDrawer(GravityCompat.START);

    }

    /**
     * Must run before any ContentSearch finishes, since onFinishedInspectingURL writes this value
     * back as the default.
     */
    private void loadDefaultSslFactory() {
        defaultSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /**
     * Restores a serialized AdBlocker from ad_filters.dat in the app files directory, or creates
     * one and writes it there on first run. Any read or write failure, including a stored class
     * that no longer resolves, falls back to a fresh AdBlocker, so adBlocker is set before
     * shouldBlockUrl can run. The filter update then runs in the background.
     */
    private void loadAdFilters() {
        // Load the initial ad filters.
        File adFilterFile = new File(appContext.getFilesDir(), "ad_filters.dat");
        try {
            // Does file exist in memory?
            if (adFilterFile.exists()) {
                Log.d("debug", "file exists");
                // Load ad filters from file.
                try (FileInputStream fis = new FileInputStream(adFilterFile);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    adBlocker = (AdBlocker) ois.readObject();
                }
            } else {
                // Create new.
                adBlocker = new AdBlocker();
                Log.d("debug", "file not exists");
                // Save to file.
                FileOutputStream fos = new FileOutputStream(adFilterFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(adBlocker);
                oos.close();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            adBlocker = new AdBlocker();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            adBlocker = new AdBlocker();
        }

        // Update filters.
        updateAdBlockerFilters();

    }

    /**
     * Starts the load, then fills the bar and shows the browser, so the request is already under
     * way when the browser appears.
     */
    private void openSiteUrl(String url) {
        webView.loadUrl(url);
        searchBar.setText(url);
        switchToWebView(true);
    }

    /**
     * Creates the four folders named by StoragePaths. mkdir creates only the last path element, so
     * each parent must already exist; any failure is logged and otherwise ignored.
     */
    private void createStorageDirectories() {
        try {
            // Get image, video, and audio directory files.
            File videoDir = new File(StoragePaths.videoDirectory);
            File imageDir = new File(StoragePaths.imageDirectory);
            File audioDir = new File(StoragePaths.audioDirectory);
            File downloadDir = new File(StoragePaths.downloadDirectory);

            // Check that those directories exist, if not create them.
            createDirectoryIfMissing(videoDir);
            createDirectoryIfMissing(imageDir);
            createDirectoryIfMissing(audioDir);
            createDirectoryIfMissing(downloadDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTreeUriStore() {
        treeUriStore = new TreeUriStore(this);
    }

    /**
     * True as soon as one entry of requiredPermissions is not granted; always false below API 23,
     * where the check is skipped.
     */
    private boolean needsStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(appContext, p) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createDirectoryIfMissing(File dir) {
        if (!dir.exists()) dir.mkdir();
    }

    /**
     * Treats the bar text as an address when Patterns.WEB_URL matches all of it; otherwise it
     * rewrites the text into a web search URL. For example, funny cats fails the match and becomes
     * the search URL with q=funny%20cats, while a bare host name is loaded as typed.
     */
    private void submitSearch() {
        hideKeyboard();
        if (!Patterns.WEB_URL.matcher(searchBar.getText()).matches()) {
            searchBar.setText("https://www.google.com/search?q=" + Uri.encode(searchBar.getText().toString()));
        }
        webView.loadUrl(searchBar.getText().toString());
        // switch to WebView.
        setWebViewVisible(true);
    }

    /**
     * Opens the storage access screen instead of the media list when the read permission is
     * missing, and passes the same request and title extras in both cases.
     */
    private void openMediaList(String title, String reqFor) {
        Intent intent;

        if (!needsStoragePermission()) {
            intent = new Intent(appContext, MediaActivityNew.class);
        } else {
            Log.e("DashboardActivity", "onPermissionGranted title : " + title + " ----- reqFor : " + reqFor);
            intent = new Intent(appContext, StorageAccessActivity.class);
        }
        intent.putExtra(AppConfig.fragmentRequestKey, reqFor);
        intent.putExtra(AppConfig.titleExtraKey, title);
        startActivity(intent);
    }

    /**
     * Shows the home label in place of the index page address. An empty value hides the cancel
     * button and focuses the bar for typing; any other value shows the cancel button.
     */
    private void setAddressText(String url) {
        // Format for home page.
        if (url.equals(getResources().getString(R.string.index_page))) {
            url = getResources().getString(R.string.home);
        }
        // Show/hide search cancel button.
        if (url.equals("")) {
            searchCancelButton.setVisibility(View.INVISIBLE);
            searchBar.requestFocus();
        } else {
            searchCancelButton.setVisibility(View.VISIBLE);
        }
        searchBar.setText(url);
    }

    /**
     * Shows a styled success toast at the bottom of the screen for 5000 ms in the app's bundled
     * font.
     */
    private void showSuccessToast(String msg) {
        Typeface font = ResourcesCompat.getFont(this, R.font.ibr);
        StyledToast.Companion.show(this, "Success", msg, ToastStyle.SUCCESS, Gravity.BOTTOM, 5000L, font);
    }

    /**
     * Gives quick early feedback: the 1100 ms timer with a 1000 ms interval ticks only a time or
     * two, each tick adding 8 while progress is below 80, so the bar stays low until
     * stopLoadingProgress jumps it to 100.
     */
    private void startLoadingProgress() {
        loadingProgressBar.setProgress(0);

        progressTimer = new CountDownTimer(1100, 1000) {
            @Override
            public final void onFinish() {
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                if (loadingProgressBar.getProgress() < 80) {
                    loadingProgressBar.setProgress(loadingProgressBar.getProgress() + 8);
                }
            }
        }.start();
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The try covers a finish that arrives before any start, when progressTimer is still null. The
     * bar is shown full for 500 ms and then reset to 0 and hidden, using the calling thread's
     * looper, which is the main one for WebViewClient callbacks.
     */
    private void stopLoadingProgress() {
        try {
            progressTimer.cancel();
        } catch (Exception ignored) {

        }
        loadingProgressBar.setProgress(100);

        new Handler(Looper.myLooper()).postDelayed(() -> {
            loadingProgressBar.setProgress(0);
            loadingProgressBar.setVisibility(View.GONE);
        }, 500);
    }

    @SuppressLint("RestrictedApi")
    private void switchToWebView(boolean showWebView) {
        if (showWebView) {
            bottomWebLayout.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);
        } else {
            Log.e("DashboardActivity", "switchView else..: " + showWebView);
            webView.clearHistory();
            webView.clearCache(true);
            bottomWebLayout.setVisibility(View.GONE);
            homeView.setVisibility(View.VISIBLE);
            webView.loadUrl("about:blank");
            // Clear search bar.
            searchBar.setText("");
            webLayout.setVisibility(View.GONE);
            if (AppConfig.adsEnabled || AppConfig.testMode) {
                if (nativeAd != null) adsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opening shows both child buttons with their counts and hides the native ad; closing hides
     * them again and leaves the ad hidden.
     */
    private void toggleFabMenu() {
        if (!fabMenuOpen) {
            // Open Menu.
            downloadVideoFab.show();
            downloadImagesFab.show();
            downloadVideoCountText.setVisibility(View.VISIBLE);
            downloadImagesCountText.setVisibility(View.VISIBLE);
            adsContainer.setVisibility(View.GONE);
            fabMenuOpen = true;
        } else {
            // Close menu.
            downloadVideoFab.hide();
            downloadImagesFab.hide();
            downloadVideoCountText.setVisibility(View.GONE);
            downloadImagesCountText.setVisibility(View.GONE);
            fabMenuOpen = false;
        }
    }

    /**
     * Adds a discovered device to tvDevices only if it has at least one connected service name and
     * its IP address differs from every listed device, so a second announcement from the same
     * address is ignored. The list is then published to MyApplication and the dialog adapter is
     * notified, even when nothing was added.
     */
    private void updateTvList(ConnectableDevice device) {

        if (device != null && !TextUtils.isEmpty(device.getConnectedServiceNames())) {

            if (!discoveredDevices.isEmpty()) {

                if (!tvDevices.isEmpty()) {
                    boolean listed = false;
                    for (ConnectableDevice obj : tvDevices) {
                        if (obj.getIpAddress().toString().equals(device.getIpAddress().toString())) {
                            listed = true;
                        }
                    }
                    if (!listed) {
                        Log.e("DashboardActivity", "updateTVList: " + device.getIpAddress());
                        tvDevices.add(device);
                    }
                } else {
                    Log.e("DashboardActivity", "updateTVList device empty...");
                    tvDevices.add(device);
                }
            } else {
                Log.e("DashboardActivity", "updateTVList device temp empty...");
                tvDevices.add(device);
            }
            MyApplication.Companion.setConnectedDevices(tvDevices);

        }

        refreshDeviceList();

    }

    private void updateImageCount() {
        try {
            // Shows the count as " (n) ", for example " (3) "; the catch covers a null collection
            // and leaves the old text in place.
            downloadImagesCountText.setText(" (" + MediaRegistry.collection.getImages().size() + ") ");
        } catch (Exception ignored) {

        }
    }

    private void updateVideoCount() {
        try {
            downloadVideoCountText.setText(" (" + MediaRegistry.collection.getVideos().size() + ") ");
        } catch (Exception ignored) {

        }
    }

    /**
     * Unlike switchToWebView, this toggles only the bottom bar, progress bar and home view, and
     * leaves the WebView layout, its history and the ad untouched.
     */
    private void setWebViewVisible(boolean visible) {
        bottomWebLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        homeView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Drives the media lifecycle of each page: onPageStarted replaces the collection and resets
     * the buttons, onLoadResource inspects each resource, and onPageFinished refreshes the buttons
     * and runs scanPageForMedia. It also blocks matching ad requests and hands intent links to
     * other apps.
     */
    public class PageWebViewClient extends WebViewClient {
        // Handles loading new URLs within the WebView.

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }


        /**
         * Makes a parsed intent link browsable and clears its component and selector, so only apps
         * that accept browsable links can take it. An http or https scheme loads the browser
         * fallback URL extra in place; otherwise a resolving app is launched, or the fallback is
         * opened with ACTION_VIEW. A parse error, a missing scheme, or no app and no fallback ends
         * in the catch and returns false, so the WebView handles the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                try {
                    Context context = webView.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        PackageManager packageManager = context.getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (intent.getScheme().equals("https") || intent.getScheme().equals("http")) {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }

                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                        }
                        return true;
                    }

                } catch (Exception e) {
                    //not an intent uri
                }
                return false;

            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A substring pre-check: only URLs containing ad, banner or pop reach the AdBlocker
            // filters, and a URL containing download qualifies because it contains ad. A blocked
            // request gets an empty response with null MIME type, encoding and body instead of
            // network data.
            if ((url.contains("ad")) || (url.contains("banner")) || (url.contains("pop"))) {
                if (shouldBlockUrl(url)) {
                    return new WebResourceResponse(null, null, null);
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Skips inspection when URLAddFilter excludes the current address. Otherwise one
            // ContentSearch is started for each loaded resource; its callbacks add to the shared
            // collection and post their button updates through runOnUiThread.
            if (URLAddFilter.DoNotCheckIf(appContext, searchBar.getText().toString())) {
                return;
            }
            String pageUrl = view.getUrl();
            String pageTitle = view.getTitle();
            new ContentSearch(appContext, url, pageUrl, pageTitle) {
                @Override
                public void onAudioFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown) {
                    // Audio finds only refresh the buttons, because no audio count is shown.
                    MediaRegistry.collection.addAudio(headers, url, name, length, mime);
                    if (MediaRegistry.collection.getAudios().size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshDownloadButtons();
                            }
                        });
                    }
                }

                @Override
                public void onVideoFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown) {
                    // refreshDownloadButtons updates the video count itself whenever videos exist,
                    // so the image count call here only re-shows the current image total.
                    MediaRegistry.collection.addVideo(headers, url, name, length, mime);
                    if (MediaRegistry.collection.getVideos().size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateImageCount();
                                refreshDownloadButtons();
                            }
                        });
                    }
                }


                @Override
                public void onImageFound(String headers, String url, String name, String length, String mime, boolean isPlaylist, String fileSize, boolean lengthUnknown) {
                    try {
                        MediaRegistry.collection.addImage(headers, url, name, length, mime);
                        if (MediaRegistry.collection.getImages().size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateImageCount();
                                    refreshDownloadButtons();
                                }
                            });
                        }
                    } catch (Exception ignored) {

                    }
                }

                // Once a URL has been inspected, reinstates as the process-wide HttpsURLConnection
                // default the SSL socket factory captured in onCreate.
                @Override
                public void onFinishedInspectingURL(boolean finishedAll) {
                    // restore default ssl connection factory
                    HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslSocketFactory);
                }

                // InspectionTracker is reset at the start of each URL's inspection.
                @Override
                public void onStartInspectingURL() {
                    InspectionTracker.reset();
                }
            }.start();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The null guard covers a finish with no start before it, so setPageTitle always has a
            // collection to write to.
            if (MediaRegistry.collection == null) MediaRegistry.collection = new MediaCollection();

            MediaRegistry.collection.setPageTitle(view.getTitle());

            // The download button pulses only when it is enabled, that is, when this page has
            // produced media: a 300 ms Tada animation repeated five times.
            if (!pageFinishSuppressed) {
                stopLoadingProgress();
                refreshDownloadButtons();
                scanPageForMedia();
                // Pulse the download FAB so the user notices it is active.
                if (downloadFab.isEnabled()) {
                    YoYo.with(Techniques.Tada)
                            .duration(300)
                            .repeat(5)
                            .playOn(findViewById(R.id.downloadFab));
                }
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Order matters: the collection is replaced and the buttons are reset before any
            // resource of the new page is inspected, so media never carries over from one page to
            // the next. Clearing pageFinishSuppressed lets this page's finish run the full
            // refresh.
            startLoadingProgress();
            pageFinishSuppressed = false;
            super.onPageStarted(view, url, favicon);
            if (pageTimer != null) {
                pageTimer.cancel();
                pageTimer = null;
            }
            setAddressText(url);
            MediaRegistry.collection = new MediaCollection();
            resetDownloadButtons();
        }

    }

    /**
     * Finds every view, sets up the drawer and bottom bar, configures the WebView and then puts
     * the screen into its home state. It needs appContext to be set, and it loads the ad filters
     * so adBlocker exists before the first request is intercepted.
     */
    private void bindViews() {
        adsContainer = findViewById(R.id.adsContainer);
        webLayout = findViewById(R.id.fbLayout);
        drawerLayout = findViewById(R.id.drawerLayout);
        homeView = findViewById(R.id.homeView);
        instaShortcut = findViewById(R.id.app_insta);
        fbShortcut = findViewById(R.id.app_fb);
        googleShortcut = findViewById(R.id.appGoogle);
        veohShortcut = findViewById(R.id.app_veoh);
        snagFilmsShortcut = findViewById(R.id.app_snag_films);
        twitchShortcut = findViewById(R.id.app_twitch);
        imdbShortcut = findViewById(R.id.app_imdb);
        tedShortcut = findViewById(R.id.app_ted);
        menuButton = findViewById(R.id.icMenuButton);
        castOnIcon = findViewById(R.id.castOn);
        castOffIcon = findViewById(R.id.castOff);
        bottomWebLayout = findViewById(R.id.bottomWithWebLayout);
        homeBottomButton = findViewById(R.id.icHomeBottom);
        reloadButton = findViewById(R.id.icReloadButton);
        backButton = findViewById(R.id.icBackBottom);
        forwardButton = findViewById(R.id.icForwardBottom);
        navView = findViewById(R.id.navView);

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The media entries close the drawer before opening their screen, while the
                // privacy, share and rate actions close it inside their own methods. Returning
                // false leaves the tapped item unhighlighted in the drawer.
                switch (item.getItemId()) {
                    case R.id.navVideos:
                        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                        openVideos();
                        break;
                    case R.id.navImages:
                        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                        openImages();
                        break;
                    case R.id.navAudios:
                        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                        openAudios();
                        break;
                    case R.id.navPrivacyPolicy:
                        openPrivacyPolicy();

                        break;
                    case R.id.navShareApp:
                        shareApp();

                        break;
                    case R.id.navRate:
                        rateApp();
                        break;

                    case R.id.navHome:
                        if (drawerLayout.isDrawerOpen(GravityCompat.START))
                            drawerLayout.closeDrawer(GravityCompat.START);
                        switchToWebView(false);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        homeBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToWebView(false);
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackPage();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForwardPage();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        loadingProgressBar = findViewById(R.id.loadingPageProgress);
        webView = findViewById(R.id.simpleWebView);
        // JavaScript must stay on because scanPageForMedia relies on evaluateJavascript; pages may
        // also use DOM storage and open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PageWebViewClient());

        searchBar = findViewById(R.id.et_search_bar);
        // The suggestion adapter feeds the address bar's dropdown; choosing an entry submits it
        // through the item click listener.
        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(appContext, R.layout.simple_list_item_1);
        searchBar.setAdapter(suggestionAdapter);

        downloadFab = findViewById(R.id.downloadFab);
        // bringToFront raises each download button to the top of its parent's drawing order, above
        // sibling views.
        downloadFab.bringToFront();
        downloadVideoFab = findViewById(R.id.downloadVideoFab);
        downloadVideoFab.bringToFront();
        downloadImagesFab = findViewById(R.id.downloadImagesFab);
        downloadImagesFab.bringToFront();

        downloadVideoCountText = findViewById(R.id.downloadVideoFabText);
        downloadImagesCountText = findViewById(R.id.downloadImagesFabText);

        searchCancelButton = findViewById(R.id.btn_search_cancel);
        // fabMenuOpen must be set before resetDownloadButtons, which unboxes it. The closing
        // switchToWebView(false) loads about:blank, so the browser starts empty with the home grid
        // showing.
        fabMenuOpen = false;
        bindClickListeners();
        setWebViewVisible(false);
        resetDownloadButtons();
        loadAdFilters();
        createStorageDirectories();
        switchToWebView(false);

    }


    /**
     * Replaces any showing code dialog with a new full-screen one that cannot be cancelled. OK is
     * the only way out: it sends the trimmed code, even an empty one, to the device as its pairing
     * key, hides the keyboard and closes the dialog.
     */
    protected Dialog showPairingCodeDialog(final ConnectableDevice device) {
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
            pairingCodeDialog.dismiss();
        }

        pairingCodeDialog = new Dialog(appContext, R.style.ThemeDialog);
        pairingCodeDialog.setContentView(R.layout.pairing_code_dialog);
        pairingCodeDialog.setCancelable(false);

        final EditText passcodeInput = pairingCodeDialog.findViewById(R.id.edt_passcode);
        final FrameLayout okButton = pairingCodeDialog.findViewById(R.id.btnOk);

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = passcodeInput.getText().toString().trim();

                device.sendPairingKey(code);

                inputMethodManager.hideSoftInputFromWindow(passcodeInput.getWindowToken(), 0);

                pairingCodeDialog.dismiss();
            }
        });


        pairingCodeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pairingCodeDialog.show();
        return pairingCodeDialog;
    }

    /**
     * Builds a new full-screen device dialog each time and dismisses any one already showing. It
     * lists tvDevices when any are known and otherwise shows the empty message; an adapter made on
     * an earlier opening is attached again at the end.
     */
    void showDeviceListDialog() {

        if (deviceListDialog != null && deviceListDialog.isShowing())
            deviceListDialog.dismiss();
        deviceListDialog = new Dialog(DashboardActivity.this, R.style.ThemeDialog);
        deviceListDialog.setContentView(R.layout.dialog_device_list);
        deviceListDialog.setCancelable(false);
        deviceListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        deviceListDialog.show();


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(deviceListDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        deviceListDialog.getWindow().setAttributes(layoutParams);

        deviceRecycler = deviceListDialog.findViewById(R.id.recyclerviewDeviceList);
        noDevicesText = deviceListDialog.findViewById(R.id.linearNoDevicesFound);
        refreshProgressLayout = deviceListDialog.findViewById(R.id.refreshProgressLayout);
        refreshProgressLayout.setVisibility(View.VISIBLE);

        FrameLayout btnSkip = deviceListDialog.findViewById(R.id.btnSkip);
        FrameLayout btnRefresh = deviceListDialog.findViewById(R.id.btnRefresh);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(this));

        if (!tvDevices.isEmpty()) {
            deviceRecycler.setVisibility(View.VISIBLE);
            noDevicesText.setVisibility(View.GONE);
            refreshProgressLayout.setVisibility(View.GONE);
            deviceAdapter = new DeviceAdapter(DashboardActivity.this, tvDevices, deviceSelectListener);

        } else {
            deviceRecycler.setVisibility(View.GONE);
            noDevicesText.setVisibility(View.VISIBLE);
            refreshProgressLayout.setVisibility(View.GONE);
        }
        // Restarts discovery: stops the current search and shows the progress row, then
        // refreshDevices starts a new search and redraws the list one second later.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isWifiConnected(appContext)) {
                    stopDeviceSearch();
                    refreshProgressLayout.setVisibility(View.VISIBLE);
                    deviceRecycler.setVisibility(View.GONE);
                    noDevicesText.setVisibility(View.GONE);
                    refreshDevices();
                } else {
                    networkHelper.showWifiDisconnectedDialog(appContext, new DialogHelper.SettingsListener() {
                        @Override
                        public void onGoToSettings(Dialog d) {
                            AppUtils.openWifiSettings(appContext);
                        }
                    });
                }
            }
        });


        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceListDialog.dismiss();

            }
        });


        if (deviceAdapter != null) {
            deviceRecycler.setAdapter(deviceAdapter);
            deviceAdapter.notifyDataSetChanged();
        }

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * appContext and both dialog helpers are set before bindViews, whose listeners and ad-filter
     * loading use them; the SSL factory is captured at the end of onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appContext = DashboardActivity.this;
        dashboardInstance = this;
        setContentView(R.layout.activity_new_dashboard);
        AppUtils.setTransparentStatusBar(this);
        clipboardManager = (ClipboardManager) dashboardInstance.getSystemService(Context.CLIPBOARD_SERVICE);
        castDialogHelper = new StopCastDialogHelper(this);
        networkHelper = new DialogHelper(this);
        AdsUtils.controller.loadInterstitialAd(this);
        bindViews();
        loadNativeAd();
        readIntentExtras();
        initTreeUriStore();
        loadDefaultSslFactory();

    }

    @Override
    protected void onDestroy() {
        // Stops discovery on any service reference still held, then unbinds and stops the search
        // service and dismisses every dialog the activity may still be showing.
        super.onDestroy();
        if (castSearchService != null) castSearchService.stopDiscovery();
        stopDeviceSearch();
        if (networkHelper != null) networkHelper.dismissDialog();
        if (castDialogHelper != null) castDialogHelper.dismissDialog();
        if (pairDialog != null && pairDialog.isShowing()) pairDialog.dismiss();
        if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) pairingCodeDialog.dismiss();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on each resume and unregistered in onPause, so discovery
        // follows Wi-Fi state only while the screen is in front. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws.
        dashboardInstance = DashboardActivity.this;
        updateCastIcon();
        clipboardManager = (ClipboardManager) dashboardInstance.getSystemService(Context.CLIPBOARD_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(wifiStateReceiver);
    }


    /**
     * Runs adBlocker.update on the shared AsyncTask executor, so the filter update never blocks
     * the main thread.
     */
    public void updateAdBlockerFilters() {
        Runnable r = new Runnable() {
            public void run() {
                adBlocker.update(appContext);
            }
        };
        AsyncTask.execute(r);
    }

    /**
     * Called from shouldInterceptRequest, which the WebView invokes on a background thread rather
     * than the main one.
     */
    public boolean shouldBlockUrl(String url) {
        return adBlocker.checkThroughFilters(url);
    }

    /**
     * Closes the pairing dialogs and detaches deviceListener so the old device sends no more
     * callbacks, then drops the current media and the connected device and redraws the icon.
     */
    void disconnectDevice(final ConnectableDevice device) {
        if (pairDialog != null && pairDialog.isShowing())
            pairDialog.dismiss();

        if (pairingCodeDialog != null && pairingCodeDialog.isShowing())
            pairingCodeDialog.dismiss();

        if (AppConfig.connectedDevice != null) {
            AppConfig.currentMedia = null;
            AppConfig.connectedDevice.removeListener(deviceListener);
        }
        AppConfig.connectedDevice = null;
        updateCastIcon();
    }

    @SuppressLint("LongLogTag")
    void cleanupFailedConnection(final ConnectableDevice device) {
        if (pairDialog != null && pairDialog.isShowing())
            pairDialog.dismiss();

        if (pairingCodeDialog != null && pairingCodeDialog.isShowing())
            pairingCodeDialog.dismiss();

        if (AppConfig.connectedDevice != null) {
            AppConfig.currentMedia = null;
            AppConfig.connectedDevice.removeListener(deviceListener);
            AppConfig.connectedDevice = null;
        }
        updateCastIcon();
    }

    // Starts device discovery when Wi-Fi connects and stops it when Wi-Fi disconnects.
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        // The broadcast carries a NetworkInfo extra. CONNECTED waits one second before starting
        // discovery, DISCONNECTED shows the Wi-Fi dialog and stops it, and other states are
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                switch (networkInfo.getState()) {
                    case CONNECTED:
                        networkHelper.dismissDialog();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startDeviceSearch();
                            }
                        }, 1000);
                        break;

                    case DISCONNECTED:
                        networkHelper.showWifiDisconnectedDialog(appContext, new DialogHelper.SettingsListener() {
                            @Override
                            public void onGoToSettings(Dialog d) {
                                AppUtils.openWifiSettings(appContext);
                            }
                        });
                        stopDeviceSearch();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Receives connection events for any device that selectDevice has attached it to;
     * onDeviceReady is the only place AppConfig.connectedDevice is set to a device.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            AppUtils.logEvent("2ndScreenAPP", "onPairingSuccess");
            if (pairDialog != null && pairDialog.isShowing()) {
                pairDialog.dismiss();
            }

            if (pairingCodeDialog != null && pairingCodeDialog.isShowing()) {
                pairingCodeDialog.dismiss();
            }

            AppConfig.connectedDevice = device;
            if (deviceListDialog != null && deviceListDialog.isShowing()) {
                deviceListDialog.dismiss();
            }


            showSuccessToast(getString(R.string.str_device_connected_successfully));
            updateCastIcon();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            AppUtils.logEvent("2ndScreenAPP", "Device Disconnected");
            refreshDeviceList();
            disconnectDevice(device);

        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            AppUtils.logEvent("2ndScreenAPP", "Connected to " + device.getIpAddress());

            // FIRST_SCREEN shows a dialog with no input, while PIN_CODE and MIXED ask for a code
            // that showPairingCodeDialog sends back to the device; NONE needs no dialog.
            switch (pairingType) {
                case FIRST_SCREEN:
                    AppUtils.logEvent("2ndScreenAPP", "First Screen");
                    pairDialog = showPairDialog(device);
                    break;

                case PIN_CODE:
                case MIXED:
                    AppUtils.logEvent("2ndScreenAPP", "Pin Code");
                    pairingCodeDialog = showPairingCodeDialog(device);
                    break;

                case NONE:
                default:
                    break;
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            AppUtils.logEvent("2ndScreenAPP", "onConnectFailed");
            cleanupFailedConnection(device);
        }
    };

    /**
     * Binding completes asynchronously. Only here is the service reference stored, the discovery
     * listener attached and discovery started, after which deviceServiceBound becomes true.
     * onServiceDisconnected fires only if the service goes away unexpectedly, not after
     * unbindService.
     */
    ServiceConnection searchServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {

            AppUtils.logEvent("castnet12345_onServiceConnected", "onServiceConnected");


            CastDeviceSearchServices.LocalBinder binder = (CastDeviceSearchServices.LocalBinder) iBinder;
            castSearchService = binder.getService();
            castSearchService.setListener(discoveryListener);
            castSearchService.startDiscovery();
            deviceServiceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            deviceServiceBound = false;
            castSearchService = null;
        }
    };


    /**
     * Starts the service first so it runs apart from the binding, then binds with no flags only if
     * not already bound. Without BIND_AUTO_CREATE the bind does not create the service, which is
     * why startService comes first.
     */
    public void startDeviceSearch() {

        try {
            Intent intent = new Intent(appContext, CastDeviceSearchServices.class);
            appContext.startService(intent);
            AppUtils.logEvent("castnet12345_mBound", String.valueOf(deviceServiceBound));
            if (!deviceServiceBound) {
                appContext.bindService(intent, searchServiceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when a service reference exists and the binding is live; finally always clears the
     * bound flag, even after a failure. castSearchService keeps its reference, because unbinding
     * does not trigger onServiceDisconnected.
     */
    public void stopDeviceSearch() {
        try {
            if (castSearchService != null) {
                if (deviceServiceBound) {
                    castSearchService.stopDiscovery();
                    appContext.unbindService(searchServiceConnection);
                    Intent intent = new Intent(appContext, CastDeviceSearchServices.class);
                    appContext.stopService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            deviceServiceBound = false;
        }
    }


    /**
     * Every added device is recorded in discoveredDevices and offered to updateTvList; a removed
     * device leaves tvDevices, and a discovery failure empties tvDevices completely.
     */
    DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {
        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            AppUtils.logEvent("DashboardActivity", "onDeviceUpdated: " + device.toString());

        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onDeviceAdded(DiscoveryManager manager, final ConnectableDevice device) {
            AppUtils.logEvent("DashboardActivity", "onDeviceAdded: " + device.getFriendlyName());
            discoveredDevices.add(device);
            updateTvList(device);
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            AppUtils.logEvent("DashboardActivity", "onDeviceRemoved: " + device.toString());
            tvDevices.remove(device);
            refreshDeviceList();
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            AppUtils.logEvent("DashboardActivity", "onDiscoveryFailed: " + error.getMessage());
            tvDevices.clear();
            refreshDeviceList();
        }
    };


    /**
     * Full-screen, non-cancellable dialog with no buttons wired here; it closes when
     * onDeviceReady, a disconnect or a failed connection dismisses it.
     */
    protected Dialog showPairDialog(ConnectableDevice device) {
        if (pairDialog != null && pairDialog.isShowing())
            pairDialog.dismiss();

        pairDialog = new Dialog(appContext, R.style.ThemeDialog);
        pairDialog.setContentView(R.layout.pair_dialog);
        pairDialog.setCancelable(false);

        pairDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pairDialog.show();
        return pairDialog;

    }

    /**
     * Set only when an ad loads; switchToWebView(false) reads it to decide whether the ad
     * container may show on the home view.
     */
    NativeAd nativeAd = null;

    /**
     * On success, stores the ad, shows the container and applies default styles before attaching
     * the ad; on failure the container stays hidden.
     */
    public void loadNativeAd() {

        AdsUtils.controller.loadNativeAd(this, new AdsUtils.AdController.NativeAdCallback() {

            @Override
            public void onAdLoaded(NativeAd loadedAd) {
                nativeAd = loadedAd;
                adsContainer.setVisibility(View.VISIBLE);
                NativeAdStyle styles = new NativeAdStyle.NativeAdStyleBuilder()

                        .build();

                adsContainer.setStyles(styles);
                adsContainer.setNativeAd(loadedAd);

            }

            @Override
            public void onAdFailed() {
                adsContainer.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Only notifies an adapter that already exists; before the device dialog has created one there
     * is nothing to redraw.
     */
    void refreshDeviceList() {
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Closes the drawer, then opens the privacy policy page with an ACTION_VIEW intent outside the
     * app.
     */
    public void openPrivacyPolicy() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/privacy.html")));
    }

    /**
     * Closes the drawer before handing off to ShareUtils to rate the app.
     */
    public void rateApp() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ShareUtils.rateApp(this);

    }

    /**
     * Starts a search only when the service is not already running, then after one second shows
     * tvDevices, creating the adapter on first use, or shows the empty message when none were
     * found.
     */
    void refreshDevices() {
        if (!AppUtils.isServiceRunning(appContext, CastDeviceSearchServices.class)) {
            Log.e("DashboardActivity", "refreshDeviceListAndSetDevice if... ");
            startDeviceSearch();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!tvDevices.isEmpty()) {
                        deviceRecycler.setVisibility(View.VISIBLE);
                        noDevicesText.setVisibility(View.GONE);
                        refreshProgressLayout.setVisibility(View.GONE);
                        if (deviceAdapter != null) {
                            deviceAdapter.updateDevices(tvDevices);
                        } else {
                            deviceRecycler.setLayoutManager(new LinearLayoutManager(DashboardActivity.this));
                            deviceAdapter = new DeviceAdapter(DashboardActivity.this, tvDevices, deviceSelectListener);
                            deviceRecycler.setAdapter(deviceAdapter);
                        }
                    } else {
                        deviceRecycler.setVisibility(View.GONE);
                        noDevicesText.setVisibility(View.VISIBLE);
                        refreshProgressLayout.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        } else {
            Log.e("DashboardActivity", "refreshDeviceListAndSetDevice else... ");
        }

    }

    /**
     * Any device still connected is disconnected before the chosen one connects, so only one cast
     * target is active at a time.
     */
    private DeviceAdapter.OnDeviceSelectListener deviceSelectListener = (connectableDevice, position) -> {
        if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected())
            AppConfig.connectedDevice.disconnect();

        Log.e("DashboardActivity", "Selected Device : " + connectableDevice.toString());

        selectDevice(connectableDevice);
    };

    /**
     * The listener is attached before connect, so ready, pairing and failure callbacks are not
     * missed.
     */
    public void selectDevice(ConnectableDevice device) {
        Log.e("DashboardActivity", "selectDevice: " + device.toString());
        device.addListener(deviceListener);
        device.connect();
    }

    /**
     * Closes the drawer before handing off to ShareUtils to share the app.
     */
    public void shareApp() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ShareUtils.shareApp(DashboardActivity.this);
    }

    /**
     * Posts to the main thread because device callbacks call it as well as UI code. The on icon
     * shows only while AppConfig.connectedDevice exists and reports that it is connected.
     */
    void updateCastIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.connectedDevice != null && AppConfig.connectedDevice.isConnected()) {

                    castOffIcon.setVisibility(View.GONE);
                    castOnIcon.setVisibility(View.VISIBLE);
                } else {

                    castOffIcon.setVisibility(View.VISIBLE);
                    castOnIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Back first closes an open drawer. Otherwise the first press shows an interstitial, and only
     * after it is dismissed does a 3000 ms window open, in which a second press clears the
     * published device list and finishes every activity below this one in the task. A press after
     * the window has closed starts over with another interstitial.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else {
            if (exitPending) {
                MyApplication.Companion.getConnectedDevices().clear();
                finishAffinity();

            } else {

                AdsUtils.controller.showInterstitial(this, true, new AdsUtils.AdController.AdDismissListener() {
                    @Override
                    public void onDismissed() {
                        exitPending = true;

                        Toast.makeText(dashboardInstance, "Press back again to Exit", Toast.LENGTH_SHORT).show();

                        new Handler(Looper.getMainLooper()).postDelayed(() -> exitPending = false, 3000);
                    }
                });

            }
        }
    }

}
