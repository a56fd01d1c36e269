/*
 * Holds one menu entry as immutable strings: a Thai and an English name and description, an image,
 * an overlay template and two sets of hot, cold and blend codes. TSVParser builds one per data
 * row, and MenuGroup keeps them in file order.
 */
package com.taldemex.xmlgenerator.models;

public class Menu {
    private final String nameTH;
    private final String descriptionTH;
    private final String nameEN;
    private final String descriptionEN;
    private final String hotCode1;
    private final String coldCode1;
    private final String blendCode1;
    private final String image;
    private final String hotCode2;
    private final String coldCode2;
    private final String blendCode2;
    private final String overlayTemplate;

    /**
     * Parameters run Thai name, Thai description, English name, English description, so a row laid
     * out as Thai name, English name, Thai description, English description is passed as columns
     * 0, 2, 1, 3. The first code set comes before the image and the second after it.
     */
    public Menu(String nameTH, String descriptionTH, String nameEN, String descriptionEN, String hotCode1, String coldCode1, String blendCode1, String image, String hotCode2, String coldCode2, String blendCode2, String overlayTemplate) {
        this.nameTH = nameTH;
        this.descriptionTH = descriptionTH;
        this.nameEN = nameEN;
        this.descriptionEN = descriptionEN;
        this.hotCode1 = hotCode1;
        this.coldCode1 = coldCode1;
        this.blendCode1 = blendCode1;
        this.image = image;
        this.hotCode2 = hotCode2;
        this.coldCode2 = coldCode2;
        this.blendCode2 = blendCode2;
        this.overlayTemplate = overlayTemplate;
    }

    /**
     * Puts the single value in nameTH and sets every other field to the empty string, never null;
     * TSVParser uses it for one-cell rows starting with TAGESP.
     */
    public Menu(String name) {
        this(name, "", "", "", "", "", "", "", "", "", "", "");
    }

    public String getNameTH() {
        return nameTH;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getDescriptionTH() {
        return descriptionTH;
    }

    public String getDescriptionEN() {
        return descriptionEN;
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

    public String getImage() {
        return image;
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

    public String getOverlayTemplate() {
        return overlayTemplate;
    }


    @Override
    public String toString() {
        // The image field is printed under the label picture, not image.
        return "Menu{" +
                "nameTH='" + nameTH + '\'' +
                ", descriptionTH='" + descriptionTH + '\'' +
                ", nameEN='" + nameEN + '\'' +
                ", descriptionEN='" + descriptionEN + '\'' +
                ", hotCode1='" + hotCode1 + '\'' +
                ", coldCode1='" + coldCode1 + '\'' +
                ", blendCode1='" + blendCode1 + '\'' +
                ", picture='" + image + '\'' +
                ", hotCode2='" + hotCode2 + '\'' +
                ", coldCode2='" + coldCode2 + '\'' +
                ", blendCode2='" + blendCode2 + '\'' +
                ", overlayTemplate='" + overlayTemplate + '\'' +
                '}';
    }
}
