/*
 * Reads the language display config from a fixed path and returns, in file order, the list items
 * under the preset its Use: line names.
 */
package com.taldemex.xmlgenerator.parsers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YAMLParser {

    public static List<String> readPreset() {
        List<String> orderedLangs = new ArrayList<>();
        try {
            File file = new File("/sdcard/coffeevending/taldemex_project/menu/lang-display-config.yaml");
            try (FileReader fileInputStream = new FileReader(file);
                 BufferedReader reader = new BufferedReader(fileInputStream)) {
            String line;
            boolean isLanguage = false;
            String preset = "";
            // For Use: Default, then Default:, an indented Language: and items - th, - en, the
            // Default: line opens the section, Language: is skipped without closing it, and th
            // then en are added until a later line with a colon. Before Use: is read the preset is
            // empty, so any line with a colon opens a section.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) continue;
                if (line.startsWith("Use:")) {
                    Pattern p = Pattern.compile("Use: (.+)");
                    Matcher m = p.matcher(line);
                    if (m.matches()) {
                        preset = m.group(1);
                    }
                }
                if (isLanguage && line.contains("Language")) {
                    continue;
                }
                if (!isLanguage || line.contains(":")) {
                    isLanguage = line.contains(preset + ":");
                } else {
                    Pattern p = Pattern.compile("\\s*- (.+)");
                    Matcher m = p.matcher(line);
                    if (m.matches()) {
                        orderedLangs.add(m.group(1));
                    }
                }
            }
            }
        } catch (Exception e) {
            // Any failure, a missing file included, becomes a RuntimeException carrying no message
            // or cause.
            throw new RuntimeException();
        }
        return orderedLangs;
    }
}
