/*
 * Builds pieces of the target script language as strings: variable assignments, If/Else blocks,
 * Flag and xmlpro expressions, and commands indented with a tab and ending in a newline. Helpers
 * return plain strings meant to be joined. C collects pieces into an array that If or String.join
 * then consumes. Two private helpers return fixed blocks that set block-index and touchless
 * variables.
 */
package com.taldemex.xmlgenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

public class Template {
    String doubleTab = "\t\t";
    static String newLine = "\n", oneTab = "\t";

    private Node createNode(String name ){
        return new Node(name, new HashMap<>(), new ArrayList<>());
    }

    private Node createNodeWithId(String name, String id){
        return new Node(name, null, id, new ArrayList<>());
    }


    public String DebugVar(String varName) {
        return oneTab + "DEBUGVAR " + varName + newLine;
    }

    public static String[] C(String... cmd) {
        return cmd;
    }

    public static String Var(String varName, String assignedValue) {
        return oneTab + "Var " + varName + " = " + assignedValue + newLine;
    }

    public String PathVar(String dir, String target) {
        return "Var( " + dir + " + /" + target + " )";
    }

    /**
     * Joins the pieces with no separator, so each piece must carry its own spacing.
     */
    public String Eval(String[] scr) {
        return "eval(" + String.join("", scr) + ")" + newLine;
    }

    public String STRCONTAIN(String filter, String target, String output) {
        return oneTab + "STRCONTAIN \"" + filter + "\" " + target + " " + output + newLine;
    }

    /**
     * Example: target ["a","b"] with args "x","y" gives "Flag( a, b,x,y", because Arrays.toString
     * inserts ", " between targets while args are joined with a bare comma.
     */
    public String Flag(String[] target, String... args) {
        return "Flag( " + Arrays.toString(target).replace("[", "").replace("]", "") + "," + Arrays.stream(args).collect(Collectors.joining(",")).toString();
    }

    public String Topping(String action, String id) {
        return oneTab + "Topping \"" + action + "\" " + id + newLine;
    }

    public String Open(String path) {
        return oneTab + "Open \"" + path + "\"" + newLine;
    }

    /**
     * Each branch line is prefixed with a tab; since Var already starts with a tab, Var lines end
     * up indented twice. With an else block the text ends "EndIf\n", and without one it ends
     * "EndIf". Example: If("x = 1", C("A\n"), null, false) gives "If x = 1 Then\n\tA\nEndIf".
     */
    public static String If(String cond, String[] insideIf, String[] elseArg, Boolean nestedIndent) {
        StringBuilder templateString = new StringBuilder("If " + cond + " Then" + newLine);
        for (int i = 0; i < insideIf.length; i++)
            templateString.append(oneTab).append(insideIf[i]);
        if (elseArg != null) {
            templateString.append(newLine).append("Else").append(newLine);
            for (int i = 0; i < elseArg.length; i++)
                templateString.append(oneTab).append(elseArg[i]);
            if (nestedIndent) templateString.append(oneTab);
            templateString.append("EndIf").append("\n");
        } else {
            if (nestedIndent) templateString.append(oneTab);
            templateString.append("EndIf");
        }
        return templateString.toString();
    }

    /**
     * Sets override 4 and move 1, then the touchless pair. The first If has an empty condition, so
     * it renders as "If  Then". The second If forces Disable/Invisible when WebAppShow is
     * "Invisible", and because it has no else, the result ends with "EndIf" and no newline.
     */
    private String MoveIndexOverrideForRecommend() {
        return String.join("", C(
                        Var("block_index_override", "4"),
                        Var("block_index_move", "1"),
                        If("", C(
                                Var("TouchLessStg", "Enable"),
                                Var("TouchLessQrStg", "Enable")
                        ), C(
                                Var("TouchLessStg", "Disable"),
                                Var("TouchLessQrStg", "Invisible")
                        ), true),
                        If("WebAppShow = \"Invisible\"", C(
                                Var("TouchLessStg", "Disable"),
                                Var("TouchLessQrStg", "Invisible")
                        ), null, false)
                )
        );
    }

    /**
     * Both block index variables are reset to 0, the counterpart of the recommend preset.
     */
    private String MoveIndexOverride() {
        return Var("block_index_override", "0") + Var("block_index_move", "0");
    }

    /**
     * The "%s" is written literally. Example: ("P", false, true) gives xmlpro( P,
     * "ROOT/taldemex_project/image/menu_overlay_set/button_overlay_pic_%s_posi1.png"). Catalog
     * entries omit "pic_".
     */
    public static String xmlpro(String productCode, boolean isCatalog, boolean isPos1) {
        String dest_pic_path = "ROOT/taldemex_project/image/menu_overlay_set/button_overlay_";
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("xmlpro( ").append(productCode).append(", \"").append(dest_pic_path);

        // The position flag chooses the suffix: for example ("P", true, false) ends with
        // "button_overlay_%s_posi2.png\")".
        if (isCatalog) {
            if (isPos1) stringBuilder.append("%s").append("_posi1");
            else stringBuilder.append("%s").append("_posi2");
        } else {
            if (isPos1) stringBuilder.append("pic_").append("%s").append("_posi1");
            else stringBuilder.append("pic_").append("%s").append("_posi2");
        }
        stringBuilder.append(".png").append("\")");
        return stringBuilder.toString();
    }
}
