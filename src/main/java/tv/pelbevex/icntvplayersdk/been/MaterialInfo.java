/*
 * Plain data holder for one ad material, with public mutable fields and no logic, so any code
 * holding an instance reads and sets them directly.
 */
package tv.pelbevex.icntvplayersdk.been;

public class MaterialInfo {
    public String m_id;

    public String m_name;

    /**
     * An int, so sizes above Integer.MAX_VALUE cannot be stored.
     */
    public int m_fileSize;

    public String m_filePath;

    public String m_fileName;

    public String m_type;

    public int m_localCached;

    // 广告生效位置
    public int m_position;

    // 控制播放时间
    public int m_playTime;

    // 事件类型
    public String m_eventType;

    // 如果事件发生，事件内容
    public String m_eventContent;

    // 高级广告情况下，文字大小
    public int m_fontSize;

    // 高级广告情况下，文字内容
    public String m_fontContent;

    // 高级广告情况下，文字颜色
    public String m_fontColor;

    // 高级广告情况下，文字滚动方式
    public String m_fontStyle;
}
