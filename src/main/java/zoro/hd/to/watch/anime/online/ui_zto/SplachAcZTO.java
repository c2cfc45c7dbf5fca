/*
 * Splash screen that wipes stored configuration on each launch and fetches a remote status through
 * Retrofit. On an active status it stores ad descriptors, apps and settings, starts OneSignal, and
 * then Enter opens MainAcZTO or SecondAcZTO. On an inactive status it shows the server message and
 * an optional button. With no connection, or when the request fails, it shows a retry button that
 * calls getStatus again.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AppItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.StatusModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.DBmZTO;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

public class SplachAcZTO extends AppCompatActivity {

    //view
    private ProgressBar loadstatus;
    private Button call_to_action;
    private TextView logmessage;

    //utils
    private SharedPreferences ads, settings;
    private DBmZTO dBmZTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SerifFontManagerZTO.override(this);

        setContentView(R.layout.splach_ac_zto);

        Init();

        // Without a connection no request is made; the retry button below starts the fetch later.
        if (isNetworkAvailable()) getStatus();
        else {

            call_to_action.setText(getString(R.string.try_again));
            call_to_action.setOnClickListener(v -> {
                // A press while still offline does nothing. Otherwise the fetch starts after 500
                // ms.
                if (isNetworkAvailable()) new Handler().postDelayed(this::getStatus, 500);
            });
            call_to_action.setVisibility(View.VISIBLE);

            logmessage.setText(getString(R.string.check_connection));
            logmessage.setVisibility(View.VISIBLE);

            loadstatus.setVisibility(View.GONE);
        }
    }

    private void Init() {
        loadstatus = findViewById(R.id.loadstatus);
        call_to_action = findViewById(R.id.call_to_action);
        logmessage = findViewById(R.id.logmessage);
        dBmZTO = new DBmZTO(this);
        // The table and both preference files are emptied on every launch, so values from an
        // earlier run never outlive a failed fetch.
        dBmZTO.clear();
        ads = getSharedPreferences("ads", MODE_PRIVATE);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        ads.edit().clear().apply();
        settings.edit().clear().apply();
    }

    private void getStatus() {
        resetUi();
        LinksZTO linksZTO = ApiZTO.getRetrofit().create(LinksZTO.class);
        // The app's package name and "v1" are sent as the two request arguments.
        Call<StatusModelZTO> call = linksZTO.getStatus("zoro.hd.to.watch.anime.online", "v1");
        call.enqueue(new Callback<StatusModelZTO>() {
            @Override
            public void onResponse(Call<StatusModelZTO> call, Response<StatusModelZTO> response) {
                StatusModelZTO statusModel = response.body();
                // An HTTP error has no body and is handled as a failed request.
                if (statusModel == null) {
                    onFailure(call, null);
                    return;
                }
                boolean active = statusModel.isActive();
                // With active true and button code 1, nothing is stored but Enter still runs.
                // SecondAcZTO then sees empty preferences and uses its defaults.
                if (active && statusModel.getBtncode() != 1) {
                    StoreAds(statusModel.get_ads());
                    StockApps(statusModel.get_apps());
                    StoreSettings(statusModel);
                    InitOneSignal(statusModel.getOnesignalappid());
                }
                // Button code 2 on an inactive status also calls Enter, with the table and
                // preferences still empty from Init.
                if (active) Enter(statusModel.is__apps(), statusModel.is__offers());
                else {

                    logmessage.setText(statusModel.getMessage());
                    logmessage.setVisibility(View.VISIBLE);
                    loadstatus.setVisibility(View.GONE);

                    int btn_code = statusModel.getBtncode();
                    // Code 0 shows no button. Code 1 opens btnlink in a viewer, code 2 enters, and
                    // any other code shows a button that does nothing.
                    if (btn_code != 0) {
                        call_to_action.setText(statusModel.getBtnlabel());
                        call_to_action.setVisibility(View.VISIBLE);
                        call_to_action.setOnClickListener(v -> {
                            if (btn_code == 1)
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(statusModel.getBtnlink())));
                            else if (btn_code == 2)
                                Enter(statusModel.is__apps(), statusModel.is__offers());
                        });
                    }
                }
                // Runs on both branches; in the inactive branch it changes the already GONE
                // spinner to INVISIBLE.
                loadstatus.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<StatusModelZTO> call, Throwable t) {
                // A failed request offers the same retry as a launch without a connection.
                call_to_action.setText(getString(R.string.try_again));
                call_to_action.setOnClickListener(v -> {
                    if (isNetworkAvailable()) new Handler().postDelayed(SplachAcZTO.this::getStatus, 500);
                });
                call_to_action.setVisibility(View.VISIBLE);
                logmessage.setText(getString(R.string.check_connection));
                logmessage.setVisibility(View.VISIBLE);
                loadstatus.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Every key in the notification's additional data is read up front. A single missing key
     * throws JSONException, which is only printed, so no screen opens. Type values other than
     * "anime" and "episode" fall through the switch and do nothing.
     */
    private void InitOneSignal(String onesignalappid) {
        OneSignal.initWithContext(this);
        OneSignal.setAppId(onesignalappid);
        OneSignal.setNotificationOpenedHandler(openedResult -> {
            OSNotification notification = openedResult.getNotification();
            JSONObject jsonObject = notification.getAdditionalData();
            if (jsonObject != null) try {
                String type = jsonObject.getString("type");
                String epFullSlug = jsonObject.getString("ep_full_slug");
                String animeFullSlug = jsonObject.getString("anime_full_slug");
                String episodeTitle = jsonObject.getString("title");
                String episodeNumber = jsonObject.getString("number");
                String poster = jsonObject.getString("poster");
                int anime_id = jsonObject.getInt("anime_id");
                switch (type) {
                    case "anime":
                        Intent ai = new Intent(this, AnimeAcZTO.class);
                        ai.putExtra("full_slug", animeFullSlug);
                        ai.putExtra("poster", poster);
                        ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(ai);
                        finish();
                        break;
                    case "episode":
                        Intent ei = new Intent(this, EpisodeAcZTO.class);
                        ei.putExtra("anime_id", anime_id);
                        ei.putExtra("ep_full_slug", epFullSlug);
                        ei.putExtra("anime_full_slug", animeFullSlug);
                        ei.putExtra("poster", poster);
                        ei.putExtra("title", episodeTitle);
                        ei.putExtra("number", episodeNumber);
                        ei.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(ei);
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    private void resetUi() {
        call_to_action.setVisibility(View.GONE);
        logmessage.setVisibility(View.GONE);
        loadstatus.setVisibility(View.VISIBLE);
    }

    /**
     * "attempt" is reset to 0 on every successful fetch, which restarts SecondAcZTO's interstitial
     * count.
     */
    private void StoreSettings(StatusModelZTO statusModel) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_id", statusModel.getApp_id());
        editor.putString("client_key", statusModel.getClient_key());
        editor.putString("network", statusModel.getNetwork());
        editor.putBoolean("__apps", statusModel.is__apps());
        editor.putBoolean("__offers", statusModel.is__offers());
        editor.putBoolean("__local", statusModel.is__local());
        editor.putString("offerslink", statusModel.getOfferslink());
        editor.putString("homelink", statusModel.getHomelink());
        editor.putInt("timer", statusModel.getTimer());
        editor.putInt("counter", statusModel.getCounter());
        editor.putInt("attempt", 0);
        editor.apply();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each ad is stored as Gson JSON under its own name, so two ads with the same name leave only
     * the later one.
     */
    private void StoreAds(List<AdItemZTO> _ads) {
        SharedPreferences.Editor editor = ads.edit();
        for (int i = 0; i < _ads.size(); i++) {
            Gson gson = new Gson();
            String json_ad = gson.toJson(_ads.get(i));
            editor.putString(_ads.get(i).getName(), json_ad);
            editor.apply();
        }
    }

    /**
     * SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing. The result
     * is not checked, so such a row is skipped and the loop goes on.
     */
    private void StockApps(List<AppItemZTO> apps) {
        SQLiteDatabase db = dBmZTO.getWritableDatabase();
        for (int i = 0; i < apps.size(); i++) {
            AppItemZTO app = apps.get(i);
            ContentValues values = new ContentValues();
            values.put("id", app.getId());
            values.put("title", app.getTitle());
            values.put("subtitle", app.getSubtitle());
            values.put("icon", app.getIcon());
            values.put("link", app.getLink());
            db.insert("apps", null, values);
        }
    }

    private void Enter(boolean __apps, boolean __offers) {
        // For example, (false, false) opens MainAcZTO, while any true flag opens SecondAcZTO,
        // which checks "__apps" before "__offers".
        Intent intent = new Intent(getApplicationContext(), !__apps && !__offers ? MainAcZTO.class : SecondAcZTO.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("__apps", __apps);
        intent.putExtra("__offers", __offers);
        startActivity(intent);
        finish();
    }
}
