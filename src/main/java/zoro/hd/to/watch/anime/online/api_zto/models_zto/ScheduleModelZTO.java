/*
 * Groups the ScheduleItemZTO entries of one day under that day's String label, both fixed at
 * construction.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

public class ScheduleModelZTO {
    private final String day;
    private final List<ScheduleItemZTO> data;

    public ScheduleModelZTO(String day, List<ScheduleItemZTO> data) {
        this.day = day;
        this.data = data;
    }

    public String getDay() {
        return day;
    }

    public List<ScheduleItemZTO> getData() {
        return data;
    }
}
