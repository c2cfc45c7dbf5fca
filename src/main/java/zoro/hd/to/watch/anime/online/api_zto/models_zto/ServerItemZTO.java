package zoro.hd.to.watch.anime.online.api_zto.models_zto;

/**
 * One quality of a direct stream: its label and the HLS playlist it plays.
 */
public class ServerItemZTO {
    private final String label, file;

    public ServerItemZTO(String label, String file) {
        this.label = label;
        this.file = file;
    }

    public String getLabel() {
        return label;
    }

    public String getFile() {
        return file;
    }
}
