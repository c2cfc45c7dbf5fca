/*
 * One playable server as consumed by ServersCAdapterZto. The name is shown in the row and src goes
 * to either player. hs is passed only to the direct player, and the web flag chooses between the
 * two players.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class HostItemZTO {
    private final String name, src, hs;
    /**
     * Boxed Boolean, so it may be null, and callers that unbox it need a non-null value.
     */
    private final Boolean web;

    public HostItemZTO(String name, String src, String hs, Boolean web) {
        this.name = name;
        this.src = src;
        this.hs = hs;
        this.web = web;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public String getHs() {
        return hs;
    }

    public Boolean isWeb() {
        return web;
    }
}
