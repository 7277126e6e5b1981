// Stand-in for the Baidu map SDK's map view: a type only.
package com.baidu.mapapi.map;

public class MapView {
}
