/*
 * Shows a weekly anime schedule as seven horizontal lists, one per weekday, and can set up an ad
 * network before the lists are revealed. onCreateView inflates the layout, wires the views and
 * picks an ad path from the stored "network" string. It then starts one Retrofit request whose
 * entries are routed by day name to their list. On a non-empty answer the done flag is set and the
 * schedule is revealed after the stored timer delay; the MREC listener can also reveal it once
 * done is true. onDestroy cancels the request and frees the AppLovin ad objects.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.ScheduleCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.ScheduleModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class ScheduleFgZTO extends Fragment  {
    private Activity activity;
    private LinearLayout scheduleRoot;
    private ProgressBar schedule_loading;
    private FrameLayout scheduleNativeRoot;
    /**
     * Seven lists, one per weekday; Friday's field is rvViewFriday and matches the layout id of
     * the same name.
     */
    private RecyclerView rvSunday,rvMonday,rvTuesday,rvWednesday
            ,rvThursday,rvViewFriday,rvSaturday;
    /**
     * Ad settings from HandlerZTO.getAdModel. Only those for the chosen network are filled; the
     * rest stay null but are still passed to every day adapter.
     */
    private AdItemZTO tapdaq_schedule_i,applovin_schedule_i,applovin_schedule_n;
    /**
     * Set true only after a non-empty schedule is bound. NativeListener checks it, so an ad event
     * after the data reveals the screen at once, while one before leaves the reveal to the timer.
     */
    private boolean done=false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_ac_zto, container, false);
        // Views, settings and network must be ready before getSchedule, because its callback uses
        // all of them.
        InitProgramVariables(view);
      getSchedule();
        return view;
    }
    /**
     * Kept as a field so onDestroy can cancel it.
     */
    Call<List<ScheduleModelZTO>> call_schedule;
    private SharedPreferences settings;
    private String network;

    /**
     * Finds the views, gives each day list a horizontal LinearLayoutManager, and starts the ad SDK
     * matching the network string. Adapters are set to null so the lists stay empty until the
     * response binds them.
     */
    private void InitProgramVariables(View view) {
        activity= getActivity();
        scheduleNativeRoot=view.findViewById(R.id.scheduleNativeRoot);
        schedule_loading=view.findViewById(R.id.schedule_loading);
        rvSunday=view.findViewById(R.id.rvSunday);
        rvMonday=view.findViewById(R.id.rvMonday);
        rvTuesday=view.findViewById(R.id.rvTuesday);
        rvWednesday=view.findViewById(R.id.rvWednesday);
        rvThursday=view.findViewById(R.id.rvThursday);
        rvViewFriday=view.findViewById(R.id.rvViewFriday);
        rvSaturday=view.findViewById(R.id.rvSaturday);
        scheduleRoot=view.findViewById(R.id.scheduleRoot);
        rvSunday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        rvMonday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        rvTuesday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        rvWednesday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        rvThursday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        rvViewFriday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));
        rvSaturday.setLayoutManager(new LinearLayoutManager(view.getContext(),LinearLayoutManager.HORIZONTAL, false));

        rvSunday.setAdapter(null);
        rvMonday.setAdapter(null);
        rvTuesday.setAdapter(null);
        rvWednesday.setAdapter(null);
        rvThursday.setAdapter(null);
        rvViewFriday.setAdapter(null);
        rvSaturday.setAdapter(null);
        // "settings" holds the network choice, the ad credentials and the reveal timer.
        settings=activity.getSharedPreferences("settings",Activity.MODE_PRIVATE);
        // The default "fg" contains neither name, so with no stored value both ad paths are
        // skipped. Matching uses contains, so a value holding both names takes the Tapdaq branch.
        network= settings.getString("network","fg");
        if(network.contains("tapdaq")){
            InitTapdaq();
        }else if(network.contains("applovin")){
            InitApplovinMax();
        }
    }
    /**
     * Starts Tapdaq only when its ad setting is active, using the stored app id and client key;
     * the video itself is requested later in TapdaqInitListener.
     */
    private void InitTapdaq() {
        tapdaq_schedule_i= HandlerZTO.getAdModel(activity,"tapdaq_schedule_i");
        if(tapdaq_schedule_i.isActive()){
            SharedPreferences settings=activity.getSharedPreferences("settings",Activity.MODE_PRIVATE);
            String app_id=settings.getString("app_id","app_id");
            String client_key=settings.getString("client_key","client_key");
            TapdaqConfig config = Tapdaq.getInstance().config();
            // Consent and age flags go on the config before initialize so the SDK has them from
            // the start.
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }
    }
    /**
     * Reads both AppLovin ad settings and starts the SDK if either is active. The ad objects are
     * created only inside the init callback, so they stay null until it fires.
     */
    private void InitApplovinMax() {
        applovin_schedule_i= HandlerZTO.getAdModel(activity,"applovin_schedule_i");
        applovin_schedule_n= HandlerZTO.getAdModel(activity,"applovin_schedule_n");

        if(applovin_schedule_i.isActive() || applovin_schedule_n.isActive()){
            // Mediation provider and privacy flags are set before initializeSdk runs.
            AppLovinSdk.getInstance( activity ).setMediationProvider( "max" );
            AppLovinPrivacySettings.setHasUserConsent( true,activity );
            AppLovinPrivacySettings.setIsAgeRestrictedUser( false,activity );
            AppLovinPrivacySettings.setDoNotSell( false ,activity);
            AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    if(applovin_schedule_n.isActive()){
                        nativeMaxAdView = new MaxAdView( applovin_schedule_n.getValue(), MaxAdFormat.MREC, activity );
                        nativeMaxAdView.setListener(new NativeListener());
                        // 300x250 dp is the MREC size, converted to pixels; at a density of 2.0
                        // this gives 600x500 px.
                        int widthPx = AppLovinSdkUtils.dpToPx( activity, 300 );
                        int heightPx = AppLovinSdkUtils.dpToPx( activity, 250 );
                        nativeMaxAdView.setLayoutParams( new FrameLayout.LayoutParams( widthPx, heightPx ) );
                        // Added to its container before loadAd, so onAdLoaded only has to make it
                        // visible.
                        scheduleNativeRoot.addView(nativeMaxAdView);
                        nativeMaxAdView.loadAd();
                    }
                    if(applovin_schedule_i.isActive()){
                        maxInterstitialAd = new MaxInterstitialAd( applovin_schedule_i.getValue(), activity );
                        maxInterstitialAd.loadAd();
                    }
                }
            });

        }
    }
    /**
     * Listener for the MREC view. Only onAdLoaded and onAdDisplayFailed act, each revealing the
     * schedule early if it is already bound.
     */
    public class NativeListener implements MaxAdViewAdListener
    {
        @Override
        public void onAdLoaded(final MaxAd maxAd)
        {
            nativeMaxAdView.setVisibility(View.VISIBLE);
            // The container is shown too, so the ad appears even if the layout starts it hidden.
            scheduleNativeRoot.setVisibility(View.VISIBLE);
            if(done){ShowUI();}
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if(done){ShowUI();}

        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error)
        {
            // Native ad load failed
        }

        @Override
        public void onAdClicked(final MaxAd maxAd)
        {
            // Native ad clicked
        }

        @Override
        public void onAdExpanded(final MaxAd maxAd)
        {
        }

        @Override
        public void onAdCollapsed(final MaxAd maxAd) {}

        @Override
        public void onAdDisplayed(final MaxAd ad) {}

        @Override
        public void onAdHidden(final MaxAd ad) {}
    }

    private MaxInterstitialAd maxInterstitialAd;
    private MaxAdView nativeMaxAdView;
    /**
     * Requests the schedule with fixed package and version arguments. Each entry's day string
     * picks its list. A day outside the seven lowercase names matches no case and is skipped, and
     * a repeated day replaces the earlier adapter.
     */
    private void getSchedule() {

        call_schedule=ApiZTO.getRetrofit().create(LinksZTO.class).getscheduledAnimes("zoro.hd.to.watch.anime.online","v1");
        call_schedule.enqueue(new Callback<List<ScheduleModelZTO>>() {
            @Override
            public void onResponse(Call<List<ScheduleModelZTO>> call, Response<List<ScheduleModelZTO>> response) {
                List<ScheduleModelZTO> modelScList=response.body();
                // A null body or an empty list leaves the loading indicator showing and the
                // schedule hidden.
                if(modelScList!=null && modelScList.size()>0){
                    for(int i=0;i<modelScList.size();i++){
                        ScheduleModelZTO model=modelScList.get(i);
                        // A switch on a String throws NullPointerException if getDay() returns
                        // null.
                        switch (model.getDay()) {
                            case "friday":
                                // Every adapter gets the same ad settings and the
                                // maxInterstitialAd held at this moment, which is null if AppLovin
                                // is not used or its init has not yet completed.
                                ScheduleCAdapterZto scheduleCAdapterfriday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvViewFriday.setAdapter(scheduleCAdapterfriday);
                                break;
                            case "monday":
                                ScheduleCAdapterZto  scheduleCAdapterMonday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvMonday.setAdapter(scheduleCAdapterMonday);
                                break;
                            case "tuesday":
                                ScheduleCAdapterZto scheduleCAdapterTuesday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvTuesday.setAdapter(scheduleCAdapterTuesday);
                                break;
                            case "wednesday":
                                ScheduleCAdapterZto scheduleCAdapterWednesday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvWednesday.setAdapter(scheduleCAdapterWednesday);
                                break;
                            case "thursday":
                                ScheduleCAdapterZto scheduleCAdapterThursday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvThursday.setAdapter(scheduleCAdapterThursday);
                                break;
                            case "saturday":
                                ScheduleCAdapterZto scheduleCAdapterSaturday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvSaturday.setAdapter(scheduleCAdapterSaturday);
                                break;
                            case "sunday":
                                ScheduleCAdapterZto scheduleCAdapterSunday = new ScheduleCAdapterZto(activity,model.getData(),tapdaq_schedule_i,applovin_schedule_i,network,maxInterstitialAd);
                                rvSunday.setAdapter(scheduleCAdapterSunday);
                                break;
                        }
                    }
                    // Set before posting the reveal, so an ad that loads during the delay can show
                    // the schedule sooner.
                    done=true;
                    // The reveal waits "timer" milliseconds, default 0; a stored 3000 keeps the
                    // spinner three seconds after binding. The no-argument Handler uses the
                    // current thread's looper, the main one for Retrofit callbacks on Android.
                    new Handler().postDelayed(() -> ShowUI(),settings.getInt("timer",0));


                }
            }

            @Override
            public void onFailure(Call<List<ScheduleModelZTO>> call, Throwable t) {
                // A failed request stops the spinner and says why; a cancelled one does nothing.
                if (call.isCanceled()) return;
                schedule_loading.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.check_connection, Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Hides the spinner and shows the lists. The timer and the ad listener may both call it;
     * repeating only sets the same visibility again.
     */
    private void ShowUI() {
        schedule_loading.setVisibility(View.GONE);
        scheduleRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onResponse from touching views after the fragment is gone. In Retrofit
        // a cancelled call reports to onFailure, which does nothing for it.
        if(call_schedule!=null){
            call_schedule.cancel();
        }
        // These exist only if the AppLovin init callback created them, hence the null checks.
        if(nativeMaxAdView!=null) nativeMaxAdView.destroy();
        if(maxInterstitialAd!=null) maxInterstitialAd.destroy();

    }


    /**
     * Once Tapdaq finishes initializing, loads a video for the placement held in
     * tapdaq_schedule_i's value; the null listener means the load result is not observed.
     */
    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            // The superclass hook runs first, before the load request.
            super.didInitialise();
            if(tapdaq_schedule_i.isActive()){
                Tapdaq.getInstance().loadVideo(activity, tapdaq_schedule_i.getValue(), null);
            }
        }
    }
}
