/*
 * Holds a label, enabled and hidden flags and an extra string, all set once in the constructor and
 * exposed only through getters, so an instance cannot change after it is created.
 */
package com.lanvozo.lockphotos.model;

public class ItemInfo {

    private String label;
    private boolean enabled;
    private boolean hidden;
    private String extra;

    public ItemInfo(String label, boolean enabled, boolean hidden, String extra){
        this.label = label;
        this.enabled = enabled;
        this.hidden = hidden;
        this.extra = extra;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getExtra() {
        return extra;
    }


}
