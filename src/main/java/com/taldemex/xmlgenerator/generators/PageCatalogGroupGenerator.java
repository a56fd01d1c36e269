/*
 * Builds the XML node tree for one menu-group page of drinks: a scrolling four-column frame, an
 * extra touch-less ordering tile for the "recommend" group, up to two tiles per menu, and a cart
 * button attached after the frame. generate walks the group's menus in order, looks up each
 * variant code in GlobalVariables.productStatus, and passes each code set whose statuses are not
 * all "Invisible" to generateMenu1 (first set) or generateMenu2 (second set). Both builders append
 * a Block to the shared frame and embed script text that the runtime evaluates: price lookups,
 * enable flags and the click handler. The static isTAGESP flag carries a skipped "TAG" menu over
 * to the next first-set tile, and GlobalVariables.params switches the "inter", "free" and "old"
 * variants of prices and images.
 */
package com.taldemex.xmlgenerator.generators;

import android.util.Log;

import com.taldemex.xmlgenerator.GlobalVariables;
import com.taldemex.xmlgenerator.Node;
import com.taldemex.xmlgenerator.Template;
import com.taldemex.xmlgenerator.models.Menu;
import com.taldemex.xmlgenerator.models.MenuGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * All members are static and no instance is created; apart from the global maps and params it
 * reads, the only state kept between calls is isTAGESP.
 */
public class PageCatalogGroupGenerator {

    // Set when a "TAG" menu is skipped; the next generated V1 block gets the TAGESP marker.
    static Boolean isTAGESP = false;

    /**
     * Returns false only when every status equals "Invisible"; allMatch is true on an empty list,
     * so an empty list also returns false. Examples: ["Invisible","Enable"] gives allMatch false
     * and so true; ["Invisible"] gives false; [] gives false. allMatch stops at the first entry
     * that is not "Invisible", so the verbose log line is written for each status up to and
     * including that entry and not for the rest.
     */
    public static boolean isShouldGenerate(List<String> code) {
        return !code.stream().allMatch(cd -> {
            Log.v("XML-GEN", "from=" + code + ",current=" + cd + ",generate:" + !cd.equals("Invisible"));
            return cd.equals("Invisible");
        });
    }

