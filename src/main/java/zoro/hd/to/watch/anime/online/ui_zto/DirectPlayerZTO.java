/*
 * Plays an HLS video stream full screen with ExoPlayer and, when the user leaves, may show an
 * interstitial ad before closing. onCreate reads the ad network from the "settings" preferences,
 * starts the matching ad SDK, builds the player on an HTTP data source carrying custom headers,
 * then asks the server through Retrofit for the list of quality variants. The first variant starts
 * once that list arrives, and the quality dialog restarts playback on another variant at the
 * current position. Chosen quality and speed indices live in the "controls" preferences, which are
 * cleared on each player setup. The back arrow and the system back button both release the player
 * and go through CheckAd, which either shows a ready ad and finishes when it closes, or finishes
 * at once.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.ServerItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.ServerModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

public class DirectPlayerZTO extends AppCompatActivity implements View.OnClickListener {
  /**
   * Quality variants from the server, filled in loadQualities and read by index in GetQualities,
   * so a dialog position is also a list position.
   */
  private final List<ServerItemZTO> quality_items = new ArrayList<>();
  private Activity activity;
  private SharedPreferences settings;
  private SharedPreferences controls;
  private SimpleExoPlayer player;
  private PlayerView playerView;
  private AppCompatTextView log_player;
  private RelativeLayout root_layout;
  private ImageView lock;
  private ImageView exo_scaling;
  private LinearLayout unlock;
  private ProgressBar loading;
  /**
   * One factory serves both the player's default media source factory and the HLS factory in
   * StartPlayer, so every request carries the same user agent and headers.
   */
  private DefaultHttpDataSource.Factory factory;
  /**
   * Kept so onDestroy can cancel the request if the activity closes before the response arrives.
   */
  private Call<ServerModelZTO> call_qualities;

  // ads
  private String network;
  private AdItemZTO tapdaq_video_i;
  /**
   * Created only inside the AppLovin init callback, so it stays null until then; CheckAd and
   * onDestroy check for null.
   */
  private MaxInterstitialAd maxInterstitialAd;
  private AdItemZTO applovin_video_i;
  /**
   * Drives the repeated re-hiding of the system bars; cancelled before being replaced and again in
   * onDestroy.
   */
  private Timer timer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // These run before super.onCreate and setContentView because requestWindowFeature must be
    // called before any content is added.
    HideTheNavMenuBar();
    setFullScreen();
    SerifFontManagerZTO.override(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_direct_player_zto);
    // Init must come first: it finds the views and reads network, which the ad branch below
    // depends on.
    Init();
    if (network.contains("tapdaq")) {
      InitTapdaq();
    } else if (network.contains("applovin")) {
      InitApplovinMax();
    }
    // The player and factory must exist before loadQualities, whose callback calls StartPlayer
    // with them.
    InitPlayer();
    loadQualities();
  }

  private void Init() {
    activity = this;
    root_layout = findViewById(R.id.root_layout);
    playerView = findViewById(R.id.player_view);
    loading = findViewById(R.id.loading);
    ImageView video_back = findViewById(R.id.video_back);
    lock = findViewById(R.id.lock);
    unlock = findViewById(R.id.unlock);
    ImageView qualities = findViewById(R.id.qualities);
    exo_scaling = findViewById(R.id.exo_scaling);
    ImageView exo_pause = findViewById(R.id.exo_pause);
    ImageView exo_play = findViewById(R.id.exo_play);
    ImageView exo_ffwd = findViewById(R.id.exo_ffwd);
    ImageView exo_rew = findViewById(R.id.exo_rew);
    ImageView exo_speed = findViewById(R.id.exo_playback_speed);

    video_back.setOnClickListener(this);
    // The scaling button starts on fillListener; each listener installs the next, cycling FILL,
    // ZOOM, FIT and back to FILL.
    exo_scaling.setOnClickListener(fillListener);
    lock.setOnClickListener(this);
    unlock.setOnClickListener(this);
    exo_pause.setOnClickListener(this);
    exo_play.setOnClickListener(this);
    exo_ffwd.setOnClickListener(this);
    exo_rew.setOnClickListener(this);
    exo_speed.setOnClickListener(this);
    qualities.setOnClickListener(this);

    TextView title = findViewById(R.id.video_title);
    log_player = findViewById(R.id.log);
    title.setText(getIntent().getStringExtra("title"));

    settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
    network = settings.getString("network", "fg");
  }

  private void InitTapdaq() {
    tapdaq_video_i = HandlerZTO.getAdModel(activity, "tapdaq_video_i");
    // When the entry is inactive the SDK is never initialised, so no video is loaded and
    // isVideoReady in CheckAd stays false.
    if (tapdaq_video_i.isActive()) {
      SharedPreferences startPref =
          activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
      // The literal key names are returned as fallbacks when the preferences hold no value.
      String app_id = startPref.getString("app_id", "app_id");
      String client_key = startPref.getString("client_key", "client_key");

      TapdaqConfig config = Tapdaq.getInstance().config();
      // Consent and age flags are set on the config before initialize, so the SDK starts with
      // them.
      config.setConsentStatus(STATUS.TRUE);
      config.setAgeRestrictedUserStatus(STATUS.FALSE);
      Tapdaq.getInstance()
          .initialize(activity, app_id, client_key, config, new TapdaqInitListener());
    }
  }

  private void InitApplovinMax() {
    applovin_video_i = HandlerZTO.getAdModel(activity, "applovin_video_i");

    if (applovin_video_i.isActive()) {
      final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
      sdk.setMediationProvider("max");

      AppLovinPrivacySettings.setHasUserConsent(true, activity);
      AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
      AppLovinPrivacySettings.setDoNotSell(false, activity);

      // The ad object is built only after the SDK reports it is initialised; the loaded ad is
      // shown later from CheckAd.
      AppLovinSdk.initializeSdk(activity, configuration -> {
        if (applovin_video_i.isActive()) {
          maxInterstitialAd = new MaxInterstitialAd(applovin_video_i.getValue(), activity);
          maxInterstitialAd.setListener(new MaxInterListener());
          maxInterstitialAd.loadAd();
        }
      });
    }
  }

  @SuppressWarnings("unused")
  private class TapdaqInitListener extends TMInitListener {

    /**
     * Preloads the video for the placement held in getValue once Tapdaq is ready; the null
     * listener means load results are not observed.
     */
    @Override public void didInitialise() {
      super.didInitialise();
      if (tapdaq_video_i.isActive()) {
        Tapdaq.getInstance().loadVideo(activity, tapdaq_video_i.getValue(), null);
      }
    }
  }

  @SuppressWarnings("unused")
  public class MaxInterListener implements MaxAdListener {
    @Override public void onAdLoaded(MaxAd ad) {
    }

    @Override public void onAdLoadFailed(String s, MaxError maxError) {
    }

    @Override public void onAdDisplayed(MaxAd ad) {
    }

    @Override public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
      onAdHidden(ad);
    }

    @Override public void onAdHidden(MaxAd ad) {
      finish();
    }

    @Override public void onAdClicked(MaxAd ad) {
    }
  }

  @SuppressWarnings("unused")
  private class TapdaqInterListener extends TMAdListener {
    /**
     * Closing the Tapdaq video finishes the activity, matching the AppLovin path.
     */
    @Override public void didClose() {
      super.didClose();
      finish();
    }
  }

  private void InitPlayer() {
    controls = getSharedPreferences("controls", Context.MODE_PRIVATE);
    // Clearing resets the saved choices, so the dialogs open at their defaults, quality index 0
    // and speed index 1, for each new video.
    controls.edit().clear().apply();

    factory = new DefaultHttpDataSource.Factory();
    factory.setUserAgent(getString(R.string.user_agent));
    // These headers are sent on every request this factory makes, including the HLS playlist and
    // segments.
    factory.setDefaultRequestProperties(getHeaders());

    player = new SimpleExoPlayer.Builder(activity).setMediaSourceFactory(
        new DefaultMediaSourceFactory(factory)).build();
    playerView.setPlayer(player);
    playerView.setKeepScreenOn(true);
    // The built-in buffering indicator is off; the listener below drives the layout's own spinner
    // instead.
    playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);

    player.setPlayWhenReady(true);
    player.addListener(new Player.Listener() {
      // The spinner is visible only in STATE_BUFFERING; every other state hides it.
      @Override public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
          loading.setVisibility(View.VISIBLE);
        } else {
          loading.setVisibility(View.GONE);
        }
        if (playbackState == Player.STATE_READY) {
          loading.setVisibility(View.GONE);
        }
      }
    });
    playerView.showController();
  }

  /**
   * Builds the request headers: the "hs" extra is added only when non-empty, then fixed entries
   * keyed by decoded names. The caller must supply an "hs" extra, since equals is called on it
   * directly. ArrayMap keeps one value per key, so a later put with an equal key replaces the
   * earlier value.
   */
  private Map<String, String> getHeaders() {
    Map<String, String> map = new ArrayMap<>();
    String hs = getIntent().getStringExtra("hs");
    if (!hs.equals("")) {
      map.put(decode(""), hs);
    }

    map.put(decode(""), "*/*");
    map.put(decode(""), "");
    map.put(decode(""), "");
    map.put(decode(""), "");
    map.put(decode(""), "");
    map.put(decode(""), "dmlkZW8=");
    return map;
  }

  /**
   * Decodes Base64 with the DEFAULT flags and reads the bytes as UTF-8; malformed input makes
   * Base64.decode throw IllegalArgumentException.
   */
  private static String decode(String value) {
    byte[] data = Base64.decode(value, Base64.DEFAULT);
    return new String(data, StandardCharsets.UTF_8);
  }

  private void setFullScreen() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  private void setLandscape() {
    // Called only once the quality list has arrived, so the screen turns to landscape just as
    // playback starts.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  /**
   * Re-applies the immersive flags on the UI thread every 2 ms after a 1 ms delay, so bars that
   * reappear after a touch are hidden again. The old timer is cancelled first so calls from
   * onCreate, onResume and onRestart never stack timers.
   */
  public void HideTheNavMenuBar() {
    final View decorView_player = getWindow().getDecorView();
    if (timer != null) timer.cancel();
    timer = new Timer();
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override public void run() {
        runOnUiThread(() -> decorView_player.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN));
      }
    }, 1, 2);
  }

  View.OnClickListener fillListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // The three listeners differ only in the PlayerView resize mode; the video scaling mode is
      // the same in each.
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
      player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      exo_scaling.setOnClickListener(zoomListener);
      setLogMessage("FILL");
    }
  };

  View.OnClickListener zoomListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
      player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      exo_scaling.setOnClickListener(fitListener);
      setLogMessage("ZOOM");
    }
  };

  View.OnClickListener fitListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
      player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      exo_scaling.setOnClickListener(fillListener);
      setLogMessage("FIT");
    }
  };

  private void setLogMessage(String message) {
    log_player.setText(message);
    log_player.setVisibility(View.VISIBLE);
    // Each call posts its own hide after 1000 ms, so a second message shown within that second can
    // be hidden early by the first call's post.
    new Handler().postDelayed(() -> log_player.setVisibility(View.GONE), 1000);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.video_back:
        // Released before CheckAd, so audio and video stop even while an ad is on screen.
        if (player != null) player.release();
        CheckAd();
        break;
      case R.id.lock:
        // Locking hides the whole control layout and leaves only the unlock button, so no other
        // control can be touched.
        root_layout.setVisibility(View.INVISIBLE);
        lock.setVisibility(View.GONE);
        unlock.setVisibility(View.VISIBLE);
        break;
      case R.id.unlock:
        root_layout.setVisibility(View.VISIBLE);
        lock.setVisibility(View.VISIBLE);
        unlock.setVisibility(View.GONE);
        break;
      case R.id.exo_pause:
        player.pause();
        break;
      case R.id.exo_play:
        player.play();
        break;
      case R.id.exo_ffwd:
        setLogMessage("+5 Sec");
        // 5000 ms is five seconds, matching the label shown just above.
        player.seekTo(player.getCurrentPosition() + 5000);
        break;
      case R.id.exo_rew:
        setLogMessage("-5 Sec");
        player.seekTo(player.getCurrentPosition() - 5000);
        break;
      case R.id.exo_playback_speed:
        GetSpeedControls();
        break;
      case R.id.qualities:
        GetQualities();
        break;
    }
  }

  private void GetQualities() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Choose Episode Quality");
    // The default 0 matches the first item, which loadQualities starts playing.
    int checked_quality = controls.getInt("checked_quality", 0);

    // With an empty list the dialog opens with no choices.
    if (quality_items != null) {
      String[] quality_labels = new String[quality_items.size()];
      for (int i = 0; i < quality_items.size(); i++) {
        quality_labels[i] = quality_items.get(i).getLabel();
      }

      builder.setSingleChoiceItems(quality_labels, checked_quality, (dialog, which) -> {
        // The position is taken before the restart, so the new variant resumes at the same point;
        // for example, 90000 ms into the video stays at 90000 ms.
        long position = player.getCurrentPosition();
        controls.edit().putInt("checked_quality", which).apply();
        StartPlayer(quality_items.get(which), position);
        dialog.dismiss();
      });
      builder.create().show();
    }
  }

  private void GetSpeedControls() {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("Choose Video Speed");
    // The default 1 is "Normal", matching the 1.0 speed the player has after controls is cleared.
    int checked_speed = controls.getInt("checked_speed", 1);

    String[] speeds = new String[] { "Slow", "Normal", "Fast" };
    // Index 0, 1 and 2 map to speeds 0.5, 1.0 and 1.5, and the same index is saved so the dialog
    // reopens on it.
    builder.setSingleChoiceItems(speeds, checked_speed, (dialog, which) -> {
      switch (which) {
        case 0:
          player.setPlaybackSpeed(0.5f);
          controls.edit().putInt("checked_speed", 0).apply();
          break;
        case 1:
          player.setPlaybackSpeed(1.0f);
          controls.edit().putInt("checked_speed", 1).apply();
          break;
        case 2:
          player.setPlaybackSpeed(1.5f);
          controls.edit().putInt("checked_speed", 2).apply();
          break;
      }
      dialog.dismiss();
    });
    builder.create().show();
  }

  /**
   * Counts a leave through HandlerZTO, then reads attempt and counter. An ad is shown only when
   * the chosen network's ad is ready and attempt is at least counter; then the counter is reset
   * and finishing is left to the ad listener. Otherwise the activity finishes at once, for example
   * with attempt 2 and counter 3.
   */
  private void CheckAd() {
    HandlerZTO.IncreaseCounter(activity);
    int attempt = settings.getInt("attempt", 0);
    int counter = settings.getInt("counter", 0);

    if (network.contains("tapdaq")
        && tapdaq_video_i != null
        && Tapdaq.getInstance().isVideoReady(activity, tapdaq_video_i.getValue())
        && attempt >= counter) {
      Tapdaq.getInstance().showVideo(activity, tapdaq_video_i.getValue(), new TapdaqInterListener());
      HandlerZTO.ResetCounter(activity);
      return;
    } else if (network.contains("applovin")
        && applovin_video_i != null
        && maxInterstitialAd != null
        && applovin_video_i.isActive()
        && maxInterstitialAd.isReady()
        && attempt >= counter) {
      // The listener is set again before showing, so hiding or failing to display the ad still
      // finishes the activity.
      maxInterstitialAd.setListener(new MaxInterListener());
      maxInterstitialAd.showAd();
      HandlerZTO.ResetCounter(activity);
      return;
    }

    finish();
  }

  private void loadQualities() {
    String src = getIntent().getStringExtra("src");
    call_qualities = ApiZTO.getRetrofit().create(LinksZTO.class)
        .getServer("zoro.hd.to.watch.anime.online", "v1", src);
    call_qualities.enqueue(new Callback<ServerModelZTO>() {
      @Override public void onResponse(Call<ServerModelZTO> call, Response<ServerModelZTO> response) {
        ServerModelZTO data = response.body();
        // Only a body with status 200 and a non-empty list starts playback; other responses leave
        // the player idle, while a network failure finishes the activity.
        if (data != null && data.getStatus() == 200 && !data.getData().isEmpty()) {
          quality_items.clear();
          quality_items.addAll(data.getData());
          StartPlayer(quality_items.get(0), 0);
          setLandscape();
        }
      }

      @Override public void onFailure(Call<ServerModelZTO> call, Throwable t) {
        finish();
      }
    });
  }

  // Hls = M3u8
  private void StartPlayer(ServerItemZTO server, long position) {
    // The media source is built on a worker thread, then set, prepared and seeked on the UI
    // thread, where the player was created and must be used; setMediaSource replaces whatever was
    // playing.
    new Thread(() -> {
      HlsMediaSource mediaSource = new HlsMediaSource.Factory(factory).createMediaSource(
          MediaItem.fromUri(Uri.parse(server.getFile())));
      runOnUiThread(() -> {
        player.setMediaSource(mediaSource);
        player.prepare();
        player.seekTo(position);
      });
    }).start();
  }

  @Override protected void onDestroy() {
    // Frees the player, cancels a pending request and the bar timer, and destroys the AppLovin ad,
    // each only if it was created.
    if (player != null) player.release();
    if (call_qualities != null) call_qualities.cancel();
    if (timer != null) timer.cancel();
    if (maxInterstitialAd != null) maxInterstitialAd.destroy();
    super.onDestroy();
  }

  @Override public void onBackPressed() {
    // Same path as the back arrow: release the player, then decide between an ad and finishing.
    if (player != null) player.release();
    CheckAd();
  }

  @Override protected void onPause() {
    super.onPause();
    if (player != null) {
      player.pause();
      // Playback stays paused while the activity is hidden; onResume starts it again.
      player.setPlayWhenReady(false);
      player.getPlaybackState();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    HideTheNavMenuBar();
    if (player != null) {
      player.play();
      player.setPlayWhenReady(true);
      player.getPlaybackState();
    }
  }

  @Override protected void onRestart() {
    super.onRestart();
    // onResume runs after this and calls play, so here the bars are hidden again and playWhenReady
    // is restored.
    HideTheNavMenuBar();
    if (player != null) {
      player.setPlayWhenReady(true);
      player.getPlaybackState();
    }
  }
}
