package com.tallevel.noticiasplay.objects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Estilo de portada: un nombre con propiedades de texto por elemento (title, resume, category,
 * author, hour). Se guarda en la tabla Styles, una fila por propiedad.
 */
public class Style implements Serializable {

    /** Nombres de las propiedades que tiene todo estilo. */
    public static final String[] PROPERTY_NAMES = {"title", "resume", "category", "author", "hour"};

    /** Formato de texto de un elemento del estilo. */
    public static class Property implements Serializable {
        private String name;
        private int color;
        private int bgColor;
        private int size;
        private int maring;
        private int radius;
        private int bold;
        private int always;
        private int scale;

        public Property() {
        }

        public Property(String name) {
            this.name = name;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getColor() { return color; }
        public void setColor(int color) { this.color = color; }
        public int getBgColor() { return bgColor; }
        public void setBgColor(int bgColor) { this.bgColor = bgColor; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public int getMaring() { return maring; }
        public void setMaring(int maring) { this.maring = maring; }
        public int getRadius() { return radius; }
        public void setRadius(int radius) { this.radius = radius; }
        public int getBold() { return bold; }
        public void setBold(int bold) { this.bold = bold; }
        public int getAlways() { return always; }
        public void setAlways(int always) { this.always = always; }
        public int getScale() { return scale; }
        public void setScale(int scale) { this.scale = scale; }
        public boolean isBold() { return bold != 0; }
        public boolean isAlways() { return always != 0; }
    }

    private String name;
    private int id;
    private int group;
    private int layout;
    private final Map<String, Property> properties = new HashMap<>();

    public Style() {
        for (String p : PROPERTY_NAMES) {
            properties.put(p, new Property(p));
        }
    }

    private String title;

    /**
     * Estilo nuevo con todas sus propiedades. title es la etiqueta para mostrar y name la llave
     * con que se guarda y se busca.
     */
    public static Style getStyle(String title, String name) {
        Style style = new Style();
        style.title = title;
        style.name = name;
        return style;
    }

    public String getTitle() { return title; }

    public Property getProperty(String name) {
        return properties.get(name);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getGroup() { return group; }
    public void setGroup(int group) { this.group = group; }
    public int getLayout() { return layout; }
    public void setLayout(int layout) { this.layout = layout; }
    public Map<String, Property> getProperties() { return properties; }
}
