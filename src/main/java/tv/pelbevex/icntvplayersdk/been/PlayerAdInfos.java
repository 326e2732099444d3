/*
 * Top-level holder pairing a type string with a list of PlayerAdInfo entries.
 */
package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

public class PlayerAdInfos {

    public String m_type;
    
    //视频广告的下发参数
    public List<PlayerAdInfo> m_info;

}
