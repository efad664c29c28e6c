/*
 * A thin wrapper over the platform property animator that exposes only creation with float
 * keyframes, a duration and start. setDuration returns the wrapper so the calls can be chained.
 */
package com.zalleria.library.view.animation.animation;

/**
 * 属性动画的简便写法：ObjectAnimator.ofFloat(view, "translationY", 0, -50, 0).setDuration(1000).start()。
 * 动画由系统的 android.animation.ObjectAnimator 执行。
 */
public final class ObjectAnimator {
    private final android.animation.ObjectAnimator animator;

    private ObjectAnimator(android.animation.ObjectAnimator animator) {
        this.animator = animator;
    }

    /**
     * 对 target 的 float 属性 propertyName 依次动画到 values 中的各个值
     */
    public static ObjectAnimator ofFloat(Object target, String propertyName, float... values) {
        // Each value is a keyframe: 0, -50, 0 moves out and back within one duration.
        return new ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public ObjectAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }
}
