package com.prilevio.guitarpro.scorestructure;

import java.lang.reflect.Field;

/**
 * The RSE effect chain of a track, reduced to how much distortion it gives: 0 clean, 1
 * distortion, 2 or more overdrive.
 */
public class EffectChain {

    private int distortionAmount = 0;

    public EffectChain() {
    }

    public int getDistortionAmount() {
        return distortionAmount;
    }

    public void setDistortionAmount(int distortionAmount) {
        this.distortionAmount = distortionAmount;
    }

    public void description(StringBuilder desc) throws IllegalAccessException {
        for (Field field : this.getClass().getDeclaredFields()) {
            desc.append(field.getName());
            desc.append(", ");
            desc.append(field.get(this));
            desc.append("\n");
        }
    }
}
