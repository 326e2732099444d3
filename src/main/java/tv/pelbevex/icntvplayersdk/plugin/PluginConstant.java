/*
 * Holds a package-private build switch that both plugin classes copy at load.
 */
package tv.pelbevex.icntvplayersdk.plugin;

public class PluginConstant {
    /**
     * 换sdk时，记得修改这个
     */
    static final boolean usePlugin = false;//true--插件版本，false--sdk版本
}
