/*
 * Holds four int fields x, y, h and w, plus static helpers: tagCheck tells whether a Tag's name is
 * one of four layout names, ignoring case, and the converters map between px and dp using the
 * display density.
 */
package com.zalvoLia;

import android.content.Context;

public class layout {
    public int x;
    public int y;
    public int h;
    public int w;
    static public boolean  tagCheck(Tag t){
        if(t.tagName.equalsIgnoreCase("X")
          ){
            return(true);
        }
        if(t.tagName.equalsIgnoreCase("Wight")
                ){
            return(true);
        }
        if(t.tagName.equalsIgnoreCase("Y")
                ){
            return(true);
        }
        if(t.tagName.equalsIgnoreCase("Height")
                ){
            return(true);
        }
        return false;
    }
    /**
     * Example: at density 2.0, 100 px gives 50 dp; a null context gives 0.
     */
    static public float convertPxToDp(Context context, float px) {
        if(context==null){
            return(0.0f);
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    static public float convertDpToPx(Context context, float dp) {
        if (context == null){
            return(0.0f);
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
