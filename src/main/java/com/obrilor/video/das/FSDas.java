package com.obrilor.video.das;

import android.content.Context;
import android.os.Handler;

import com.milavia.tv.utils.FSThreadPool;
import com.obrilor.fastjson.JSON;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.exception.FSDasException;

/**
 * Client of the DAS command API: GET HOST + request path with the params on a pool thread, the
 * JSON reply parsed into the request's entity and handed to the FSHandler on the main thread.
 */
public class FSDas {
    /**
     * DAS server root; a placeholder until a run sets it.
     */
    public static String HOST = "http://das.placeholder.invalid";

    private static final FSDas mInstance = new FSDas();
    private Handler mHandler;

    public static FSDas getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * A reply other than 200 with a JSON body, or no reply, goes to onFailed.
     */
    public void get(final FSDasReq req, final FSHttpParams params, final FSHandler handler) throws FSDasException {
        if (mHandler == null) {
            throw new FSDasException("FSDas.init was not called");
        }
        final String url = HOST + req.path;
        FSThreadPool.mCachedThreadPool.execute(() -> {
            try {
                Object entity = JSON.parseObject(params.fetch(url), req.entity);
                if (entity == null) throw new IllegalStateException("empty reply");
                mHandler.post(() -> handler.onSuccess(new FSHandler.SResp(entity)));
            } catch (Exception e) {
                mHandler.post(() -> handler.onFailed(new FSHandler.EResp(String.valueOf(e))));
            }
        });
    }
}
