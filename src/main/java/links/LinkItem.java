/*
 * Immutable holder of one link's URL, set once by the constructor.
 */
package links;

/**
 * One side-by-side link of the links drawer.
 */
public final class LinkItem {
    public final String url;

    public LinkItem(String url) {
        this.url = url;
    }
}