    /**
     * Returns the FrameScroll holding every tile; the cart Button is attached through setNext
     * rather than added as a child like the tiles. Tiles are appended in menu order, and for each
     * menu the first-set tile comes before the second-set tile. The group's menu list must hold at
     * least one entry, because the first log line reads index 0 and List.get(0) throws
     * IndexOutOfBoundsException on an empty list.
     */
    public static Node generate(MenuGroup menuGroup) {
        Log.v("XML-GEN", "check menugroup sample (index 0) = " + menuGroup.getMenuList().get(0));

        Node frameScroll = Node.createNode("FrameScroll");
        // The group name is compared exactly and case-sensitively. Only "recommend" gets the Max
        // cap, the touch-less script and tile, and isTouchLess=true in both builders, which adds
        // "Disable=Invisible," to every tile's Flag state.
        boolean isRecommendPage = menuGroup.getMenuGroupName().equals("recommend");
        Log.v("XML-GEN","generate");
        if (isRecommendPage) {
            // Added ahead of the layout values, so on the recommend page Max is the frame's first
            // child.
            frameScroll.addChild(Node.createNode("Max").setTagValue("16"));
        }
        // Fixed layout for a 1080-wide frame at (10, 497) in four columns; ScrollHeight and Scroll
        // are written as quoted string values while the numeric settings stay bare.
        frameScroll.addChildren(
                Node.createNode("X").setTagValue("10"),
                Node.createNode("Y").setTagValue("497"),
                Node.createNode("Width").setTagValue("1080"),
                Node.createNode("ScrollHeight").setTagValue("\"auto\""),
                Node.createNode("Scroll").setTagValue("\"Vertical\""),
                Node.createNode("Column").setTagValue("4")
        );
        Log.v("XML-GEN","generate - Script");
        // Exactly one Script child is added per frame. It sets block_index_override and
        // block_index_move: 4 and 1 on the recommend page, 0 and 0 on every other page.
        Node script = Node.createNode("Script");
        if (isRecommendPage) {
            // Sets TouchLessStg and TouchLessQrStg, which the touch-less tile below binds as the
            // State of its Image and QRCode. The tile is enabled with a visible code only when
            // Seeker is "curr"; any other Seeker disables the image and hides the code. The
            // WebAppShow test runs second, so "Invisible" there forces the disabled state even
            // when Seeker is "curr".
            String recommendScript =
                    "	Var block_index_override = 4\n" +
                            "	Var block_index_move = 1\n" +
                            "\n" +
                            "	If Seeker = \"curr\" Then\n" +
                            "		Var TouchLessStg = \"Enable\"\n" +
                            "		Var TouchLessQrStg = \"Enable\"\n" +
                            "	Else\n" +
                            "		Var TouchLessStg = \"Disable\"\n" +
                            "		Var TouchLessQrStg = \"Invisible\"\n" +
                            "	EndIf\n" +
                            "\n" +
                            "	If WebAppShow = \"Invisible\" Then\n" +
                            "		Var TouchLessStg = \"Disable\"\n" +
                            "		Var TouchLessQrStg = \"Invisible\"\n" +
                            "	EndIf\n";
            script.addScript(recommendScript);
        } else {
            script.addScript("	Var block_index_override = 0\n" +
                    "	Var block_index_move = 0\n"
            );
        }

        // Added after the layout values and before any Block, so the script precedes the
        // touch-less tile whose states read TouchLessStg and TouchLessQrStg.
        frameScroll.addChild(script);

        if (isRecommendPage) {
            // Touch-less tile with the same 225x296 size and margins as the menu tiles. The block
            // itself is always "Enable"; only its Image and QRCode follow the script variables.
            // addAfterTagEnd appends the ";dummy_layout.inc" text after the block's closing tag.
            frameScroll.addChild(
                    Node.createNode("Block")
                            .addChildren(
                                    Node.createNode("MarginLeft").setTagValue("33"),
                                    Node.createNode("MarginTop").setTagValue("22"),
                                    Node.createNode("Width").setTagValue("225"),
                                    Node.createNode("Height").setTagValue("296"),
                                    Node.createNode("State").setTagValue("\"Enable\""),
                                    Node.createNode("Image").addChildren(
                                            Node.createNode("X").setTagValue("0"),
                                            Node.createNode("Y").setTagValue("0"),
                                            Node.createNode("State").setTagValue("TouchLessStg"),
                                            Node.createNode("Filename").setTagValue(" Var( DirImage + \"/touch_less_order.png\" )"),
                                            Node.createNode("FilenameDisable").setTagValue(" Var( DirImage + \"/touch_less_order_db.png\" )")
                                    ),
                                    Node.createNode("QRCode").addChildren(
                                            Node.createNode("X").setTagValue("40"),
                                            Node.createNode("Y").setTagValue("153"),
                                            Node.createNode("Width").setTagValue("150"),
                                            Node.createNode("Color").setTagValue("\"0xeae6e1\""),
                                            Node.createNode("QRColor").setTagValue("\"0x513C2F\""),
                                            Node.createNode("Height").setTagValue("150"),
                                            Node.createNode("State").setTagValue("TouchLessQrStg"),
                                            Node.createNode("Service").setTagValue("testservice")
                                    )
                            )
                            .addAfterTagEnd(";dummy_layout.inc")
            );
        }

        // Writes a ';' line with the raw list size, which also counts menus that are later skipped
        // as IGNORE or TAG or because of their statuses.
        frameScroll.addScript("\n; menu_new_list " + menuGroup.getMenuList().size() + "\n");
        Log.v("XML-GEN","generate - menu_new_list " + menuGroup.getMenuList().size());
        // Each menu can add zero, one or two tiles, and because every tile is appended to the same
        // frame, menu order becomes tile order on the page.
        for (Menu menu : menuGroup.getMenuList()) {

            // The IGNORE test is case-sensitive and looks only at the Thai name; such a menu adds
            // nothing and leaves isTAGESP untouched.
            if (menu.getNameTH().startsWith("IGNORE")) continue;
            // A TAG menu also adds no tile, but arms isTAGESP so that the next tile built by
            // generateMenu1 carries the "; TAGESP" include text. Two TAG menus in a row still mark
            // only that one tile.
            if (menu.getNameTH().startsWith("TAG")) {
                isTAGESP = true;
                continue;
            }
            Log.v("XML-GEN","generate - hot cold blend ");

            // A code with no entry in productStatus maps to "-" and is left out of status1, so
            // status1 holds zero to three statuses in hot, cold, blend order. Example: hot "H-1"
            // mapped to "Enable", cold "-" with no entry, blend "B-1" mapped to "Invisible" gives
            // ["Enable","Invisible"], which isShouldGenerate accepts.
            var hot1Status = GlobalVariables.productStatus.getOrDefault(menu.getHotCode1(), "-");
            var cold1Status = GlobalVariables.productStatus.getOrDefault(menu.getColdCode1(), "-");
            var blend1Status = GlobalVariables.productStatus.getOrDefault(menu.getBlendCode1(), "-");
            List<String> status1 = new ArrayList<>();
            if (!hot1Status.equals("-")) {
                status1.add(hot1Status);
            }
            if (!cold1Status.equals("-")) {
                status1.add(cold1Status);
            }
            if (!blend1Status.equals("-")) {
                status1.add(blend1Status);
            }

            // pdv1 keeps all three raw codes, "-" included, and is used only in the log lines.
            List<String> pdv1 = new ArrayList<>(Arrays.asList(menu.getHotCode1(), menu.getColdCode1(), menu.getBlendCode1()));
            Log.v("XML-GEN","V1\t" + "ProductCodes=" + pdv1 + ",Status="+status1);
            // A first-set tile is built only if some listed status is not "Invisible". A menu
            // whose first-set codes are all unknown (empty status1) or all "Invisible" gets no
            // first tile, and its second set is still checked independently below.
            if (isShouldGenerate(status1)) {
                Log.v("XML-GEN","generate# " + menu.getNameEN());
                // isRecommendPage is passed on as isTouchLess, and the menu's overlay template
                // string is passed through unchanged.
                generateMenu1(frameScroll, menu.getImage(), menu.getNameTH(), menu.getDescriptionTH(),
                        menu.getNameEN(), menu.getDescriptionEN(), menu.getHotCode1(), menu.getColdCode1(), menu.getBlendCode1(), isRecommendPage, menu.getOverlayTemplate());
            } else {
                Log.v("XML-GEN", "No generate. " + "V1\t" + pdv1 + ", State=" + status1);
            }
            //check v2 is empty
            var hot2Status = GlobalVariables.productStatus.getOrDefault(menu.getHotCode2(), "-");
            var cold2Status = GlobalVariables.productStatus.getOrDefault(menu.getColdCode2(), "-");
            var blend2Status = GlobalVariables.productStatus.getOrDefault(menu.getBlendCode2(), "-");
            // Filled exactly like status1, but from the menu's second set of hot, cold and blend
            // codes.
            List<String> status2 = new ArrayList<>();
            if (!hot2Status.equals("-")) {
                status2.add(hot2Status);
            }
            if (!cold2Status.equals("-")) {
                status2.add(cold2Status);
            }
            if (!blend2Status.equals("-")) {
                status2.add(blend2Status);
            }

            List<String> pdv2 = new ArrayList<>(Arrays.asList(menu.getHotCode2(), menu.getColdCode2(), menu.getBlendCode2()));
            Log.v("XML-GEN","V2\t"+"ProductCodes=" + pdv2 + ",Status="+status2);
            // The second set obeys the same status rule as the first, and the two outcomes are
            // independent: a menu can yield a second tile without a first one, and the other way
            // round.
            if (isShouldGenerate(status2)) {

                // All three second-set codes being "-" skips the tile even after the status test
                // has passed. This case only reaches here when productStatus holds an entry keyed
                // "-" whose value is not "-"; otherwise such a menu has an empty status2 and has
                // already failed isShouldGenerate.
                if ((menu.getHotCode2().equals("-") && menu.getColdCode2().equals("-") && menu.getBlendCode2().equals("-"))) {
                    Log.v("XML-GEN", "No generate [All no pd]. " + "V2\t" + pdv2 + ", State=" + status2);
                } else {
                    // The second-set call receives the same image, names, touch-less flag and
                    // overlay template as the first-set call; only the three codes differ.
                    generateMenu2(frameScroll, menu.getImage(), menu.getNameTH(), menu.getDescriptionTH(),
                            menu.getNameEN(), menu.getDescriptionEN(), menu.getHotCode2(), menu.getColdCode2(), menu.getBlendCode2(), isRecommendPage, menu.getOverlayTemplate());
                }
            }

        }
        // The cart button is built after the loop and attached through setNext instead of
        // addChild. Its click opens the multi-item payment page, and its State comes from the
        // runtime variable showCart.
        frameScroll.addScript("; Cart\n");
        Log.v("XML-GEN","generate - Cart");
        frameScroll.setNext(
                Node.createNode("Button")
                        .addChildren(
                                Node.createNode("X").setTagValue("915"),
                                Node.createNode("Y").setTagValue("1769"),
                                Node.createNode("State").setTagValue("showCart"),
                                Node.createNode("FileName").setTagValue("cart_image_bn"),
                                Node.createNode("FilenamePress").setTagValue("cart_image_bp"),
                                Node.createNode("Sound").setTagValue("\"/mnt/sdcard/coffeevending/wav/click.wav\""),
                                Node.createNode("Volume").setTagValue("SoundVolume"),
                                Node.createNode("EventClick").setTagValue("Open \"ROOT/taldemex_project/xml/page_payment_multi.xml\"")
                        )
        );
        return frameScroll;
    }

