/*
 * Builds one XML file per promotion template by stitching text files together. generate reads a
 * JSON config, then loads a dummy layout file and a recommend file with its TAGESP-delimited
 * blocks dropped. It passes those and the "templates" array to generatePromotion, which fills each
 * template's ### placeholders and splices the result into the recommend text, keyed by template
 * name. savePromotionFile then writes each entry as name.xml under outDir. Any JSON or I/O error
 * is rethrown wrapped in a RuntimeException.
 */
package com.taldemex.xmlgenerator.generators;

import com.taldemex.xmlgenerator.GlobalVariables;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagePromotionGroupGenerator {
    /**
     * Captures from "###" to the end of that line, because '.' does not match line terminators; a
     * line "###logo " yields "###logo ", whose trimmed key is "logo".
     */
    private final static Pattern scriptPattern = Pattern.compile("(###.+)");

    public static void generate(String promotionConfigPath) {
        try {
            // Only an empty path falls back to the default; a null path throws
            // NullPointerException here.
            if(promotionConfigPath.isEmpty()) {
                promotionConfigPath = GlobalVariables.DEFAULT_PROMOTION_CONFIG;
            }
            File configFile = new File(promotionConfigPath);
            BufferedReader reader = new BufferedReader(new FileReader(configFile));

            StringBuilder jsonContent = new StringBuilder();
            String line;
            try {
                while((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, which JSON parsing tolerates only while
                    // no token or string value spans a line break.
                    jsonContent.append(line);
                }
            } finally {
                reader.close();
            }

            String jsonString = jsonContent.toString();
            JSONObject promotionConfig = new JSONObject(jsonString);

            //get dummy
            String dummyLayoutPath = promotionConfig.getString("dummyLayoutPath");
            File dummyLayoutFile = new File(dummyLayoutPath);
            reader = new BufferedReader(new FileReader(dummyLayoutFile));
            StringBuilder dummyLayoutContent = new StringBuilder();
            try {
                while((line = reader.readLine()) != null) {
                    dummyLayoutContent.append(line).append("\n");
                }
            } finally {
                reader.close();
            }


            //get recommend.inc, skipping the sections enclosed by TAGESP lines
            String recommendPath = promotionConfig.getString("recommendPath");
            File recommendFile = new File(recommendPath);
            reader = new BufferedReader(new FileReader(recommendFile));
            StringBuilder recommendContent = new StringBuilder();
            try {
            while((line = reader.readLine()) != null) {
                // A TAGESP line opens a skipped block; the inner loop discards lines up to and
                // including the next TAGESP line, so neither marker is copied. With no closing
                // marker, the rest of the file is dropped and the outer loop ends on null.
                if (line.contains("TAGESP")){
                    while((line = reader.readLine()) != null){
                        if (line.contains("TAGESP")){
                            System.out.println("out");
                            break;
                        }
                    }
                } else {
                    recommendContent.append(line).append("\n");
                }
            }
            } finally {
                reader.close();
            }



            JSONArray templates = promotionConfig.getJSONArray("templates");
            // With no templates, nothing is written and outDir is never read.
            if(templates.length() == 0) {
                //Can't find any promotion
                return;
            }

            Map<String, String> promotions = generatePromotion(recommendContent.toString(), dummyLayoutContent.toString(), templates);
            String outDir = promotionConfig.getString("outDir");
            if(outDir.isEmpty()) {
                outDir = "/sdcard/coffeevending/taldemex_project/xmlgen/promotion/";
            }
            savePromotionFile(promotions, outDir);
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> generatePromotion(String recommendContent, String dummyLayoutContent, JSONArray templates) throws JSONException, IOException {
        Map<String, String> promotions = new HashMap<>();

        for(int i = 0; i < templates.length(); i++) {
            JSONObject template = templates.getJSONObject(i);
            File templateFile = new File(template.getString("path"));
            BufferedReader reader = new BufferedReader(new FileReader(templateFile));
            StringBuilder templateContentBuilder = new StringBuilder();
            String line;
            try {
                while((line = reader.readLine()) != null) {
                    templateContentBuilder.append(line).append("\n");
                }
            } finally {
                reader.close();
            }

            String templateContents = templateContentBuilder.toString();

            Matcher scriptMatcher = scriptPattern.matcher(templateContents);
            // The matcher scans the original template text, so edits to templateContents do not
            // disturb it. A repeated placeholder is fully replaced at its first match, so later
            // matches change nothing, though an EventOnClick match re-reads its file.
            while(scriptMatcher.find()) {
                String keyStr = scriptMatcher.group(1);
                // Checked before the generic branch because "###EventOnClick" also starts with
                // "###"; the whole line is replaced by the file named in "onclickFile".
                if(keyStr != null && keyStr.startsWith("###EventOnClick")) {
                    File onclickFile = new File(template.getString("onclickFile"));
                    reader = new BufferedReader(new FileReader(onclickFile));
                    StringBuilder onclickContent = new StringBuilder();
                    try {
                        while((line = reader.readLine()) != null) {
                            onclickContent.append(line).append("\n");
                        }
                    } finally {
                        reader.close();
                    }
                    templateContents = templateContents.replace(keyStr, onclickContent);
                    continue;
                }
                if(keyStr != null && keyStr.startsWith("###")) {
                    String key = keyStr.substring(3).trim();
                    // A key missing from "imagesTemplate" makes getString throw JSONException,
                    // aborting the whole run.
                    templateContents = templateContents.replace(keyStr, template.getJSONObject("imagesTemplate").getString(key));
                }
            }
            // The dummy layout is substituted after the template is inserted, so
            // ";dummy_layout.inc" markers inside template text are also replaced. Two templates
            // with the same name keep only the later one.
            promotions.put(template.getString("name"), recommendContent.replace(";BigLogoLayout", templateContents).replace(";dummy_layout.inc", dummyLayoutContent));
        }

        return promotions;
    }

    private static void savePromotionFile(Map<String, String> promotions, String outDir) throws IOException {
        for(Map.Entry<String, String> promotion : promotions.entrySet()) {
            // The file name comes from the template name plus ".xml"; toUri resolves a relative
            // outDir against the working directory.
            File promotionFile = new File(Paths.get(outDir, promotion.getKey() + ".xml").toUri());
            // FileWriter overwrites any existing file and does not create a missing outDir.
            BufferedWriter writer = new BufferedWriter(new FileWriter(promotionFile));
            try {
                writer.write(promotion.getValue());
            } finally {
                writer.close();
            }
        }
    }
}
