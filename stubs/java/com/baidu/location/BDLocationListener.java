// Plain stand-in of the Baidu location SDK: receives location fixes on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
