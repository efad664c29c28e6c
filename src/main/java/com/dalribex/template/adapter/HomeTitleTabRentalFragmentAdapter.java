package com.dalribex.template.adapter;

/**
 * 首页业务标签栏（分时、周租、机场）的适配器类型。首页只声明了这一类型的字段，
 * 当前版本只有分时一种业务，标签栏不显示，也就没有创建它。
 */
public class HomeTitleTabRentalFragmentAdapter {
}
