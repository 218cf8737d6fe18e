// Stands in for the Firebase Realtime Database SDK's database URL parser.
package dbpath;

import java.net.URI;

public final class UrlParser {
    public static ParsedUrl parse(String url) {
        URI uri = URI.create(url);
        ParsedUrl parsed = new ParsedUrl();
        // Drops any port and query, unlike the SDK's parser.
        parsed.repoInfo = uri.getScheme() + "://" + uri.getHost();
        parsed.path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
        return parsed;
    }
}
