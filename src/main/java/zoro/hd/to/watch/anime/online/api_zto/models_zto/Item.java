package zoro.hd.to.watch.anime.online.api_zto.models_zto;

/**
 * A named taxonomy entry (status, genre or type); its id is what the taxonomy endpoints filter by.
 */
public class Item {
    private final int id;
    private final String name;

    public Item(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
