// Stand-in for the TextDrawable library's ColorGenerator, which no registry serves: picks a fixed colour per key.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    public static ColorGenerator DEFAULT = new ColorGenerator();

    private static final int[] COLORS = {
        0xFFF44336, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548
    };

    public int getColor(Object key) {
        int hash = key == null ? 0 : key.hashCode();
        return COLORS[Math.abs(hash % COLORS.length)];
    }
}
