package com.dalribex.template.adapter;

/**
 * 车辆信息面板旧版车辆画廊的适配器类型。面板只声明了这一类型的字段，
 * 车辆翻页已由 RollPagerView 和面板内的 ImageNormalAdapter 完成，没有创建它。
 */
public class TimeGalleryAdapter {
}
