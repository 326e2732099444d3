/*
 * Holds one ad entry: its identifier strings plus a list of MaterialInfo, as public fields without
 * logic.
 */
package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

public class PlayerAdInfo {

    public String m_ext;

    public String m_aid;

    // 播放器使用的广告位标识
    public String m_pos;

    // 广告素材列表
    public List<MaterialInfo> m_material;

	public String m_mid;

}
