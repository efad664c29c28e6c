package com.dalribex.template.widget.viewpager;

/**
 * 功能：view显示的父类
 */
public interface HintView {
    //初始化
    public void initView(int length,int defaultSelect);

    //设置选中
    public void setCurrent(int current);
}
