package zoro.hd.to.watch.anime.online.api_zto.models_zto;

/**
 * One promoted app, as the status answer sends it and as the "apps" table keeps it.
 */
public class AppItemZTO {
    private final int id;
    private final String title, subtitle, icon, link;

    public AppItemZTO(int id, String title, String subtitle, String icon, String link) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
