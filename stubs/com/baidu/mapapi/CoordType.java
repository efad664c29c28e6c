// Stand-in for the Baidu map SDK enum com.baidu.mapapi.CoordType (coordinate system of the map API).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
