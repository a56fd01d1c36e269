/*
 * Expands template text by replacing each <?hurr ... ?> block with the contents of an included
 * file or the text of a generated layout node. Included files come from a fixed menu folder and
 * are expanded recursively through parse. Layouts come from the page catalog generators using the
 * current group in GlobalVariables, so that group must be set first. Only parse passes its result
 * to NodeInst for storage.
 */
package com.taldemex.xmlgenerator.parsers;

import android.util.Log;

import com.taldemex.xmlgenerator.GlobalVariables;
import com.taldemex.xmlgenerator.Node;
import com.taldemex.xmlgenerator.NodeInst;
import com.taldemex.xmlgenerator.generators.PageCatalogGroupGenerator;
import com.taldemex.xmlgenerator.generators.PageCatalogGroupInterGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SKTParser {

    /**
     * Group 1 is the whole block, delimiters included, and group 2 its inner text; the lazy .*?
     * stops at the first ?> and DOTALL lets a block span lines.
     */
    private static final Pattern scriptPattern = Pattern.compile("(<\\?hurr(.*?)\\?>)", Pattern.MULTILINE | Pattern.DOTALL);

    public static String parse(String sktSr) throws IOException {
        Matcher scriptMatcher = scriptPattern.matcher(sktSr);
        Node generated = null;
        // The matcher keeps scanning the original input while sktSr is the rewritten copy; replace
        // swaps every occurrence of the exact block text, and blocks with any other directive
        // become empty.
        while (scriptMatcher.find()) {
            String content;
            try {
                content = scriptMatcher.group(2).trim();
            } catch (Exception e) {
                return "";
            }

            String includedContent = "";
            if (content.startsWith("#include=")) {
                String fileName = content.substring("#include=".length());
                String[] fileNameSpl = fileName.split("\\.");
                String extension = fileNameSpl[fileNameSpl.length - 1];
                if (!"xml|lxml|skt".contains(extension)) {
                    Log.v("XML-GEN", "Include file type " + extension + " are not support. Support .xml, .lxml, .skt file only ");
                }
                // Recursion expands nested blocks in the included text first; a file that fails to
                // load contributes the empty string.
                includedContent = parse(include(fileName));
            } else if (content.startsWith("#generate_layout=")) {
                // Only the last layout generated in this text is kept for storage; a layout error
                // escapes as IndexOutOfBoundsException.
                generated = generateLayout(content, false);
                includedContent = generated.toString();
            }
            sktSr = sktSr.replace(scriptMatcher.group(1), includedContent);
        }
        if (NodeInst.getInstance().is_node_storage_init()) {
            boolean isStorable = NodeInst.getInstance().assign_node_to_instance(GlobalVariables.currentMenuGroup.getSktFile(), generated, sktSr);
            Log.v("XML-GEN", "Store generated = " + isStorable);
        }
        return sktSr;
    }

    public static String parseInter(String sktSr) throws IOException {
        Matcher scriptMatcher = scriptPattern.matcher(sktSr);
        while (scriptMatcher.find()) {
            String content;
            try {
                content = scriptMatcher.group(2).trim();
            } catch (Exception e) {
                return "";
            }

            String includedContent = "";
            if (content.startsWith("#include=")) {
                String fileName = content.substring("#include=".length());
                String[] fileNameSpl = fileName.split("\\.");
                String extension = fileNameSpl[fileNameSpl.length - 1];
                if (!"xml|lxml|skt".contains(extension)) {
                    Log.v("XML-GEN", "Include file type " + extension + " are not support. Support .xml, .lxml, .skt file only ");
                }
                if (extension.contains("xml")) {
                    // A name ending in xml, which also matches lxml, is rewritten to its .lxml
                    // twin: page.xml loses its 3-character extension to page. and becomes
                    // page.lxml. The included text goes through parse, not parseInter, so layouts
                    // inside it use the single-language group.
                    includedContent = parse(include(fileName.substring(0, fileName.length() - extension.length()) + "lxml"));
                } else {
                    includedContent = parse(include(fileName));
                }
            } else if (content.startsWith("#generate_layout=")) {
                includedContent = generateLayout(content, true).toString();
            }
            sktSr = sktSr.replace(scriptMatcher.group(1), includedContent);
        }
        return sktSr;
    }

    private static String include(String includeFilePath) {
        StringBuilder contents = new StringBuilder();
        // A newline follows every line read, so non-empty results always end in one; any read
        // failure is logged and returns the empty string.
        File includeFile = new File("/sdcard/coffeevending/taldemex_project/menu/" + includeFilePath);
        try (FileInputStream is = new FileInputStream(includeFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contents.append(line).append("\n");
            }
        } catch (IOException ex) {
            Log.v("XML-GEN", "Include File Error : " + ex.getMessage());
            return "";
        }
        return contents.toString();
    }

    private static Node generateLayout(String content, boolean isInter) {
        // remove string #generate_layout and get real catalog name
        String catalogName = content.substring("#generate_catalog=".length() - 1);
        Log.v("XML-GEN", "generateLayout ctn=" + content + " inter=" + isInter);
        Node temp = null;
        try {
            if (catalogName.equals("menu_new_v2")) {
                if (isInter) {
                    temp = PageCatalogGroupInterGenerator.generate(GlobalVariables.currentMenuGroupInter);
                } else {
                    Log.v("XML-GEN", "generateLayout ctn=" + content + " currentMenuGroup=" + GlobalVariables.currentMenuGroup);
                    temp = PageCatalogGroupGenerator.generate(GlobalVariables.currentMenuGroup);
                }
            } else if (catalogName.equals("menu_v1")) {
                Log.v("XML-GEN", "generateLayout ctn=" + content + " currentMenuGroup=" + GlobalVariables.currentMenuGroup);
                temp = PageCatalogGroupGenerator.generate(GlobalVariables.currentMenuGroup);
            }
        } catch (Exception e) {
            Log.v("XML-GEN-EXCP", "Error occurred while gen. " + e.getMessage());
            e.printStackTrace();
        }
        if (temp == null || temp.isEmptyNode())
            throw new IndexOutOfBoundsException("Layout name: " + catalogName + " is not exist");
        return temp;
    }
}
