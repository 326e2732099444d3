package com.obrilor.video.das;

/**
 * Result of an FSDas request, delivered on the main thread.
 */
public abstract class FSHandler {

    public abstract void onSuccess(SResp resp);

    public abstract void onFailed(EResp resp);

    public static class SResp {
        private final Object entity;

        public SResp(Object entity) {
            this.entity = entity;
        }

        public Object getEntity() {
            return entity;
        }
    }

    public static class EResp {
        public final String msg;

        public EResp(String msg) {
            this.msg = msg;
        }
    }
}
