package com.dalribex.template.iconstant;

/**
 * 常量接口：实现它的类（登录页、侧滑菜单）据此标明共用同一套常量约定，本身不声明成员。
 */
public interface IConstant {
}
