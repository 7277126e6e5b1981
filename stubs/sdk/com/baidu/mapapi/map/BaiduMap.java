// Stand-in for the Baidu map SDK's map controller: a type only.
package com.baidu.mapapi.map;

public class BaiduMap {
}
