/*
 * Models one node of a parsed XML kiosk page and turns it into Android views. Each node is built
 * from text split at its first '>' into a tag name and raw content, and it receives its child
 * nodes through TagAdd. Draw then walks the tree depth-first: a node acts on its own name (page
 * sizing, popup, background, image, text, button, video, camera, GIF, QR code, flash animation,
 * timers, sound) and then draws its children into the same layout or a replacement one. Content is
 * resolved through xVar when read, while event scripts go raw to Evaluate. After drawing, repeated
 * updateUI calls refresh text and button views or step the Interval animations, and EvalTagSub
 * runs the script of every node with a given name. InitTag must run before isTag, and the static
 * font and bitmap caches are shared by all nodes.
 */
package com.zalvoLia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zalvoLia.GIF.GifFileView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tag {
	 
		/**
		 * Name before the first '>' in the source text; it stays null when the constructor found
		 * no '>' past position 0. Every dispatch compares it ignoring case.
		 */
		public String tagName;
		/**
		 * Child nodes in the order TagAdd received them. Draw, updateUI and EvalTagSub visit them
		 * in that order, and the getLayout helpers take the first child whose name matches.
		 */
		public  List<Tag> inTag;
		/**
		 * Raw text after the first '>'. GetCdata and GetCdataInt resolve it through xVar on each
		 * call, while GetEval and EvalTagSub hand it unchanged to Evaluate.
		 */
		public String cdata;
		/**
		 * Engine instance this node belongs to; it is used to look up the XmlEngineX driver and is
		 * passed to Evaluate and SoundControl.
		 */
		private  int inst_id = 0;
		/**
		 * Display state read from a State child, or set to Invisible by an empty QR value. It is
		 * reset to "" at the start of each TagButton and QRCode pass, so a missing State falls
		 * back to the normal branch.
		 */
		private String tagState = null;
		/**
		 * Self reference that lets the button click listener publish this node as
		 * EngineX.button_break_event; inside the anonymous listener, this would name the listener
		 * instead.
		 */
		public Tag thisTag = null;

		
		/**
		 * Interval child value divided by 10, that is, the number of non-refresh updateUI calls
		 * between animation frames; 0 turns animation off. For example Interval 500 gives 50.
		 */
		private int interval = 0;
		/**
		 * Counts down from interval once per animation step and is reloaded when it reaches 0.
		 */
		private int interval_count_down = 0;
		/**
		 * Selects which image IntervalRefresh shows next: 0 shows normal and flips to 1, 1 shows
		 * normal2 and flips to 0.
		 */
		private int show_flag = 0;
		/**
		 * Button image from the first Filename child; TagButton also takes W and H from it when it
		 * lays out a new view.
		 */
		private  Bitmap normal = null;
		/**
		 * Button image from any later Filename child; when it is present together with an
		 * Interval, updateUI alternates it with normal.
		 */
		private  Bitmap normal2 = null;
		/**
		 * Pressed image from FilenamePress, shown on touch down and for the PressForever state.
		 */
		private  Bitmap active = null;
		/**
		 * Image from FilenameDisable, shown for both the Disable and Invisible states.
		 */
		private  Bitmap disable = null;
		private String filename_normal = "";
		private String filename_active = "";


		
		/**
		 * Listener that setClick reattaches to a button view; it is only read there.
		 */
		private  View.OnClickListener eclick = null;
		/**
		 * Sound path from a Sound child of a Button, played on each click after address
		 * translation.
		 */
		private String sound_file = "";

		/**
		 * EventClick child whose raw content is evaluated on click; for buttons it is captured
		 * only on the first TagButton pass.
		 */
		private  Tag eventclick = null;
		/**
		 * EventClickLong child, evaluated when a touch is released after more than
		 * EngineX.longClickDuration seconds.
		 */
		private  Tag eventclick_long = null;

		/**
		 * Button view created or reused by TagButton; IntervalRefresh and setClick act on it.
		 */
		private  ImageView img = null;
	 		
	    /**
	     * Names accepted by isTag, compared ignoring case; null until InitTag fills it.
	     */
	    public static List<String> knowTag = null;
	   
	    /**
	     * When true, many branches write extra log lines; behaviour is otherwise unchanged.
	     */
	    public static boolean debug_tag = false;
	    
	    /**
	     * Nesting level assigned outside this class. Draw plays a Sound tag only at depth 0 and
	     * leaves nested Sound tags to TagButton as click sounds.
	     */
	    public int tagDepth;
	    
	    /**
	     * line number of this tag in the parsed XML file
	     */
	    public int tag_line;
	    /**
	     * Time of the last ACTION_DOWN, shared by the Image and Button touch listeners to measure
	     * how long a press lasted.
	     */
	    private long then;
	    /**
	     * GIF player obtained from the driver's GIF cache in Draw; updateUI calls its Trick on
	     * each pass while it is set.
	     */
	    private GifFileView gifview;

	    /**
	     * Splits the text at its first '>': for "Width>300" the name becomes "Width" and the
	     * content "300". When '>' is missing or comes first, only the empty child list is set. A
	     * popup node switches its driver to popup mode as soon as it is parsed, before any
	     * drawing.
	     */
	    public Tag(String xml,int id){
			int index = 0;
			
			index = xml.indexOf(">");
			inTag = new ArrayList<Tag>();
			
			if(index > 0){
				cdata = xml.substring(index+1);			
				tagName = xml.substring(0,index);
				
				inst_id = id;
				thisTag = this;
				
				if(tagName.compareToIgnoreCase("popup") == 0){
					EngineX.getInstance().GetDriver(id).popup_mode = true;  // not over write page!
				}
			
			}
			
			
		}
	    
	    /**
	     * Finds the first child named str_compare, parses its resolved content as an int and
	     * passes it through layout.convertPxToDp with the main context. A child whose content does
	     * not parse is skipped and the search goes on. With no usable child the result is 0, which
	     * callers treat as "not set".
	     */
	    private int getLayout(String str_compare){
	    	int ret = 0;
	    	Tag t;
	    	
	    	for(int i =0;i<inTag.size();i++){
	    		t = inTag.get(i);
	    		
	    		if(str_compare.compareToIgnoreCase(t.tagName) == 0){
	    			try{
	    			
	    				int get_value = Integer.parseInt(t.GetCdata());
	    				
	    				ret = (int) layout.convertPxToDp(EngineX.getInstance().MainContext, get_value) ;
	    				return ret;
	    				
	    			}catch(Exception ex){
	    				
	    			}
	    		}
    		}
	    	
	    	return ret;
	    }
	    
	    /**
	     * Returns the resolved content of the first child named str_compare, or "" when there is
	     * none.
	     */
	    private  String getLayoutS(String str_compare){
	    	String ret = "";
	    	Tag t;
	    	
	    	for(int i =0;i<inTag.size();i++){
	    		t = inTag.get(i);
	    		
	    		if(str_compare.compareToIgnoreCase(t.tagName) == 0){
	    			try{
	    				ret = t.GetCdata();
	    				return ret;
	    				
	    			}catch(Exception ex){
	    				Log.v("TAGERROR",Log.getStackTraceString(ex));
	    			}
	    		}
    		}
	    	
	    	return ret;
	    }

	    /**
	     * Returns the first matching child's raw content, trimmed and not passed through xVar, so
	     * Format and Align are read literally.
	     */
	    private String getLayoutStringNotEval(String str_compare){
	    	String ret = "";
	    	Tag t;
	    	
	    	for(int i =0;i<inTag.size();i++){
	    		t = inTag.get(i);
	    		
	    		if(str_compare.compareToIgnoreCase(t.tagName) == 0){
	    			try{
	    				ret = t.cdata.trim();
	    				return ret;
	    			}catch(Exception ex){
	    				Log.v("TAGERROR",Log.getStackTraceString(ex));
	    			}
	    		}
    		}
	    	
	    	return ret;
	    }

		/**
		 * Resolves the raw content through xVar: a string result is returned as is, an int result
		 * as decimal text, and any other result type as "".
		 */
		public String GetCdata(){

			retvars retv = xVar.getInstance().getValueExt(cdata);
			
			if(retv.type == retvars.RETURN_STRING){
				return retv.value;
			}else if(retv.type == retvars.RETURN_INT){
				return retv.ivalue+"";
			}else{
				return "";
			}
		}

		/**
		 * Integer counterpart of GetCdata: only an int result yields a value, and a string or any
		 * other result type gives 0.
		 */
		public int GetCdataInt(){
			retvars retv = xVar.getInstance().getValueExt(cdata);
			
			if(retv.type == retvars.RETURN_STRING){
				return 0;
			}else if(retv.type == retvars.RETURN_INT){
				return retv.ivalue;
			}else{
				return 0;
			}
			
		}
		

		/**
		 * Raw content without resolution, used as the script text for Evaluate.
		 */
		public String GetEval(){
			return cdata;
		}
		/**
		 * Appends a child; always returns false.
		 */
		public boolean TagAdd(Tag t){
			inTag.add(t);
			return false;
			
			
		}
		
		/**
		 * Acts on this node's own name and then draws every child, so a parent's view is added to
		 * the layout before its children's views. Layout-only children such as X or Width match no
		 * branch and draw nothing themselves. ChangeRoot and the popup branch redirect where the
		 * children go.
		 */
		public void Draw(Context ct,RelativeLayout  rl,XmlEngineX current){
			boolean ChangeRoot = false;
			Tag t;
			ImageView img;
			
			// BeginX, BeginY and OverrideBackground only store values on the driver. A page reads
			// them when its own branch runs, so they take effect only if they were drawn before
			// that page.
			if(tagName.compareToIgnoreCase("BeginX") == 0){
				try{
					// A value that does not parse leaves begin_x unchanged.
					current.begin_x = Integer.parseInt(GetCdata());
				}catch(Exception ex){
				
				}
				if(debug_tag)Log.v("TAG","Change root Inst-id = "+inst_id+" BeginX= "+current.begin_x);
			}else if(tagName.compareToIgnoreCase("BeginY") == 0){
				try{
					current.begin_y = Integer.parseInt(GetCdata());
				}catch(Exception ex){
				
				}
				if(debug_tag)Log.v("TAG","Change root Inst-id = "+inst_id+" BeginY="+current.begin_y);
			}else if(tagName.compareToIgnoreCase("OverrideBackground") == 0){
				current.OverrideBackground = GetCdata();
				if(debug_tag)Log.v("TAG","OverrideBackground="+current.OverrideBackground );
			}else if(tagName.compareToIgnoreCase("page") == 0){
				int W = 0;
				int H = 0;
				int y = 0;
				int x = 0;
				
				W = getLayout("Width");
				H = getLayout("Height");
				
				y = getLayout("Y");
				x = getLayout("X");
				
				Log.v("TAG","Base Inst-id = "+inst_id+" W = "+W+" H = "+H );
				
				
				if(W == 0 || H == 0){
					return;
				}
					
				// check begin x,y
				
				if(current.begin_x > 0 && current.begin_y > 0){
					
					// With both BeginX and BeginY above 0, the root is fixed at 1080 wide and full
					// height, OverrideBackground is drawn across it, and a new W by H layout is
					// placed at (begin_x, begin_y) on top. ChangeRoot then sends all children into
					// that inner layout. For example, BeginX 100 and BeginY 200 with an 800 by 600
					// page give an 800 by 600 area whose top-left corner is at (100, 200).
					LinearLayout.LayoutParams om = new LinearLayout.LayoutParams( 1080,LinearLayout.LayoutParams.MATCH_PARENT);
					rl.setLayoutParams(om);
					try{
						String fn = EngineX.getInstance().translate_address(current.OverrideBackground);
						Log.v("TAG","OverrideBackground "+fn );
						Bitmap bmImg1 = GetImageBmpFile(fn,inst_id);              
						
						ImageView imageView = new ImageView(ct);
						imageView.setImageBitmap(bmImg1);
						imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						
						rl.addView(imageView);
						
						current.new_relative_layout = new RelativeLayout(ct);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(W,H);
						params.leftMargin = current.begin_x;
						params.topMargin = current.begin_y;
						if(debug_tag)Log.v("TAG","New relative X="+current.begin_x+" Y="+current.begin_y+" W="+W+" H="+H);
						current.new_relative_layout.setLayoutParams( params );
						rl.addView(current.new_relative_layout);
						
						// Set only after the inner layout was added; if loading the background
						// throws, the children are drawn into the original layout.
						ChangeRoot = true;
						
					}catch(Exception e){
						
						Log.v("TAG","Error file name ",e);
					}	
				}else{
					// Without a begin point the root itself takes W by H. The X and Y margins
					// apply only when both are above 0, so a page at X 0 gets no offset.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W,H);
					
					if(y > 0 && x > 0){
						params.leftMargin = x;
						params.topMargin = y;
					}

					rl.setLayoutParams(params);
					
				}
				
				
				
			}else if(tagName.compareToIgnoreCase("popup") == 0){	
				// Popup reads the same four sizes; a zero Width or Height returns before anything
				// is drawn, children included.
				int W = 0;
				int H = 0;
				int y = 0;
				int x = 0;
				
				W = getLayout("Width");
				H = getLayout("Height");
				
				y = getLayout("Y");
				x = getLayout("X");
				
				if(debug_tag)Log.v("TAG","POPUP mode Inst-id = "+inst_id+" W = "+W+" H = "+H );
				
				if(W == 0 || H == 0){
					return;
				}else{
					// Both display types take the same steps. A W by H layout is registered with
					// the driver through SetPOPUP and added to the current layout, and then it
					// replaces rl, so the closing loop draws the children inside the popup.
					if(EngineX.getInstance().DisplayType == 1){
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W,H);
						RelativeLayout popup_layout = new RelativeLayout(ct);
						
						if(y > 0 && x > 0){
							params.leftMargin = x;
							params.topMargin = y;
						}
						
						popup_layout.setLayoutParams(params);
						EngineX.getInstance().GetDriver(inst_id).SetPOPUP(popup_layout);
						rl.addView(popup_layout);
						
						rl = popup_layout;
					
					}else{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W,H);
						RelativeLayout popup_layout = new RelativeLayout(ct);
						
						if(y > 0 && x > 0){
							params.leftMargin = x;
							params.topMargin = y;
						}
						
						popup_layout.setLayoutParams(params);
						EngineX.getInstance().GetDriver(inst_id).SetPOPUP(popup_layout);
						rl.addView(popup_layout);
						
						rl = popup_layout;

					
					}	

				}
				
				
				
			}else if(tagName.compareToIgnoreCase("Cache") == 0){
			 
				// Any resolved content containing "Enable" turns on the driver's image cache, and
				// later Image and Button loads then go through GetImageBmpFile. The shown code
				// only ever sets this flag to true.
				if(GetCdata().contains("Enable")){
					current.cache_image = true;
					Log.v("CACHE", "Enable inst_id = "+inst_id);
				}
	
			}else if(tagName.compareToIgnoreCase("Volume") == 0){
				// Non-numeric content is ignored and the volume stays as it was.
				String s = GetCdata();
				try{
					int volume = Integer.parseInt(s);
					SoundControl.getInstance().SetSoundVolume(volume);
				}catch(Exception ex){
					
				}
				
			}else if(tagName.compareToIgnoreCase("background") == 0){
				// The value "blank" (any case) adds an empty full-size ImageView. Any other value
				// is translated and loaded through the shared bitmap cache, and a load that yields
				// null still adds an empty view.
				String fn = GetCdata();
				
			 
				if(debug_tag)Log.v("TAG", "Background normal "+fn);
				
				try{
					Bitmap bmImg1 = null ;
					
					if(fn.compareToIgnoreCase("blank") == 0){
						bmImg1 = null ;
					}else{
						fn = EngineX.getInstance().translate_address(fn);
						bmImg1 = GetImageBmpFile(fn,inst_id);   
					}
					 	
					
			
					
					ImageView imageView = new ImageView(ct);
					if(bmImg1 != null)imageView.setImageBitmap(bmImg1);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		
					
					rl.addView(imageView);
					
				}catch(Exception e){
					
					Log.v("TAG","Error file name ",e);
				}
				
			}else if(tagName.compareToIgnoreCase("Image") == 0){
				// Image reads its children in one pass. X, Y, Width and Height are used as plain
				// pixels, without the conversion getLayout applies. A child whose content fails to
				// parse is logged and skipped.
				if(debug_tag)Log.v("TAG", "Draw Image "+inst_id);
				int X = 0;
				int Y = 0;
				int W = 0;
				int H = 0;

				Bitmap normal=null;
				
		
				for(int i =0;i<inTag.size();i++){
					t = inTag.get(i);
					if(debug_tag)Log.v("TAG", "Image >>> "+t.tagName);

					try{
					
						if(t.tagName.compareToIgnoreCase("X") == 0){
							X = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Y") == 0){
							Y = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Width") == 0){
							W = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Height") == 0){
							H = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Filename") == 0){
							String str = t.GetCdata();
							str = EngineX.getInstance().translate_address(str);
							{
								// The driver's cache flag decides between the shared cache and a
								// fresh decode on each draw.
								if(current.cache_image){
									normal = GetImageBmpFile(str,inst_id);             
								}else{
									normal = BitmapFactory.decodeFile(str);
								}
							}
						}
						else if(t.tagName.compareToIgnoreCase("EventClick") == 0){
							eventclick = t;
						}
						else if(t.tagName.compareToIgnoreCase("EventClickLong") == 0){
							eventclick_long = t;
						}
					}catch(Exception ex){
						Log.v("TAG",""+Log.getStackTraceString(ex));
					}

				}
				
				img = new ImageView(ct);
				
				if(normal != null){
					img.setImageBitmap(normal);
				}
				
				// When either side is missing, both are taken from the bitmap; with no bitmap the
				// declared values stay, so a zero side stays zero.
				if(W == 0 || H == 0){
					if(normal != null){
						W = normal.getWidth();
						H = normal.getHeight();
					}
					
				}
				
				if(normal == null){
					img.setImageBitmap(null);
				}

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(W, H);
				params.leftMargin = X;
				params.topMargin = Y;

				
				img.setLayoutParams(params);

				
				img.setAdjustViewBounds(true);
				
				// Type 2 has no case in updateUI, so an Image is not redrawn on refresh.
				tag_type = 2;
				tag_view = img;
				
				// The click listener runs the EventClick script with this node's line. It is
				// installed whenever either event exists, and it does nothing when only
				// EventClickLong is present.
				if(eventclick != null  || eventclick_long != null){
					
					img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							String v;

							if(eventclick != null){
								v = eventclick.GetEval();
								Log.v("TAG","User click Eval "+v);	
								
								Evaluate.getInstance().Eval(inst_id,v,tag_line);	
							
							}
							

						}
					});
					
					if(eventclick_long != null){
						// A long press is measured from ACTION_DOWN to ACTION_UP: with
						// longClickDuration 2 the press must last over 2000 ms. Returning false
						// leaves the event to the view, so the click listener still runs on
						// release and a long press can fire both scripts.
						img.setOnTouchListener(new View.OnTouchListener(){  

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								
								String v2;
								
								 if (event.getAction() == MotionEvent.ACTION_DOWN ) {
									 Log.v("TOUCH", "DOWN");
									 then = System.currentTimeMillis();
								 } else if (event.getAction() == MotionEvent.ACTION_UP) {							    
									 
									 if(eventclick_long != null && System.currentTimeMillis() - then > EngineX.getInstance().longClickDuration*1000){ 
										 v2 = eventclick_long.GetEval();
										 Log.v("TAG","User click Eval "+v2);	
										 Log.v("TOUCH","Press LONG");
										 Evaluate.getInstance().Eval(inst_id,v2,tag_line);		
									 }
													
								 }
									 

								
								
								return false;
							}
							
						});
					}
				}
				
				rl.addView(img);
				
			}else if(tagName.compareToIgnoreCase("text") == 0){
				// Text places a TextView using the converted X, Y, Size and Width from getLayout.
				// Color and Font are resolved through xVar, while Format and Align are taken
				// literally.
				try{
					int x = getLayout("X");
					int y = getLayout("Y");
					int sizes = getLayout("Size");
					int Widths = getLayout("Width");

					String color_str = getLayoutS("Color");
					String fonts = getLayoutS("Font");
					
					// Stored on the field so that updateUI applies the same format when it
					// refreshes the text.
					text_format = getLayoutStringNotEval("Format");
					
					String Align = getLayoutStringNotEval("Align");

					
					// Accepts colors written as "0xFF0000" by turning them into "#FF0000" for
					// Color.parseColor; anything parseColor rejects leaves white.
					color_str = color_str.replace("0x", "#");
					TextView tv = new TextView(ct);
					
					if(Align.compareToIgnoreCase("Center") == 0){
						tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
					}else if(Align.compareToIgnoreCase("end") == 0){
						tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
					}else if(Align.compareToIgnoreCase("start") == 0){
						tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
					}else{
						tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
					}
					
					
					
					int c = Color.WHITE;
					try{
						c = Color.parseColor(color_str);
					}catch(Exception ex){
						
					}
					// A missing or zero Size gives 10.
					if(sizes == 0){
						sizes = 10;
					}
					
					RelativeLayout.LayoutParams params;
					
					// Without Width the view spans the parent. The height always spans the parent,
					// so X and Y only shift the view's origin.
					if(Widths == 0){
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

					}else{
						 params = new RelativeLayout.LayoutParams(Widths,RelativeLayout.LayoutParams.MATCH_PARENT);

					}
					
					params.leftMargin = x;
					params.topMargin = y;
					
					
						String outv;
						// The text shown is the resolved content of the first "value" child.
						// Telnum and idnum reshape it through GetStringPatten, and any other
						// format leaves it as is.
						outv = ConvertASCIIFromThaitoUTF8(getValue(this));
						if(text_format.compareToIgnoreCase("Telnum") == 0){		
							String strout;
							strout = GetStringPatten(outv,STRING_PATTERN_ENUM.PATTERN_TELEPHONE_NUMBER);
							tv.setText(strout);
						}else if(text_format.compareToIgnoreCase("idnum") == 0){					
							String strout;
							strout = GetStringPatten(outv,STRING_PATTERN_ENUM.PATTERN_ID_CARD_NUMBER13);
							tv.setText(strout);
						}else{
							tv.setText(outv);							
						}
					

					tv.setLayoutParams(params);
					
					
					tv.setTextSize(sizes);
					tv.setTextColor(c);	
					
		    		
		    		// Fonts come from the shared cache; an empty name, "default" or a failed load
		    		// keeps the system typeface.
		    		Typeface tf = GetFont(fonts,inst_id);
		    		if(tf != null){
		    			tv.setTypeface(tf);
		    		}

		    		if(debug_tag)Log.v("TAG", "Text ["+x+","+y+"] "+outv +" instid="+inst_id +" Align= "+Align+" format="+text_format);
					// Type 3 makes updateUI recompute the text from the value child on each
					// refresh.
					tag_type = 3;
					tag_view = tv;
					
					rl.addView(tv);
					
				}catch(Exception ex){
					Log.v("TAG","Text Error file name ",ex);
				}
				
			}else if(tagName.compareToIgnoreCase("timeout") == 0){
					
				// Content is in milliseconds and is stored divided by 10, so 3000 becomes 300 in
				// both time_out and time_out_set. Values under 100 are only logged and set no
				// timer.
				String s = GetCdata();
				
				try{
					int time = Integer.parseInt(s);
					if(time < 100){
						Log.v("TAG","Timer error "+time+" < 100");
					}else{
						XmlEngineX drive = EngineX.getInstance().GetDriver(inst_id);
						drive.time_out = time/10;
						drive.time_out_set = time/10;
						
						Log.v("TAG","Timer start "+time+" msec inst_id="+inst_id);
						
					}
				}catch(Exception ex){
					
				}
				
			}else if(tagName.compareToIgnoreCase("Sound") == 0){
				
				// Only a top-level Sound plays when drawn; inside a Button the same tag is read by
				// TagButton as the click sound.
				if(tagDepth == 0){
					String snd_file = GetCdata();
					
					SoundControl.getInstance().PlaySound(inst_id,snd_file);
				}
				
						
			}else if(tagName.compareToIgnoreCase("Button") == 0){
				// Type 4 lets updateUI rebuild the button state on the same view.
				tag_type = 4;
				
				tag_view = TagButton(ct,rl,null,current);
			
				rl.addView(tag_view);
				
			}else if(tagName.compareToIgnoreCase("Video") == 0){
				// The Video's own content decides whether anything plays, because it must exist
				// after translation. When it does, a Filename child, if there is one, overrides it
				// as the path actually played. X, Y, Width and Height default to -1, meaning
				// unset.
				String str = GetCdata();
				String filename = "";
				String vs = "";
				RelativeLayout.LayoutParams params;

				int X = -1;
				int Y = -1;
				int W = -1;
				int H = -1;
				
				boolean playable = false;

				for(int i =0;i<inTag.size();i++){
					t = inTag.get(i);
					if(debug_tag)Log.v("TAG", "Video >>> "+t.tagName);

					try{
					
						if(t.tagName.compareToIgnoreCase("X") == 0){
							X = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Y") == 0){
							Y = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Width") == 0){
							W = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Height") == 0){
							H = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Filename") == 0){
						   vs = t.GetCdata();
						   
						   filename = EngineX.getInstance().translate_address(vs);
						}
					}catch(Exception ex){
						Log.v("TAG",""+Log.getStackTraceString(ex));
					}

				}
				
				VideoView vdov = new VideoView(ct);

				String str1 = EngineX.getInstance().translate_address(str);
				
				if(checkFileFullPath(str1)){
					playable = true;
					
					if(filename.length() > 0){ //  have Filename tag
						
						if(debug_tag)Log.v("TAG", "VIDEO Filename="+filename);
						vdov.setVideoPath(filename);
						
					}else{             //   fullscreen
						
						if(debug_tag)Log.v("TAG", "VIDEO Fullscreen="+filename);
						vdov.setVideoPath(str1);
						
					}
					
					// End and error both clear SoundControl's media player reference and ask the
					// driver to run EventEnd asynchronously. When no driver is found for inst_id,
					// the event is skipped.
					vdov.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				        public void onCompletion(MediaPlayer mp) {
				           
				        	if(debug_tag)Log.v("TAG","Video end GOTO EventEnd inst_id="+inst_id);
				        	
				        	XmlEngineX drive = EngineX.getInstance().GetDriver(inst_id);   
				        	SoundControl.getInstance().SetMediaPlayerFromVideo(null);
							
				        	if(drive != null){
				        		drive.EvalTagASync("EventEnd");				        		
					    	}
				        	
				        	
				        }
				    });


					vdov.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				        @Override
				        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
				            if(debug_tag)Log.v("TAG","Video ERROR! GOTO EventEnd inst_id="+inst_id);
				        	              
				          
				        	XmlEngineX drive = EngineX.getInstance().GetDriver(inst_id); 
				        	SoundControl.getInstance().SetMediaPlayerFromVideo(null);
							
				        	if(drive != null){
					    		drive.EvalTagASync("EventEnd");
					    		
					    	}
				        	
				           
				          // Returning true marks the error as handled, so MediaPlayer does not
				          // call the completion listener as well.
				          return true;
				        }
				    });
					
					// Once prepared, the player is handed to SoundControl, and completion or error
					// hands back null.
					vdov.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaplayer) {
							SoundControl.getInstance().SetMediaPlayerFromVideo(mediaplayer);
						}
					});


				}

				
				// Width and Height are applied only when both were given, with 0 counting as
				// given; otherwise the view wraps its content. The position likewise needs both X
				// and Y.
				if(W >= 0 && H >= 0){
					 params = new RelativeLayout.LayoutParams(W, H);
				}else{
					 params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				
				if(X >= 0 && Y >= 0){
					params.leftMargin = X;
					params.topMargin = Y;
				}

				vdov.setLayoutParams(params);

				rl.addView(vdov);
				
				// A file that fails the existence check still gets a VideoView in the layout, but
				// it is never started.
				if(playable)vdov.start();
				
			}else if(tagName.compareToIgnoreCase("Camera") == 0){
				if(debug_tag)Log.v("TAG", "Draw Camera");
				// The resolved content is computed and discarded; only the four layout children
				// matter here.
				GetCdata();
				RelativeLayout.LayoutParams params;
				
				int X = -1;
				int Y = -1;
				int W = -1;
				int H = -1;

				for(int i =0;i<inTag.size();i++){
					t = inTag.get(i);
					Log.v("TAG", "Video >>> "+t.tagName);

					try{
					
						if(t.tagName.compareToIgnoreCase("X") == 0){
							X = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Y") == 0){
							Y = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Width") == 0){
							W = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Height") == 0){
							H = Integer.parseInt(t.GetCdata());
						}
					}catch(Exception ex){
						Log.v("TAG",""+Log.getStackTraceString(ex));
					}

				}
				
				VideoView vdov = new VideoView(ct);
				
				// The VideoView is handed to CameraControl before it is laid out, and the preview
				// is requested only after the view has been added to the layout.
				CameraControl.getInstance().SetVideoViewID(vdov);

				
				if(W >= 0 && H >= 0){
					 params = new RelativeLayout.LayoutParams(W,H);
				}else{
					 params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				
				if(X >= 0 && Y >= 0){
					params.leftMargin = X;
					params.topMargin = Y;
				}

				vdov.setLayoutParams(params);
		
				rl.addView(vdov);
				
				CameraControl.getInstance().HaveTagCamera();
			 	CameraControl.getInstance().SetPreview();
					
				
			}else if(tagName.compareToIgnoreCase("GIF") == 0){
				if(debug_tag)Log.v("TAG", "GIF Image "+inst_id);
				int X = 0;
				int Y = 0;
				int W = 0;
				int H = 0;
				String filename = "";
				RelativeLayout.LayoutParams layoutParams;
				
				for(int i =0;i<inTag.size();i++){
					t = inTag.get(i);
					
					if(debug_tag)Log.v("TAG", "GIF >>> "+t.tagName);

					try{
					
						if(t.tagName.compareToIgnoreCase("X") == 0){
							X = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Y") == 0){
							Y = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Width") == 0){
							W = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Height") == 0){
							H = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Filename") == 0){
							String str = t.GetCdata();
							filename = EngineX.getInstance().translate_address(str);
						}
					}catch(Exception ex){
						Log.v("TAG",""+Log.getStackTraceString(ex));
					}

				}
				
				img = new ImageView(ct);
			
				// The driver supplies the GIF player for this file. The player is attached to the
				// new ImageView and started, and updateUI keeps it running by calling Trick.
				gifview = EngineX.getInstance().GetDriver(inst_id).GetGIFCash(filename);
				Log.v("TAG", "FILE "+filename +" X="+X+" Y="+Y);
				
				gifview.setImage(img);
				gifview.play();

								
				// The declared size is used only when both sides are non-zero; otherwise the view
				// wraps its content. X and Y are applied even when they are 0.
				if(W != 0 && H != 0){
					layoutParams = new RelativeLayout.LayoutParams(W,H);
				}else{
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				
				layoutParams.leftMargin = X;
				layoutParams.topMargin = Y;
				
				
				img.setLayoutParams(layoutParams);
				
				rl.addView(img);
				
				
			}else if(tagName.compareToIgnoreCase("QRCode") == 0){
				// The QR bitmap is always encoded at 360 by 360 and then trimmed by textToImage;
				// Width and Height size only the view.
				int height = 360;
				int width = 360;
				if(debug_tag)Log.v("TAG", "QRCode "+inst_id);
				Bitmap QR_CODE = null;
				
				int X = 0;
				int Y = 0;
				int W = 0;
				int H = 0;
				String service_type = "";
				tagState = "";
				
				retvars var_gen;
				int boxID;
				int slotid;
				String QRCode;
				
				RelativeLayout.LayoutParams layoutParams;
				for(int i =0;i<inTag.size();i++){
					t = inTag.get(i);

					Log.v("TAG", "QRCode >>> "+t.tagName);

					try{
						if(t.tagName.compareToIgnoreCase("X") == 0){
							X = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Y") == 0){
							Y = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Width") == 0){
							W = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Height") == 0){
							H = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Service") == 0){
							service_type = t.GetCdata();
						}else if(t.tagName.compareToIgnoreCase("Size") == 0){
							// Size is read but the QR image keeps its fixed size
							Integer.parseInt(t.GetCdata());
						}
					}catch(Exception ex){
						Log.v("TAG",""+Log.getStackTraceString(ex));
					}
				}
				
				if(debug_tag)Log.v("TAG", "QR service type = "+service_type);
				
				// Service picks the encoded text. "Herr" encodes a fixed string, and "factory"
				// encodes QRCODE4 padded to seven digits, so 42 becomes "0000042". The payment
				// services and any other value encode the resolved QRCODE99 string.
				if(service_type.compareTo("Herr") == 0){
					try{
					    QR_CODE = textToImage("Herr and Herr", width, height);
					}catch(Exception ex){
						
						Log.v("QRTAG", Log.getStackTraceString(ex));
					}
				}else if(service_type.compareTo("factory") == 0){
					boxID = xVar.getInstance().GetVar("QRCODE4").GetValueInt();
				
					String strQR = String.format("%07d",boxID);
					
					
					try{
					    QR_CODE = textToImage(strQR, width, height);
					}catch(Exception ex){
						
						Log.v("QRTAG", Log.getStackTraceString(ex));
					}
					
				}else if(service_type.compareTo("kbank") == 0 
						|| service_type.compareTo("aeon") == 0 
						|| service_type.compareTo("wechat") == 0
						|| service_type.compareTo("one") == 0){
					// For payment services a vending line is also built and published: with
					// service "X", box 42, slot 3, code "P1" and amount "20" it reads
					// "X;0000042;03;P1;20.00". It is stored as VendingQR and sent, along with
					// VendingQRCode and TestService, through IntentCore, while the image itself
					// still comes from QRCODE99. A non-numeric QRCODE5 throws out of Draw, since
					// this part has no catch.
					var_gen = xVar.getInstance().ValueExt("QRCODE99");	
					xVar.getInstance().getValue("QRCODE1");
					xVar.getInstance().getValue("QRCODE2");
					String service = xVar.getInstance().getValue("QRCODE3");
					boxID = xVar.getInstance().GetVar("QRCODE4").GetValueInt();
					String temp2 = xVar.getInstance().getValue("QRCODE5");
					slotid = Integer.parseInt(temp2);
					String pdcode = xVar.getInstance().getValue("QRCODE6");	
					String amount = xVar.getInstance().getValue("QRCODE7");	

					String strQR = String.format("%s;%07d;%02d;%s;%s.00",service,boxID,slotid,pdcode,amount);
					
					xVar.getInstance().AddVar("VendingQR", strQR);
					
					IntentCore.SendSetVar("VendingQR",strQR);
					
					QRCode = xVar.getInstance().getValue("VendingQRCode");	
					
					IntentCore.SendSetVar("VendingQRCode",QRCode);
					
					String testservice = xVar.getInstance().getValue("testservice");
					IntentCore.SendSetVar("TestService", testservice);

					// An empty QRCODE99 string hides the view instead of encoding it; a non-string
					// result leaves the view empty but visible.
					if(var_gen.type == retvars.RETURN_STRING){
						
						try{
							if(var_gen.value.length() == 0){
								tagState = "Invisible";
							}else{
								QR_CODE = textToImage(var_gen.value, width, height);
							
							}
						}catch(Exception ex){
							
							Log.v("QRTAG", Log.getStackTraceString(ex));
						}
					}
				}else{
					var_gen = xVar.getInstance().ValueExt("QRCODE99");				

					if(var_gen.type == retvars.RETURN_STRING){
						
						try{
							if(var_gen.value.length() == 0){
								tagState = "Invisible";
							}else{
								QR_CODE = textToImage(var_gen.value, width, height);
							
							}
						}catch(Exception ex){
							
							Log.v("QRTAG", Log.getStackTraceString(ex));
						}
					}
				}
			
				img = new ImageView(ct);
				if(QR_CODE != null){
					img.setImageBitmap(QR_CODE);
				}
			
				if(W != 0 && H != 0){
					layoutParams = new RelativeLayout.LayoutParams(W,H);
				}else{
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				
				layoutParams.leftMargin = X;
				layoutParams.topMargin = Y;
				
				img.setLayoutParams(layoutParams);
				img.setAdjustViewBounds(true);
				
				// Type 200 has no case in updateUI, so the code is not regenerated on refresh.
				tag_type = 200;

				tag_view = img;
				
				// Hidden views use GONE, so they take no space in the layout.
				if(tagState.compareToIgnoreCase("Invisible") == 0){
					img.setVisibility(View.GONE);
				}else{
					img.setVisibility(View.VISIBLE);
				}
				rl.addView(img);
			}else if(tagName.compareToIgnoreCase("flash") == 0){
				if(debug_tag)Log.v("TAG", "Flash Image "+inst_id);
				int X = 0;
				int Y = 0;
				int W = 0;
				int H = 0;
				String filename = "";
				RelativeLayout.LayoutParams layoutParams;
				
				Bitmap flashBitmap;
				
				String str;
				
				// The frame list is rebuilt on each draw. Every Filename child adds one frame in
				// document order, and a failed decode adds null.
				flash_bmp = new ArrayList<Bitmap>();
				 
				for(int i =0;i<inTag.size();i++){
					t = inTag.get(i);
					
					if(debug_tag)Log.v("TAG", "flash >>> "+t.tagName);

					try{
					
						if(t.tagName.compareToIgnoreCase("X") == 0){
							X = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Y") == 0){
							Y = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Width") == 0){
							W = Integer.parseInt(t.GetCdata());
						}else if(t.tagName.compareToIgnoreCase("Height") == 0){
							H = Integer.parseInt(t.GetCdata());
						}else  if(t.tagName.compareToIgnoreCase("Interval") == 0){
							// Scaled the same way as for buttons: Interval 500 gives 50 steps
							// between frames.
							interval_count_down = interval = t.GetCdataInt()/10;
						}else if(t.tagName.compareToIgnoreCase("Filename") == 0){
							str = t.GetCdata();
							str = EngineX.getInstance().translate_address(str);
							{
								flashBitmap = BitmapFactory.decodeFile(str);
								if(flashBitmap == null)Log.v("FLASH", "is null");
								flash_bmp.add(flashBitmap);
							}
						}
					}catch(Exception ex){
						Log.v("TAG",""+Log.getStackTraceString(ex));
					}
				}
				
				if(debug_tag)Log.v("FLASH", "FLASH count "+flash_bmp.size());
				
				// Type 10 has no refresh case. IntervalFlash advances the frames instead, and it
				// needs img_flash, which is set below.
				tag_type = 10;
				
				img = new ImageView(ct);

				if(debug_tag)Log.v("TAG", "Flash "+filename +" X="+X+" Y="+Y+" W= "+W +" H= "+H);
				
				// The first frame shows at once, so the first step of IntervalFlash moves on to
				// frame 1.
				if(!flash_bmp.isEmpty())img.setImageBitmap(flash_bmp.get(0));
				
				if(W != 0 && H != 0){
					layoutParams = new RelativeLayout.LayoutParams(W,H);
				}else{
					layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				
				layoutParams.leftMargin = X;
				layoutParams.topMargin = Y;
				
				
				img.setLayoutParams(layoutParams);
				
				img_flash = img;
				img.setAdjustViewBounds(true);
				
				tag_view = img;
				
				rl.addView(img);
			}
		

			
			
			
			// Children are drawn after this node's own view. They go into the inner page layout
			// when ChangeRoot is set, and otherwise into rl, which the popup branch may have
			// replaced.
			for(int i =0;i<inTag.size();i++){
				t = inTag.get(i);
				if(ChangeRoot){
					t.Draw(ct,current.new_relative_layout,current);
				}else{
					t.Draw(ct,rl,current);
				}
			}		

		}
		
	

		
		/** 
		 * Update all tags whose values may have changed and run the interval animations.
		 * @param ct current Context
		 * @param rl current RelativeLayout
		 * @param refreshUI refresh UI
		 * @param current XmlEngineX instance
		 */
		public void updateUI(Context ct,RelativeLayout rl,boolean refreshUI,XmlEngineX current){
			Tag t;			

			// The GIF advances on every call, whether or not this is a refresh.
			if(tagName.compareToIgnoreCase("GIF") == 0){			
				if(gifview != null)gifview.Trick();
			}
			
			// A refresh only rewrites text (type 3) and button (type 4) views. Without a refresh,
			// the call instead steps the button toggle and the flash animation. Both share
			// interval_count_down and run only when interval is above 0.
			if(refreshUI){
 				
				switch(tag_type){
				case 3:
					// Recomputes the text exactly as Draw did, using the stored text_format.
					TextView tv = (TextView)tag_view;

					String str = ConvertASCIIFromThaitoUTF8(getValue(this));
					
					if(text_format.compareToIgnoreCase("Telnum") == 0){
						
						str = GetStringPatten(str,STRING_PATTERN_ENUM.PATTERN_TELEPHONE_NUMBER);
						
					}else if(text_format.compareToIgnoreCase("idnum") == 0){
						
						str = GetStringPatten(str,STRING_PATTERN_ENUM.PATTERN_ID_CARD_NUMBER13);
						
					}
					
					tv.setText(str);
					if(debug_tag)Log.v("RFS", "str " + str + " ");
					break;
				case 4:
					
					// Rebuilds the state on the existing view. TagButton keeps the handlers and
					// the Interval from the first draw, and it also keeps the layout when scaling
					// is on.
					TagButton(ct,rl,tag_view,current);
					break;
				}
				
			}else{
				if(interval > 0 && normal2!=null){
					IntervalRefresh(ct,rl,tag_view);
				}
				if(interval > 0 && flash_bmp!=null){
					IntervalFlash(ct,rl,tag_view);
				}
			}
			 
			// Children are updated after their parent, with the same layout and flag.
			for(int i =0;i<inTag.size();i++){
				t = inTag.get(i);
				
				t.updateUI(ct,rl,refreshUI,current);
			}
			
			
		}
		
		
		/**
		 * Walks the whole subtree depth-first, parent before children, and evaluates the raw
		 * content of every node whose name matches. The line passed is tag_line + 1, whereas the
		 * click handlers pass tag_line.
		 */
		public void EvalTagSub(int inst_id,String tagName){
			
			
			if(tagName.compareToIgnoreCase(this.tagName) == 0){
				if(debug_tag)Log.v("TAG", "Eval "+tagName+" inst_id "+inst_id+" tag_line="+tag_line);
				
				Evaluate.getInstance().Eval(inst_id,cdata, tag_line+1);			
			}
			
			Tag t;
			for(int i =0;i<inTag.size();i++){
				t = inTag.get(i);
				t.EvalTagSub(inst_id,tagName);
			}
			
			
			
		}
	
	    /**
	     * Reads from the given node, not necessarily this one. It returns the resolved content of
	     * that node's first "value" child, or "" when none exists.
	     */
	    public  String getValue(Tag t){
			Tag ts;
			
			for(int i =0;i<t.inTag.size();i++){
					ts = t.inTag.get(i);
				
					if(ts.tagName.compareToIgnoreCase("value") == 0){
						if(debug_tag) Log.d("TAGV", "Value=" + ts.GetCdata());

						
							return ts.GetCdata();
							
						
					}
			}
			
			
			return "";
		}
	    
	    /**
	     * Shared by all nodes and keyed by the translated path; the shown code only adds entries.
	     */
	    private  static Map<String,Typeface> fontList = null;   // for font data cache
	    
	    /**
	     * Returns null for an empty name or "default", so callers keep the current typeface. A
	     * cached face is returned directly; otherwise the file is loaded and cached. A load that
	     * throws reports the path through the driver's ShowError and returns null.
	     */
	    private static Typeface  GetFont(String str,int inst_id){
	    	Typeface tf = null ; 
	    	
	    	if(str.length() == 0)return null;
	    	
	    	if(str.compareToIgnoreCase("default") == 0)return null;   
	    	
	    	if(fontList == null)fontList = new HashMap<String,Typeface>();
	    	
	    	if(fontList != null){
	    		String s = EngineX.getInstance().translate_address(str);
	    		tf = fontList.get(s);
	    		if(tf == null){
		    		try{
		    		
		    			tf = Typeface.createFromFile(s);
		    			if(tf != null){
		    				fontList.put(s, tf);
		    				if(debug_tag) Log.v("FONT","Font file "+s);
		    				return tf;
		    			}else{
		    				if(debug_tag) Log.v("FONT","Font file "+s+" not found");
		    			}
		
		    		}catch(Exception ex){
		    			EngineX.getInstance().GetDriver(inst_id).ShowError("Font file not found "+s);	    			
		    			if(debug_tag) Log.v("FONT","Font file "+s+" error");  
		    			return null;
		    		}
	    		}
	    		if(debug_tag) Log.v("FONT","Font file "+s);   			
	    		return tf;
	    	}
	    	
	    	return null;
	    	
	    	
	    	
	    }
	    
	    /**
	     * Shared by all nodes and keyed by the translated path. Failed decodes are not stored, so
	     * each later call tries the file again.
	     */
	    private  static Map<String,Bitmap> imageBmpList = null;   // for normal bmp data cache
	    /**
	     * Returns null for an empty path. A cached bitmap is returned as is, so every node showing
	     * the same file shares one Bitmap. Otherwise BitmapFactory.decodeFile loads the file and
	     * gives null when it cannot be decoded. An exception during loading is reported through
	     * ShowError and returns null.
	     */
	    private  static Bitmap GetImageBmpFile(String str,int inst_id){
	    	Bitmap ib = null;
	    	
	    	if(str.length() ==0)return null;
	    	
	    	if(imageBmpList == null)imageBmpList = new HashMap<String,Bitmap>();
	    	
	    	if(imageBmpList != null){
	    		String s = EngineX.getInstance().translate_address(str);
	    		ib = imageBmpList.get(s);
	    		if(ib == null){
		    		try{
		    	
		    			ib = BitmapFactory.decodeFile(s);
		    			if(ib != null){
		    				imageBmpList.put(s, ib);
		    				if(debug_tag) Log.v("Bitmap","Bitmap file "+s);
		    				return ib;
		    			}else{
		    				if(debug_tag) Log.v("Bitmap","Bitmap file "+s+" not found");
		    			}
		
		    		}catch(Exception ex){
		    			EngineX.getInstance().GetDriver(inst_id).ShowError("Bitmap file not found "+s);	    			
		    			if(debug_tag) Log.v("Bitmap","Bitmap file "+s+" error");  
		    			return null;
		    		}
	    		}
	    		if(debug_tag) Log.v("Bitmap","Bitmap file "+s);   			
	    		return ib;
	    	}
	    	
	    	return null;
	    	
	    	
	    	
	    }

	    /**
	     * Builds the view for a Button on the first draw (original null) and updates the state of
	     * that same view on refresh. It rereads all children each time but keeps EventClick,
	     * EventClickLong and Interval from the first pass, so a refresh neither replaces the
	     * scripts nor restarts the animation. With scaling enabled, a refresh also leaves the
	     * position and size alone.
	     */
	    private View TagButton(Context ct,RelativeLayout rl,View original,XmlEngineX current){
			int X = 0;
			int Y = 0;
			int W = 0;
			int H = 0;
	
			String str = "";
			
			// When layout_init is false, X, Y, Width and Height are ignored and no layout params
			// are set, so the view keeps whatever size it had.
			boolean layout_init = true;
			tagState = "";
			
			if(original != null){
				if(EngineX.getInstance().ScaleEnable){
					layout_init = false;
				}
			}
	
			for(int i =0;i<inTag.size();i++){
				Tag t = inTag.get(i);
				try{
					if(t.tagName.compareToIgnoreCase("X") == 0){
						if(layout_init){
							X = Integer.parseInt(t.GetCdata());
						}
					}else if(t.tagName.compareToIgnoreCase("Y") == 0){
						if(layout_init){
							Y = Integer.parseInt(t.GetCdata());
						}
					}else if(t.tagName.compareToIgnoreCase("Width") == 0){
						if(layout_init){
							W = Integer.parseInt(t.GetCdata());
						}
					}else if(t.tagName.compareToIgnoreCase("Height") == 0){
						if(layout_init){
							H = Integer.parseInt(t.GetCdata());
						}
					}else if(t.tagName.compareToIgnoreCase("Filename") == 0){
						str = t.GetCdata();
						str = EngineX.getInstance().translate_address(str);
						// normal keeps its value across calls. The first Filename ever read fills
						// it, and every later one, including all Filename children on a refresh,
						// loads into normal2.
						if(normal == null){
							if(current.cache_image){
								normal = GetImageBmpFile(str,inst_id);   
							}else{
								normal = BitmapFactory.decodeFile(str);
							}
						}else{
							if(current.cache_image){
								normal2 = GetImageBmpFile(str,inst_id);             
							}else{
								normal2 = BitmapFactory.decodeFile(str);
							}

						}
					}else if(t.tagName.compareToIgnoreCase("FilenamePress") == 0){
						str = t.GetCdata();
						str = EngineX.getInstance().translate_address(str);
						if(current.cache_image){
							active = GetImageBmpFile(str,inst_id);             
						}else{
							active = BitmapFactory.decodeFile(str);
						}
					}else if(t.tagName.compareToIgnoreCase("Sound") == 0){
							sound_file = t.GetCdata();
					}else if(t.tagName.compareToIgnoreCase("EventClick") == 0){
						if(original == null){
							eventclick = t;
						}
					}else if(t.tagName.compareToIgnoreCase("EventClickLong") == 0){
						if(original == null){
							eventclick_long = t;
						}
					}else if(t.tagName.compareToIgnoreCase("FilenameDisable") == 0){
						str = t.GetCdata();
						str = EngineX.getInstance().translate_address(str);
						if(current.cache_image){
							disable = GetImageBmpFile(str,inst_id);             
						}else{
							disable = BitmapFactory.decodeFile(str);
						}
					}else if(t.tagName.compareToIgnoreCase("State") == 0){
						// Visible, Invisible, Disable, PressForever
						tagState = t.GetCdata();
							
					}else if(t.tagName.compareToIgnoreCase("Interval") == 0){
						if(original == null){
										
							interval_count_down = interval = t.GetCdataInt()/10;
							show_flag = 0;
						}
					}
				}catch(Exception ex){
				}
			}
			
			// A first build creates the view; a refresh reuses the one passed in, which updateUI
			// supplies from tag_view.
			if(original == null)img = new ImageView(ct);
			else img = (ImageView)original;
				
			RelativeLayout.LayoutParams params = null;
			
			// On the first layout, the loaded image's size overrides any declared Width and
			// Height; with neither, the view wraps its content.
			if(layout_init){
				if(normal != null){
					W = normal.getWidth();
					H = normal.getHeight();
				}
				
				if(W != 0 && H != 0){
					params = new RelativeLayout.LayoutParams(W,H);
				}else{
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				
				params.leftMargin = X;
				params.topMargin = Y;
			}

			
			// State is resolved through xVar on every pass, so a variable can move the button
			// between states on refresh. Disable, Invisible and PressForever each remove the click
			// and touch listeners, and Invisible also hides the view with GONE. Any other value,
			// including none, takes the interactive branch.
			if(tagState.compareToIgnoreCase("Disable") == 0){
				if(disable != null){
					img.setImageBitmap(disable);				
				}else{
					img.setBackgroundDrawable(null);
				}
				
				if(layout_init){
					img.setLayoutParams(params);
				}
				
				img.setAdjustViewBounds(true);
				img.setOnTouchListener(null);
				img.setOnClickListener(null);
				img.setVisibility(View.VISIBLE);
				
			}else if(tagState.compareToIgnoreCase("Invisible") == 0){
				if(disable != null){
					img.setImageBitmap(disable);
				
				}else{
					img.setBackgroundDrawable(null);
				}
				
				if(layout_init){
					img.setLayoutParams(params);
				}
				
				img.setAdjustViewBounds(true);
				img.setOnTouchListener(null);
				img.setOnClickListener(null);
				
				if(debug_tag)Log.v("BUTTON","Hide ");
				
				img.setVisibility(View.GONE);
				
			}else if(tagState.compareToIgnoreCase("PressForever") == 0){
		
				
				if(active != null){
					if(debug_tag)Log.v("BUTTON","active away ");
					img.setImageBitmap(active);
				
				}else{
					if(debug_tag)Log.v("BUTTON","no display!! ");
					img.setBackgroundDrawable(null);
				}
				
				if(layout_init){
					img.setLayoutParams(params);
				}
				
				img.setAdjustViewBounds(true);
				
				img.setOnTouchListener(null);
				img.setOnClickListener(null);
				
				img.setVisibility(View.VISIBLE);
			}else{
				if(normal != null){				
					img.setImageBitmap(normal);
				
				}else{
					img.setBackgroundDrawable(null);
				}
				
				if(layout_init){
					img.setLayoutParams(params);
				}
				
				img.setAdjustViewBounds(true);
	
				// The listeners capture the sound path and script held at this pass; a later pass
				// installs new listeners with its own values.
				final String f_sound_file = sound_file;
				final Tag f_eventclick = eventclick;
				
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
				    	String str;
				    	
				    	// Each click first marks a break event in EngineX with this node and the
				    	// current time, then plays the sound and runs the script. Afterwards the
				    	// flags are cleared again, but only for instance 0 and only when the main
				    	// layout driver's openfile_and_draw is false.
				    	EngineX.getInstance().button_break_event = thisTag;
				    	EngineX.getInstance().break_event = true;
				    	EngineX.getInstance().break_time = System.currentTimeMillis();
				    	
				    	
						str = f_sound_file;
						str = EngineX.getInstance().translate_address(str);
						if(debug_tag) Log.v("TAG", "User click have "+str);
						SoundControl.getInstance().PlaySoundNoEnd(inst_id,str);
						
						if(f_eventclick != null){
							String v = f_eventclick.GetEval();
							
							if(debug_tag) Log.v("TAG", "User click Eval "+v);
							
							Evaluate.getInstance().Eval(inst_id,v, tag_line);
						 }
						
						if(EngineX.getInstance().GetDriver(XmlEngineX.main_layout_instance_id).openfile_and_draw == false){
							if(inst_id == 0){
								EngineX.getInstance().break_time = 0;
								EngineX.getInstance().break_event = false;
							}
						 }
					}
				});
				
				final Tag f_eventclick_long = eventclick_long;
				final ImageView f_img = img;
				final Bitmap f_normal = normal;
				final Bitmap f_active = active;
	
				// Touch down shows the pressed image, and every other action, including moves and
				// cancels, restores the normal image. On release after more than longClickDuration
				// seconds, the EventClickLong script runs. Returning false lets the click listener
				// fire on release too.
				img.setOnTouchListener(new View.OnTouchListener(){  
	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							String v2;
							
							 if (event.getAction() == MotionEvent.ACTION_DOWN ) {
	                               if(Tag.debug_tag)Log.v("TOUCH", "DOWN");
	                               then = System.currentTimeMillis();
							       if(f_active != null){
							       
							    	   f_img.setImageBitmap(f_active);
							    	   
							       }else{
							    	   f_img.setBackgroundDrawable(null);
							       }
							 } else {    
								 if (event.getAction() == MotionEvent.ACTION_UP && f_eventclick_long != null && System.currentTimeMillis() - then > EngineX.getInstance().longClickDuration*1000){  
									 v2 = f_eventclick_long.GetEval();
									 if(Tag.debug_tag)Log.v("TAG","User click Eval "+v2);	
									 if(Tag.debug_tag)Log.v("TOUCH","Press LONG");
									 
									
									 Evaluate.getInstance().Eval(inst_id,v2,tag_line);
													
								 }
								
							   if(Tag.debug_tag)Log.v("TOUCH", "   no down");  
							   
								if(f_normal != null){
							    	   f_img.setImageBitmap(f_normal);
							     }else{
							    	   f_img.setBackgroundDrawable(null);
							     }
							 }
							
							
							return false;
						}
						
				});
				
				img.setVisibility(View.VISIBLE);
			}		
			
	    	return img;
		}
	    
	    /**
	     * Reattaches eclick to a button's view, only for type 4 and only when both the view and
	     * the listener are set.
	     */
	    public void setClick(){
	    	Log.v("BREAK","type="+tag_type+" img = "+img+" eclick = "+eclick );
	    	
	    	if(img != null && eclick != null ){  
	    		if(tag_type == 4){
	    			img.setOnClickListener(eclick);
	    		}
	    	}
	    }

	    /**
	     * Steps the two-image toggle once per call: with interval 50 and the count starting at 50,
	     * the 50th call shows normal, the 100th shows normal2, and so on. It switches the image on
	     * the img field; original only guards against a view that was never drawn.
	     */
	    private void IntervalRefresh(Context ct,RelativeLayout rl,View original){
	    	if(original == null)return;
	    	
	    	if(interval_count_down > 0)interval_count_down--;
			
			if(interval_count_down == 0){
				interval_count_down = interval;				
				if(show_flag == 0){
					show_flag = 1;
					
					img.setImageBitmap(normal); 
					
				}else{
					show_flag = 0;
					
					img.setImageBitmap(normal2);
				}
			}
		}
	    
	    /**
	     * Encodes str as a QR code of the requested size with MultiFormatWriter, returning null
	     * when the writer rejects the arguments. The module matrix is copied pixel by pixel into
	     * an ARGB_4444 bitmap, and then 30 pixels are cut from every edge: a 360 by 360 matrix
	     * becomes 300 by 300, starting at (30, 30). A bitmap 60 pixels or less on a side is
	     * returned uncut.
	     */
	    public static Bitmap textToImage(String str, int width, int height) throws WriterException, NullPointerException {
	        Bitmap bitmap;
	        BitMatrix bitMatrix;
	        int bmpWidth;
	        int bmpHeight;
	        
	        try {

	            bitMatrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, width, height, null); // ** to Write QR code on BitMatrix
	    
	        } catch (IllegalArgumentException iae) {
	            return null;
	        }
	            
	        bmpWidth = bitMatrix.getWidth();
	        bmpHeight = bitMatrix.getHeight();
	            
	        int[] pixels = new int[bmpWidth * bmpHeight];
	        int offset;
	        for (int y = 0; y < bmpHeight; y++) {  // black for set modules, white for the rest
	            offset = y * bmpWidth;
	            for (int x = 0; x < bmpWidth; x++) {
	                	
	                pixels[offset + x] = bitMatrix.get(x, y) ? -16777216 : -1;
	            }
	        }
	        bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_4444);
	        bitmap.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
	            
	        //Trim the quiet zone
	        int padding = 30;
	        if (bmpWidth <= padding*2 || bmpHeight <= padding*2) return bitmap;
	        int cropWidth = bmpWidth - (padding*2);
	        int cropHeight = bmpHeight - (padding*2);
            Bitmap croppedBmp = Bitmap.createBitmap(bitmap, padding, padding, cropWidth, cropHeight);
                
	        return croppedBmp;
	    }
	    
	    /**
	     * View kind set by Draw: 2 image, 3 text, 4 button, 10 flash and 200 QR code. The refresh
	     * switch in updateUI acts only on 3 and 4.
	     */
	    private int tag_type;
	    /**
	     * The view this node added to the layout, reused by updateUI and by the interval
	     * animations.
	     */
	    private View tag_view = null;
	    
	    /**
	     * Index of the flash frame on screen; it starts at 0, matching the frame Draw shows.
	     */
	    private int flash_index = 0;
	    
	    private ImageView img_flash = null;
	    private List<Bitmap> flash_bmp = null; //flash bmp   init at Draw    used by update 
	    
	    /**
	     * Steps the flash frames. Each time the count reaches 0 it is reloaded and the index moves
	     * to the next frame, wrapping after the last, so three frames show 0, 1, 2, 0; with one
	     * frame the index stays 0. An exception, such as one from an empty frame list, is
	     * absorbed, and the count simply continues.
	     */
	    private void IntervalFlash(Context ct,RelativeLayout rl,View original){
	    	if(original == null)return;
	    	
	    	if(flash_bmp == null || img_flash == null)return;
	    	
	    	try{
	    	if(interval_count_down > 0)interval_count_down--;
			
			if(interval_count_down == 0){
				interval_count_down = interval;
				
				if(flash_index < flash_bmp.size()-1){  // 0...size - 1	
					flash_index++;
				}else{									 // max	
					flash_index = 0;				
				}						
					
				((ImageView)tag_view).setImageBitmap(flash_bmp.get(flash_index));				
			}
	    	}catch(Exception ex){
	    		
	    	}
		}
	    
	    /** Returns the text value unchanged.
	     * @param outv 
	     * @return outv 
	     */
	    private String ConvertASCIIFromThaitoUTF8(String outv){
				return outv;
		 }
	    
	    /**
		 * string data optionally by text format property and show in View
		 */
	    private String text_format = "";
	    
	    /**
	     * Inserts separators into a digit string by walking a template: each n takes the next
	     * input character, and any other character is copied without consuming input. As a
	     * telephone number "0812345678" becomes "081-234-5678", and as an ID "1234567890123"
	     * becomes "1-2345-67890-12-3". Output stops when either the input or the template runs
	     * out, so "08123" gives "081-23" and extra input is dropped.
	     */
	    private String GetStringPatten(String str,STRING_PATTERN_ENUM en){ 
			String nstr = new String("");
			String token = new String("");
			int len = str.length();
			 
			 switch(en){
			 	case PATTERN_TELEPHONE_NUMBER:	
				 	token = "nnn-nnn-nnnn"; //ตัว n คือตำแหน่งของตัวเลข ตัวอื่น จะถูกแทนด้วย ฺ'-'	
					for(int i=0,j=0;i<len && j < token.length();i++){
						
						char t =token.charAt(j);
						if( t== 'n'){
							nstr = nstr + str.charAt(i);  
							j++;
						}else{
							nstr = nstr + token.charAt(j);
							j++;
							i--;
						}
				    
				 	}
					
					break;
				case PATTERN_ID_CARD_NUMBER13:
					
					token = "n-nnnn-nnnnn-nn-n";
					
					for(int i=0,j=0;i<len && j < token.length();i++){
						char t =token.charAt(j);
						if( t== 'n'){
							
							nstr = nstr + str.charAt(i);
							j++;
						}else{
					
							nstr = nstr + token.charAt(j);
							j++;
							i--;
						}
				    
					}
					break;
				default: 
					// เวลาไม่ match แบบไหนๆ จะ return ""
					return nstr;
			 }
			 
			 return nstr;
		 }
	    
	    
	    /**
	     * Fills the list of names that isTag accepts. It must run before isTag, since the list
	     * starts null, and calling it again replaces the list.
	     */
	    public static void InitTag(){
	    	   knowTag = new ArrayList<String>();
	    	   
	    	   knowTag.add("Page");
	    	   knowTag.add("Popup");
	    	   knowTag.add("Width");
	    	   knowTag.add("Height");
	    	   knowTag.add("Timeout");
	    	   knowTag.add("Text");
	    	   knowTag.add("X");
	    	   knowTag.add("Y");
	    	   knowTag.add("Background");
	    	   knowTag.add("Font");
	    	   knowTag.add("Value");
	    	   knowTag.add("Color");
	    	   knowTag.add("Align");
	    	   knowTag.add("Transparent");
	    	   knowTag.add("TextRunner");
	    	   knowTag.add("Visible");
	    	   knowTag.add("Filename");
	    	   knowTag.add("BgColor");
	    	   knowTag.add("Repeat");
	    	   knowTag.add("Size");
	    	   knowTag.add("Sound");
	    	   knowTag.add("Volume");
	    	   knowTag.add("Button");
	    	   knowTag.add("Filename");
	    	   knowTag.add("FilenamePress");
	    	   knowTag.add("Video");
	    	   knowTag.add("Camera");
	    	   knowTag.add("Image");
	    	   knowTag.add("GIF");
	    	   knowTag.add("State");
	    	   knowTag.add("FilenameDisable");
	    	   knowTag.add("Interval");
	    	   knowTag.add("BeginX");
	    	   knowTag.add("BeginY");
	    	   knowTag.add("OverrideBackground");
	    	   knowTag.add("Format");
	    	   knowTag.add("QRCode");
	    	   knowTag.add("Service");
	    	   
	    	   knowTag.add("Cache");
	    	   knowTag.add("Flash");
	    	   knowTag.add("EventClickLong");
	    	   knowTag.add("EventTimeout");
	    	   knowTag.add("EventOpen");
	    	   knowTag.add("EventEnd");
	    	   knowTag.add("EventSecurity");
	    	   knowTag.add("EventClick");
	    	   knowTag.add("EventActionOk");
	    	   knowTag.add("EventActionError");
	    	   
	    	   knowTag.add("EventNetDown");
	    	   knowTag.add("EventNetActive");
	    	   knowTag.add("EventNetDeactive");
	    	   
	     }
	     
	     /**
	      * Applies the constructor's split to find the tag name and checks it against knowTag
	      * ignoring case. Text with no '>', or with '>' first, is rejected, and an unknown name is
	      * logged before returning false.
	      */
	     public static boolean isTag(String xml){
	    	 
	    	 int index = xml.indexOf(">");
	    	 String tag;
	    	 
	    	 if(index < 1)return false;
	    	 
	    	 tag = xml.substring(0,index);
	     
	    	 for(int i =0;i<knowTag.size();i++){
	    		 if(knowTag.get(i).compareToIgnoreCase(tag) == 0)return true;
	    	 }
	    	 
	    	 Log.v("TAG","Unknow ["+tag+"]");
	     
	    	 return false;
	     }
	     
	     
	     
	     
	     /**
	      * True when a file or directory exists at the path.
	      */
	     public static boolean checkFileFullPath(String file_fullpath) {
	         File file = new File(file_fullpath);
	         if(file.exists())return true;
	         else{
	        	 return false;
	         }
	     }
	     
	     /**
	      * Templates that GetStringPatten knows: a ten-digit telephone number and a thirteen-digit
	      * ID card number.
	      */
	     enum STRING_PATTERN_ENUM {
	     	PATTERN_TELEPHONE_NUMBER,
	     	PATTERN_ID_CARD_NUMBER13
	     	};
	}