    /**
     * Appends one first-set tile to frameScroll and returns nothing. The tile holds a Block Flag
     * state that combines the variant buttons, a drink Button with images, optional overlay and
     * click script, Thai and English texts, hot/cold/blend icons with prices, an ice-process image
     * and label, an error image, and, unless params has "old", an unavailable label. A code equal
     * to "-" marks that variant as absent.
     */
    private static void generateMenu1(Node frameScroll, String image, String nameTH, String descriptionTH, String nameEN, String descriptionEN, String hotCode, String coldCode, String blendCode, boolean isTouchLess, String overlayTemplate) {
        var available_productCode = hotCode;
        var coldCodeCopy = coldCode;
        var blendCodeCopy = blendCode;
        // setTagId receives a ';' line listing the three raw codes. For example, hot "H-1", cold
        // "-" and blend "B-1" give a newline, a tab, "; H-1 - B-1" and a newline.
        Node block = Node.createNode("Block")
                .addChildren(
                        Node.createNode("MarginLeft").setTagValue("33"),
                        Node.createNode("MarginTop").setTagValue("22"),
                        Node.createNode("Width").setTagValue("225"),
                        Node.createNode("Height").setTagValue("296")
                ).setTagId(String.format("\n\t; %s %s %s\n", hotCode, coldCode, blendCode));


        // Consumes the flag armed by a skipped TAG menu. Only this tile gets the "; TAGESP"
        // include text, and clearing the flag here stops the marker from repeating on later tiles.
        if (isTAGESP) {
            block.setIncludeExternal("; TAGESP");
            isTAGESP = false;
        }
        // Appended to the frame now, behind any earlier tile; everything below adds children to
        // this same block object.
        frameScroll.addChild(block);
        String drinkType = "";
        String drinkType2 = "";
        // Defaults for an absent variant: PD_CODE keeps the placeholder "##-##-##-####", and
        // PD_STAGE keeps the quoted literal "Disable2". That literal never equals "Enable", so the
        // click script's "Enable" checks skip the absent variant.
        String PD_CODE1 = "##-##-##-####";
        String PD_STAGE_1 = "\"Disable2\"";
        String PD_CODE2 = "##-##-##-####";
        String PD_STAGE_2 = "\"Disable2\"";
        String PD_CODE3 = "##-##-##-####";
        String PD_STAGE_3 = "\"Disable2\"";
        // For each present variant, in hot, cold, blend order: drinkType gains "<code>.Button,",
        // drinkType2 gains the bare code, PD_CODE gets the code, and PD_STAGE gets the runtime
        // reference $<code>.Button.
        if (!hotCode.equals("-")) {
            drinkType = drinkType + hotCode + ".Button,";
            drinkType2 = drinkType2 + hotCode;
            PD_CODE1 = hotCode;
            PD_STAGE_1 = String.format("$%s.Button", hotCode);
        }
        if (!coldCode.equals("-")) {
            drinkType = drinkType + coldCode + ".Button,";
            drinkType2 = drinkType2 + coldCode;
            PD_CODE2 = coldCode;
            PD_STAGE_2 = String.format("$%s.Button", coldCode);
        }
        if (!blendCode.equals("-")) {
            drinkType = drinkType + blendCode + ".Button,";
            drinkType2 = drinkType2 + blendCode;
            PD_CODE3 = blendCode;
            PD_STAGE_3 = String.format("$%s.Button", blendCode);
        }
        // Removing every '-' turns the concatenated codes into one identifier for the $Sum
        // variable. Example: hot "H-1", cold "-", blend "B-2" give drinkType2 "H-1B-2", which
        // becomes "H1B2", and drinkType "H-1.Button,B-2.Button,". The Flag state is then "Flag(
        // H-1.Button,B-2.Button,$SumH1B2)". On the recommend page, "Disable=Invisible," is
        // inserted just before $Sum.
        drinkType2 = drinkType2.replace("-", "");
        if (isTouchLess) {
            drinkType += "Disable=Invisible,";
        }
        drinkType = drinkType + "$Sum" + drinkType2;
        block.addChild(
                Node.createNode("State").setTagValue(String.format("Flag( %s)", drinkType))
        );
        String finalDrinkType = drinkType2;
        // The drink Button's State is the same $Sum variable that the Block's Flag names, so the
        // button and the unavailable label added at the end both follow that one value.
        Node button = Node.createNode("Button")
                .addChild(
                        Node.createNode("State").setTagValue(String.format("$Sum%s", finalDrinkType))
                );
        block.addChild(button);
        // An image starting with '#' names a set of runtime image variables: "#cup" gives
        // $cup_resting, $cup_press and $cup_disable. Any other value is treated as a file name and
        // placed under the normal, press and disable image folders.
        if (image.startsWith("#")) {
            var pic = image.substring(1);
            button.addChildren(
                    Node.createNode("Filename").setTagValue("$" + pic + "_resting"),
                    Node.createNode("FilenamePress").setTagValue("$" + pic + "_press"),
                    Node.createNode("FilenameDisable").setTagValue("$" + pic + "_disable")
            );
        } else {
            button.addChildren(
                    Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image/page_drink_n/" + image + "\""),
                    Node.createNode("FilenamePress").setTagValue("\"ROOT/taldemex_project/image/page_drink_press_n/" + image + "\""),
                    Node.createNode("FilenameDisable").setTagValue("\"ROOT/taldemex_project/image/page_drink_disable_n2/" + image + "\"")
            );
        }

        // Built with the test that overlayTemplate is not the empty string. The branch below uses
        // isEmptyNode() on this node to decide between filling and attaching the overlay and
        // clearing OverlayMenuFilter in the click script.
        Node OverlayImage = Node.createNodeWithCondition(
                "OverlayImage",
                value -> !Objects.equals(value, ""),
                overlayTemplate);

        String OverlayScript = "";
        // Picks the first present variant in hot, cold, blend order as the overlay's product code,
        // or "-" when all three are absent. Example: hot "-", cold "C-1", blend "B-1" gives "C-1".
        if (hotCode.equals("-")) {
            if (!coldCode.equals("-")) {
                available_productCode = coldCodeCopy;
            } else if (!blendCode.equals("-")) {
                available_productCode = blendCodeCopy;
            } else {
                available_productCode = "-";
            }
        }
        // Only the exact template "posi1" sets isPOS; any other non-empty template reaches
        // Template.xmlpro with isPOS false.
        boolean isPOS = Objects.equals(overlayTemplate, "posi1");
        if (!OverlayImage.isEmptyNode()) {
            // The chosen code goes through Template.xmlpro twice. With true, the result becomes
            // the overlay image's tag value; with false, it is written after "Var
            // OverlayMenuFilter !assigned" in the click script. The overlay joins the button after
            // its three image entries.
            OverlayImage.setTagValue(Template.xmlpro(available_productCode, true, isPOS));
            OverlayScript += "			Var OverlayMenuFilter !assigned " + Template.xmlpro(available_productCode,false,isPOS) + "\n";
            button.addChildren(OverlayImage);
        } else {
            OverlayScript += "			Var OverlayMenuFilter = \"\" \n";
        }

        // Sound and Volume come after the images and any overlay in the button's children.
        button.addChildren(
                Node.createNode("Sound").setTagValue("\"/mnt/sdcard/coffeevending/wav/click.wav\""),
                Node.createNode("Volume").setTagValue("SoundVolume")
        );

