/*
 * Keeps per-language UI text and font settings and tracks which language is currently shown.
 * LoadData fills one LanguageList per entry of SupportLanguage from a tab-separated UTF-8 table,
 * taken from the raw resource when the name starts with "#" and from a file otherwise. Font-block
 * rows update four per-state font arrays, and each later text row attaches the current arrays to
 * one new entry per language. ReLoadData then rewrites the text of entries that already exist.
 * SetLanguage picks the current index, which get_current_lang(int) and get_image_file_name read,
 * and also passes the choice to xVar.getInstance().
 */
package com.tordenia.forthlib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.tordenia.coffeemain.R;
import com.zalvoLia.xVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LanguageData {

    /**
     * Size of the font arrays built in LoadData; those arrays are indexed by language index up to
     * SupportLanguage.length - 1, so this must not be smaller than SupportLanguage.length.
     */
    static public int MAX_CAN_HAVE_LANGUAGE = 4;

    /**
     * Slot numbers follow the order of SupportLanguage and the indices SetLanguage assigns.
     */
    static public int SLOT_ENGLISH = 0;
    static public int SLOT_THAI = 1;
    static public int SLOT_CHINA = 2;
    static public int SLOT_JAPAN = 3;

    /**
     * The default name and index agree: "THAI" sits at index 1 of SupportLanguage.
     */
    public String CurrentShowLanguage = "THAI";
    public int CurrentShowLanguageIndex = 1;

    @SuppressWarnings("empty-statement")
    public int GetCountEnableLanguage() {
        int ret_count = 0;
        int i = 0;
        for (; i < EnableLanguage.length; i++) {
            if (EnableLanguage[i]) {
                ret_count++;
            }
        }
        Log.v("LANG", "Lang count " + ret_count);
        return ret_count;
    }

    /**
     * Names are matched exactly and case-sensitively with compareTo, and a null argument throws
     * NullPointerException at the first compareTo. An unknown name only logs; the index stays as
     * it was, but the name is still refreshed, the change flag is still set and both values are
     * still republished.
     */
    public void SetLanguage(String lang_select) {
        boolean lang_found = false;
        LogMachine.getInstance().AddLog("LANG", "Set language [" + lang_select + "]");
        if (lang_select.compareTo("ENG") == 0) {
            CurrentShowLanguageIndex = 0;
            lang_found = true;
        }

        if (lang_select.compareTo("THAI") == 0) {
            CurrentShowLanguageIndex = 1;
            lang_found = true;
        }

        if (lang_select.compareTo("CHINA") == 0) {
            CurrentShowLanguageIndex = 2;
            lang_found = true;
        }

        if (lang_select.compareTo("JAPAN") == 0) {
            CurrentShowLanguageIndex = 3;
            lang_found = true;
        }

        // TOGGLE flips between 0 and 1. From 2 or 3 it goes to 0.
        if (lang_select.compareTo("TOGGLE") == 0) {
            CurrentShowLanguageIndex = (CurrentShowLanguageIndex == 0) ? 1 : 0;
            lang_found = true;
        }
        if (!lang_found) {
            LogMachine.getInstance().AddLog("LANG", "ERR lang [" + lang_select + "]not found");
        }

        // Derives the shown name from the index, so the name and index cannot drift apart after
        // this call.
        CurrentShowLanguage = SupportLanguage[CurrentShowLanguageIndex];

        // This is set on every call, even for an unknown name, and nothing in this class clears
        // it.
        HaveChangeLanguage = true;
        xVar.getInstance().AddVar("LanguageShow", CurrentShowLanguage);
        xVar.getInstance().AddVarInt("LanguageShowByIndex", CurrentShowLanguageIndex);
    }

    public int GetCurrentLanguageIndex() {
        return CurrentShowLanguageIndex;
    }

    /**
     * One LanguageList per SupportLanguage entry, indexed the same way as
     * CurrentShowLanguageIndex.
     */
    public LanguageList[] languageList;

    public String[] SupportLanguage = {"ENG", "THAI", "CHINA", "JAPAN"};
    /**
     * Field initializers run in textual order, so SupportLanguage must stay declared above this
     * line for its length to be usable here.
     */
    public boolean[] EnableLanguage = new boolean[SupportLanguage.length];
    public boolean HaveChangeLanguage = false;

    private String FileNameAllLanguageIcon = "ROOT/taldemex_project/image/lang/world.png";

    public String GetFileNameAllLanguageIcon() {
        return FileNameAllLanguageIcon;
    }

    /**
     * Field initializers have already run here, so SupportLanguage and EnableLanguage exist when
     * InitLanguageData uses them.
     */
    public LanguageData() {
        InitLanguageData();
    }

    /**
     * Builds empty lists, so calling it again discards any text already loaded. Only ENG is
     * enabled, and icons are set for indices 0 to 2 only, so index 3 keeps null icon names.
     */
    public void InitLanguageData() {
        languageList = new LanguageList[SupportLanguage.length];
        int i = 0;
        for (; i < languageList.length; i++) {
            languageList[i] = new LanguageList();
        }

        EnableLanguage[0] = true;

        languageList[0].IconFilenameResting = "ROOT/taldemex_project/image/bn_eng_lang.png";
        languageList[0].IconFilenamePress = "ROOT/taldemex_project/image/bn_eng_lang_press.png";

        languageList[1].IconFilenameResting = "ROOT/taldemex_project/image/bn_thai_lang.png";
        languageList[1].IconFilenamePress = "ROOT/taldemex_project/image/bn_thai_lang_press.png";

        languageList[2].IconFilenameResting = "ROOT/taldemex_project/image/bn_china_lang.png";
        languageList[2].IconFilenamePress = "ROOT/taldemex_project/image/bn_china_lang.png";
    }

    /**
     * Per-language container: icon file names plus the text entries, looked up by id.
     */
    public class LanguageList {

        public String IconFilenameResting;
        public String IconFilenamePress;

        public ArrayList<LANGUAGE_TEXT_LIST> l_lang_data = new ArrayList<LANGUAGE_TEXT_LIST>();

        /**
         * Linear scan that returns the first entry with a matching id, so if an id was added
         * twice, the earlier entry wins. A missing id yields a fresh placeholder that is not
         * stored, has id 0 and a null font; for example, id 800123 gives the text "?800123?".
         */
        public LANGUAGE_TEXT_LIST get_lang_id(int idid) {
            int i = 0;
            for (; i < l_lang_data.size(); i++) {
                if (l_lang_data.get(i).text_id == idid) {
                    return l_lang_data.get(i);
                }
            }
            LANGUAGE_TEXT_LIST l_lang = null;
            Log.v("BREW-LANG", "ID=" + idid + " not found ");
            l_lang = new LANGUAGE_TEXT_LIST(0);
            l_lang.text = "?" + idid + "?";
            return l_lang;
        }
    }

    /**
     * One text entry for one id in one language, with its default font and its per-state fonts.
     */
    public class LANGUAGE_TEXT_LIST {

        int text_id;
        String text;

        font_property font_pty;
        font_property[] font_pty_pending_state;// [0] = font_defaule // [1] Active // [2] Deactive // [3] Deactive 2

        public LANGUAGE_TEXT_LIST(int id) {
            text_id = id;
            // Four slots, matching font_select_idx 0 to 3 in LoadData.
            font_pty_pending_state = new font_property[4];
        }

        public String GetText() {
            return text;
        }

    }

    /**
     * Font settings for one text state; LoadData creates one per language and state from each
     * font-block row.
     */
    public class font_property {

        public String __font_file_name;
        String font_name;
        String font_type;
        String align;
        int line_height;

        Typeface __font_face;
        int __gavity_int;
        int __aligne_int;

        int font_size;

        String font_color;
        int __color;

        String font_press_color;
        int __press_color;

        /**
         * Empty body; LoadData calls it after every parse, so any post-processing added here runs
         * for each font created.
         */
        public void convert() {
        }

        int __paint_flag;

    }

    /**
     * Each row is a {name, file path} pair.
     */
    public String[][] font_name_list = {
        {"KanitBold", "ROOT/taldemex_project/font/Kanit/Kanit-Bold.ttf"},
        {"RobotoBold", "ROOT/taldemex_project/font/Roboto/Roboto-Bold.ttf"},
        {"RobotoBlack", "ROOT/taldemex_project/font/Roboto/Roboto-Black.ttf"},
        {"RobotoMedium", "ROOT/taldemex_project/font/Roboto/Roboto-Medium.ttf"},
        {"RobotoRegular", "ROOT/taldemex_project/font/Roboto/Roboto-Regular.ttf"},
        {"KanitMedium", "ROOT/taldemex_project/font/Kanit/Kanit-Medium.ttf"},
        {"KanitRegular", "ROOT/taldemex_project/font/Kanit/Kanit-Regular.ttf"},
        {"KanitThin", "ROOT/taldemex_project/font/Kanit/Kanit-Thin.ttf"},
        {"KanitLight", "ROOT/taldemex_project/font/Kanit/Kanit-Light.ttf"},
        {"OpunMedium", "ROOT/taldemex_project/font/Opun/Opun-Medium.ttf"},
        {"OpunThin", "ROOT/taldemex_project/font/Opun/Opun-Thin.ttf"},
        {"KanitSemiBold", "ROOT/taldemex_project/font/Kanit/Kanit-Medium.ttf"},
        {"BlinkStar", "ROOT/taldemex_project/image/animation/blink_star.gif"},
        {"MITRegular", "ROOT/taldemex_project/font/Mitr/Mitr-Regular.ttf"},
        {"MontserratBlack", "ROOT//taldemex_project/font/Montserrat/Montserrat-Black.ttf"},
        {"MontserratBlackItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-BlackItalic.ttf"},
        {"MontserratBold", "ROOT//taldemex_project/font/Montserrat/Montserrat-Bold.ttf"},
        {"MontserratBoldItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-BoldItalic.ttf"},
        {"MontserratExtraBold", "ROOT//taldemex_project/font/Montserrat/Montserrat-ExtraBold.ttf"},
        {"MontserratExtraBoldItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-ExtraBoldItalic.ttf"},
        {"MontserratExtraLight", "ROOT//taldemex_project/font/Montserrat/Montserrat-ExtraLight.ttf"},
        {"MontserratExtraLightItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-ExtraLightItalic.ttf"},
        {"MontserratItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-Italic.ttf"},
        {"MontserratLight", "ROOT//taldemex_project/font/Montserrat/Montserrat-Light.ttf"},
        {"MontserratLightItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-LightItalic.ttf"},
        {"MontserratMedium", "ROOT//taldemex_project/font/Montserrat/Montserrat-Medium.ttf"},
        {"MontserratMediumItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-MediumItalic.ttf"},
        {"MontserratRegular", "ROOT//taldemex_project/font/Montserrat/Montserrat-Regular.ttf"},
        {"MontserratSemiBold", "ROOT//taldemex_project/font/Montserrat/Montserrat-SemiBold.ttf"},
        {"MontserratSemiBoldItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-SemiBoldItalic.ttf"},
        {"MontserratThin", "ROOT//taldemex_project/font/Montserrat/Montserrat-Thin.ttf"},
        {"MontserratThinItalic", "ROOT//taldemex_project/font/Montserrat/Montserrat-ThinItalic.ttf"}
    };

    /**
     * Returns a new font_property whose fields all hold Java defaults (null or 0).
     */
    public font_property init_font() {
        font_property fpt = new font_property();
        return fpt;
    }

    /**
     * Gates the extra logging in __ll_parser, at the end of LoadData and in get_idx_toggle.
     */
    static public boolean debug_lang = false;
    static public boolean lang_debug = false;

    /**
     * Trims align only when it is non-null, logs when debug_lang is set, and returns the same
     * object it was given.
     */
    static public font_property __ll_parser(String fntLine, font_property fpt) {
        if (fpt.align != null) {
            fpt.align = fpt.align.trim();
        }
        if (debug_lang) {
            Log.v("LANG", "name[" + fpt.font_name + "]size=" + fpt.font_size);
        }
        return fpt;
    }

    @SuppressWarnings("empty-statement")
    public boolean LoadData(String asset_filename, Context ctx) {

        // The arrays start with null entries, so text rows read before any font block get null
        // fonts.
        font_property fpt[] = new font_property[MAX_CAN_HAVE_LANGUAGE];
        font_property[] fpt_active = new font_property[MAX_CAN_HAVE_LANGUAGE];
        font_property[] fpt_deactive = new font_property[MAX_CAN_HAVE_LANGUAGE];
        font_property[] fpt_deactive2 = new font_property[MAX_CAN_HAVE_LANGUAGE];

        InputStream ips = null;
        BufferedReader br = null;
        try {
            // Any name starting with "#" opens R.raw.lang, whatever follows the "#".
            if (asset_filename.startsWith("#")) {
                Log.v("BREW-LANG", "Open raw file [" + asset_filename + "]");

                ips = ctx.getResources().openRawResource(R.raw.lang);
                br = new BufferedReader(new InputStreamReader(ips, "UTF-8"));
            } else {
                Log.v("BREW-LANG", "Open file [" + asset_filename + "]");

                File flx = new File(asset_filename);
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(flx);

                } catch (Exception ex) {
                    fis = null;
                }
                br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            }
        } catch (Exception e1) {
        }
        if (br != null) {
            int font_select_idx = 0;// 0 => fpt / 1 => fpt_active / 2 => fpt_diactive / 3 => fpt_diactive2
            try {
                Log.v("BREW-LANG", "Open file");
                int id = 0;
                String aLine;
                // The first line is read and dropped as a header; the loop reads the next line
                // before parsing anything.
                aLine = br.readLine();
                while (aLine != null) {
                    aLine = br.readLine();
                    if (aLine != null) {
                        // String.split drops trailing empty fields, so a short row gives a short
                        // array. For example, a text row with only ENG and THAI columns has length
                        // 4: entries for j = 0 and 1 are added, sp[4] then throws, the catch skips
                        // the rest, and CHINA and JAPAN lookups of that id return "?id?".
                        String[] sp = aLine.split("\t");
                        try {
                            if (sp.length > 0) {
                                if (sp[0].length() == 0) {
                                    // a line with an empty id starts the next font block
                                    Log.v("LANG", "============> " + font_select_idx);
                                    // The slot's array is replaced rather than cleared, so entries
                                    // already attached to the old array keep their font objects.
                                    switch (font_select_idx) {
                                        case 0:
                                            fpt = new font_property[MAX_CAN_HAVE_LANGUAGE];
                                            break;
                                        case 1:
                                            fpt_active = new font_property[MAX_CAN_HAVE_LANGUAGE];
                                            break;
                                        case 2:
                                            fpt_deactive = new font_property[MAX_CAN_HAVE_LANGUAGE];
                                            break;
                                        case 3:
                                            fpt_deactive2 = new font_property[MAX_CAN_HAVE_LANGUAGE];
                                            break;
                                    }
                                    for (int jj = 0; jj < SupportLanguage.length; jj++) {
                                        // Checks the ENG font column once per language. If it is
                                        // empty, no fonts are parsed, so the new array stays all
                                        // null, yet the slot index still advances. A row shorter
                                        // than 3 fields throws here outside the inner try; the
                                        // line is then skipped after its array was already
                                        // replaced, and the slot index does not advance.
                                        if (sp[2].length() > 0) {
                                            try {
                                                switch (font_select_idx) {
                                                    case 0:
                                                        fpt[jj] = __ll_parser(sp[jj + 2], new font_property());
                                                        fpt[jj].convert();
                                                        Log.v("LANG", "Font Enable " + jj + " ==> " + sp[jj + 2]);
                                                        // The ENG column is copied into every other language
                                                        // first, and later jj values overwrite their own
                                                        // slot. For the row "\t\tfontA", jj = 1 to 3 throw
                                                        // on sp[jj + 2] and are caught by the inner try, so
                                                        // all four languages keep the fontA copy.
                                                        if (jj == 0) {
                                                            for (int jjx = jj + 1; jjx < fpt.length; jjx++) {
                                                                Log.v("LANG", "Font Copy ll=" + jjx + " [" + sp[jj + 2] + "]");
                                                                fpt[jjx] = __ll_parser(sp[jj + 2], new font_property());
                                                                fpt[jjx].convert();
                                                            }
                                                        }

                                                        break;
                                                    case 1:
                                                        fpt_active[jj] = __ll_parser(sp[jj + 2], new font_property());
                                                        fpt_active[jj].convert();

                                                        if (jj == 0) {
                                                            for (int jjx = jj + 1; jjx < fpt_active.length; jjx++) {
                                                                fpt_active[jjx] = __ll_parser(sp[jj + 2], new font_property());
                                                                fpt_active[jjx].convert();
                                                            }
                                                        }
                                                        Log.v("LANG", "Font Active " + jj + " ==> " + sp[jj + 2]);
                                                        break;
                                                    case 2:
                                                        fpt_deactive[jj] = __ll_parser(sp[jj + 2], new font_property());
                                                        fpt_deactive[jj].convert();

                                                        if (jj == 0) {
                                                            for (int jjx = jj + 1; jjx < fpt_deactive.length; jjx++) {
                                                                fpt_deactive[jjx] = __ll_parser(sp[jj + 2], new font_property());
                                                                fpt_deactive[jjx].convert();
                                                            }
                                                        }
                                                        Log.v("LANG", "Font Disactive " + jj + " ==> " + sp[jj + 2]);
                                                        break;
                                                    case 3:
                                                        fpt_deactive2[jj] = __ll_parser(sp[jj + 2], new font_property());
                                                        fpt_deactive2[jj].convert();

                                                        if (jj == 0) {
                                                            for (int jjx = jj + 1; jjx < fpt_deactive2.length; jjx++) {
                                                                fpt_deactive2[jjx] = __ll_parser(sp[jj + 2], new font_property());
                                                                fpt_deactive2[jjx].convert();
                                                            }
                                                        }
                                                        Log.v("LANG", "Font Disactive2 " + jj + " ==> " + sp[jj + 2]);
                                                        break;
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }

                                    // Each block row moves to the next state: default, active,
                                    // deactive, then deactive2. From 4 onward, both switches match
                                    // no case, so extra block rows change nothing until a text row
                                    // resets the index to 0.
                                    font_select_idx++;
                                } else {
                                    // A non-numeric id throws NumberFormatException and the line
                                    // is skipped. Ids of 800000 or below parse but are ignored.
                                    id = Integer.parseInt(sp[0]);
                                    if (id > 800000) {
                                        // After a text row, the next block row starts again at the
                                        // default font slot, so each group of text rows can carry
                                        // its own fonts.
                                        font_select_idx = 0;
                                        for (int j = 0; j < SupportLanguage.length; j++) {
                                            LANGUAGE_TEXT_LIST l_lang = new LANGUAGE_TEXT_LIST(id);
                                            l_lang.text = sp[j + 2];
                                            // Drops one leading "=", so "=5%" becomes "5%".
                                            if (l_lang.text.startsWith("=")) {
                                                l_lang.text = l_lang.text.substring(1);
                                            }
                                            // Turns the two characters backslash and n in the
                                            // table into a real newline.
                                            l_lang.text = l_lang.text.replace("\\n", "\n");
                                            // font_pty and slot 0 refer to the same font_property
                                            // object.
                                            l_lang.font_pty = fpt[j];

                                            l_lang.font_pty_pending_state[0] = fpt[j];

                                            l_lang.font_pty_pending_state[1] = fpt_active[j];
                                            l_lang.font_pty_pending_state[2] = fpt_deactive[j];
                                            l_lang.font_pty_pending_state[3] = fpt_deactive2[j];
                                            // Appends without checking for duplicates; loading
                                            // twice doubles the entries, and get_lang_id returns
                                            // the first copy.
                                            languageList[j].l_lang_data.add(l_lang);
                                            Log.v("BREW-LANG", "LANG ID=" + id + " idx= " + j + " text= [" + l_lang.text + "]");
                                        }
                                    }

                                }

                            }

                        } catch (Exception ex) {
                        }

                    } else {
                        break;
                    }
                }
            } catch (Exception ex) {
            }
            try {
                // The outer catch above lets a failure partway through still reach this close and
                // return true with the rows read so far.
                br.close();
            } catch (Exception ex) {
            }
            if (debug_lang) {
                Log.v("LANG", "Language array size=" + (languageList.length) + " text count = " + languageList[0].l_lang_data.size());
            }
            return true;
        }
        return false;
    }

    /**
     * Updates, in place, the text of entries that already exist; it adds no entries and does not
     * touch fonts. Unlike LoadData, it keeps a leading "=" and reads ids of any value. Rows need
     * more than 3 fields.
     */
    public void ReLoadData(String FileName) {
        File flx = new File(FileName);
        FileInputStream fis = null;
        BufferedReader br;
        if (flx.exists()) {
            try {
                Log.v("LANG", "Open file reload");
                fis = new FileInputStream(flx);
                br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String aLine;
                // Set to 1 for the header, then incremented before each read, so it equals the
                // 1-based file line number of aLine.
                int line_cnt = 1;
                aLine = br.readLine();
                while (aLine != null) {
                    line_cnt++;
                    aLine = br.readLine();
                    if (aLine != null) {
                        String[] sp = aLine.split("\t");
                        try {
                            if (sp.length > 3) {
                                if (sp[0].length() == 0) {
                                    for (int j = 0; j < SupportLanguage.length; j++) {
                                        sp[2].length();
                                    }
                                } else {
                                    int id = Integer.parseInt(sp[0]);
                                    for (int j = 0; j < SupportLanguage.length; j++) {
                                        try {
                                            // For an id that was never loaded, this returns an
                                            // unstored placeholder, so the new text is lost. The
                                            // log line then throws NullPointerException on its
                                            // null font_pty, which is logged with the line number.
                                            // An existing entry with a null font also throws
                                            // there, but only after its text was already replaced.
                                            LANGUAGE_TEXT_LIST l_lang = get_current_lang(j, id);
                                            // A missing column throws
                                            // ArrayIndexOutOfBoundsException for that language
                                            // only; the other languages still update.
                                            l_lang.text = sp[j + 2];
                                            l_lang.text = l_lang.text.replace("\\n", "\n");
                                            Log.v("LANG", "LANG idx= " + j + " text= [" + l_lang.text + "] font[" + l_lang.font_pty.font_name + "]");

                                        } catch (Exception ex) {
                                            LogMachine.getInstance().LogMon("LANG", "Line " + line_cnt + " \r\n" + Log.getStackTraceString(ex));
                                        }
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            LogMachine.getInstance().LogMon("LANG", Log.getStackTraceString(ex));
                        }

                    }
                }
            } catch (Exception ex) {
                LogMachine.getInstance().LogMon("LANG", Log.getStackTraceString(ex));
            } finally {
                // Closing the underlying stream releases the file; the BufferedReader holds no
                // other resource.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            // A missing file only logs, and the loaded data is left unchanged.
            LogMachine.getInstance().LogMon("LANG", "Error  ");
        }
        Log.v("LANG", "Language array size=" + (languageList.length) + " text count = " + languageList[0].l_lang_data.size());
    }

    /**
     * Lookup in the currently shown language; a missing id gives the "?id?" placeholder.
     */
    public LANGUAGE_TEXT_LIST get_current_lang(int idx) {
        return languageList[CurrentShowLanguageIndex].get_lang_id(idx);
    }

    public LANGUAGE_TEXT_LIST get_current_lang(int lang_index, int idx) {
        return languageList[lang_index].get_lang_id(idx);
    }

    /**
     * Returns null while index 3 is shown, since InitLanguageData sets no icon for it.
     */
    public String get_image_file_name() {
        return languageList[CurrentShowLanguageIndex].IconFilenameResting;
    }

    /**
     * Returns the first enabled index other than the current one, or 0 if there is none. For
     * example, with {0, 1} enabled, current 1 gives 0 and current 0 gives 1; with only ENG
     * enabled, the result is 0 in both cases.
     */
    private int get_idx_toggle() {
        int jj = 0;
        for (; jj < EnableLanguage.length; jj++) {
            if (EnableLanguage[jj]) {
                if (debug_lang) {
                    Log.v("LANG", "\t i=" + jj + " enable <> " + CurrentShowLanguageIndex);
                }
                if (CurrentShowLanguageIndex == jj) {
                } else {
                    return jj;
                }
            }
        }
        return 0;
    }

    /**
     * Icon of the language that get_idx_toggle picks, so unlike TOGGLE in SetLanguage it follows
     * EnableLanguage.
     */
    public String get_image_file_name_toggle() {
        int i = get_idx_toggle();
        return languageList[i].IconFilenameResting;
    }

    /**
     * Returns false in every case.
     */
    public boolean get_toggle_enable() {
        return false;
    }
}
