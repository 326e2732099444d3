/*
 * Keeps one lazily created instance that holds a shared user-agent string, and hands out ExoPlayer
 * HTTP data source factories built with it. init has to be called before
 * buildHttpDataSourceFactory, or the factory gets a null user agent.
 */
package tv.pelbevex.icntvplayersdk.playerutils;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public class PlayerBuildHelper {
    private  static PlayerBuildHelper mInstance;
    protected static String userAgent;
    private static Context mContext;
    private  static final String TAG="PlayerBuildHelper";


       private PlayerBuildHelper(){

       }
    public static PlayerBuildHelper getInstance(){

        if(mInstance==null){
            synchronized (PlayerBuildHelper.class){
                if(mInstance==null){
                    mInstance = new PlayerBuildHelper();

                }
            }

        }
        return mInstance;
    }
    public   void init(Context context){
        mContext =context;
        // Util.getUserAgent joins the given name with the app's version and device details into
        // one header value.
        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");

    }
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Each call returns a new factory, but all of them share the static user agent.
        return new DefaultHttpDataSourceFactory(userAgent);
    }
}
