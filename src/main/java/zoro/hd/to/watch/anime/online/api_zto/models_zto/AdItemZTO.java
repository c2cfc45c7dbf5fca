package zoro.hd.to.watch.anime.online.api_zto.models_zto;

/**
 * One ad unit from the status answer, stored as JSON under its name. value is the unit id that the
 * ad network is given; an inactive unit is never set up.
 */
public class AdItemZTO {
    private final String name, value;
    private final boolean active;

    public AdItemZTO(String name, String value, boolean active) {
        this.name = name;
        this.value = value;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }
}
