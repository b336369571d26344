/*
 * Stand-in for the 4399 operator SDK's settings (cn.m4399.operate.OperateCenterConfig): holds what the
 * builder is given.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {

    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    public enum PopWinPosition {
        POS_LEFT, POS_RIGHT, POS_TOP, POS_BOTTOM
    }

    final Context context;
    final boolean debugEnabled;
    final int orientation;
    final PopLogoStyle popLogoStyle;
    final PopWinPosition popWinPosition;
    final boolean supportExcess;
    final String gameKey;

    private OperateCenterConfig(Builder builder) {
        context = builder.context;
        debugEnabled = builder.debugEnabled;
        orientation = builder.orientation;
        popLogoStyle = builder.popLogoStyle;
        popWinPosition = builder.popWinPosition;
        supportExcess = builder.supportExcess;
        gameKey = builder.gameKey;
    }

    public static class Builder {
        private final Context context;
        private boolean debugEnabled;
        private int orientation;
        private PopLogoStyle popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
        private PopWinPosition popWinPosition = PopWinPosition.POS_LEFT;
        private boolean supportExcess;
        private String gameKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            this.popWinPosition = popWinPosition;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public OperateCenterConfig build() {
            return new OperateCenterConfig(this);
        }
    }
}
