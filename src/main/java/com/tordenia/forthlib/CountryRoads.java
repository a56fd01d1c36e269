/*
 * Keeps per-country money settings in static tables, each with one row per entry of name_short.
 * GetCountryShort reads the stored country code and sets current_currency_index, which selects the
 * row of each table. It also sets mode_oversea, so it must run before the tables are read for a
 * country other than THAI.
 */
package com.tordenia.forthlib;

public class CountryRoads {

    public static String  CountryShort;

    /**
     * Row index into every table below; 0 matches name_short[0], the THAI row.
     */
    public static int current_currency_index = 0;

    public static boolean mode_oversea = false;

    public static final int THAI_INDEX = 0 ;
    public static final int MYR_INDEX = 1;
    public static final int IDR_INDEX = 2;
    public static final int SG_INDEX = 3;

    public static String CountryName;

    /**
     * Position in this array is the row index used by all the tables. Index 4 (AUS) has no named
     * constant.
     */
    public static String[] name_short = {"THAI","MYS","IDR","SG","AUS"};

    public static String[][] coin_text = {
            //THZ
            {"เหรียญ  1  ทอนปัจจุบัน"  ,"เหรียญ  2  ทอนปัจจุบัน" , "เหรียญ  5  ทอนปัจจุบัน","เหรียญ  10  ทอนปัจจุบัน"," "  ," "},
            //MY
            {"10 Cent Change"  ,"20 Cent Change" , "50 Cent Change","100 Cent Change"," "  ," "},
            {" "  ," " , " "," "," "  ," "},
            {" "  ," " , " "," "," "  ," "},
            {" "  ," " , " "," "," "  ," "}
    };

    public static String[][] bill_text = {
            {"แบงค์ 20 " ,"แบงค์ 50 " , "แบงค์ 100 ","แบงค์ 500 ","แบงค์ 1000 "  ," "," "," "},
            {"Bill 1 " ,"Bill 2 " , "Bill 5 ","Bill 10 ","Bill 50 ","Bill 100 ","Bill 20 "," "},
            {"Bill 1000 " ,"Bill 2000 " , "Bill 5000 ","Bill 10000 ","Bill 20000 ","Bill 50000 ","Bill 100000 "," "},
            {" "  ," " , " "," "," "," ", " ",  " "},
            {" "  ," " , " "," "," "," ", " ",  " "}
    };

    /**
     * Each value lines up with the label at the same slot in coin_text, and -1 fills the slots
     * whose label is blank. Rows 2 to 4 hold five entries rather than six, so callers must check
     * row length before indexing.
     */
    public static float[][] coin_value =
    {
            {1,2,5,10    , -1,-1,},// THAI
            {0.1f,0.2f,0.5f,1    , -1,-1,},
            {-1,-1,-1,-1,-1},
            {-1,-1,-1,-1,-1},
            {-1,-1,-1,-1,-1},
    };

    /**
     * Column order follows bill_text: for MYS, slot 6 holds 20 after 100. Rows 3 and 4 hold only
     * five entries.
     */
    public static float[][] bill_value = {
            {20,50,100    ,500   ,  1000    , -1,-1,-1},//thailan
            {1,2,5,10,50,100,20,-1,},//MALA
            {1000,2000,5000,10000,20000,50000,100000,-1},//Indone
            {-1,-1,-1,-1,-1},// SG
            {-1,-1,-1,-1,-1},
    };

    /**
     * Two factors per country. THAI has 0, MYS has 0.01 and the other rows have 1.
     */
    public static float overall_bill_and_coin_scale_value[][] =
{
        {0,0},  //Thailand
        {1.0f/100.0f,1.0f/100.0f},  // Malaysia
        {1,1},
        {1,1},
        {1,1},

};

    /**
     * Within a row only one of the two columns is filled: the $ sign in column 0 for rows 2 and 3,
     * or a unit with a leading space, such as " RM", in column 1.
     */
    public static String unit_txt_value[][]=
{
        {""," บาท"},  //Thailand
        {""," RM"},  // Malaysia
        {"$",""},
        {"$",""},
        {""," $"}

};




    /**
     * Matching uses exact, case-sensitive compareTo, and the last match wins. An unknown code
     * leaves index 0. A null code makes compareTo throw. mode_oversea is only ever set to true
     * here, never reset to false.
     */
    public static String GetCountryShort()
    {
        CountryShort = common.LoadKey("./country/short");
        current_currency_index=0;
        for(int i  = 0 ; i < name_short.length;i++)
        {
            if(name_short[i].compareTo(CountryShort) == 0)
             current_currency_index = i;
        }
        if(current_currency_index>0) mode_oversea=true;
        return  CountryShort;
    }

    public static String GetCountryDirectory()
    {
                return "./country/";
    }

    /**
     * Four strings of comma-separated key=value pairs per country. Rows 0 and 1 differ only in
     * display_amount, while rows 2 to 4 have an empty second string and hide all six coins.
     */
    public static String[][] config_display =
{
        {
                "tube_previse_all=gone",
                "bill1=gone,bill2=gone,bill3=gone,bill4=gone,bill5=gone,bill6=gone,bill7=gone,bill8=gone,bill_all=show",
                "coin5=gone,coin6=gone",
                "display_amount=false"   // thailand
        },
        {
                "tube_previse_all=gone",
                "bill1=gone,bill2=gone,bill3=gone,bill4=gone,bill5=gone,bill6=gone,bill7=gone,bill8=gone,bill_all=show",
                "coin5=gone,coin6=gone",
                "display_amount=true"
        },
        {
                "tube_previse_all=gone",
                "",
                "coin1=gone,coin2=gone,coin3=gone,coin4=gone,coin5=gone,coin6=gone",
                "display_amount=false"
        },
        {
                "tube_previse_all=gone",
                "",
                "coin1=gone,coin2=gone,coin3=gone,coin4=gone,coin5=gone,coin6=gone",
                "display_amount=false"
        },
        {
                "tube_previse_all=gone",
                "",
                "coin1=gone,coin2=gone,coin3=gone,coin4=gone,coin5=gone,coin6=gone",
                "display_amount=false"
        }

};


}
