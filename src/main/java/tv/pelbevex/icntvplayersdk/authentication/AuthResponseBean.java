/*
 * Mirrors the authorization server's JSON reply for Gson. It holds an error code and message, plus
 * a data block describing the content and a list of CDN entries, each with media variants and
 * their play URLs. Every value is a string apart from cdnid, and fields absent from the JSON stay
 * null.
 */
package tv.pelbevex.icntvplayersdk.authentication;

import java.util.List;

public class AuthResponseBean {
    public String errorCode;
    public String errorMessage;
    public Data data;

    public class Data {
        public String vipFlag;
        public String uuid;
        public String title;
        public String actors;
        public String encryptFlag;
        public String vipProductId;
        public String contentType;
        public String vImage;
        public String duration;
        public String freeDuration;
        public String contentUUID;
        public String mamid;
        public String categoryIds;
        public String crytokey;
        /**
         * NewTVAuthentication reads only element 0 of this list and element 0 of that entry's
         * media list.
         */
        public List<CDNUrl> cdnurl;
        public String decryptKey;
        public String programSeriesUUIDs;

        public class CDNUrl {
            public int cdnid;
            public List<Media> media;

            public class Media {
                public String mediaType;
                public String playMode;
                public String definition;
                public String videoSize;
                public String playUrl;
                public String bitrateStream;
            }
        }
    }
}
