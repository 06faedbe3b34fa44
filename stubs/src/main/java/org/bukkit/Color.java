// Stand-in for the Bukkit 1.8.8 API.
package org.bukkit;

public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }

    public int asRGB() {
        return rgb;
    }

    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).rgb == rgb;
    }

    /**
     * Raw RGB here; Bukkit XORs it with Color's class hash.
     */
    public int hashCode() {
        return rgb;
    }

    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]";
    }
}
