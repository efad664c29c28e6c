// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapPoi (a base-map POI; the stand-in's
// map has no POIs of its own, so none is ever tapped).
package com.baidu.mapapi.map;

public class MapPoi {
}
