// Stand-in for ExoPlayer 2.9's AdPlaybackState, with the fork's withAllAdsSkippedToAvailable and
// withAdGroupTimes. Immutable: every with* returns a changed copy.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Arrays;

/**
 * No equals or hashCode here, unlike ExoPlayer's, so equal states compare by identity.
 */
public final class AdPlaybackState {
    public static final int AD_STATE_UNAVAILABLE = 0;
    public static final int AD_STATE_AVAILABLE = 1;
    public static final int AD_STATE_SKIPPED = 2;
    public static final int AD_STATE_PLAYED = 3;
    public static final int AD_STATE_ERROR = 4;

    public static final AdPlaybackState NONE = new AdPlaybackState();

    public static final class AdGroup {
        public final int count;
        public final Uri[] uris;
        public final int[] states;

        private AdGroup(Uri[] uris, int[] states) {
            this.count = states.length;
            this.uris = uris;
            this.states = states;
        }

        /**
         * The first ad that is neither played, skipped nor failed; count when there is none.
         */
        public int getFirstAdIndexToPlay() {
            int index = 0;
            while (index < count && states[index] > AD_STATE_AVAILABLE) {
                index++;
            }
            return index;
        }

        private AdGroup with(int index, int state, Uri uri) {
            Uri[] newUris = uris.clone();
            int[] newStates = states.clone();
            newUris[index] = uri;
            newStates[index] = state;
            return new AdGroup(newUris, newStates);
        }

        /**
         * Skips the ads still to play, or (unskip) makes the skipped ones playable again.
         */
        private AdGroup skipped(boolean unskip) {
            int[] newStates = states.clone();
            for (int i = 0; i < count; i++) {
                if (unskip && states[i] == AD_STATE_SKIPPED) {
                    newStates[i] = uris[i] != null ? AD_STATE_AVAILABLE : AD_STATE_UNAVAILABLE;
                } else if (!unskip && states[i] <= AD_STATE_AVAILABLE) {
                    newStates[i] = AD_STATE_SKIPPED;
                }
            }
            return new AdGroup(uris, newStates);
        }
    }

    public final int adGroupCount;
    public final long[] adGroupTimesUs;
    public final AdGroup[] adGroups;
    public final long adResumePositionUs;
    public final long contentDurationUs;

    public AdPlaybackState(long... adGroupTimesUs) {
        this(adGroupTimesUs, emptyGroups(adGroupTimesUs.length), 0, C.TIME_UNSET);
    }

    private AdPlaybackState(long[] adGroupTimesUs, AdGroup[] adGroups, long adResumePositionUs,
                            long contentDurationUs) {
        this.adGroupCount = adGroupTimesUs.length;
        this.adGroupTimesUs = adGroupTimesUs;
        this.adGroups = adGroups;
        this.adResumePositionUs = adResumePositionUs;
        this.contentDurationUs = contentDurationUs;
    }

    private static AdGroup[] emptyGroups(int count) {
        AdGroup[] groups = new AdGroup[count];
        // Groups start with count 0 here; in ExoPlayer a group's count is C.LENGTH_UNSET until
        // withAdCount sets it.
        Arrays.fill(groups, new AdGroup(new Uri[0], new int[0]));
        return groups;
    }

    private AdPlaybackState withGroup(int adGroupIndex, AdGroup group) {
        AdGroup[] groups = adGroups.clone();
        groups[adGroupIndex] = group;
        return new AdPlaybackState(adGroupTimesUs, groups, adResumePositionUs, contentDurationUs);
    }

    public AdPlaybackState withAdCount(int adGroupIndex, int adCount) {
        AdGroup group = adGroups[adGroupIndex];
        return withGroup(adGroupIndex, new AdGroup(Arrays.copyOf(group.uris, adCount), Arrays.copyOf(group.states, adCount)));
    }

    public AdPlaybackState withAdUri(int adGroupIndex, int adIndexInAdGroup, Uri uri) {
        return withGroup(adGroupIndex, adGroups[adGroupIndex].with(adIndexInAdGroup, AD_STATE_AVAILABLE, uri));
    }

    public AdPlaybackState withPlayedAd(int adGroupIndex, int adIndexInAdGroup) {
        AdGroup group = adGroups[adGroupIndex];
        return withGroup(adGroupIndex, group.with(adIndexInAdGroup, AD_STATE_PLAYED, group.uris[adIndexInAdGroup]));
    }

    public AdPlaybackState withAdLoadError(int adGroupIndex, int adIndexInAdGroup) {
        AdGroup group = adGroups[adGroupIndex];
        return withGroup(adGroupIndex, group.with(adIndexInAdGroup, AD_STATE_ERROR, group.uris[adIndexInAdGroup]));
    }

    public AdPlaybackState withSkippedAdGroup(int adGroupIndex) {
        return withGroup(adGroupIndex, adGroups[adGroupIndex].skipped(false));
    }

    /**
     * The fork's: makes a skipped group playable again (after a seek back before it).
     */
    public AdPlaybackState withAllAdsSkippedToAvailable(int adGroupIndex) {
        return withGroup(adGroupIndex, adGroups[adGroupIndex].skipped(true));
    }

    /**
     * The fork's: moves the groups to new times, same count and order.
     */
    public AdPlaybackState withAdGroupTimes(long[] adGroupTimesUs) {
        return new AdPlaybackState(adGroupTimesUs.clone(), adGroups, adResumePositionUs, contentDurationUs);
    }

    public AdPlaybackState withAdResumePositionUs(long adResumePositionUs) {
        return new AdPlaybackState(adGroupTimesUs, adGroups, adResumePositionUs, contentDurationUs);
    }

    public AdPlaybackState withContentDurationUs(long contentDurationUs) {
        return new AdPlaybackState(adGroupTimesUs, adGroups, adResumePositionUs, contentDurationUs);
    }
}
