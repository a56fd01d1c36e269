/*
 * Holds one multi-language menu entry: a map from language key to name and description, an image
 * and two sets of hot, cold and blend codes. TSVParser.parseInter fills the map from the language
 * columns of the sheet's header, so the keys are whatever text those header cells hold.
 */
package com.taldemex.xmlgenerator.models;

import java.util.Map;

public class MenuInter {
    /**
     * Kept as passed; parseInter builds a fresh HashMap per entry, so iteration order does not
     * follow column order.
     */
    private final Map<String, InterNameDescription> interNameDescriptionMap;
    private final String image;
    private final String hotCode1;
    private final String coldCode1;
    private final String blendCode1;
    private final String hotCode2;
    private final String coldCode2;
    private final String blendCode2;

    public MenuInter(Map<String, InterNameDescription> interNameDescription, String image, String hotCode1, String coldCode1, String blendCode1, String hotCode2, String coldCode2, String blendCode2) {
        this.interNameDescriptionMap = interNameDescription;
        this.image = image;
        this.hotCode1 = hotCode1;
        this.coldCode1 = coldCode1;
        this.blendCode1 = blendCode1;
        this.hotCode2 = hotCode2;
        this.coldCode2 = coldCode2;
        this.blendCode2 = blendCode2;
    }

    /**
     * Returns null when the language is not a key, for example one outside the enabled language
     * columns.
     */
    public InterNameDescription getInterNameDescription(String language) {
        return interNameDescriptionMap.get(language);
    }

    public Map<String, InterNameDescription> getInterNameDescriptionMap() {
        return interNameDescriptionMap;
    }

    public String getImage() {
        return image;
    }

    public String getHotCode1() {
        return hotCode1;
    }

    public String getColdCode1() {
        return coldCode1;
    }

    public String getBlendCode1() {
        return blendCode1;
    }

    public String getHotCode2() {
        return hotCode2;
    }

    public String getColdCode2() {
        return coldCode2;
    }

    public String getBlendCode2() {
        return blendCode2;
    }

    @Override
    public String toString() {
        // The map prints through its own toString, and the image is labelled picture.
        return "MenuInter{" +
                "interNameDescriptionMap=" + interNameDescriptionMap +
                ", picture='" + image + '\'' +
                ", hotCode1='" + hotCode1 + '\'' +
                ", coldCode1='" + coldCode1 + '\'' +
                ", blendCode1='" + blendCode1 + '\'' +
                ", hotCode2='" + hotCode2 + '\'' +
                ", coldCode2='" + coldCode2 + '\'' +
                ", blendCode2='" + blendCode2 + '\'' +
                '}';
    }

    /**
     * Pairs one language's name with its description; NameDescription reuses it for its own
     * per-language map.
     */
    public static class InterNameDescription {
        private final String name;
        private final String description;

        public InterNameDescription(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }
    }
}
