/*
 * Callback handed to UrlManager to receive a refreshed protected URL.
 */
package tv.pelbevex.icntvplayersdk.proxy;

public interface UrlUpdater {

    void updateProtectedUrl(String url);
}
