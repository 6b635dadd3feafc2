/*
 * Refresh directions, each tied to an integer code so that a stored int can be mapped back to a
 * constant.
 */
package com.zc.tanchi1.widgets.SwipyRefreshLayout;

public enum SwipyRefreshLayoutDirection {
    TOP(0), 
    BOTTOM(1) ,
    BOTH(2);
    
    private int mValue;
    
    private SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }
    
    /**
     * Linear search over the three constants; an unknown code such as 5 falls back to BOTH rather
     * than failing.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) return direction;
        }
        return BOTH;
    }
}