        // Names and descriptions are placed inside double quotes. Literal backslash-n sequences
        // become spaces here, so each assignment stays on one script line; the Text values further
        // down turn the same sequences into real line breaks.
        Node EventOnClick = Node.createNode("EventOnClick", "			Var NameDrink = \"" + nameEN.replace("\\n", " ") + "\"\n" +
                "			Var NameDrinkTH = \"" + nameTH.replace("\\n", " ") + "\"\n" +
                "			Var DrinkDescriptionTH = \"" + descriptionTH.replace("\\n", " ") + "\"\n" +
                "			Var DrinkDescription = \"" + descriptionEN.replace("\\n", " ") + "\"\n");
        button.addChild(EventOnClick);
        // With a '#' image, the detail picture is a fixed runtime variable and not a path built
        // from the name; otherwise it is the file under the picture folder.
        if (image.startsWith("#")) {
            EventOnClick.addScript("			Var PictureDrink = bn_oreo_vo_get1_full_path\n");
        } else {
            EventOnClick.addScript("			Var PictureDrink = \"ROOT/taldemex_project/image/page_drink_picture2_n/\" + \"" + image + "\"\n");
        }
        EventOnClick.addScript("			Var OpenFromXML = CurrentXMLFileName2\n");
        // Copies each variant's price, code and stage into PriceD*, PD_CODE* and PD_STAGE*, counts
        // enabled variants, loads toppings and opens the topping page. Prices use the raw codes,
        // while PD_CODE uses the placeholder for absent variants. SelectCountDrinkType counts the
        // stages equal to "Enable", and DefaultDrinkType ends on the last enabled one, so hot and
        // blend enabled give 2 and 3. Toppings load for cold first, then hot, otherwise blend,
        // with "-alter" stripped from the code. DrinkV2 is "false" for first-set tiles.
        EventOnClick.addScript(
                        "\n" +
                                "			Var PriceD1 = $" + hotCode + ".Price\n" +
                                "			Var PriceD2 = $" + coldCode + ".Price\n" +
                                "			Var PriceD3 = $" + blendCode + ".Price\n" +
                                "\n" +
                                "			Var PD_CODE1 = \"" + PD_CODE1 + "\"\n" +
                                "			Var PD_CODE2 = \"" + PD_CODE2 + "\"\n" +
                                "			Var PD_CODE3 = \"" + PD_CODE3 + "\"\n" +
                                "\n" +
                                "			Var PD_STAGE_1 = " + PD_STAGE_1 + "\n" +
                                "			Var PD_STAGE_2 = " + PD_STAGE_2 + "\n" +
                                "			Var PD_STAGE_3 = " + PD_STAGE_3 + "\n" + OverlayScript +
                                "			DEBUGVAR OverlayMenuFilter\n" +
                                "			Var DrinkV2 = \"false\"\n" +
                                "			Var SelectCountDrinkType = 0\n" +
                                "			Var DefaultDrinkType = 0\n" +
                                "\n" +
                                "			If PD_STAGE_1 = \"Enable\" Then\n" +
                                "				Var SelectCountDrinkType = SelectCountDrinkType + 1\n" +
                                "				Var DefaultDrinkType = 1\n" +
                                "			EndIf\n" +
                                "\n" +
                                "			If PD_STAGE_2 = \"Enable\" Then\n" +
                                "				Var SelectCountDrinkType = SelectCountDrinkType + 1\n" +
                                "				Var DefaultDrinkType = 2\n" +
                                "			EndIf\n" +
                                "\n" +
                                "			If PD_STAGE_3 = \"Enable\" Then\n" +
                                "				Var SelectCountDrinkType = SelectCountDrinkType + 1\n" +
                                "				Var DefaultDrinkType = 3\n" +
                                "			EndIf\n" +
                                "\n" +
                                "			If PD_STAGE_2 = \"Enable\" Then\n" +
                                "				Topping \"Load\" \"" + coldCode.replace("-alter", "") + "\"\n" +
                                "			Else\n" +
                                "				If PD_STAGE_1 = \"Enable\" Then\n" +
                                "					Topping \"Load\" \"" + hotCode.replace("-alter", "") + "\"\n" +
                                "				Else\n" +
                                "					Topping \"Load\" \"" + blendCode.replace("-alter", "") + "\"\n" +
                                "				EndIf\n" +
                                "			EndIf\n" +
                                "\n" +
                                "			Var menu_name_eng_hot = $" + PD_CODE1 + ".NameE\n" +
                                "			Var menu_desc_eng_hot = $" + PD_CODE1 + ".descriptionE\n" +
                                "			Var menu_name_thai_hot = $" + PD_CODE1 + ".Name\n" +
                                "			Var menu_desc_thai_hot = $" + PD_CODE1 + ".description\n" +
                                "\n" +
                                "			Var menu_name_eng_cold = $" + PD_CODE2 + ".NameE\n" +
                                "			Var menu_desc_eng_cold = $" + PD_CODE2 + ".descriptionE\n" +
                                "			Var menu_name_thai_cold = $" + PD_CODE2 + ".Name\n" +
                                "			Var menu_desc_thai_cold = $" + PD_CODE2 + ".description\n" +
                                "\n" +
                                "			Var menu_name_eng_blender = $" + PD_CODE3 + ".NameE\n" +
                                "			Var menu_desc_eng_blender = $" + PD_CODE3 + ".descriptionE\n" +
                                "			Var menu_name_thai_blender = $" + PD_CODE3 + ".Name\n" +
                                "			Var menu_desc_thai_blender = $" + PD_CODE3 + ".description\n" +
                                "\n" +
                                "			DEBUGVAR PD_STAGE_1\n" +
                                "			DEBUGVAR PD_STAGE_2\n" +
                                "			DEBUGVAR PD_STAGE_3\n" +
                                "			Var SelectDrinkType = 0\n" +
                                "\n" +
                                "\n" +
                                "			Open \"ROOT/taldemex_project/xml/page_topping_select5.xml\"\n"
                );


