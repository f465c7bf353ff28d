// Stand-in for the Baidu search SDK's MKBusLineResult: a callback parameter type only (no bus line search here).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
