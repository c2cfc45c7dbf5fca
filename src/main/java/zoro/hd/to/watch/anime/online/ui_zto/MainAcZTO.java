/*
 * Hosts the navigation drawer and the nav host fragment, wiring both to the toolbar through one
 * AppBarConfiguration that lists the top-level destinations. The top menu opens the store page or
 * search. Back shows an exit dialog instead of closing the activity. Every activity start goes
 * through a static wrapper that logs the call and skips null intents.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;
import com.safedk.android.utils.Logger;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

public class MainAcZTO extends AppCompatActivity {

    private AppBarConfiguration appBarConfiguration;

    private Dialog dialog_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SerifFontManagerZTO.override(this);

        setContentView(R.layout.main_ac_zto);
        Toolbar toolbar =findViewById(R.id.toolbar_main_handler);

        // Created once and reused on each back press; ExitPopUp sets its content again every time.
        dialog_exit=new Dialog(this);

        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // These destinations count as top level, so the toolbar shows the drawer toggle on them
        // instead of an up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_latest,
                R.id.nav_subbed,
                R.id.nav_schedule,
                R.id.nav_dubbed,
                R.id.nav_popular,
                R.id.nav_still_airing,
                R.id.nav_completed,
                R.id.nav_movies,
                R.id.nav_bookmarked)
                .setDrawerLayout(drawer)
                .build();
        // Needs the nav host from main_ac_zto, so it must come after setContentView.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu._top_main_zto, menu);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // The navigation controller handles up first, opening the drawer on top-level
        // destinations; the activity default is used only if it returns false.
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // After either action runs, the result still comes from the superclass.
        switch (item.getItemId()){
            case R.id.rate:
                GoRateTheApp();
                break;
            case R.id.search:
                GoToSearch();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; only the dialog's exit button calls finish.
        ExitPopUp();
    }

    private void ExitPopUp() {

        // Listeners are set again on each show and replace the earlier ones on the same buttons.
        dialog_exit.setContentView(R.layout.exit_v_zto);

        Button exit=dialog_exit.findViewById(R.id.exit);
        Button cancel=dialog_exit.findViewById(R.id.cancel);
        Button ratenow=dialog_exit.findViewById(R.id.ratenow);


        exit.setOnClickListener(v -> finish());
        cancel.setOnClickListener(v -> dialog_exit.dismiss());

        ratenow.setOnClickListener(v -> {
            GoRateTheApp();
            dialog_exit.dismiss();
        });

        cancel.setOnClickListener(v -> dialog_exit.dismiss());

        dialog_exit.show();
    }

    /**
     * Tries the store app link first; if no activity can handle it, the web page for the same
     * package id is opened instead.
     */
    private void GoRateTheApp() {
        try {
            safedk_MainAcZTO_startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            safedk_MainAcZTO_startActivity(this, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void GoToSearch() {
        Intent intent = new Intent(getApplicationContext(), SearchAcZTO.class);
        // The intent is built with the application context and the new-task flag, then started
        // from this activity through the wrapper.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_MainAcZTO_startActivity(this, intent);
    }

    // SafeDK wrapper: logs the call and starts the activity unless the intent is null
    public static void safedk_MainAcZTO_startActivity(MainAcZTO mainActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lzoro/hd/to/watch/anime/online/ui_zto/MainAcZTO;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns after the log line without starting anything.
        if (intent == null) {
            return;
        }
        mainActivity.startActivity(intent);
    }
}
