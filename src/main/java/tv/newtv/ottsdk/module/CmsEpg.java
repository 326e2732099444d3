package tv.newtv.ottsdk.module;

/**
 * An SDK module that this app holds but does not call.
 */
public class CmsEpg {
}
