package com.ixtafen.quant;

/**
 * Settings for Quantizer.quantizeFiles: dithering level (0 none .. 1 full), the most colours the
 * result may have, and the speed/quality trade-off passed to the native step.
 */
public class QuantSettings {
    public float ditherLevel = 1.0f;
    public int maxColors = 256;
    public int speed = 3;

    public QuantSettings() {
    }
}
