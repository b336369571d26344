/*
 * Immutable set of float-window options built through its Builder. FloatServiceController uses it
 * to gather its stored settings into one object for FloatWindowManager.showFloatView.
 */
package com.evdavan.sdk.floatwindow;

import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;

public final class FloatViewOptions {
    private final Direction direction;
    private final float edgeRatio;
    private final boolean autoAdsorb;
    private final short floatViewType;

    private FloatViewOptions(Builder builder) {
        this.direction = builder.direction;
        this.edgeRatio = builder.edgeRatio;
        this.autoAdsorb = builder.autoAdsorb;
        this.floatViewType = builder.floatViewType;
    }

    public Direction getDirection() {
        return direction;
    }

    public float getEdgeRatio() {
        return edgeRatio;
    }

    public boolean getAutoAdsorb() {
        return autoAdsorb;
    }
    public short getFloatViewType() {
        return floatViewType;
    }

    /**
     * Defaults apply to any setter not called: LEFT direction, edge ratio 0.3 and auto-adsorb on.
     * The type default has no effect, because the constructor always overwrites it with its
     * argument.
     */
    public static final class Builder {
        private Direction direction = Direction.LEFT;
        private float edgeRatio = 0.3f;
        private boolean autoAdsorb = true;
        private short floatViewType = FloatViewType.getDefaultFloatViewType();

        public Builder(short floatViewType) {
            this.floatViewType = floatViewType;
        }

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder setEdgeRatio(float edgeRatio) {
            this.edgeRatio = edgeRatio;
            return this;
        }

        public Builder setAutoAdsorb(boolean autoAdsorb) {
            this.autoAdsorb = autoAdsorb;
            return this;
        }

        /**
         * Copies the builder's current values, so one builder can build several independent
         * options.
         */
        public FloatViewOptions build() {
            return new FloatViewOptions(this);
        }
    }
}
