/*
 * Holds constants and mutable static state shared across the generator. The constants are
 * directory and file paths on device storage, plus image path prefixes. Other classes assign the
 * mutable fields while running. None of the mutable fields use any locking, so every thread reads
 * and writes the same plain static values; FilesWatcher, for example, fills productStatus from its
 * own thread.
 */
package com.taldemex.xmlgenerator;

import com.taldemex.xmlgenerator.models.MenuGroup;
import com.taldemex.xmlgenerator.models.MenuGroupInter;
import com.taldemex.xmlgenerator.models.NameDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVariables {
    /**
     * These image prefixes are relative paths that start with ROOT/, unlike the absolute /sdcard
     * paths below. Each ends with a slash, so a file name can be appended directly.
     */
    public static final String DEFAULT_DIR_DISABLE = "ROOT/taldemex_project/image/page_drink_disable_n2/";
    public static final String DEFAULT_DIR = "ROOT/taldemex_project/image/page_drink_n/";
    public static final String DEFAULT_DIR_PRESS = "ROOT/taldemex_project/image/page_drink_press_n/";
    public static final String DEFAULT_DIR2 = "ROOT/taldemex_project/image/page_drink_picture2_n/";
    public static final String PROCESS_GENERATE_DIR = "/sdcard/coffeevending/taldemex_project/inter/common";

    public static final String MENU_DIR = "/sdcard/coffeevending/taldemex_project/menu/";

    //NEW LAYOUT VARIABLES
    public static final String DESC_TSV2_FILE = "/sdcard/coffeevending/taldemex_project/inter/common/name-desc-v2.tsv";
    public static final String LAYOUT_TSV2_FILE = "/sdcard/coffeevending/taldemex_project/inter/common/new-layout-v2.tsv";
    public static final String LAYOUT_TSV_FILE = "/sdcard/coffeevending/taldemex_project/menu/new-layout.tsv";
    public static final String DEFAULT_PROMOTION_CONFIG = "/sdcard/coffeevending/taldemex_project/xml/event/promotion_config.json";
    public static final String TRICKER_YAML_FILE = "/sdcard/coffeevending/taldemex_project/xml/event/tricker.yaml";
    public static final String DEFAULT_PROMOTION_DIR = "/sdcard/coffeevending/taldemex_project/xmlgen/promotion/";
    /**
     * Stays null until some caller assigns it, so readers must handle the unset case.
     */
    public static List<String> INTER_ENABLED_LANGS = null;
    public static Map<String, NameDescription> nameDescriptionMap = new HashMap<String, NameDescription>();

    /**
     * Both current menu groups start as null and are set while the program runs.
     */
    public static MenuGroup currentMenuGroup = null;
    public static MenuGroupInter currentMenuGroupInter = null;

    public static final String STATUS_DIR = "/sdcard/coffeevending/status/";
    /**
     * Keyed by status file name, for example "01-02-03-0004", with the text StatusReader returned
     * for that file; FilesWatcher writes it from its watcher thread.
     */
    public static final Map<String, String> productStatus =  new HashMap<>();
    public static final String OUT_DIR = "/sdcard/coffeevending/taldemex_project/xml";
    /**
     * Starts as an empty string rather than null, so it can be concatenated before anything
     * assigns it.
     */
    public static String params = "";
}
