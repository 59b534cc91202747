package app.invoice;

import java.util.ArrayList;
import java.util.List;

/** One news card of the main screen: a title and its items, as MainActivityLoader parses them. */
public class FunctionCardData {

    public static final int DEFAULT_TYPE = 0;

    private String header;
    private final List<FunctionCardItem> items = new ArrayList<>();

    public FunctionCardData(int type) {
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getTitle() {
        return header;
    }

    public List<FunctionCardItem> getItems() {
        return items;
    }

    public void addNewsItem(String icon, String description, String url, String resolution, String con) {
        items.add(new FunctionCardItem(icon, description, url, resolution, con));
    }

    /** One row of a card: its icon ("local://" or a URL), text, link, icon size "WxH" and action. */
    public static class FunctionCardItem {
        private final String icon;
        private final String description;
        private final String url;
        private final String resolution;
        private final String con;

        FunctionCardItem(String icon, String description, String url, String resolution, String con) {
            this.icon = icon;
            this.description = description;
            this.url = url;
            this.resolution = resolution;
            this.con = con;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getResolution() {
            return resolution;
        }

        public String getCon() {
            return con;
        }
    }
}
