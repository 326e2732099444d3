// Stand-in for the vendor plugin's log binder type (the SDK only holds a field of it).
package com.newtv.plugin.publib;

public interface UpLogRemote {
}
