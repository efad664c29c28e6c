package com.dalribex.template.bean;

/**
 * 首页标题栏的租车方式页签
 */
public class TitleHomeTabBean {
}
