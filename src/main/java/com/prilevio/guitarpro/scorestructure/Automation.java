package com.prilevio.guitarpro.scorestructure;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;

/**
 * A tempo or volume automation placed on a bar, at a relative position
 * within that bar.
 * */
public class Automation implements Externalizable {

    private static final long serialVersionUID = -3413330876844777070L;

    /**
     * The kind of automation
     * */
    public enum Type {
        Tempo, Volume
    }

    private int barIndex = 0;

    /**
     * The relative (ratio) position in the bar for this automation to
     * start from 0.0 to 1.0
     * */
    private float ratioPosition = 0.0f;

    /**
     * The value of the automation
     * */
    private float value = 0.0f;

    private int reference = 0;
    private boolean linear = false;

    private Type type = Type.Tempo;

    /**
     * The bar position where this automation is applied
     */
    public int getBarIndex() {
        return barIndex;
    }

    /**
     * The relative (ratio) position in the bar for this automation to
     * start from 0.0 to 1.0
     */
    public float getRatioPosition() {
        return ratioPosition;
    }

    void setRatioPosition(float ratioPosition) {
        this.ratioPosition = ratioPosition;
    }

    /**
     * The value of the automation
     */
    public float getValue() {
        return value;
    }

    public int getReference() {
        return reference;
    }

    public boolean isLinear() {
        return linear;
    }

    void setLinear(boolean linear) {
        this.linear = linear;
    }

    /**
     * Type of the automation: Tempo or Volume
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * The sign follows the argument, not this: negative when the argument comes earlier. For
     * example, this at bar 3 and the argument at bar 1 gives -1. Within the same bar the ratio
     * positions decide, in the same direction.
     */
    int comparePositionWith(Automation automation) {
        if (automation.barIndex < this.barIndex)
            return -1;
        else if (automation.barIndex > this.barIndex)
            return 1;
        else
            return Float.compare(automation.ratioPosition, this.ratioPosition);
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Fields are read in exactly the order writeExternal writes them, so any reordering or new
        // field must change both methods together or earlier data will no longer read. The type is
        // stored by enum name, and valueOf throws on a name not in Type.
        type = Type.valueOf((String) in.readObject());
        barIndex = in.readInt();
        reference = in.readInt();
        linear = in.readBoolean();
        value = in.readFloat();
        ratioPosition = in.readFloat();
    }

    /**
     * The type is written as its enum name, so renaming a Type constant makes data written before
     * the rename unreadable.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(type.toString());
        out.writeInt(barIndex);
        out.writeInt(reference);
        out.writeBoolean(linear);
        out.writeFloat(value);
        out.writeFloat(ratioPosition);
    }

    public void description(StringBuilder desc) throws IllegalAccessException {
        // getDeclaredFields covers only the runtime class's own fields, in no guaranteed order, so
        // a subclass would list none of these.
        for (Field field : this.getClass().getDeclaredFields()) {
            if (!field.getName().equalsIgnoreCase("serialVersionUID")) {
                desc.append(field.getName());
                desc.append(", ");
                desc.append(field.get(this));
                desc.append("\n");
            }
        }
    }

    public void setBarIndex(int barIndex) {
        this.barIndex = barIndex;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

}
