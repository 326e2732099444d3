// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: holds its parameters; the stand-in player
// has no tracks to select.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public static final class Parameters {
        private Parameters() {
        }
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters();
        }
    }

    private Parameters parameters = new Parameters();

    /**
     * The factory is ignored, unlike ExoPlayer, which adapts with it.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}
