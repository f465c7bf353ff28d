// Stand-in for the Baidu map SDK's MKGeneralListener: only the type that BMapManager.init takes.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
