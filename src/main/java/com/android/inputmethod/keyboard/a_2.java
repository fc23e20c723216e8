package com.android.inputmethod.keyboard;

import android.graphics.Rect;

/**
 * Finds the key under a point: the key whose area holds it, else the nearest. A pointer stays on
 * its key while it moves less than the hysteresis distance outside it (a larger one for the shift
 * and mode keys).
 */
public class a_2 {
    private final float hysteresis;
    private final float modifierHysteresis;
    private Keyboard keyboard;
    private int xOffset;
    private float yOffset;

    public a_2(float keyHysteresisDistance, float keyHysteresisDistanceForSlidingModifier) {
        this.hysteresis = keyHysteresisDistance;
        this.modifierHysteresis = keyHysteresisDistanceForSlidingModifier;
    }

    public void a(Keyboard keyboard, int xOffset, float yOffset) {
        this.keyboard = keyboard;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public Key a(int x, int y, Key currentKey) {
        if (keyboard == null) {
            return null;
        }
        final int touchX = x + xOffset;
        final int touchY = (int) (y + yOffset);
        if (currentKey != null) {
            final float limit = currentKey.getCode() < 0 ? modifierHysteresis : hysteresis;
            if (distance(currentKey.getHitBox(), touchX, touchY) <= limit * limit) {
                return currentKey;
            }
        }
        Key nearest = null;
        long best = Long.MAX_VALUE;
        for (Key key : keyboard.b()) {
            if (key.f()) {
                continue;
            }
            final long distance = distance(key.getHitBox(), touchX, touchY);
            if (distance < best) {
                best = distance;
                nearest = key;
            }
        }
        return nearest;
    }

    private static long distance(Rect box, int x, int y) {
        final long dx = x < box.left ? box.left - x : x >= box.right ? x - box.right + 1 : 0;
        final long dy = y < box.top ? box.top - y : y >= box.bottom ? y - box.bottom + 1 : 0;
        return dx * dx + dy * dy;
    }
}
