/*
 * Turns the rows of a tab-separated menu sheet into menu groups. In parse a one-cell header row
 * opens a group and each wider row becomes a Menu; parseInter reads language columns named in the
 * header and combines buffered name, desc and img rows into one MenuInter. In both, rows before
 * the first group header are dropped.
 */
package com.taldemex.xmlgenerator.parsers;

import android.util.Log;

import com.taldemex.xmlgenerator.GlobalVariables;
import com.taldemex.xmlgenerator.models.Menu;
import com.taldemex.xmlgenerator.models.MenuGroup;
import com.taldemex.xmlgenerator.models.MenuGroupInter;
import com.taldemex.xmlgenerator.models.MenuInter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSVParser {
    public static List<MenuGroup> parse(List<String> tsvAllLine) {
        List<MenuGroup> menuGroups = new ArrayList<>();
        MenuGroup currMenuGroup = null;
        // The first line is skipped as a column header; an empty list makes subList(1, 0) throw.
        for (String line : tsvAllLine.subList(1, tsvAllLine.size())) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            String[] spl = line.split("\t");
                Log.v("XML-GEN","Check skt length => "+spl.length);
            if (spl.length != 1) {
                // Row width picks the shape: 7 to 10 cells give the first code set plus an
                // optional image in cell 7, ignoring cells 8 and 9; exactly 11 add the second code
                // set; 12 or more add the overlay template from cell 11; 2 to 6 are skipped.
                if (spl.length >= 7 && spl.length <= 10) {
                    if (currMenuGroup != null) {
                        // name, name roman, desc, desc roman, hot, ice, blend, variable
                        Menu menu;
                            menu = new Menu(spl[0], spl[2], spl[1], spl[3], spl[4], spl[5], spl[6], (spl.length > 7) ? spl[7] : "", "", "", "", "");
                        currMenuGroup.addMenu(menu);
                    }
                }else if (spl.length >= 12) {
                    if (currMenuGroup != null) {
                            currMenuGroup.addMenu(new Menu(spl[0], spl[2], spl[1], spl[3], spl[4], spl[5], spl[6], spl[7], spl[8], spl[9], spl[10], spl[11]));
                    }
                } else if (spl.length >= 11) {
                    if (currMenuGroup != null) {
                        currMenuGroup.addMenu(new Menu(spl[0], spl[2], spl[1], spl[3], spl[4], spl[5], spl[6], spl[7], spl[8], spl[9], spl[10], ""));
                    }
                    continue;
                }
            } else if (spl[0].startsWith("TAGESP")) {
                if (currMenuGroup != null) {
                    currMenuGroup.addMenu(new Menu(spl[0]));
                }
            } else if (spl[0].length() > 10) {
                String nameOfGroup = "";
                String filenamePml = "";

                String[] hdrSpl = spl[0].split(",");
                if (hdrSpl.length == 2) {
                    for (String s : hdrSpl) {
                        String[] b = s.split("=");
                        if (b[0].equals("Name")) nameOfGroup = b[1];
                        if (b[0].equals("file")) filenamePml = b[1];
                    }
                    // The previous group is added to the result when the next header starts a new
                    // one, and the last group is added after the loop.
                    if (currMenuGroup != null) {
                        menuGroups.add(currMenuGroup);
                    }
                    currMenuGroup = new MenuGroup(nameOfGroup, filenamePml);
                }
            }
            // At most 20 groups come back: the loop stops when the header of a 21st group stores
            // the 20th, and that 21st group is not added.
            if (menuGroups.size() == 20) {
                break;
            }
        }
        if (currMenuGroup != null && menuGroups.size() < 20) {
            menuGroups.add(currMenuGroup);
        }
        return menuGroups;
    }

    public static List<MenuGroupInter> parseInter(List<String> tsvAllLine) {
        List<MenuGroupInter> menuGroups = new ArrayList<>();
        MenuGroupInter currMenuGroup = null;

        // Header cells 2 through max_language + 1 are language keys mapped to their column: with
        // three languages and header cells th, en, zh, the map is th to 2, en to 3, zh to 4.
        int max_language = GlobalVariables.INTER_ENABLED_LANGS.size();
        String[] namesAndProductCodes = null, descriptions = null;
        String image = null;

        Map<String, Integer> languageIndexes = new HashMap<>();
        String[] header = tsvAllLine.get(0).split("\t");
        for (int i = 2; i < max_language + 2; i++) {
            languageIndexes.put(header[i], i);
        }

        // Index 0 is the header, and rows 1 and 2 are skipped too.
        for (int i = 3; i < tsvAllLine.size(); i++) {
            String[] lineSpl = tsvAllLine.get(i).split("\t");
            if (lineSpl.length == 0 || (lineSpl.length == 1 && lineSpl[0].isEmpty())) {
                continue;
            }
            if (lineSpl.length == 1) {
                String nameOfGroup = "";
                String filenamePml = "";
                String[] nameAndSkt = lineSpl[0].split(",");
                if (nameAndSkt.length == 2) {
                    for (String hdrSplBlock : nameAndSkt) {
                        String[] b = hdrSplBlock.split("=");
                        if (b[0].equals("Name")) nameOfGroup = b[1];
                        if (b[0].equals("file")) filenamePml = b[1];
                    }
                    if (currMenuGroup != null) {
                        menuGroups.add(currMenuGroup);
                    }
                    currMenuGroup = new MenuGroupInter(nameOfGroup, filenamePml);
                }
            } else if (lineSpl[1].equals("name")) {
                namesAndProductCodes = lineSpl;
            } else if (lineSpl[1].equals("desc")) {
                descriptions = lineSpl;
            } else if (lineSpl[1].equals("img")) {
                image = lineSpl[2];
            }

            // Name, desc and img rows may arrive in any order; a repeated kind overwrites its
            // buffer until all three are present.
            if (namesAndProductCodes != null && descriptions != null && image != null) {
                Map<String, MenuInter.InterNameDescription> interNameDescriptionMap = new HashMap<>();
                for (Map.Entry<String, Integer> langIdx : languageIndexes.entrySet()) {
                    interNameDescriptionMap.put(langIdx.getKey(), new MenuInter.InterNameDescription(namesAndProductCodes[langIdx.getValue()], descriptions[langIdx.getValue()]));
                }
                if (currMenuGroup != null) {
                    System.out.println("CheckTSVParserMapping = " + Arrays.toString(namesAndProductCodes));
                    // Codes sit after the language columns. With three languages, a name row of at
                    // most 8 cells gives cells 5 to 7 as the first set, padded with empty strings;
                    // 11 or more give both sets from cells 5 to 10; 9 or 10 add no menu, though
                    // the buffers are still cleared.
                    if (namesAndProductCodes.length <= (max_language + 2 + 3)) {
                        currMenuGroup.addMenu(new MenuInter(interNameDescriptionMap, image, cell(namesAndProductCodes, max_language + 2), cell(namesAndProductCodes, max_language + 2 + 1), cell(namesAndProductCodes, max_language + 2 + 2), "", "", ""));
                    } else if (namesAndProductCodes.length >= (max_language + 2 + 6)) {
                        currMenuGroup.addMenu(new MenuInter(interNameDescriptionMap, image, namesAndProductCodes[max_language + 2], namesAndProductCodes[max_language + 2 + 1], namesAndProductCodes[max_language + 2 + 2], namesAndProductCodes[max_language + 2 + 3], namesAndProductCodes[max_language + 2 + 4], namesAndProductCodes[max_language + 2 + 5]));
                    }
                }
                namesAndProductCodes = descriptions = null;
                image = null;
            }
        }

        if (currMenuGroup != null) {
            menuGroups.add(currMenuGroup);
        }

        return menuGroups;
    }

    /**
     * String.split drops trailing empty cells, so blank trailing codes shorten the row; any index
     * past the end yields the empty string.
     */
    private static String cell(String[] row, int idx) {
        return idx < row.length ? row[idx] : "";
    }
}
