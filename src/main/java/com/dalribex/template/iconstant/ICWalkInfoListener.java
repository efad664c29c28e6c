/*
 * Single callback handing over walking duration and distance as ints.
 */
package com.dalribex.template.iconstant;

/**
 * 步行路线结果回调：duration 为步行时间（秒），distance 为步行距离（米）。
 */
public interface ICWalkInfoListener {
    void onWalkInfoListener(int duration, int distance);
}