        // Five fixed children: Thai name and description shown by showthaiText, English name and
        // description shown by showengText at the same coordinates, and the option_deactive
        // backdrop at (16, 264). The names use mode multi2 and the larger sizes, 24 for Thai and
        // 22 for English.
        Node[] block2 = new Node[5];
        block2[0] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("164"),
                Node.createNode("Size").setTagValue("24"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Mode").setTagValue("\"multi2\""),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x322B26"),
                Node.createNode("State").setTagValue("showthaiText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", nameTH.replace("\\n", "\n")))
        );
        block2[1] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("220"),
                Node.createNode("Size").setTagValue("14"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("State").setTagValue("showthaiText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", descriptionTH.replace("\\n", "\n")))
        );
        block2[2] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("164"),
                Node.createNode("Size").setTagValue("22"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Mode").setTagValue("\"multi2\""),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x322B26"),
                Node.createNode("State").setTagValue("showengText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", nameEN.replace("\\n", "\n")))
        );
        block2[3] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("220"),
                Node.createNode("Size").setTagValue("14"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("State").setTagValue("showengText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", descriptionEN.replace("\\n", "\n")))
        );
        block2[4] = Node.createNode("Image").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("264"),
                Node.createNode("Filename").setTagValue("Var( DirImage2 + \"option_deactive.png\" )")
        );
        block.addChildren(block2);
        // Each variant icon's State is the runtime $<code>.Button when the code is neither "-" nor
        // empty, otherwise the quoted literal "Invisible". The hot icon sits at (16, 264), on top
        // of the backdrop.
        String showHotBtn = "\"Invisible\"";
        if (!hotCode.equals("-") && !hotCode.isEmpty()) {
            showHotBtn = "$" + hotCode + ".Button";
        }
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("16"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("State").setTagValue(showHotBtn),
                        Node.createNode("Filename").setTagValue("Var( DirImage2 + \"hot.png\" )"),
                        Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \"hot_db.png\" )")
                )
        );

        // The hot price text uses showHotBtn as its State, so price and icon are hidden or
        // disabled together. With "inter" in params, Y and size come from the runtime variables
        // TextPriceMenuY and TextPriceMenuSize; otherwise they are fixed at 265 and 14.
        Node block7 = Node.createNode("Text").addChild(
                Node.createNode("X").setTagValue("50")
        );
        block.addChild(block7);
        if (GlobalVariables.params.contains("inter")) {
            block7.addChildren(
                    Node.createNode("Y").setTagValue("TextPriceMenuY"),
                    Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        } else {
            block7.addChildren(
                    Node.createNode("Y").setTagValue("265"),
                    Node.createNode("Size").setTagValue("14"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        }
        block7.addChildren(
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(showHotBtn)
        );
        // Price value: "inter" with "free" shows the literal Free; "inter" alone formats
        // $<code>.Price through StringFmt with DisplayFormat and PreScaleConvertShow; without
        // "inter", the baht sign is prefixed to the raw price. The "free" flag changes nothing
        // unless "inter" is also set.
        if (GlobalVariables.params.contains("inter")) {
            if (GlobalVariables.params.contains("free")) {
                block7.addChild(
                        Node.createNode("Value").setTagValue("\"Free\"")
                );
            } else {
                block7.addChild(
                        Node.createNode("Value").setTagValue("StringFmt( $" + hotCode + ".Price , DisplayFormat, PreScaleConvertShow)")
                );
            }
        } else {
            block7.addChild(
                    Node.createNode("Value").setTagValue("Var( \"฿\" + $" + hotCode + ".Price )")
            );
        }
        // Cold icon and price repeat the hot pattern at X 81 and X 115, keyed to showColdBtn.
        String showColdBtn = "\"Invisible\"";
        if (!coldCode.equals("-") && !coldCode.isEmpty()) {
            showColdBtn = "$" + coldCode + ".Button";
        }
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("81"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("Filename").setTagValue("Var( DirImage2 + \"cold.png\" )"),
                        Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \"cold_db.png\" )"),
                        Node.createNode("State").setTagValue(showColdBtn)
                )
        );
        Node block8 = Node.createNode("Text").addChild(
                Node.createNode("X").setTagValue("115")
        );
        block.addChild(block8);
        if (GlobalVariables.params.contains("inter")) {
            block8.addChildren(
                    Node.createNode("Y").setTagValue("TextPriceMenuY"),
                    Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        } else {
            block8.addChildren(
                    Node.createNode("Y").setTagValue("265"),
                    Node.createNode("Size").setTagValue("14"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        }
        block8.addChildren(
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(showColdBtn)
        );
        if (GlobalVariables.params.contains("inter")) {
            if (GlobalVariables.params.contains("free")) {
                block8.addChild(
                        Node.createNode("Value").setTagValue("\"Free\"")
                );
            } else {
                block8.addChild(
                        Node.createNode("Value").setTagValue("StringFmt( $" + coldCode + ".Price , DisplayFormat, PreScaleConvertShow)")
                );
            }
        } else {
            block8.addChild(
                    Node.createNode("Value").setTagValue("Var( \"฿\" + $" + coldCode + ".Price )")
            );
        }
        // Blend icon at X 146, keyed to showBlendBtn. Its price text differs from the other two:
        // with "inter" it sits at X 180 in KanitRegularTTF, otherwise at X 183 and Y 264.
        String showBlendBtn = "\"Invisible\"";
        if (!blendCode.equals("-") && !blendCode.isEmpty()) {
            showBlendBtn = "$" + blendCode + ".Button";
        }
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("146"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("Filename").setTagValue("Var( DirImage2 + \"blend.png\" )"),
                        Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \"blend_db.png\" )"),
                        Node.createNode("State").setTagValue(showBlendBtn)
                )
        );
        Node block9 = Node.createNode("Text");
        block.addChild(block9);
        if (GlobalVariables.params.contains("inter")) {
            block9.addChildren(
                    Node.createNode("X").setTagValue("180"),
                    Node.createNode("Y").setTagValue("TextPriceMenuY"),
                    Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitRegularTTF")
            );
        } else {
            block9.addChildren(
                    Node.createNode("X").setTagValue("183"),
                    Node.createNode("Y").setTagValue("264"),
                    Node.createNode("Size").setTagValue("14"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        }
        block9.addChildren(
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(showBlendBtn)
        );
        if (GlobalVariables.params.contains("inter")) {
            if (GlobalVariables.params.contains("free")) {
                block9.addChild(
                        Node.createNode("Value").setTagValue("\"Free\"")
                );
            } else {
                block9.addChild(
                        Node.createNode("Value").setTagValue("StringFmt( $" + blendCode + ".Price , DisplayFormat, PreScaleConvertShow)")
                );
            }
        } else {
            block9.addChild(
                    Node.createNode("Value").setTagValue("Var( \"฿\" + $" + blendCode + ".Price )")
            );
        }
        // Written as an eval script whose final assignment to return gives the State. When
        // ICE_PROCESS_STATUS is 2 and a hot variant exists, ice_tab_process_show follows $Sum:
        // "Disable" if $Sum is "Disable", else "Enable". With no hot variant, or with any other
        // status, it is "Invisible". Example: status 2, hot present, $Sum "Enable" gives "Enable".
        String iceState = "\n" +
                "	eval(\n" +
                "	" + "If ICE_PROCESS_STATUS = 2 Then\n\n";
        if (!hotCode.equals("-") && !hotCode.isEmpty()) {
            iceState += "		If $Sum" + drinkType2 + " = \"Disable\" Then\n" +
                    "			Var ice_tab_process_show = \"Disable\"\n" +
                    "		Else\n" +
                    "			Var ice_tab_process_show = \"Enable\"\n" +
                    "		EndIf\n";
        } else {
            iceState += "			Var ice_tab_process_show = \"Invisible\"\n";
        }
        iceState += "		Else\n" +
                "			Var ice_tab_process_show = \"Invisible\"\n" +
                "		EndIf\n" +
                "		Var return = ice_tab_process_show\n" +
                "	)\n";

        // Placed at (81, 264), the cold icon's position. Its State is the eval text passed as
        // createNode's second argument instead of a setTagValue value.
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("81"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("State", iceState),
                        Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image/drink_option/ice_tab_unavalible.png\""),
                        Node.createNode("FilenameDisable").setTagValue("\"ROOT/taldemex_project/image/drink_option/ice_tab_unavalible_dis.png\"")
                )
        );

        // When $Sum is "Disable", STRCONTAIN checks each variant's .TAG for "ERR" into
        // tag1_is_disable to tag3_is_disable, and return becomes "Enable" if any of them is
        // "true", else "Invisible". When $Sum is anything else, return is "Invisible". Absent
        // variants are looked up under the placeholder code.
        String errorState = "\n" +
                "	eval(\n" +
                "		If $Sum" + drinkType2 + " = \"Disable\" Then\n" +
                "			STRCONTAIN \"ERR\" $" + PD_CODE1 + ".TAG tag1_is_disable\n" +
                "			STRCONTAIN \"ERR\" $" + PD_CODE2 + ".TAG tag2_is_disable\n" +
                "			STRCONTAIN \"ERR\" $" + PD_CODE3 + ".TAG tag3_is_disable\n" +
                "\n" +
                "			Var return = \"Invisible\"\n" +
                "			If tag1_is_disable = \"true\" Then\n" +
                "				Var return = \"Enable\"\n" +
                "			EndIf\n" +
                "			If tag2_is_disable = \"true\" Then\n" +
                "				Var return = \"Enable\"\n" +
                "			EndIf\n" +
                "			If tag3_is_disable = \"true\" Then\n" +
                "				Var return = \"Enable\"\n" +
                "			EndIf\n" +
                "		Else\n" +
                "			Var return = \"Invisible\"\n" +
                "		EndIf\n" +
                "		)\n";

        // The error image's file name gains a "2" suffix unless params contains "old". The orange
        // label after it binds ice_tab_process_show, the variable the ice image's eval assigns,
        // and shows ice_show_open at (84, 266).
        block.addChildren(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("49"),
                        Node.createNode("Y").setTagValue("117"),
                        Node.createNode("State", errorState),
                        Node.createNode("Filename").setTagValue(String.format("\"ROOT/taldemex_project/image/img_menu_err%s.png\"", GlobalVariables.params.contains("old") ? "" : "2"))
                ),
                Node.createNode("Text").addChildren(
                        Node.createNode("X").setTagValue("84"),
                        Node.createNode("Y").setTagValue("266"),
                        Node.createNode("Size").setTagValue("10"),
                        Node.createNode("Font").setTagValue("OpunMediumTTF"),
                        Node.createNode("Color").setTagValue("0xDE794E"),
                        Node.createNode("State").setTagValue("ice_tab_process_show"),
                        Node.createNode("Value").setTagValue("ice_show_open")
                )
        );

        // Without "old" in params, adds a centred text_unavailable label at (48, 116) in mode
        // "disable-show", with the same $Sum State as the drink button.
        if (!GlobalVariables.params.contains("old")) {
            block.addChild(
                    Node.createNode("Text").addChildren(
                            Node.createNode("X").setTagValue("48"),
                            Node.createNode("Y").setTagValue("116"),
                            Node.createNode("Size").setTagValue("32"),
                            Node.createNode("Width").setTagValue("128"),
                            Node.createNode("Height").setTagValue("64"),
                            Node.createNode("Font").setTagValue("MITRegularTTF"),
                            Node.createNode("Color").setTagValue("0x5A5A5A"),
                            Node.createNode("Mode").setTagValue("\"disable-show\""),
                            Node.createNode("State").setTagValue("$Sum" + finalDrinkType),
                            Node.createNode("Value").setTagValue("text_unavailable"),
                            Node.createNode("Align").setTagValue("center-vertical-horizontal")
                    ));
        }
    }

    /**
     * Appends one second-set tile with the same layout and runtime variables as generateMenu1. It
     * differs in these ways: it leaves isTAGESP alone, the button always uses image files, the
     * click script marks the drink as second-set, and the blend price and topping page depend on
     * params in their own way. Nothing is returned.
     */
    private static void generateMenu2(Node frameScroll, String image, String nameTH, String descriptionTH, String nameEN, String descriptionEN, String hotCode, String coldCode, String blendCode, boolean isTouchLess, String overlayTemplate) {

        var available_productCode = hotCode;
        var coldCodeCopy = coldCode;
        var blendCodeCopy = blendCode;
        // Same Block size, margins and ';' code-list id as the first-set tile, appended to the
        // frame right away.
        Node block = Node.createNode("Block")
                .addChildren(
                        Node.createNode("MarginLeft").setTagValue("33"),
                        Node.createNode("MarginTop").setTagValue("22"),
                        Node.createNode("Width").setTagValue("225"),
                        Node.createNode("Height").setTagValue("296")
                ).setTagId(String.format("\n\t; %s %s %s\n", hotCode, coldCode, blendCode));


        frameScroll.addChild(block);
        String drinkType = "";
        String drinkType2 = "";
        // Same placeholders and per-variant filling as generateMenu1, so the same three codes give
        // identical Flag, $Sum, PD_CODE and PD_STAGE values in both builders.
        String PD_CODE1 = "##-##-##-####";
        String PD_STAGE_1 = "\"Disable2\"";
        String PD_CODE2 = "##-##-##-####";
        String PD_STAGE_2 = "\"Disable2\"";
        String PD_CODE3 = "##-##-##-####";
        String PD_STAGE_3 = "\"Disable2\"";

        if (!hotCode.equals("-")) {
            drinkType = drinkType + hotCode + ".Button,";
            drinkType2 = drinkType2 + hotCode;
            PD_CODE1 = hotCode;
            PD_STAGE_1 = String.format("$%s.Button", hotCode);
        }
        if (!coldCode.equals("-")) {
            drinkType = drinkType + coldCode + ".Button,";
            drinkType2 = drinkType2 + coldCode;
            PD_CODE2 = coldCode;
            PD_STAGE_2 = String.format("$%s.Button", coldCode);
        }
        if (!blendCode.equals("-")) {
            drinkType = drinkType + blendCode + ".Button,";
            drinkType2 = drinkType2 + blendCode;
            PD_CODE3 = blendCode;
            PD_STAGE_3 = String.format("$%s.Button", blendCode);
        }
        drinkType2 = drinkType2.replace("-", "");
        if (isTouchLess) {
            drinkType += "Disable=Invisible,";
        }
        drinkType = drinkType + "$Sum" + drinkType2;
        block.addChild(
                Node.createNode("State").setTagValue(String.format("Flag( %s)", drinkType))
        );
        String finalDrinkType1 = drinkType2;
        // Same overlay test, product-code choice and isPOS rule as generateMenu1. Example: hot
        // "-", cold "-", blend "B-1" gives "B-1" for Template.xmlpro.
        Node OverlayImage = Node.createNodeWithCondition(
                "OverlayImage",
                value -> !Objects.equals(value, ""),
                overlayTemplate);
        String OverlayScript = "";
        if (hotCode.equals("-")) {
            if (!coldCode.equals("-")) {
                available_productCode = coldCodeCopy;
            } else if (!blendCode.equals("-")) {
                available_productCode = blendCodeCopy;
            } else {
                available_productCode = "-";
            }
        }
        boolean isPOS = Objects.equals(overlayTemplate, "posi1");
        if (!OverlayImage.isEmptyNode()) {
            OverlayImage.setTagValue(Template.xmlpro(available_productCode, true, isPOS));
            OverlayScript += "			Var OverlayMenuFilter !assigned " + Template.xmlpro(available_productCode,false,isPOS) + "\n";
        }else{
            // An empty overlay node is replaced with null, and that null is what goes into the
            // button's addChildren list in the overlay's slot.
            OverlayImage = null;
            OverlayScript += "			Var OverlayMenuFilter = \"\" \n";

        }
        // All children are given in one call in generateMenu1's order: state, the three image
        // files, the overlay slot, then sound and volume. There is no '#' image-variable form
        // here; the image is always a file name under the three folders.
        Node button = Node.createNode("Button")
                .addChildren(
                        Node.createNode("State").setTagValue(String.format("$Sum%s", finalDrinkType1)),
                        Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image/page_drink_n/" + image + "\""),
                        Node.createNode("FilenamePress").setTagValue("\"ROOT/taldemex_project/image/page_drink_press_n/" + image + "\""),
                        Node.createNode("FilenameDisable").setTagValue("\"ROOT/taldemex_project/image/page_drink_disable_n2/" + image + "\""),
                        OverlayImage,
                        Node.createNode("Sound").setTagValue("\"/mnt/sdcard/coffeevending/wav/click.wav\""),
                        Node.createNode("Volume").setTagValue("SoundVolume")
                );
        block.addChild(button);
        // Same single-line name and description assignments as the first-set click script, with
        // backslash-n sequences turned into spaces.
        Node EventOnClick = Node.createNode("EventOnClick", "			Var NameDrink = \"" + nameEN.replace("\\n", " ") + "\"\n" +
                "			Var NameDrinkTH = \"" + nameTH.replace("\\n", " ") + "\"\n" +
                "			Var DrinkDescriptionTH = \"" + descriptionTH.replace("\\n", " ") + "\"\n" +
                "			Var DrinkDescription = \"" + descriptionEN.replace("\\n", " ") + "\"\n");
        button.addChild(EventOnClick);
        // The detail picture path is always built from the image file name here.
        EventOnClick.addScript("			Var PictureDrink = \"ROOT/taldemex_project/image/page_drink_picture2_n/\" + \"" + image + "\"\n");
        EventOnClick.addScript("			Var OpenFromXML = CurrentXMLFileName2\n");

        // Same variables and enabled-variant counting as the first-set script, so hot and cold
        // enabled give SelectCountDrinkType 2 and DefaultDrinkType 2. It differs in three ways:
        // DrinkV2 is "true", Topping Load gets the codes as given without "-alter" stripped, and
        // the page opened is page_topping_select6.xml when params contains "inter", else
        // page_topping_select5.xml.
        EventOnClick.addScript(
                "\n" +
                        "			Var PriceD1 = $" + hotCode + ".Price\n" +
                        "			Var PriceD2 = $" + coldCode + ".Price\n" +
                        "			Var PriceD3 = $" + blendCode + ".Price\n" +
                        "\n" +
                        "			Var PD_CODE1 = \"" + PD_CODE1 + "\"\n" +
                        "			Var PD_CODE2 = \"" + PD_CODE2 + "\"\n" +
                        "			Var PD_CODE3 = \"" + PD_CODE3 + "\"\n" +
                        "\n" +
                        "			Var PD_STAGE_1 = " + PD_STAGE_1 + "\n" +
                        "			Var PD_STAGE_2 = " + PD_STAGE_2 + "\n" +
                        "			Var PD_STAGE_3 = " + PD_STAGE_3 + "\n" +
                        OverlayScript +
                        "			DEBUGVAR OverlayMenuFilter\n" +
                        "			Var DrinkV2 = \"true\"\n" +
                        "			Var SelectCountDrinkType = 0\n" +
                        "			Var DefaultDrinkType = 0\n" +
                        "\n" +
                        "			If PD_STAGE_1 = \"Enable\" Then\n" +
                        "				Var SelectCountDrinkType = SelectCountDrinkType + 1\n" +
                        "				Var DefaultDrinkType = 1\n" +
                        "			EndIf\n" +
                        "\n" +
                        "			If PD_STAGE_2 = \"Enable\" Then\n" +
                        "				Var SelectCountDrinkType = SelectCountDrinkType + 1\n" +
                        "				Var DefaultDrinkType = 2\n" +
                        "			EndIf\n" +
                        "\n" +
                        "			If PD_STAGE_3 = \"Enable\" Then\n" +
                        "				Var SelectCountDrinkType = SelectCountDrinkType + 1\n" +
                        "				Var DefaultDrinkType = 3\n" +
                        "			EndIf\n" +
                        "\n" +
                        "			If PD_STAGE_2 = \"Enable\" Then\n" +
                        "				Topping \"Load\" \"" + coldCode + "\"\n" +
                        "			Else\n" +
                        "				If PD_STAGE_1 = \"Enable\" Then\n" +
                        "					Topping \"Load\" \"" + hotCode + "\"\n" +
                        "				Else\n" +
                        "					Topping \"Load\" \"" + blendCode + "\"\n" +
                        "				EndIf\n" +
                        "			EndIf\n" +
                        "\n" +
                        "			Var menu_name_eng_hot = $" + PD_CODE1 + ".NameE\n" +
                        "			Var menu_desc_eng_hot = $" + PD_CODE1 + ".descriptionE\n" +
                        "			Var menu_name_thai_hot = $" + PD_CODE1 + ".Name\n" +
                        "			Var menu_desc_thai_hot = $" + PD_CODE1 + ".description\n" +
                        "\n" +
                        "			Var menu_name_eng_cold = $" + PD_CODE2 + ".NameE\n" +
                        "			Var menu_desc_eng_cold = $" + PD_CODE2 + ".descriptionE\n" +
                        "			Var menu_name_thai_cold = $" + PD_CODE2 + ".Name\n" +
                        "			Var menu_desc_thai_cold = $" + PD_CODE2 + ".description\n" +
                        "\n" +
                        "			Var menu_name_eng_blender = $" + PD_CODE3 + ".NameE\n" +
                        "			Var menu_desc_eng_blender = $" + PD_CODE3 + ".descriptionE\n" +
                        "			Var menu_name_thai_blender = $" + PD_CODE3 + ".Name\n" +
                        "			Var menu_desc_thai_blender = $" + PD_CODE3 + ".description\n" +
                        "\n" +
                        "			DEBUGVAR PD_STAGE_1\n" +
                        "			DEBUGVAR PD_STAGE_2\n" +
                        "			DEBUGVAR PD_STAGE_3\n" +
                        "			Var SelectDrinkType = 0\n" +
                        "\n" +
                        "\n" +
                        (GlobalVariables.params.contains("inter") ? "			Open \"ROOT/taldemex_project/xml/page_topping_select6.xml\"\n" : "			Open \"ROOT/taldemex_project/xml/page_topping_select5.xml\"\n")
        );


        // Same Thai and English name and description texts and option_deactive backdrop as the
        // first-set tile, with backslash-n turned into real line breaks.
        Node[] block2 = new Node[5];
        block2[0] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("164"),
                Node.createNode("Size").setTagValue("24"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Mode").setTagValue("\"multi2\""),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x322B26"),
                Node.createNode("State").setTagValue("showthaiText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", nameTH.replace("\\n", "\n")))
        );
        block2[1] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("220"),
                Node.createNode("Size").setTagValue("14"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("State").setTagValue("showthaiText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", descriptionTH.replace("\\n", "\n")))
        );
        block2[2] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("164"),
                Node.createNode("Size").setTagValue("22"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Mode").setTagValue("\"multi2\""),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x322B26"),
                Node.createNode("State").setTagValue("showengText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", nameEN.replace("\\n", "\n")))
        );
        block2[3] = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("220"),
                Node.createNode("Size").setTagValue("14"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("State").setTagValue("showengText"),
                Node.createNode("Value").setTagValue(String.format("\"%s\"", descriptionEN.replace("\\n", "\n")))
        );
        block2[4] = Node.createNode("Image").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("264"),
                Node.createNode("Filename").setTagValue("Var( DirImage2 + \"option_deactive.png\" )")
        );
        block.addChildren(block2);
        // Hot icon and hot price follow the first-set pattern exactly, including the inter, free
        // and baht price choices.
        String showHotBtn = "\"Invisible\"";
        if (!hotCode.equals("-") && !hotCode.isEmpty()) {
            showHotBtn = "$" + hotCode + ".Button";
        }
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("16"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("State").setTagValue(showHotBtn),
                        Node.createNode("Filename").setTagValue("Var( DirImage2 + \"hot.png\" )"),
                        Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \"hot_db.png\" )")
                )
        );

        Node block7 = Node.createNode("Text").addChild(
                Node.createNode("X").setTagValue("50")
        );
        block.addChild(block7);
        if (GlobalVariables.params.contains("inter")) {
            block7.addChildren(
                    Node.createNode("Y").setTagValue("TextPriceMenuY"),
                    Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        } else {
            block7.addChildren(
                    Node.createNode("Y").setTagValue("265"),
                    Node.createNode("Size").setTagValue("14"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        }
        block7.addChildren(
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(showHotBtn)
        );
        if (GlobalVariables.params.contains("inter")) {
            if (GlobalVariables.params.contains("free")) {
                block7.addChild(
                        Node.createNode("Value").setTagValue("\"Free\"")
                );
            } else {
                block7.addChild(
                        Node.createNode("Value").setTagValue("StringFmt( $" + hotCode + ".Price , DisplayFormat, PreScaleConvertShow)")
                );
            }
        } else {
            block7.addChild(
                    Node.createNode("Value").setTagValue("Var( \"฿\" + $" + hotCode + ".Price )")
            );
        }

        // Cold icon at X 81 and its price at X 115, keyed to showColdBtn as in the first-set tile.
        String showColdBtn = "\"Invisible\"";
        if (!coldCode.equals("-") && !coldCode.isEmpty()) {
            showColdBtn = "$" + coldCode + ".Button";
        }
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("81"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("Filename").setTagValue("Var( DirImage2 + \"cold.png\" )"),
                        Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \"cold_db.png\" )"),
                        Node.createNode("State").setTagValue(showColdBtn)
                )
        );
        Node block8 = Node.createNode("Text").addChild(
                Node.createNode("X").setTagValue("115")
        );
        block.addChild(block8);
        if (GlobalVariables.params.contains("inter")) {
            block8.addChildren(
                    Node.createNode("Y").setTagValue("TextPriceMenuY"),
                    Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        } else {
            block8.addChildren(
                    Node.createNode("Y").setTagValue("265"),
                    Node.createNode("Size").setTagValue("14"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        }

        block8.addChildren(

                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(showColdBtn)
        );
        if (GlobalVariables.params.contains("inter")) {
            if (GlobalVariables.params.contains("free")) {
                block8.addChild(
                        Node.createNode("Value").setTagValue("\"Free\"")
                );
            } else {
                block8.addChild(
                        Node.createNode("Value").setTagValue("StringFmt( $" + coldCode + ".Price , DisplayFormat, PreScaleConvertShow)")
                );
            }
        } else {
            block8.addChild(
                    Node.createNode("Value").setTagValue("Var( \"฿\" + $" + coldCode + ".Price )")
            );
        }
        // Blend icon at X 146, as in the first-set tile. Its price text differs from
        // generateMenu1's: with "inter" it uses X 183 and KanitMediumTTF, otherwise X 183 and Y
        // 265.
        String showBlendBtn = "\"Invisible\"";
        if (!blendCode.equals("-") && !blendCode.isEmpty()) {
            showBlendBtn = "$" + blendCode + ".Button";
        }
        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("146"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("Filename").setTagValue("Var( DirImage2 + \"blend.png\" )"),
                        Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \"blend_db.png\" )"),
                        Node.createNode("State").setTagValue(showBlendBtn)
                )
        );
        Node block9 = Node.createNode("Text");
        block.addChild(block9);
        if (GlobalVariables.params.contains("inter")) {
            block9.addChildren(
                    Node.createNode("X").setTagValue("183"),
                    Node.createNode("Y").setTagValue("TextPriceMenuY"),
                    Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        } else {
            block9.addChildren(
                    Node.createNode("X").setTagValue("183"),
                    Node.createNode("Y").setTagValue("265"),
                    Node.createNode("Size").setTagValue("14"),
                    Node.createNode("Width").setTagValue("220"),
                    Node.createNode("Font").setTagValue("KanitMediumTTF")
            );
        }
        block9.addChildren(
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(showBlendBtn)
        );
        if (GlobalVariables.params.contains("inter")) {
            if (GlobalVariables.params.contains("free")) {
                block9.addChild(
                        Node.createNode("Value").setTagValue("\"Free\"")
                );
            } else {
                block9.addChild(
                        Node.createNode("Value").setTagValue("StringFmt( $" + blendCode + ".Price , DisplayFormat, PreScaleConvertShow)")
                );
            }
        } else {
            block9.addChild(
                    Node.createNode("Value").setTagValue("Var( \"฿\" + $" + blendCode + ".Price )")
            );
        }
        // Same ice-process eval as the first-set tile, built from this tile's $Sum name and hot
        // code.
        String iceState = "\n" +
                "	eval(\n" +
                "	" + "If ICE_PROCESS_STATUS = 2 Then\n\n";
        if (!hotCode.equals("-") && !hotCode.isEmpty()) {
            iceState += "		If $Sum" + drinkType2 + " = \"Disable\" Then\n" +
                    "			Var ice_tab_process_show = \"Disable\"\n" +
                    "		Else\n" +
                    "			Var ice_tab_process_show = \"Enable\"\n" +
                    "		EndIf\n";
        } else {
            iceState += "			Var ice_tab_process_show = \"Invisible\"\n";
        }
        iceState += "		Else\n" +
                "			Var ice_tab_process_show = \"Invisible\"\n" +
                "		EndIf\n" +
                "		Var return = ice_tab_process_show\n" +
                "	)\n";

        block.addChild(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("81"),
                        Node.createNode("Y").setTagValue("264"),
                        Node.createNode("State", iceState),
                        Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image/drink_option/ice_tab_unavalible.png\""),
                        Node.createNode("FilenameDisable").setTagValue("\"ROOT/taldemex_project/image/drink_option/ice_tab_unavalible_dis.png\"")
                )
        );
        // Same "ERR" tag check as the first-set tile, built from this tile's PD codes, so absent
        // variants are looked up under the placeholder.
        String errorState = "\n" +
                "	eval(\n" +
                "		If $Sum" + drinkType2 + " = \"Disable\" Then\n" +
                "			STRCONTAIN \"ERR\" $" + PD_CODE1 + ".TAG tag1_is_disable\n" +
                "			STRCONTAIN \"ERR\" $" + PD_CODE2 + ".TAG tag2_is_disable\n" +
                "			STRCONTAIN \"ERR\" $" + PD_CODE3 + ".TAG tag3_is_disable\n" +
                "\n" +
                "			Var return = \"Invisible\"\n" +
                "			If tag1_is_disable = \"true\" Then\n" +
                "				Var return = \"Enable\"\n" +
                "			EndIf\n" +
                "			If tag2_is_disable = \"true\" Then\n" +
                "				Var return = \"Enable\"\n" +
                "			EndIf\n" +
                "			If tag3_is_disable = \"true\" Then\n" +
                "				Var return = \"Enable\"\n" +
                "			EndIf\n" +
                "		Else\n" +
                "			Var return = \"Invisible\"\n" +
                "		EndIf\n" +
                "		)\n";

        // The error image, the ice label bound to ice_tab_process_show and, without "old", the
        // unavailable label all use the first-set tile's positions and params rules.
        block.addChildren(
                Node.createNode("Image").addChildren(
                        Node.createNode("X").setTagValue("49"),
                        Node.createNode("Y").setTagValue("117"),
                        Node.createNode("State", errorState),
                        Node.createNode("Filename").setTagValue(String.format("\"ROOT/taldemex_project/image/img_menu_err%s.png\"", GlobalVariables.params.contains("old") ? "" : "2"))
                ),
                Node.createNode("Text").addChildren(
                        Node.createNode("X").setTagValue("84"),
                        Node.createNode("Y").setTagValue("266"),
                        Node.createNode("Size").setTagValue("10"),
                        Node.createNode("Font").setTagValue("OpunMediumTTF"),
                        Node.createNode("Color").setTagValue("0xDE794E"),
                        Node.createNode("State").setTagValue("ice_tab_process_show"),
                        Node.createNode("Value").setTagValue("ice_show_open")
                )
        );

        if (!GlobalVariables.params.contains("old")) {
            block.addChild(
                    Node.createNode("Text").addChildren(
                            Node.createNode("X").setTagValue("48"),
                            Node.createNode("Y").setTagValue("116"),
                            Node.createNode("Size").setTagValue("32"),
                            Node.createNode("Width").setTagValue("128"),
                            Node.createNode("Height").setTagValue("64"),
                            Node.createNode("Font").setTagValue("MITRegularTTF"),
                            Node.createNode("Color").setTagValue("0x5A5A5A"),
                            Node.createNode("Mode").setTagValue("\"disable-show\""),
                            Node.createNode("State").setTagValue("$Sum" + finalDrinkType1),
                            Node.createNode("Value").setTagValue("text_unavailable"),
                            Node.createNode("Align").setTagValue("center-vertical-horizontal")
                    ));
        }
        if (nameTH.startsWith("TAG")) {
            block.addAfterTagEnd(";TAGESP");
        }
    }



}
