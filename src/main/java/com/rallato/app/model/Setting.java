/*
 * Row model for a settings list. The type is fixed at construction and read through getType, while
 * the other fields are public and mutable.
 */
package com.rallato.app.model;

/**
 * Setting
 *<p>通用设置列表</>
 */
public class Setting {

    private int type;

    public boolean canSet;
    public int index;
    public String name;
    public String value;
    public int icon;

    public Setting(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Holds the type constants; the constructor accepts any int and does not check it against
     * them.
     */
    public class Type{
        public static final int EMPTY = -1;
        public static final int TEXT = 0;
        public static final int IMAGE = 1;
    }
}
