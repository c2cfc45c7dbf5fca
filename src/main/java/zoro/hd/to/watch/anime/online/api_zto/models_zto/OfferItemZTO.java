/*
 * Immutable offer entry made of four strings: a name, an anchor text, a network icon reference and
 * a target url. All are set once and returned unchanged.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class OfferItemZTO {
    private final String name, anchor, network_icon, url;

    public OfferItemZTO(String name, String anchor, String network_icon, String url) {
        this.name = name;
        this.anchor = anchor;
        this.network_icon = network_icon;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getNetwork_icon() {
        return network_icon;
    }

    public String getUrl() {
        return url;
    }
}
