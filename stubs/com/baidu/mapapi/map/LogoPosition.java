// Stand-in for the Baidu map SDK enum com.baidu.mapapi.map.LogoPosition (the stand-in draws no logo).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionRightBottom
}
