// Stand-in for Minecraft's Attribute, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

/** A number an entity has (max health, speed...): a default value kept between a minimum and a maximum. */
public class Attribute {
    static {
        Attributes.bootstrap();
    }

    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
