/*
 * Turns a line-based promotion description into tricker.ev, a script of If ... Then ... EndIf
 * blocks that test BoxID, SystemDateMonthInt, SystemDateDayInt and InternationalEnable, with
 * bodies made of assignments produced by Template.Var. generate reads lines that start with tags
 * such as #Reset or #PromoEnable and handles each line on its own. generateByYaml reads an
 * indented, YAML-like layout in which a header line opens a block and the following "- " lines
 * fill it, tracking its place through the static block flags and local placeholders. Both collect
 * the whole script in one StringBuilder and only then write it to outputDir/tricker.ev, replacing
 * any file of that name.
 */
package com.taldemex.xmlgenerator.generators;

import com.taldemex.xmlgenerator.Template;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrickerEvGenerator {

    /**
     * Names that a #Reset line sets to 0, in this order, between "; Reset flag away." and "; End"
     * comment lines.
     */
    static List<String> varNames = Arrays.asList("OreoDueEnable", "OreoForFreeEnable", "SoundBackToSchoolEnable", "PromotionIDOreoBuyTwoSaveMore",
            "BackToSchoolForFreeEnable", "PepsiProEnable", "PepsiPromoteVideo", "PepsiProCodeEnable", "SoundBackToSchoolType");

    /**
     * Names that a #OutOf line sets to 0, with no comment lines around them.
     */
    static List<String> additionVarNames = Arrays.asList("MysteryProEnable", "OreoWelcomeDrinkEnable");

    // Flag for line identify block.
    static Boolean isResetBlock = false;
    /**
     * Only generateByYaml reads and writes these flags, and because they are static they keep
     * their values from one call to the next.
     */
    static Boolean isOutOfResetBlock = false;
    static Boolean isPromoEnableBlock = false;
    static Boolean isBoxDisableBlock = false;
    static Boolean isPromoEnableBoxBlock = false;
    static Boolean isPromoDisableIfBlock = false;
    static Boolean isInterBlock = false;

    /**
     * Every tag test below runs on every line, so the branches are independent. A #PromoEnableBox
     * line also starts with #PromoEnable, but that pattern needs a space right after the tag, so
     * only the box branch writes output for it. Any read failure or unparsable number ends the
     * call before the write step, so no tricker.ev is produced.
     */
    public static void generate(InputStream path, String outputDir) {

        StringBuilder ev = new StringBuilder();

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(path));

            String line;

            while ((line = reader.readLine()) != null) {

                if (line.startsWith("#Reset")) {

                    ev.append(resetFlagVar(varNames,true));
                }
                ;

                if (line.startsWith("#OutOf")) {
                    ev.append(resetFlagVar(additionVarNames,false));

                }
                ;

                if (line.startsWith("#PromoEnable")) {
                    // Form: #PromoEnable <name> <startDay> <endDay> <month>. For example,
                    // "#PromoEnable OreoDueEnable 1 5 8" calls DateRangeForPromotion with month 8,
                    // days 1 to 5 and value 1. The three numbers must parse as int.
                    Pattern promo = Pattern.compile("#PromoEnable ([A-Za-z]*) (.*) (.*) (.*)");
                    Matcher prom = promo.matcher(line);

                    if (prom.matches()) {
                        System.out.println(prom.group(2) + " " + prom.group(3) + " " + prom.group(4));
                        ev.append(DateRangeForPromotion(prom.group(1), "1", Integer.parseInt(prom.group(4)), Integer.parseInt(prom.group(2)), Integer.parseInt(prom.group(3))));
                    }
                }

                if (line.startsWith("#PromoEnableBox")) {
                    // Form: #PromoEnableBox [A,B] <box>, where one If BoxID block sets each listed
                    // name to 1. Entries are split on ',' only, so a space after a comma stays
                    // part of the next name.
                    Pattern pattern = Pattern.compile("#PromoEnableBox \\[(.*)\\] (.*)");
                    Matcher matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        String[] promos = matcher.group(1).split(",");

                        ev.append("If ").append("BoxID = ").append(matcher.group(2)).append(" Then\n");

                        for (String pro : promos) {
                            // An entry containing ';' loses its first character and is written
                            // after a ';', so ";PepsiProEnable" gives ';' followed by the
                            // assignment of PepsiProEnable.
                            if (pro.contains(";")) {
                                ev.append(";").append(Template.Var(pro.substring(1), "1"));
                            } else {
                                ev.append(Template.Var(pro, "1"));
                            }

                        }
                        ev.append("\nEndIf\n");
                    }

                }

                if (line.startsWith("#BoxDisable")) {
                    // Form: #BoxDisable [A,B] 3,4. Unlike #PromoEnableBox, several boxes may be
                    // listed, and each box gets its own If BoxID block that sets every listed name
                    // to 0, so this example writes two blocks of two assignments each.
                    Pattern pattern = Pattern.compile("#BoxDisable \\[(.*)\\] (.*)");
                    Matcher matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        String[] promos = matcher.group(1).split(",");
                        String[] target = matcher.group(2).split(",");

                        for (String box : target) {
                            ev.append("\nIf BoxID = ").append(box).append(" Then\n");
                            for (String pro : promos) {
                                ev.append("\t").append(Template.Var(pro, "0"));
                            }
                            ev.append("\nEndIf\n");
                        }
                    }
                }

                if (line.startsWith("#PromoDisableIf")) {
                    // Form: #PromoDisableIf <names> M<month> D<day>. For example, "#PromoDisableIf
                    // A,B M8 D15" sets A and B to 0 on exactly day 15 of month 8 and in every
                    // later month. With an empty D part both month blocks are still written, but
                    // with empty bodies.
                    Pattern pattern = Pattern.compile("#PromoDisableIf (.*) M(.*) D(.*)");
                    Matcher matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        ev.append("If SystemDateMonthInt = ").append(matcher.group(2)).append(" Then\n");

                        if (!matcher.group(3).isEmpty()) {
                            ev.append("\tIf SystemDateDayInt = ").append(matcher.group(3)).append(" Then\n");

                            String[] targetPromo = matcher.group(1).split(",");
                            for (String promo : targetPromo) {
                                ev.append("\t").append(Template.Var(promo, "0"));
                            }
                            ev.append("\tEndIf\n");
                        }
                        ev.append("\nEndIf\n");

                        // Months after the given one need no day test, so the names are set to 0
                        // directly.
                        ev.append("If SystemDateMonthInt > ").append(matcher.group(2)).append(" Then\n");
                        if (!matcher.group(3).isEmpty()) {

                            String[] targetPromo = matcher.group(1).split(",");
                            for (String promo : targetPromo) {
                                ev.append(Template.Var(promo, "0"));
                            }
                        }
                        ev.append("\nEndIf\n");
                    }

                }

                if (line.startsWith("#Inter")) {
                    // Form: #Inter [A,B]=><value>. The text after "=>" is passed to Template.Var
                    // unparsed, so "#Inter [A]=>1" assigns 1 to A inside If InternationalEnable =
                    // 1.
                    Pattern pattern = Pattern.compile("#Inter \\[(.*)\\]=>(.*)");
                    Matcher matcher = pattern.matcher(line);

                    if (matcher.matches()) {
                        String[] promos = matcher.group(1).split(",");
                        String targetVal = matcher.group(2);

                        ev.append("\nIf InternationalEnable = 1 Then\n");
                        // Foreach promotion name in the block.
                        for (String pro : promos) {
                            ev.append(Template.Var(pro, targetVal));
                        }
                        ev.append("\nEndIf\n");
                    }

                }

                // Export the template for debug.
                if (line.startsWith(";DEBUGVAR")) {
                    ev.append(line).append("\n");
                }

            }

            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        File outDir = new File(outputDir);

        // outputDir must already exist; otherwise FileWriter throws and the IOException is
        // rethrown as a RuntimeException.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outDir.getAbsolutePath() + "/tricker.ev"))) {
            writer.write(String.valueOf(ev));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expected layout: header lines (Reset:, OutOfReset:, PromoEnable:, PromoEnableBox:,
     * BoxDisable:, PromoDisableIf:, Inter:), each followed by indented "- " lines. Values inside a
     * block are read in order through the placeholders below, which carry over between blocks. A
     * line outside any block produces output only when it starts with '#'.
     */
    public static void generateByYaml(InputStream path, String outputDir){

        String creatingMessage = "Creating the structure ... ";
        String resetHeader = "Reset:";
        String promoEnableHeader = "PromoEnable:";
        String promoDisableIfBlock = "PromoDisableIf:";
        String interHeader = "Inter:";
        String boxDisableHeader = "BoxDisable:";
        String promoEnableBoxHeader = "PromoEnableBox:";
        String outOfResetHeader = "OutOfReset:";


        StringBuilder ev = new StringBuilder();

        try{

            BufferedReader reader = new BufferedReader(new InputStreamReader(path));

            String line;

            int month_placeholder = 0;
            int start_placeholder = 0;
            int end_placeholder = 0;
            int value_temp = 0;

            Map<Integer,Map<Integer,ArrayList<String>>> parentMap = new HashMap<>();
            Map<Integer, ArrayList<String>> childMap = new HashMap<>();

            String promotionName = null;
            Boolean isPromotions = false;
            Boolean isBoxes = false;

            List<String> disableTargets = new ArrayList<>();

            // Block detection.
            // At end of input an open PromoDisableIf block is closed by an empty line.
            while ((line = reader.readLine()) != null || isPromoDisableIfBlock){
                // Without this substitution, every startsWith and contains test below would throw
                // NullPointerException on the extra pass.
                if(line == null){
                    line = "";
                }

                // A '#' line becomes a ';' comment line and then goes through the block checks
                // like any other line, so unless it contains "- " it also ends the open block.
                if(line.startsWith("#")){
                    ev.append(";").append(line.substring(1)).append("\n");

                }

                // Each block follows the same rule: its header sets its flag, and the first later
                // line that neither starts with the header nor contains "- " clears it, so a blank
                // line or the next header ends a block. These checks run before the content
                // dispatch, so the closing line is dispatched under the next block or under none.
                // A header directly after a block both ends that block and opens its own.
                if(line.startsWith(resetHeader)){
                    isResetBlock = true;
                    ev.append("; Reset flag away.").append("\n");

                }else if(!line.startsWith(resetHeader) && !line.contains("- ") && isResetBlock){
                    isResetBlock = !isResetBlock;
                    ev.append("\n; End\n\n");
                }

                // OutOfReset shares the reset branch below but writes no comment lines.
                if(line.startsWith(outOfResetHeader)){
                    isOutOfResetBlock = true;

                }else if(!line.startsWith(outOfResetHeader) && !line.contains("- ")  && isOutOfResetBlock){
                    isOutOfResetBlock = !isOutOfResetBlock;

                }

                if(line.startsWith(promoEnableHeader)){
                    isPromoEnableBlock = true;

                }else if(!line.startsWith(promoEnableHeader) && !line.contains("- ")  && isPromoEnableBlock){
                    isPromoEnableBlock = !isPromoEnableBlock;

                }

                if(line.startsWith(boxDisableHeader)){
                    isBoxDisableBlock = true;

                }else if(!line.startsWith(boxDisableHeader) && !line.contains("- ")  && isBoxDisableBlock){
                    // Clearing the gathered names and the sub-section flags makes the next
                    // BoxDisable block start empty.
                    isBoxDisableBlock = !isBoxDisableBlock;
                    disableTargets.clear();
                    isPromotions = false;
                    isBoxes = false;
                }

                if(line.startsWith(promoEnableBoxHeader)){
                    isPromoEnableBoxBlock = true;

                }else if(!line.startsWith(promoEnableBoxHeader) && !line.contains("- ")  && isPromoEnableBoxBlock){
                    isPromoEnableBoxBlock = !isPromoEnableBoxBlock;

                    // While isPromotions is set, an If BoxID block is still open, so the closing
                    // line writes its EndIf.
                    if(isPromotions){
                        ev.append("EndIf\n\n");
                        isPromotions = false;
                    }

                    isBoxes = false;

                }

                if(line.startsWith(promoDisableIfBlock)){
                    isPromoDisableIfBlock = true;

                }else if(!line.startsWith(promoDisableIfBlock)  && !line.contains("- ") && !line.contains("promotions_to_disable") && isPromoDisableIfBlock){
                    isPromoDisableIfBlock = !isPromoDisableIfBlock;
                    System. out. println(creatingMessage+parentMap);
                    System. out. println(creatingMessage+childMap);

                    // For each collected month, every day's names are set to 0 inside If
                    // SystemDateDayInt > day, and then the de-duplicated union goes into an If
                    // SystemDateMonthInt > month block. Example: month 8, with day 15 holding A
                    // and day 20 holding A,B, gives two day blocks, then one later-month block
                    // that sets A and B once each. HashMap iteration means months and days may
                    // appear in any order.
                    parentMap.forEach((month, dayMap) ->{
                        System. out. println("Found Month: "+month);

                        List<String> promos = new ArrayList<>();

                        ev.append("\nIf SystemDateMonthInt = ").append(month).append(" Then\n");

                        dayMap.forEach((day, dayPromos) ->{

                            System. out. println("\tFound Day: "+day);

                            ev.append("\tIf SystemDateDayInt > ").append(day).append(" Then\n");

                            for(String promo:dayPromos){
                                System. out. println("\t\tFound Promo: "+promo);
                                ev.append("\t").append(Template.Var(promo, "0"));

                                // Make sure is not having a duplicate promotion name.
                                if(!promos.contains(promo)){
                                    promos.add(promo);
                                }


                            }

                            ev.append("\tEndIf\n");
                        });

                        ev.append("EndIf\n\n");

                        ev.append("If SystemDateMonthInt > ").append(month).append(" Then\n");

                        for(String promo:promos){
                            ev.append("\t").append(Template.Var(promo, "0"));
                        }

                        ev.append("EndIf\n\n");

                        promos.clear();

                    });

                    // Clearing the maps and placeholders lets a later PromoDisableIf block start
                    // from empty maps.
                    isPromotions = false;
                    month_placeholder = 0;
                    end_placeholder = 0;
                    parentMap.clear();
                    childMap.clear();

                }

                if(line.startsWith(interHeader)){
                    isInterBlock = true;

                }else if(!line.startsWith(interHeader) && !line.contains("- ") && isInterBlock){
                    isInterBlock = !isInterBlock;

                    // The If InternationalEnable block is closed here only when isPromotions is
                    // set, which the block's promotions line does.
                    if(isPromotions){
                        ev.append("EndIf\n\n");
                        isPromotions = false;
                    }

                }

                if(isResetBlock || isOutOfResetBlock){

                    // The test also skips the OutOfReset: header, which contains "Reset:". Each
                    // entry loses its first four characters, so "  - OreoDueEnable" gives
                    // OreoDueEnable set to 0, and an entry line shorter than four characters
                    // throws StringIndexOutOfBoundsException.
                    if(!line.contains(resetHeader)){
                        ev.append(Template.Var(line.substring(4, line.length()), "0"));
                    }

                }else if(isPromoEnableBlock){
                    // Checking the parent key.
                    Pattern pattern = Pattern.compile("\\s*- M([0-9]+):", 32);

                    Matcher matcher = pattern.matcher(line);

                    // Skip if the line is "PromoEnable"
                    if(line.contains("PromoEnable:")){
                        continue;
                    }else if(matcher.matches()){
                        // If this is the parent element
                        month_placeholder = Integer.parseInt(matcher.group(1));

                    }else if(line.contains("start")){

                        // These tests come before the name branch, so promotion names must not
                        // contain "start", "end" or "days", or they are taken for those keys.
                        Pattern pattern1 = Pattern.compile("\\s*- start: ([0-9]+)");
                        Matcher matcher1 = pattern1.matcher(line);

                        if(matcher1.matches()){
                            start_placeholder = Integer.parseInt(matcher1.group(1));
                        }
                    }else if(line.contains("end")){
                        Pattern pattern1 = Pattern.compile("\\s*- end: ([0-9]+)");
                        Matcher matcher1 = pattern1.matcher(line);

                        if(matcher1.matches()){
                            end_placeholder = Integer.parseInt(matcher1.group(1));

                            // Output happens only on the end line, and only with a pending name
                            // and a non-zero start and end; a missing or zero start drops the
                            // entry. With M8, OreoDueEnable, start 1 and end 5, one month block
                            // with five day checks is written. Resetting the placeholders makes
                            // the next promotion supply its own range.
                            if(promotionName != null && (start_placeholder != 0 && (end_placeholder != 0))){
                                ev.append(DateRangeForPromotion(promotionName,"1", month_placeholder,start_placeholder,end_placeholder));

                                promotionName = null;
                                start_placeholder = 0;
                                end_placeholder = 0;
                            }
                        }
                    }else if(line.contains("days")){

                        Pattern pattern1 = Pattern.compile("\\s*- days: (.+)");
                        Matcher matcher1 = pattern1.matcher(line);

                        if(matcher1.matches()){

                            // Used only when no start or end is pending. Brackets are removed and
                            // the text is split on ',', so "[3, 10]" passes "3" and " 10" as day
                            // strings.
                            if(promotionName != null && (start_placeholder == 0) && (end_placeholder == 0)) {
                                ev.append(DateForPromotion(promotionName,"1", month_placeholder, Arrays.asList(matcher1.group(1).replace("[","").replace("]","").split(","))));

                                promotionName = null;
                            }
                        }

                    }else{

                        // Any other "- <name>:" line sets the pending name, which waits until an
                        // end or days line consumes it.
                        Pattern pattern1 = Pattern.compile("\\s*- (.+):");
                        Matcher matcher1 = pattern1.matcher(line);

                        if(matcher1.matches()){
                            promotionName = matcher1.group(1);
                        }
                    }

                }else if(isBoxDisableBlock){

                    // Layout: a promotions key with "- name" lines, then a boxes key with "- box"
                    // lines. Names must come first, because each box line writes its If BoxID
                    // block at once from the names gathered so far.
                    if(line.contains("promotions")){

                        isPromotions = true;
                    }else if(line.contains("boxes")){

                        isBoxes = true;
                        isPromotions = false;
                    }else if(isPromotions){

                        Pattern pattern = Pattern.compile("\\s*- (.+)");
                        Matcher matcher = pattern.matcher(line);

                        if(matcher.matches()){
                            disableTargets.add(matcher.group(1));
                        }
                    }else if(isBoxes){

                        Pattern pattern = Pattern.compile("\\s*- (.+)");
                        Matcher matcher = pattern.matcher(line);

                        if(matcher.matches()){
                            ev.append("\nIf BoxID = ").append(matcher.group(1)).append(" Then\n");

                            for(String pro : disableTargets){
                                ev.append("\t").append(Template.Var(pro, "0"));
                            }

                            ev.append("EndIf\n\n");
                        }
                    }

                }else if(isPromoEnableBoxBlock){

                    // A "- B<n>:" line starts a new box, first closing the previous box's block if
                    // a name was written into it. Example: "- B3:" followed by "- OreoDueEnable"
                    // writes If BoxID = 3 Then and the assignment to 1. Its EndIf comes from the
                    // next box line, the end of the block or the end of input.
                    if(line.contains("- B")){
                        if(isPromotions){
                            ev.append("EndIf\n\n");
                            isPromotions = false;
                        }

                        isBoxes = true;
                    }

                    if(isBoxes){
                        Pattern pattern = Pattern.compile("\\s*- B([0-9]+):");
                        Matcher matcher = pattern.matcher(line);

                        if(matcher.matches()){
                            ev.append("If ").append("BoxID = ").append(matcher.group(1)).append(" Then\n");
                            // Clearing isBoxes makes the following lines read as names until the
                            // next "- B" line.
                            isBoxes = false;
                        }
                    }else{

                        Pattern pattern = Pattern.compile("\\s*- (.+)");
                        Matcher matcher = pattern.matcher(line);

                        if(matcher.matches()){
                            String pro =  matcher.group(1);
                            if (pro.contains(";")) {
                                ev.append(";").append(Template.Var(pro.substring(1), "1"));
                            } else {
                                ev.append(Template.Var(pro, "1"));
                            }
                            isPromotions = true;
                        }
                    }
                }else if(isPromoDisableIfBlock){

                    if (line.contains("PromoDisableIf:")) {
                        continue;
                    }else {

                        // Layout per entry: "- month: N", then "- day: N", then a
                        // promotions_to_disable key, then "- name" lines. Names are stored per day
                        // in childMap and per month in parentMap, and are written when the block
                        // closes.
                        Pattern monthPattern = Pattern.compile("\\s*- month: (.+)");
                        Matcher monthMatcher = monthPattern.matcher(line);
                        if (monthMatcher.matches()) {

                            // Clearing on a month change keeps one month's days out of the next
                            // month's entry.
                            if (month_placeholder != Integer.parseInt(monthMatcher.group(1))){
                                childMap.clear();
                            }
                            month_placeholder = Integer.parseInt(monthMatcher.group(1));
                            isPromotions = false;
                        }

                        Pattern dayPattern = Pattern.compile("\\s*- day: (.+)");
                        Matcher dayMatcher = dayPattern.matcher(line);
                        if (dayMatcher.matches()) {
                            System. out. println("Day = "+Integer.parseInt(dayMatcher.group(1)));


                            // A new day line ends the previous day's name list; end_placeholder is
                            // reused here as the current day key.
                            if (isPromotions) {
                                isPromotions = !isPromotions;
                                System. out. println("Found another day reset flag = "+ isPromotions);
                            }

                            end_placeholder = Integer.parseInt(dayMatcher.group(1));
                            childMap.put(Integer.parseInt(dayMatcher.group(1)), new ArrayList<>());
                        }


                        if (line.contains("promotions_to_disable")) {
                            isPromotions = true;
                            System. out. println("Set promotion to true = "+ isPromotions);
                        } else if (isPromotions) {
                            Pattern proPattern = Pattern.compile("\\s*- (.+)");
                            Matcher proMatcher = proPattern.matcher(line);
                            System. out. println("Promotion Check : "+line);
                            if (proMatcher.matches()) {
                                System. out. println("Found promo =>  "+proMatcher.group(1));
                                // After a month change, a day line must come before
                                // promotions_to_disable, or get returns null here and add throws
                                // NullPointerException.
                                childMap.get(end_placeholder).add(proMatcher.group(1));

                                // childMap is pushed after every name, so parentMap holds the
                                // month's days so far. The day lists are shared, not copied, so
                                // later names added to a day also appear in parentMap.
                                if(parentMap.containsKey(month_placeholder)){
                                    parentMap.get(month_placeholder).putAll(childMap);
                                }else{
                                    // Store a copy so clearing the day map for the next month keeps this month's days.
                                    parentMap.put(month_placeholder, new HashMap<>(childMap));
                                }
                            }

                        }

                    }
                }else if(isInterBlock){
                    // Layout: an "enabled" line opens If InternationalEnable = 1, a "- set_to: N"
                    // line sets the value, and a promotions key precedes the "- name" lines. A
                    // name takes the value in force when it is read (0 before any set_to), so
                    // set_to must come before promotions; otherwise its own line is read as a
                    // name.
                    if (line.contains("Inter")) {
                        continue;
                    } else if(line.contains("enabled")) {
                        ev.append("\nIf InternationalEnable = 1 Then\n");
                    }else{

                        if (line.contains("promotions")) {
                            isPromotions = true;
                            continue;
                        }

                        if(isPromotions){
                            Pattern proPattern = Pattern.compile("\\s*- (.+)");
                            Matcher proMatcher = proPattern.matcher(line);
                            if (proMatcher.matches()) {

                                ev.append(Template.Var(proMatcher.group(1), ""+value_temp));
                            }
                        }

                        Pattern valuePattern = Pattern.compile("\\s*- set_to: (.+)");
                        Matcher valueMatcher = valuePattern.matcher(line);
                        if(valueMatcher.matches()){
                            value_temp = Integer.parseInt(valueMatcher.group(1));
                        }

                    }
                }
            }

            // Writes the EndIf for a box or Inter block that is still open with names when input
            // ends.
            if(isPromotions){
                ev.append("EndIf\n\n");
            }

            Boolean isCalcMatches = false;

            reader.close();

        }catch (Exception e) {
            // Any failure here, including NumberFormatException from a number in the input, ends
            // the call before the write step.
            throw new RuntimeException();
        }

        File outDir = new File(outputDir);

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outDir.getAbsolutePath() + "/tricker.ev"))) {
            writer.write(String.valueOf(ev));

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Convert date range in to date by monthInt + dayInt
    private static String DateRangeForPromotion(String promoName, String value, int month, int startDate, int endDate) {

        StringBuilder stringBuilder = new StringBuilder();

        String monthIntString = "SystemDateMonthInt";
        // The trailing space separates the name from the "= " appended after it, as in
        // "SystemDateDayInt = 3".
        String dayIntString = "SystemDateDayInt ";

        stringBuilder.append("\nIf ").append(monthIntString).append(" = ").append(month).append(" Then\n");

        // The bound is inclusive: start 1 and end 5 write day checks 1 through 5, and a start
        // above the end leaves the month block empty.
        for(int i = startDate; i < (endDate)+1; i++ ){
            stringBuilder.append("\tIf ").append(dayIntString).append("= ").append(""+i).append(" Then\n\t").append(Template.Var(promoName, value)).append("\tEndIf\n");
        }

        stringBuilder.append("EndIf\n\n");


        return stringBuilder.toString();
    }

    // Convert date ranges in to date by monthInt + dayInt
    private static String DateForPromotion(String promoName, String value, int month, List<String> days) {

        StringBuilder stringBuilder = new StringBuilder();

        String monthIntString = "SystemDateMonthInt";
        String dayIntString = "SystemDateDayInt ";

        stringBuilder.append("\nIf ").append(monthIntString).append(" = ").append(month).append(" Then\n");

        // Days are written as given, without parsing or sorting, so their order and any spaces
        // kept from the split reach the output.
        for(String i : days){
            stringBuilder.append("\tIf ").append(dayIntString).append("= ").append(""+i).append(" Then\n\t").append(Template.Var(promoName, value)).append("\tEndIf\n");
        }

        stringBuilder.append("EndIf\n\n");


        return stringBuilder.toString();
    }

    // Mode: boolean - Add comment block when it's true.
    private static String resetFlagVar(List<String> names, boolean mode){
        StringBuilder stringBuilder = new StringBuilder();

        if(mode){
            stringBuilder.append("\n; Reset flag away.\n");
        }

        // Each name is set to 0 in list order, and with mode false the result is just these
        // assignments.
        for (String name : names){
            stringBuilder.append(Template.Var(name, "0"));
        }

        if(mode){
            stringBuilder.append("\n; End\n\n");
        }

        return stringBuilder.toString();
    }
}
