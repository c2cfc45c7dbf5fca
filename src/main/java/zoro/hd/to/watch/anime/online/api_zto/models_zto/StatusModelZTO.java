/*
 * Immutable configuration and status record built in one constructor call and read through
 * getters. It holds on/off flags, the integers timer, counter and btncode, message and button
 * strings, the network string, keys and ids, several links, and lists of AdItemZTO and AppItemZTO.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

public class StatusModelZTO {
    /**
     * Flags keep the leading-underscore names as given, and the getters mirror them, for example
     * is__apps.
     */
    private final boolean active, __apps, __offers, __local;
    private final int timer, counter, btncode;
    private final String message, btnlabel, btnlink, network, app_id, client_key, offerslink, homelink, onesignalappid;
    /**
     * Holds AdItemZTO objects, the same type ServersCAdapterZto receives for its Tapdaq and
     * AppLovin ads; the list is stored as passed.
     */
    private final List<AdItemZTO> _ads;
    private final List<AppItemZTO> _apps;

    /**
     * btncode is the sixteenth parameter, after the strings, not beside timer and counter, so
     * positional callers must follow this order or a value lands in the wrong field.
     */
    public StatusModelZTO(boolean active, boolean __apps, boolean __offers, boolean __local, int timer, int counter, String message, String btnlabel, String btnlink, String network, String app_id, String client_key, String offerslink, String homelink, String onesignalappid, int btncode, List<AdItemZTO> _ads, List<AppItemZTO> _apps) {
        this.active = active;
        this.__apps = __apps;
        this.__offers = __offers;
        this.__local = __local;
        this.timer = timer;
        this.counter = counter;
        this.message = message;
        this.btnlabel = btnlabel;
        this.btnlink = btnlink;
        this.network = network;
        this.app_id = app_id;
        this.client_key = client_key;
        this.offerslink = offerslink;
        this.homelink = homelink;
        this.onesignalappid = onesignalappid;
        this.btncode = btncode;
        this._ads = _ads;
        this._apps = _apps;
    }

    public boolean isActive() {
        return active;
    }

    public boolean is__apps() {
        return __apps;
    }

    public boolean is__offers() {
        return __offers;
    }

    public boolean is__local() {
        return __local;
    }

    public int getTimer() {
        return timer;
    }

    public int getCounter() {
        return counter;
    }

    public String getMessage() {
        return message;
    }

    public String getBtnlabel() {
        return btnlabel;
    }

    public String getBtnlink() {
        return btnlink;
    }

    public String getNetwork() {
        return network;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getClient_key() {
        return client_key;
    }

    public String getOfferslink() {
        return offerslink;
    }

    public String getHomelink() {
        return homelink;
    }

    public String getOnesignalappid() {
        return onesignalappid;
    }

    public int getBtncode() {
        return btncode;
    }

    public List<AdItemZTO> get_ads() {
        return _ads;
    }

    public List<AppItemZTO> get_apps() {
        return _apps;
    }
}
