// Stands in for the Firebase Realtime Database SDK's parsed database URL.
package dbpath;

public final class ParsedUrl {
    // The URL's path part without its leading "/", "" for the root.
    public String path;
    // The database's root URL (scheme and host).
    public String repoInfo;
}
