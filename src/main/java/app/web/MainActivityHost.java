package app.web;

/**
 * Marks the activity that CustomTabsConnection hands the custom tabs client to.
 */
public interface MainActivityHost {
}
