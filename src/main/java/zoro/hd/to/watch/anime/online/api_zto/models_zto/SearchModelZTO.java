/*
 * One page of search results with status, current page and total page count. Comparing
 * current_page with total_pages, for example 2 against 5, tells whether more pages exist.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

public class SearchModelZTO {
    private final int status, current_page, total_pages;
    private final List<AnimesItemZTO> data;

    public SearchModelZTO(int status, int current_page, int total_pages, List<AnimesItemZTO> data) {
        this.status = status;
        this.current_page = current_page;
        this.total_pages = total_pages;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public List<AnimesItemZTO> getData() {
        return data;
    }
}
