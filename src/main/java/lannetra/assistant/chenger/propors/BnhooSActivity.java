/*
 * Shows a full-screen banner whose content and timing come from a remote JSON config, then hands
 * the user on to HboActivity. onCreate binds the views and calls loadBanner, which builds a
 * Retrofit client and fetches the config asynchronously. A failed, empty or hidden config goes
 * straight to HboActivity. Otherwise the banner is either a web page in the WebView or an image
 * drawn as the layout background, and once either has loaded, an optional countdown driven by a
 * Handler runs. The countdown fields are shared between the network callback, the countdown
 * runnable and the onStart/onStop pair that pause and resume it.
 */
package lannetra.assistant.chenger.propors;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import lannetra.assistant.chenger.Api;
import lannetra.assistant.chenger.R;
import lannetra.assistant.chenger.a.BannerConfig;

public class BnhooSActivity extends AppCompatActivity {

    @BindView(R.id.button_cancel)
    ImageView buttonCancel;
    @BindView(R.id.banner)
    FrameLayout bannerLayout;
    @BindView(R.id.banner_text)
    TextView bannerText;
    @BindView(R.id.web_view)
    WebView webView;

    /**
     * Starting countdown value from the config, kept so countdownTask can tell how many seconds
     * have passed.
     */
    private int initialSeconds;
    private int secondsLeft;
    /**
     * Seconds after which the banner moves on by itself; 0 turns this off.
     */
    private int timerAutoClose;
    /**
     * Set while ticks are scheduled, so onStart knows whether to resume after onStop removed them.
     */
    private boolean timerRunning = false;
    private Handler handler = new Handler();

    String bannerUrl;
    Api api;
    Retrofit retrofit;

    private void startHboActivity() {
        Intent intent = new Intent(this, HboActivity.class);
        startActivity(intent);
    }

