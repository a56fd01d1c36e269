/*
 * Builds the node tree for one scrolling page of a menu group: a FrameScroll holding up to two
 * Blocks per menu item, one for the first set of hot/cold/blend product codes and one for the
 * second, followed by a cart button. generate looks up each code's status in
 * GlobalVariables.productStatus to decide which Blocks to emit, then Block lays out images, prices
 * and language texts and writes an on-click script. That script embeds per-language name and
 * description arrays built by PreprocToLangArray, codeLang and LangArrayVars. All of these read
 * the static orderedLanguages, which only generate assigns, so generate must run before any of
 * them.
 */
package com.taldemex.xmlgenerator.generators;

import com.taldemex.xmlgenerator.GlobalVariables;
import com.taldemex.xmlgenerator.Node;
import com.taldemex.xmlgenerator.Template;
import com.taldemex.xmlgenerator.models.MenuGroupInter;
import com.taldemex.xmlgenerator.models.MenuInter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PageCatalogGroupInterGenerator {
    /**
     * Shared between calls. It stays null until generate copies
     * GlobalVariables.INTER_ENABLED_LANGS into it. Block, PreprocToLangArray and codeLang iterate
     * it, so its order fixes the language slot and array index order.
     */
    private static List<String> orderedLanguages = null;
    /**
     * Returns false when every status is "Invisible", and also when the list is empty, because
     * allMatch is true on an empty stream. For example, ["Invisible","Enable"] gives true, while
     * [] gives false, so a variant whose codes all map to "-" gets no Block.
     */
    public static boolean isShouldGenerate(List<String> code) {
          return !code.stream().allMatch(s -> s.equals("Invisible"));
   
    }
    /**
     * Blocks are appended in menu-list order, with the first-set Block before the second-set Block
     * of the same menu. The cart button is attached only after the loop, so it follows every
     * Block.
     */
    public static  Node generate(MenuGroupInter menuGroup) {
        // Must be set before Block runs, because Block, PreprocToLangArray and codeLang
        // dereference orderedLanguages.
        orderedLanguages = GlobalVariables.INTER_ENABLED_LANGS; 
        // FrameScroll
        Node frameScroll = Node.createNode("FrameScroll");
        // A group named exactly "recommend" gets a Max of 16 placed before the layout children.
        // The same flag is passed to every Block for its State node.
        boolean isRecommendPage = menuGroup.getMenuGroupName().equals("recommend");
        if(isRecommendPage){
            frameScroll.addChild(Node.createNode("Max").setTagValue("16"));
        }
        frameScroll.addChildren(
                Node.createNode("X").setTagValue("10"),
                Node.createNode("Y").setTagValue("497"),
                Node.createNode("Width").setTagValue("1080"),
                Node.createNode("ScrollHeight").setTagValue("\"auto\""),
                Node.createNode("Scroll").setTagValue("\"Vertical\""),
                Node.createNode("Column").setTagValue("4")
        );

        // Script (block_index_override)
        Node script = Node.createNode("Script").addScript(
                "\tVar block_index_override = 0\n" +
                "\tVar block_index_move = 0\n"
        );
        frameScroll.addChild(script);
        for (MenuInter menu : menuGroup.getMenuList()) {
            // A code missing from productStatus defaults to "-", which the checks below treat the
            // same as an absent status. Such a code therefore adds nothing to toFilterList.
            String hot1 = GlobalVariables.productStatus.getOrDefault(menu.getHotCode1(), "-");
            String cold1 = GlobalVariables.productStatus.getOrDefault(menu.getColdCode1(), "-");
            String blend1 = GlobalVariables.productStatus.getOrDefault(menu.getBlendCode1(), "-");
            
            // Holds only real statuses, so isShouldGenerate decides on known products alone. For
            // example, statuses "Invisible", "-" and "Invisible" give ["Invisible","Invisible"],
            // and no Block is emitted.
            ArrayList<String> toFilterList = new ArrayList<>();
            
            // Filter Out - 
            if(!hot1.equals("-")){
                toFilterList.add(hot1);
            }
            if(!cold1.equals("-")){
                toFilterList.add(cold1);
            }
            if(!blend1.equals("-")){
                toFilterList.add(blend1);
            }

            
            //v2 
            String hot2 = GlobalVariables.productStatus.getOrDefault(menu.getHotCode2(), "-");
            String cold2 = GlobalVariables.productStatus.getOrDefault(menu.getColdCode2(), "-");
            String blend2 = GlobalVariables.productStatus.getOrDefault(menu.getBlendCode2(), "-");
            
            ArrayList<String> toFilterList2 = new ArrayList<>();
            
            // Filter Out - 
            if(!hot2.equals("-")){
                toFilterList2.add(hot2);
            }
            if(!cold2.equals("-")){
                toFilterList2.add(cold2);
            }
            if(!blend2.equals("-")){
                toFilterList2.add(blend2);
            }
            
            
            // Debug output only; it has no effect on the generated tree.
            System.out.println("CheckCode1 = " + menu.getHotCode1() + "," + menu.getColdCode1() + "," + menu.getBlendCode1() );
            System.out.println("CheckCode2 = " + menu.getHotCode2() + "," + menu.getColdCode2() + "," + menu.getBlendCode2() );
             
            // v1 block unless every status is Invisible
            if(isShouldGenerate(toFilterList)) {
                // Passes the raw codes, not their statuses, so a "-" code still reaches Block.
                // Block hides that type and uses placeholders for it. The overlay template is ""
                // here and in the second-set call.
                frameScroll.addChild(Block(menu, isRecommendPage,menu.getImage(), menu.getHotCode1() , menu.getColdCode1() , menu.getBlendCode1(), false, ""));
            }
            
            // v2 block unless every status is Invisible or all v2 codes are -
            if(isShouldGenerate(toFilterList2)) {
                // An extra guard for the second set: at least one of its raw codes must be
                // something other than "-". A menu with no second variant therefore never gets a
                // duplicate Block, even if "-" itself has a status.
                if(!menu.getHotCode2().equals("-") || !menu.getColdCode2().equals("-") || !menu.getBlendCode2().equals("-")){
                    frameScroll.addChild(Block(menu, isRecommendPage,menu.getImage(), menu.getHotCode2(), menu.getColdCode2() , menu.getBlendCode2() , true, ""));
                }
            }
            
        }

        // Added to the FrameScroll's script after all Blocks have been added as children.
        frameScroll.addScript("; Cart\n");

        // Button for cart
        Node cartButton = Node.createNode("Button").addChildren(
                Node.createNode("X").setTagValue("915"),
                Node.createNode("Y").setTagValue("1769"),
                Node.createNode("State").setTagValue("showCart"),
                Node.createNode("FileName").setTagValue("cart_image_bn"),
                Node.createNode("FilenamePress").setTagValue("cart_image_bp"),
                Node.createNode("Sound").setTagValue("\"/mnt/sdcard/coffeevending/wav/click.wav\""),
                Node.createNode("Volume").setTagValue("SoundVolume"),
                Node.createNode("EventClick").setTagValue("Open \"ROOT/taldemex_project/xml/page_payment_multi.xml\"")
        );
        // Attached with setNext rather than addChild, unlike the other elements here, so the cart
        // button is linked after the FrameScroll instead of inside it.
        frameScroll.setNext(cartButton);

        return frameScroll;
    }
    /* ================= Block ================= */
    private static Node Block(MenuInter menu, boolean isRecommend, String image, String hotCode, String coldCode, String blendCode, boolean isV2, String overlayTemplate) {
        // The tag id lists all three codes, separated by spaces and including any "-", for example
        // "\t H1 - B2\n".
        Node block = Node.createNode("Block").addChildren(
                Node.createNode("MarginLeft").setTagValue("33"),
                Node.createNode("MarginTop").setTagValue("22"),
                Node.createNode("Width").setTagValue("225"),
                Node.createNode("Height").setTagValue("296")
        ).setTagId(String.format("\t %s %s %s\n", hotCode, coldCode, blendCode));
        // codes and sumProd only take codes that are neither "-" nor empty. sumProd joins them
        // after "$Sum" to name the combined status variable.
        List<String> codes = new ArrayList<>();
        StringBuilder sumProd = new StringBuilder();
        sumProd.append("$Sum");
        if (!hotCode.equals("-") && !hotCode.isEmpty()) {
            codes.add(hotCode + ".Button");
            sumProd.append(hotCode);
        }
        if (!coldCode.equals("-") && !coldCode.isEmpty()) {
            codes.add(coldCode + ".Button");
            sumProd.append(coldCode);
        }
        if (!blendCode.equals("-") && !blendCode.isEmpty()) {
            codes.add(blendCode + ".Button");
            sumProd.append(blendCode);
        }
        // Strips hyphens from inside the kept codes. For example, hot "H-1", cold "-" and blend
        // "B2" give "$SumH1B2". This same name is reused for the Button State, the ice tab, the
        // error image and the disable text.
        String finalSumProd = sumProd.toString().replace("-", "");
        block.addChild(Node.createNode("State").setFlagInValue(codes, isRecommend, finalSumProd));
        // Both calls from generate pass "" for overlayTemplate, so what this node and the branch
        // below become depends on createNodeWithCondition's handling of "".
        Node overlayImageNode = Node.createNodeWithCondition("OverlayImage", pos -> pos != "", overlayTemplate);
        if (overlayImageNode != null) {
            // Picks the first code that is not "-", in hot, cold, blend order. It falls back to
            // "-" when all three are missing.
            String mainProductCodeForDisplay;
            if (!hotCode.equals("-")) {
                mainProductCodeForDisplay = hotCode;
            } else if (!coldCode.equals("-")) {
                mainProductCodeForDisplay = coldCode;
            } else if (!blendCode.equals("-")) {
                mainProductCodeForDisplay = blendCode;
            } else {
                mainProductCodeForDisplay = "-";
            }
            boolean isPosition1 = Objects.equals(overlayImageNode, "posi1");
            String xmlproVal = Template.xmlpro(mainProductCodeForDisplay, true, isPosition1);
            overlayImageNode.setTagValue(xmlproVal);
        }
        Node button = Node.createNode("Button").addChildren(
                Node.createNode("State").setTagValue(finalSumProd),
                Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image/page_drink_n/" + image + "\""),
                Node.createNode("FilenamePress").setTagValue("\"ROOT/taldemex_project/image/page_drink_press_n/" + image + "\""),
                Node.createNode("FilenameDisable").setTagValue("\"ROOT/taldemex_project/image/page_drink_disable_n2/" + image + "\""),
                overlayImageNode,
                Node.createNode("Sound").setTagValue("\"/mnt/sdcard/coffeevending/wav/click.wav\""),
                Node.createNode("Volume").setTagValue("SoundVolume")
        );    
        // Builds the script the button runs when clicked. It sets the picture path, prices,
        // product codes, language arrays and stage variables, and then opens the topping selection
        // page.
        Node eventOnClick = Node.createNode("EventOnClick");
        StringBuilder scriptOnClick = new StringBuilder();
        scriptOnClick.append("\t\t\tVar PictureDrink = \"").append("ROOT/taldemex_project/image/page_drink_picture2_n/").append("\" + \"").append(image).append("\"\n");
        scriptOnClick.append("\t\t\tVar OpenFromXML = CurrentXMLFileName2\n");
        // The price lines use each code exactly as given, even when it is "-" or empty.
        scriptOnClick.append("\t\t\tVar PriceD1 = $").append(hotCode).append(".Price\n");
        scriptOnClick.append("\t\t\tVar PriceD2 = $").append(coldCode).append(".Price\n");
        scriptOnClick.append("\t\t\tVar PriceD3 = $").append(blendCode).append(".Price\n");
        scriptOnClick.append("\t\t\tDEBUGVAR PriceD1\n");
        // A missing code is written as the fixed placeholder "##-##-##-####", so PD_CODE1..3
        // always hold a quoted string.
        scriptOnClick.append("\t\t\tVar PD_CODE1 = \"").append((hotCode.equals("-") || hotCode.isEmpty()) ? "##-##-##-####" : hotCode).append("\"\n");
        scriptOnClick.append("\t\t\tVar PD_CODE2 = \"").append((coldCode.equals("-") || coldCode.isEmpty()) ? "##-##-##-####" : coldCode).append("\"\n");
        scriptOnClick.append("\t\t\tVar PD_CODE3 = \"").append((blendCode.equals("-") || blendCode.isEmpty()) ? "##-##-##-####" : blendCode).append("\"\n");
        scriptOnClick.append("\t\t\tDEBUGVAR PD_CODE1\n");       
        // Adds the aliasName/aliasDesc and NameLang/DescLang arrays for the same code set (first
        // or second) that this Block shows.
        scriptOnClick.append(PreprocToLangArray(menu, isV2));      
        // Each stage becomes the literal "Disable2" when its code is "-" or empty. Otherwise it
        // reads the product's Button variable at run time.
        scriptOnClick.append("\t\t\tVar PD_STAGE_1 = ");
        if(hotCode.equals("-") || hotCode.isEmpty()) {
            scriptOnClick.append("\"Disable2\"" + "\n");
        }
        else {
            scriptOnClick.append("$").append(hotCode).append(".Button\n");
        }
        scriptOnClick.append("\t\t\tVar PD_STAGE_2 = ");
        if(coldCode.equals("-") || coldCode.isEmpty()) {
            scriptOnClick.append("\"Disable2\"" + "\n");
        }
        else {
            scriptOnClick.append("$").append(coldCode).append(".Button\n");
        }
        scriptOnClick.append("\t\t\tVar PD_STAGE_3 = ");
        if(blendCode.equals("-") || blendCode.isEmpty()) {
            scriptOnClick.append("\"Disable2\"" + "\n");
        }
        else {
            scriptOnClick.append("$").append(blendCode).append(".Button\n");
        }
        // Skipped for both calls from generate, since they pass "".
        if (!Objects.equals(overlayTemplate, "")) {
            String part1 = "Var OverlayMenuFilter !assigned ";
            boolean isPosition1 = Objects.equals(overlayTemplate, "posi1");
            String available_product_code ;
            if(!hotCode.contains("#")){
                available_product_code = hotCode;
            } 
            else if(!coldCode.contains("#")){
                available_product_code = coldCode;
            }
            else if(!blendCode.contains("#")){
                available_product_code = blendCode;
            }
            else{
                available_product_code = "-";
            }
            String part2 = Template.xmlpro(available_product_code, false, isPosition1);
            scriptOnClick.append("\t\t\t").append(part1 + part2).append("\n");
        }
        // The three Ifs count the enabled stages. Each later match overwrites DefaultDrinkType, so
        // it ends as the highest enabled stage. For example, stages 1 and 3 enabled give a count
        // of 2 and a default of 3.
        scriptOnClick.append("\t\t\tVar SelectCountDrinkType = 0\n");
        scriptOnClick.append("\t\t\tVar DefaultDrinkType = 0\n");
        scriptOnClick.append("\t\t\tIf PD_STAGE_1 = \"Enable\" Then\n")
                .append("\t\t\t\tVar SelectCountDrinkType = SelectCountDrinkType + 1\n")
                .append("\t\t\t\tVar DefaultDrinkType = 1\n")
                .append("\t\t\tEndIf\n\n");

        scriptOnClick.append("\t\t\tIf PD_STAGE_2 = \"Enable\" Then\n")
                .append("\t\t\t\tVar SelectCountDrinkType = SelectCountDrinkType + 1\n")
                .append("\t\t\t\tVar DefaultDrinkType = 2\n")
                .append("\t\t\tEndIf\n\n");

        scriptOnClick.append("\t\t\tIf PD_STAGE_3 = \"Enable\" Then\n")
                .append("\t\t\t\tVar SelectCountDrinkType = SelectCountDrinkType + 1\n")
                .append("\t\t\t\tVar DefaultDrinkType = 3\n")
                .append("\t\t\tEndIf\n\n");

        scriptOnClick.append("\t\t\tDEBUGVAR SelectCountDrinkType\n")
                .append("\t\t\tDEBUGVAR DefaultDrinkType\n");
        // Loads toppings for the cold code first if it is enabled, otherwise the hot code if it is
        // enabled, otherwise the blend code, whatever its stage.
        scriptOnClick.append("\t\t\tIf PD_STAGE_2 = \"Enable\" Then\n")
                .append("\t\t\t\tTopping \"Load\" \"").append(coldCode).append("\"\n")
                .append("\t\t\tElse\n")
                .append("\t\t\t\tIf PD_STAGE_1 = \"Enable\" Then\n")
                .append("\t\t\t\tTopping \"Load\" \"").append(hotCode).append("\"\n")
                .append("\t\t\t\tElse\n")
                .append("\t\t\t\tTopping \"Load\" \"").append(blendCode).append("\"\n")
                .append("\t\t\t\tEndIf\n")
                .append("\t\t\tEndIf\n\n");

        // Opening the topping page comes last, after every variable it may read has been set.
        scriptOnClick.append("\t\t\tDEBUGVAR PD_STAGE_1\n")
                .append("\t\t\tDEBUGVAR PD_STAGE_2\n")
                .append("\t\t\tDEBUGVAR PD_STAGE_3\n")
                .append("\t\t\tVar SelectDrinkType = 0\n\n\n")
                .append("\t\t\tOpen \"ROOT/taldemex_project/xml/page_topping_select6.lxml\"\n");
        button.addChild(eventOnClick.addScript(scriptOnClick.toString()));
        block.addChild(button);
          // Lang
        List<String> lg = new ArrayList<>();
        List<String> dg = new ArrayList<>();
         orderedLanguages.forEach((lang) -> {
                System.out.println(lang + ")" + " CheckLangInMap = " + menu.getInterNameDescription(lang));
                // Calls getInterNameDescription up to three times with the same key. Its result
                // decides between the real name and the "" padding.
                if(menu.getInterNameDescription(lang) != null){
                    lg.add(menu.getInterNameDescription(lang).getName());
                    dg.add(menu.getInterNameDescription(lang).getDescription());
                    System.out.println("lg => " + lg);
                    System.out.println("dg => " + dg);
                }
                else{
                    lg.add("");
                    dg.add("");
                }
            });
        Node nameText = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("164"),
                Node.createNode("Size").setTagValue("22"),
                Node.createNode("Width").setTagValue("222"),
                Node.createNode("Mode").setTagValue("\"multi2\""),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x322B26") 
        );
        block.addChild(nameText.addChild(LangGroup(lg)));
        
         Node descText = Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("220"),
                Node.createNode("Size").setTagValue("14"),
                Node.createNode("Width").setTagValue("222"),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x6F5F51") 
        );
        block.addChild(descText.addChild(LangGroup(dg)));
        // Image option_deactive
         block.addChild(Node.createNode("Image").addChildren(
                Node.createNode("X").setTagValue("16"),
                Node.createNode("Y").setTagValue("264"),
                Node.createNode("Filename").setTagValue("Var( DirImage2 + \"option_deactive.png\" )")
         ));
         // TypeImage type_hot
        block.addChild(TypeImage("16", "264", "hot", hotCode));
        // TypeText value_hot_price
        block.addChild(TypeText("TextPriceMenuHotX", "TextPriceMenuY", hotCode));
        // TypeImage type_cold
        block.addChild(TypeImage("81", "264", "cold", coldCode));
        // TypeText
        block.addChild(TypeText("113", "TextPriceMenuY", coldCode));
        // TypeImage blend
        block.addChild(TypeImage("146", "264", "blend", blendCode));
        block.addChild(TypeText("TextPriceMenuBlendX", "TextPriceMenuY", blendCode));
        // Image ice_tab_process_show
        String iceProcessStatus =  "\t\teval(\n" +
                "\t\tIf ICE_PROCESS_STATUS = 2 Then\n" +
                "\t\t\tIf "+  sumProd.toString().replace("-", "") +  " = \"Disable\" Then\n" +
                "\t\t\t\tVar ice_tab_process_show = \"Disable\"\n" +
                "\t\t\tElse\n" +
                "\t\t\t\tVar ice_tab_process_show = \"Enable\"\n" +
                "\t\t\tEndIf\n\n" +
                "\t\tElse\n" +
                "\t\t\tVar ice_tab_process_show = \"Invisible\"\n" +
                "\t\tEndIf\n" +
                "\t\tVar return = ice_tab_process_show\n)\n";
        block.addChild(Node.createNode("Image").addChildren(
                Node.createNode("X").setTagValue("81"),
                Node.createNode("Y").setTagValue("264"),
                Node.createNode("State").addScript(iceProcessStatus),
                Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image/drink_option/ice_tab_unavalible.png\""),
                Node.createNode("FilenameDisable").setTagValue("\"ROOT/taldemex_project/image/drink_option/ice_tab_unavalible_dis.png\"")
         ));
        // Image img_menu_err2
        String statusDisableCheck = "\t\teval(\n" +
                "\t\t\tIf "+ sumProd.toString().replace("-", "") +  " = \"Disable\" Then\n" +
                "\t\t\t\tSTRCONTAIN \"ERR\" $"+ (hotCode.equals("-") ? "##-##-##-####" : hotCode) +".TAG tag1_is_disable\n"  +
                "\t\t\t\tSTRCONTAIN \"ERR\" $"+ (coldCode.equals("-") ? "##-##-##-####" : coldCode) +".TAG tag2_is_disable\n"  +
                "\t\t\t\tSTRCONTAIN \"ERR\" $"+  (blendCode.equals("-") ? "##-##-##-####" : blendCode) +".TAG tag3_is_disable\n" +
                "\t\t\t\tVar return = \"Invisible\"\n" +
                "\t\t\t\tIf tag1_is_disable = \"true\" Then\n" +
                "\t\t\t\t\tVar return = \"Enable\"\n" +
                "\t\t\t\tEndIf\n" +
                "\t\t\t\tIf tag2_is_disable = \"true\" Then\n" +
                "\t\t\t\t\tVar return = \"Enable\"\n" +
                "\t\t\t\tEndIf\n" +
                "\t\t\t\tIf tag3_is_disable = \"true\" Then\n" +
                "\t\t\t\t\tVar return = \"Enable\"\n" +
                "\t\t\t\tEndIf\n" +
                "\t\t\tElse\n" +
                "\t\t\t\t\tVar return = \"Invisible\"\n"+
                "\t\t\tEndIf\n" +
                "\t\t)\n";
        
        block.addChild(Node.createNode("Image").addChildren(
                Node.createNode("X").setTagValue("49"),
                Node.createNode("Y").setTagValue("117"),
                Node.createNode("State").addScript(statusDisableCheck),
                Node.createNode("Filename").setTagValue("\"ROOT/taldemex_project/image//img_menu_err2.png\"")
         ));
        // Text ice_show_open
        block.addChild(Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("84"),
                Node.createNode("Y").setTagValue("266"),
                Node.createNode("Size").setTagValue("10"),
                Node.createNode("Font").setTagValue("OpunMediumTTF"),
                Node.createNode("Color").setTagValue("0xDE794E"),
                Node.createNode("State").setTagValue("ice_tab_process_show"),
                Node.createNode("Value").setTagValue("ice_show_open")
         ));
        // Text mode="disable-show" type_open
        block.addChild(Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue("48"),
                Node.createNode("Y").setTagValue("116"),
                Node.createNode("Size").setTagValue("32"),
                Node.createNode("Width").setTagValue("128"),
                Node.createNode("Height").setTagValue("64"),
                Node.createNode("Mode").setTagValue("\"disable-show\""),
                Node.createNode("State").setTagValue(sumProd.toString().replace("-", "")),
                Language("000013"),
                Node.createNode("Align").setTagValue("center-vertical-horizontal")
         ));
       
        return block;
    }

   

    /* ================= Helper methods ================= */
    private static Node TypeImage(String x,String y,String drinkType, String id) {
        // Draws the drinkType icon and its disabled variant from DirImage2. State follows the
        // code's Button variable, or is Invisible when the code is "-" or empty.
        return Node.createNode("Image").addChildren(
                Node.createNode("X").setTagValue(x),
                Node.createNode("Y").setTagValue(y),
                Node.createNode("State").setTagValue(!id.equals("-") && !id.isEmpty() ? "$" + id + ".Button" : "\"Invisible\""),
                Node.createNode("Filename").setTagValue("Var( DirImage2 + \""+ drinkType +".png\" )"),
                Node.createNode("FilenameDisable").setTagValue("Var( DirImage2 + \""+drinkType+"_db.png\" )")
        );
    }

    /**
     * Value formats the code's Price even for a "-" or empty id. Visibility is controlled by
     * State, which uses the same rule as TypeImage.
     */
    private static Node TypeText(String x, String y, String id) {
        return Node.createNode("Text").addChildren(
                Node.createNode("X").setTagValue(x),
                Node.createNode("Y").setTagValue(y),
                Node.createNode("Size").setTagValue("TextPriceMenuSize"),
                Node.createNode("Width").setTagValue("220"),
                Node.createNode("Font").setTagValue("KanitMediumTTF"),
                Node.createNode("Color").setTagValue("0x6F5F51"),
                Node.createNode("ColorDisable").setTagValue("0xEAE6E1"),
                Node.createNode("State").setTagValue(!id.equals("-") && !id.isEmpty() ? "$" + id + ".Button" : "\"Invisible\""),
                Node.createNode("Value").setTagValue("StringFmt( $"+ id +".Price, DisplayFormat, PreScaleConvertShow)")
        );    
    }
    /**
     * Serializes an ID child node and adds it as script text, rather than attaching it as a child.
     */
    private static Node Language(String id) {
        return Node.createNode("Language").addScript(Node.createNode("ID").setTagValue(id).toString());
    }
    /**
     * Slots are numbered from 1 in list order, so three entries give LanguageSlot1 to
     * LanguageSlot3. An empty list gives an empty LanguageGroup.
     */
    private static Node LangGroup(List<String> lang) {
        Node langGroup = Node.createNode("LanguageGroup");
        System.out.println("[CheckElements] " + lang  );
        for(int i=0;i<lang.size();i++){
           System.out.println("CheckLangGroup " + i + " : " + lang.get(i) );
           langGroup.addChild(Node.createNode("LanguageSlot" + (i+1)).setTagValue(lang.get(i)));
        }
        
       return langGroup;
        
    }
    /**
     * Chooses the first or second code set from isV2. It then gathers per-code texts through
     * codeLang and the menu's own per-language texts, and turns both into script arrays.
     */
    private static String PreprocToLangArray(MenuInter menuInter, boolean isV2){
        String hotCode = (isV2 ? menuInter.getHotCode2() : menuInter.getHotCode1());
        String coldCode = (isV2 ? menuInter.getColdCode2() : menuInter.getColdCode1());
        String blendCode = (isV2 ? menuInter.getBlendCode2() : menuInter.getBlendCode1());
        List<String> codesForFetchingNameDescMap = new ArrayList<>();
        // The loop adds exactly one entry per pass, always in hot, cold, blend order, so the list
        // has three positions. A null marks a "-" code, so indices 0, 1 and 2 keep their meaning
        // in codeLang.
        for(int i=0; i<3; i++){           
            if(i == 0 && !hotCode.equals("-")){
                codesForFetchingNameDescMap.add(hotCode);
            }
            else if(i == 0){
                codesForFetchingNameDescMap.add(null);
            }
            
            if(i == 1 && !coldCode.equals("-")){
                codesForFetchingNameDescMap.add(coldCode);
            }
            else if(i == 1){
                codesForFetchingNameDescMap.add(null);
            }
            
            if(i == 2 && !blendCode.equals("-")){
                codesForFetchingNameDescMap.add(blendCode);
            }
            else if(i == 2){
                codesForFetchingNameDescMap.add(null);
            }
        }
        Map<String,Map<Integer,List<String>>> nameAndDescMap = codeLang(codesForFetchingNameDescMap);
        List<String> aliasName = new ArrayList<String>();
        List<String> aliasDesc = new ArrayList<String>();
        // One alias entry per ordered language, in the same order as the slots. A missing language
        // yields "" for both name and description.
        PageCatalogGroupInterGenerator.orderedLanguages.forEach((lang) -> {
            MenuInter.InterNameDescription current = menuInter.getInterNameDescription(lang);
            aliasName.add(current == null ? "" : current.getName());
            aliasDesc.add(current == null ? "" : current.getDescription());
        });
        return LangArrayVars(
            aliasName,
            aliasDesc,
            nameAndDescMap.get("name"),
            nameAndDescMap.get("desc")
        );
    }
    
    // Collects per-language names and descriptions for the hot (0), cold (1) and blend (2) codes
    private static HashMap<String,Map<Integer,List<String>>> codeLang(List<String> codes) {    
        // Index 0 is hot, 1 is cold and 2 is blend. The result maps "name" and "desc" each to
        // index → per-language list. The caller expects this exact shape.
        HashMap<String,Map<Integer,List<String>>> temp = new HashMap<>();
        List<String> hotNameLang = new ArrayList<>();
        List<String> coldNameLang = new ArrayList<>();
        List<String> blendNameLang = new ArrayList<>();
        List<String> hotDescLang = new ArrayList<>();
        List<String> coldDescLang = new ArrayList<>();
        List<String> blendDescLang = new ArrayList<>();
        Map<Integer, List<String>> nameLang = new HashMap<>();     
        Map<Integer, List<String>> descLang = new HashMap<>();
        // Expects codes to have at least three entries. A code that is null or not in
        // nameDescriptionMap leaves its lists empty. A found code gets one entry per ordered
        // language.
        for(int i = 0; i < 3; i++){
             if(GlobalVariables.nameDescriptionMap.get(codes.get(i)) != null){
                final int curr = i;
                PageCatalogGroupInterGenerator.orderedLanguages.forEach(new CodeLangConsumer(codes, curr, hotNameLang, hotDescLang, coldNameLang, coldDescLang, blendNameLang, blendDescLang));
            }

        }
        System.out.println("[CodeLang] HotName = " + hotNameLang.size());
        System.out.println("[CodeLang] ColdName = " + coldNameLang.size());
        System.out.println("[CodeLang] BlendCode = " + blendNameLang.size());
        // All three indices are always present, even when their lists are empty. LangArrayVars
        // reads 0 to 2 without checking.
        nameLang.put(0, hotNameLang);
        nameLang.put(1, coldNameLang);
        nameLang.put(2, blendNameLang);
        
        System.out.println("[CodeLang] HotDesc = " + hotDescLang.size());
        System.out.println("[CodeLang] ColdDesc = " + coldDescLang.size());
        System.out.println("[CodeLang] BlendDesc = " + blendDescLang.size());
        descLang.put(0, hotDescLang);
        descLang.put(1, coldDescLang);
        descLang.put(2, blendDescLang);
        temp.put("name",nameLang);
        temp.put("desc",descLang);
        System.out.println("[CodeLang] " + temp);
        return temp;

    }
    
    // The body of codeLang's per-language step: for code index curr, appends the name and
    // description of language lang to the hot, cold or blend lists (called by CodeLangConsumer).
    static void _lambda$codeLang$4(List<String> codes, int curr, List<String> hotNameLang, List<String> hotDescLang, List<String> coldNameLang, List<String> coldDescLang, List<String> blendNameLang, List<String> blendDescLang, String lang) {
        // The lookup by code is only reached after codeLang has confirmed the entry exists. A
        // language missing from that code's map yields null here.
        MenuInter.InterNameDescription currentMap = GlobalVariables.nameDescriptionMap.get(codes.get(curr)).getInterNameDescriptionMap().get(lang);
        System.out.println("IterLang: " + lang + " === Current desc map => " + currentMap);
        String defaultDesc = "";
        // Adding "" for a missing language keeps each list the same length as orderedLanguages, so
        // index j still matches language j. A curr outside 0 to 2 adds nothing.
        switch(curr){
            case 0:
                hotNameLang.add(currentMap == null ? "" : currentMap.getName());
                hotDescLang.add(currentMap == null ? defaultDesc : currentMap.getDescription());
                break;
            case 1:
                coldNameLang.add(currentMap == null ? "" : currentMap.getName());
                coldDescLang.add(currentMap == null ? defaultDesc : currentMap.getDescription());
                break;
             case 2:
                blendNameLang.add(currentMap == null ? "" : currentMap.getName());
                blendDescLang.add(currentMap == null ? defaultDesc : currentMap.getDescription());
                break;
        }
    }

    private static String LangArrayVars(List<String> aliasName,List<String> aliasDesc, Map<Integer,List<String>> nameLang, Map<Integer,List<String>> descLang) {
        StringBuilder oneDimenArray = new StringBuilder();        
        // Writes the one-dimensional aliasName[i] and aliasDesc[i], one pair per ordered language.
        // aliasDesc must have at least as many entries as aliasName.
        for(int i= 0;i<aliasName.size();i++){
            oneDimenArray.append("\t\t\tVar aliasName[").append(i).append("] = ").append("\"").append(aliasName.get(i)).append("\"").append("\n");
            oneDimenArray.append("\t\t\tVar aliasDesc[").append(i).append("] = ").append("\"").append(aliasDesc.get(i)).append("\"").append("\n");    
        }

        StringBuilder twoDimenArray = new StringBuilder();
        // Uses INTER_ENABLED_LANGS directly. It matches the list lengths because generate copies
        // that same list into orderedLanguages.
        int max_language = GlobalVariables.INTER_ENABLED_LANGS.size();
        for(int i=0; i<3; i++){
            System.out.println("[Iter2D] " + nameLang.get(i).size());
            // For each of the three code indices, it writes a separator block and then one entry
            // per language.
            twoDimenArray.append("\n; \n; \n");
            for(int j=0 ;j < max_language ;j++){
                // An empty list means the code was absent, so every language gets "". For example,
                // with two languages and no cold code, NameLang[1][0] and NameLang[1][1] are both
                // "".
                if(nameLang.get(i).size() == 0){
                    twoDimenArray.append("\t\t\tVar NameLang[").append(i).append("][").append(j).append("] = ").append("\"\"").append("\n");
                }
                else{
                    // Wraps the value in quotes unless it is already exactly "\"\"". A non-empty
                    // list must hold at least max_language entries for get(j) to succeed.
                    twoDimenArray.append("\t\t\tVar NameLang[").append(i).append("][").append(j).append("] = ").append(nameLang.get(i).get(j).equals("\"\"") ? nameLang.get(i).get(j) : "\"" +nameLang.get(i).get(j)+ "\"").append("\n"); 
                }
            }
            for(int j=0 ;j < max_language ;j++){
                if(descLang.get(i).size() == 0){
                    twoDimenArray.append("\t\t\tVar DescLang[").append(i).append("][").append(j).append("] = ").append("\"\"").append("\n");
                }
                else{
                    twoDimenArray.append("\t\t\tVar DescLang[").append(i).append("][").append(j).append("] = ").append(descLang.get(i).get(j).equals("\"\"") ? descLang.get(i).get(j) : "\"" +descLang.get(i).get(j)+ "\"").append("\n"); 
                }
            }
        }
        // The one-dimensional alias lines come before the two-dimensional NameLang/DescLang lines
        // in the returned text.
        return oneDimenArray.append(twoDimenArray).toString();    
    }
  

}
