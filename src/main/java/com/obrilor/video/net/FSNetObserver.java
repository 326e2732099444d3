package com.obrilor.video.net;

/**
 * Told by FSNetMonitor of each connectivity change.
 */
public interface FSNetObserver {

    void notify(NetAction action);

    /**
     * type is a ConnectivityManager network type, or -1 when there is no active network.
     */
    class NetAction {
        private final boolean available;
        private final int type;

        public NetAction(boolean available, int type) {
            this.available = available;
            this.type = type;
        }

        public boolean isAvailable() {
            return available;
        }

        @Override
        public String toString() {
            return "NetAction{available=" + available + ", type=" + type + "}";
        }
    }
}