    /**
     * Each tick lowers secondsLeft by one and reschedules itself one second later. For example,
     * with timerClose 10 and timerAutoClose 3, the third tick leaves secondsLeft at 7, which
     * equals 10 - 3. That tick opens HboActivity and schedules nothing more. Without auto-close,
     * the tick that reaches 0 stops the timer and shows the cancel button.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            secondsLeft--;
            if (timerAutoClose != 0 && secondsLeft == initialSeconds - timerAutoClose) {
                startHboActivity();
            } else {
                if (secondsLeft > 0) {
                    bannerText.setText(String.valueOf(secondsLeft));
                    handler.postDelayed(this, 1000L);
                }

                if (secondsLeft <= 0) {
                    timerRunning = false;
                    buttonCancel.setVisibility(View.VISIBLE);
                    bannerText.setVisibility(View.GONE);
                }
            }
        }
    };

    private void loadBanner() {
        bannerUrl = getString(R.string.banner_url);
        // Base URL is the scheme and host of the banner URL
        int domainStart = bannerUrl.indexOf("://");
        String domain = bannerUrl.substring(0, domainStart + 3).concat(bannerUrl.substring(domainStart + 3, bannerUrl.indexOf("/", domainStart + 3)));
        Log.d("DEV", domain);

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        retrofit = new Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        api = retrofit.create(Api.class);

        // The full banner URL is passed to getBanner, which resolves it against the base URL. The
        // callbacks run after onCreate has returned.
        api.getBanner(bannerUrl).enqueue(new Callback<BannerConfig>() {
            @Override
            public void onResponse(Call<BannerConfig> call, final Response<BannerConfig> response) {
                final BannerConfig config = response.body();

                // response.body() is null for non-2xx responses, so any of these three cases skips
                // the banner entirely.
                if (!response.isSuccessful() || config == null || !config.isVisible()) {
                    startHboActivity();
                } else {
                    // secondsLeft and initialSeconds start equal, so elapsed time is always
                    // initialSeconds - secondsLeft.
                    secondsLeft = config.getTimerClose();
                    initialSeconds = config.getTimerClose();
                    timerAutoClose = config.getTimerAutoClose();

                    // A non-empty timer image replaces the cancel button's icon, with ic_cancel
                    // shown until it loads.
                    if (config.getTimerImg() != null && config.getTimerImg().length() > 0) {
                        Glide.with(BnhooSActivity.this)
                                .load(Uri.parse(config.getTimerImg()))
                                .placeholder(R.drawable.ic_cancel)
                                .into(buttonCancel);
                    }

                    // Only addresses starting with "http" go to the WebView; anything else,
                    // including an empty string, falls back to the image banner.
                    if (config.getWebview().length() > 0 && config.getWebview().startsWith("http")) {
                        webView.loadUrl(config.getWebview());
                        webView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);

                                if (webView.getVisibility() != View.VISIBLE) {
                                    webView.setVisibility(View.VISIBLE);
                                }

                                // The countdown starts only once the page has finished loading, so
                                // the timer does not run over a blank view.
                                if (config.isTimer()) {
                                    startCountdown();
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                String urlKey = getString(R.string.url_key);
                                // A link containing the url_key string leaves the WebView. The
                                // target is the link with as many leading characters removed as
                                // the key has, so it equals the embedded address when the key is a
                                // prefix. HboActivity is started first, and then the external link
                                // is opened over it.
                                if (url.indexOf(urlKey) > -1) {
                                    String transformedUrl = url.substring(urlKey.length());

                                    startHboActivity();

                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(transformedUrl));

                                    // Chrome is pinned only when the chrome_enabled resource is
                                    // true and the package is installed. Otherwise the system
                                    // chooses which app handles the VIEW intent.
                                    if (getResources().getBoolean(R.bool.chrome_enabled)) {
                                        PackageManager pm = getPackageManager();
                                        PackageInfo chromeInfo;
                                        try {
                                            chromeInfo = pm.getPackageInfo("com.android.chrome", 0);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            chromeInfo = null;
                                        }

                                        // Force link to Chrome
                                        if (chromeInfo != null) {
                                            i.setPackage("com.android.chrome");
                                        }
                                    }

                                    startActivity(i);
                                    return true;
                                } else {
                                    // Other links follow the WebViewClient default.
                                    return super.shouldOverrideUrlLoading(view, url);
                                }
                            }
                        });
                    } else {
                        // The countdown is started from onResourceReady, so it begins only after
                        // the image is actually shown.
                        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable d = new BitmapDrawable(getResources(), resource);
                                bannerLayout.setBackground(d);
                                if (config.isTimer()) {
                                    startCountdown();
                                }
                            }
                        };

                        Glide.with(BnhooSActivity.this)
                                .load(Uri.parse(config.getImage()))
                                .asBitmap()
                                .into(target);

                        // Tapping the image opens HboActivity and then the config's url in an
                        // external viewer.
                        bannerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(config.getUrl()));
                                startHboActivity();
                                startActivity(i);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<BannerConfig> call, Throwable t) {
                Log.e("DEV", String.valueOf(t.getMessage()));
                startHboActivity();
            }
        });
    }

    private void startCountdown() {
        Log.d("DEV", "timer " + secondsLeft);
        // A timerClose of 0 means no countdown, so the cancel button appears at once. The first
        // tick is posted a second after the number is shown.
        if (secondsLeft != 0) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setText(String.valueOf(secondsLeft));
            timerRunning = true;
            handler.postDelayed(countdownTask, 1000);
        } else {
            buttonCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by tapping outside it. Only the positive button finishes
        // the activity, and the negative button just closes the dialog.
        new AlertDialog.Builder(BnhooSActivity.this)
                .setMessage(R.string.dialog_exit_answer)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_exit_no, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        ButterKnife.bind(this);

        // The cancel button stays clickable even while hidden by the layout; it becomes visible
        // when the countdown ends or when there is no countdown.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHboActivity();
            }
        });

        // JavaScript and DOM storage are enabled before loadBanner, so the remote page has them as
        // soon as it loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        loadBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The countdown resumes with a full one-second delay, whatever part of a second had passed
        // before onStop.
        if (timerRunning) {
            handler.postDelayed(countdownTask, 1000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback on this handler, which stops the countdown
        // while the activity is not visible.
        handler.removeCallbacksAndMessages(null);
    }
}
