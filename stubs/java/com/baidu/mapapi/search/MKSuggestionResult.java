// Stand-in for the Baidu search SDK's MKSuggestionResult: a callback parameter type only (no suggestion search here).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
