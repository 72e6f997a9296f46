package app.image;

import app.model.SearchItem;

/** Picks the image URL a view needs from an item's several image fields. */
public final class ImageUrls {
    private ImageUrls() {
    }

    /** Kind 1 prefers the portrait poster; any other kind prefers the wide image. */
    public static String posterUrl(SearchItem item, int kind) {
        if (item == null) {
            return "";
        }
        String[] order = kind == 1
                ? new String[]{item.posterUrl, item.cover, item.imageUrl, item.thumbUrl}
                : new String[]{item.imageUrl, item.thumbUrl, item.cover, item.posterUrl};
        for (String url : order) {
            if (url != null && !url.trim().isEmpty()) {
                return url.trim();
            }
        }
        return "";
    }
}
