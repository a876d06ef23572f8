package com.garreza.fenlavio.model;

// One swatch of a colour list: the colour as a string Color.parseColor reads.
public class ItemColor {
    private final String color;

    public ItemColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
