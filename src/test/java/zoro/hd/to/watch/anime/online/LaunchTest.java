package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SplachAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.DBmZTO;

public class LaunchTest extends AppTestZTO {

    @Test
    public void launchStoresTheStatusAndOpensTheLatestEpisodes() {
        open(SplachAcZTO.class, null);
        MainAcZTO main = follow(MainAcZTO.class);

        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        assertEquals("applovin", settings.getString("network", null));
        assertEquals(server.url(), settings.getString("homelink", null));
        assertEquals(2, settings.getInt("counter", -1));
        assertTrue(app.getSharedPreferences("ads", 0).getString("applovin_latest_i", "").contains("applovin_latest_i_unit"));
        try (Cursor apps = new DBmZTO(app).getReadableDatabase().query("apps", null, null, null, null, null, null)) {
            assertEquals(2, apps.getCount());
        }

        RecyclerView latest = main.findViewById(R.id.rv_latest_eps);
        assertEquals("EP N° 3", texts(rows(latest, 6).get(0)).get(0));
    }
}
