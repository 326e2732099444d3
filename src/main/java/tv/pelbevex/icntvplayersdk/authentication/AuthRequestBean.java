package tv.pelbevex.icntvplayersdk.authentication;

import android.os.Build;

/**
 * The play authorization request that AuthHttpRequest posts as JSON. For live play, pid is the
 * stream that an accepted request plays.
 */
public class AuthRequestBean {
    public String albumId;
    public String appKey;
    public String carouselFlag;
    public String channelId;
    public String id;
    public String pid;
    public String source;
    private TerminalDTO terminal;

    /**
     * TerminalDTO is an inner, non-static class, so it is created from a bean as bean.new
     * TerminalDTO().
     */
    public void setTerminalDTO(TerminalDTO terminal) {
        this.terminal = terminal;
    }

    /**
     * The box the request comes from, described when it is made.
     */
    public class TerminalDTO {
        public String brand = Build.BRAND;
        public String model = Build.MODEL;
        public String osVersion = Build.VERSION.RELEASE;
    }
}
