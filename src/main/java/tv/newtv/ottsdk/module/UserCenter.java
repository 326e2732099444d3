package tv.newtv.ottsdk.module;

import tv.newtv.ottsdk.module.uc.AppCodeFlow;

/**
 * The user centre.
 */
public class UserCenter {

    /**
     * A new flow on each call; it keeps no state but the two credentials.
     */
    public AppCodeFlow getAppCodeFlow(String clientId, String clientSecret) {
        return new AppCodeFlow(clientId, clientSecret);
    }
}
