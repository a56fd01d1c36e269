/*
 * Loads a markup page file into a tree of Tag objects, draws it into a RelativeLayout, then keeps
 * it running with periodic ticks. OpenX reads the file, Parser splits it on '<' and builds the
 * tree in tagList, EventOpen fires, and each top-level Tag draws. After StartUp, a 10 ms tick does
 * the loads that OpenFile requested, counts down the timeout that fires EventTimeout, and runs
 * events queued by EvalTagASync. A 1 s tick counts down slide_delay_sec. The static timer arrays
 * hold four slots indexed by instance_id, and Init must allocate them before any engine starts.
 */
package com.zalvoLia;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoLia.GIF.GifFileView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class XmlEngineX {
	public static int main_layout_instance_id = 0;
	private int instance_id = 0;
	private HorizontalScrollView	 HScrll = null;
	
	public boolean popup_mode = false;
	public int default_slide_delay_sec = 8;
	public int slide_delay_sec = default_slide_delay_sec;
	private final Semaphore semaphore = new Semaphore(1, true);
	
	private boolean using_runnable = true;
	private RelativeLayout rl_pop_up = null;
	private int parser_line = 0;
	/**
	 * Stack of open tags during Parser: entry d is the innermost open tag at depth d, so nesting
	 * deeper than 1024 levels fails the parse.
	 */
	private com.zalvoLia.Tag[] tag_depth_list = null;
	/**
	 * Holds event names from EvalTagASync, which the 10 ms tick runs in arrival order; it stays
	 * null until StartUp creates it.
	 */
	private Queue<String> qe_event = null;
	/**
	 * Ticks left before EventTimeout; any value of 0 or below, such as the initial -10, turns the
	 * countdown off.
	 */
	public int time_out = -10;
	public int time_out_set = 0;
	public boolean refreshContent = false;
	private boolean pause=false;
	
	private int scroll_x = 0;
	private int scroll_x_save =0;
	private boolean break_scroll = false;
	private boolean move_side=false;
	private int count_50ms =0;
	private int count_delay_for_slide = 0;
	private String OpenFileName = "";
	private String  alter_OpenFileName = "";
	private boolean openfile = false;
	public boolean openfile_and_draw = false;
	
	private Map<String, GifFileView> __gif_list = null;
	
	private static Timer []mTimer1;
	private static TimerTask[] mTt1;
	private static Handler [] mTimerHandler1 = null;
	private static Timer []mTimer2;
	private static TimerTask[] mTt2;
	private static Handler [] mTimerHandler2 = null;
	private RelativeLayout rl_main;
	
	public int begin_x=0;
	public int begin_y=0;
	public String OverrideBackground = null;
	public RelativeLayout new_relative_layout = null;
	private MediaPlayer mp_sound = null; 

	public static Timer main_Timer1;
	public static TimerTask main_mTt1;
	public 	static Handler main_mTimerHandler =new Handler();
	/**
	 * StartUp binds both handlers to the main looper, so the ticks run on the UI thread, which
	 * Android requires for view changes.
	 */
	private  Handler mainHandler1;
	private   Handler mainHandler2;
    public boolean cache_image = false;
    public interface XMLEngineInterface {
    	public void Event(String event);
    }
	
    private List<Tag> tagList = new ArrayList<Tag>();
    /**
     * Order matters here: the sound player is created and the first page loaded before the scroll
     * listener and ticks start. END then cancels any timers still scheduled for this instance_id
     * before the new ticks begin.
     */
    public void StartUp(RelativeLayout rl, HorizontalScrollView scrll,  String xml_start,int inst_id )
    {
    	rl_main = rl;
    	instance_id = inst_id;
         Log.v("XEN", " Open " + xml_start);
	     NewSoundPlayer();	    	
	     OpenX(xml_start);
	     qe_event = qe_event = new LinkedList<String>();
		if(scrll!=null){
	       Log.v("XEN", "Have Scrll ");
		   HScrll = scrll;
		   // Records the scroll position at touch-down and the direction on release: scrolling
		   // from 0 to 480 sets move_side true, and going back to 0 sets it false. Returning false
		   // leaves the gesture to the scroll view, and each release restarts the slide countdown.
		   scrll.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break_scroll=true;
							scroll_x_save =HScrll.getScrollX();
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							break_scroll=false;
							scroll_x = HScrll.getScrollX();
							if(scroll_x_save < scroll_x){
								move_side=true;
							}
							else{
								move_side=false;
							}
							slide_delay_sec = default_slide_delay_sec;
						}
						return false;
					}
	        	  
	          });
	    }
        else{
        Log.v("XEN", "No Have Scrll ");	    	
        }
		
	    END();
	    if(!using_runnable){
	      // init must run first, because the tasks from Trick and TrickFast post through the
	      // handlers that init creates on the calling thread's looper.
	      init();Trick();TrickFast();
	     }
	    else{
	     mainHandler1 = new Handler(EngineX.getInstance().MainContext.getMainLooper());
	     mainHandler2 = new Handler(EngineX.getInstance().MainContext.getMainLooper());
	     Runnable myRunnable = new Runnable() {
	    	    	        @Override
	    	    	        public void run() {
	    	    	        	try{
	    	    	        		// Caught here so that a failing tick still reaches the repost
	    	    	        		// below and the 10 ms loop keeps going.
	    	    	        		__trick();
	    	    	        	}
	    	    	        	catch(Exception ndpcex){
	    	    	        		Log.v("XMLX", Log.getStackTraceString(ndpcex));
	    	    	        	}
	    	    	        	mainHandler2.postDelayed(this, 10); // set time here to refresh
	    	    	            
	    	    	        }
	    	    	    };
	    	mainHandler1.post(myRunnable);
	    	
		    Runnable myRunnable2 = new Runnable() {
 	    	        @Override
	    	        public void run() {
	    	        	__trick_1sec();
	    	        	mainHandler2.postDelayed(this, 1000); // set time here to refresh
	    	        }
	    	    };
		    mainHandler2.post(myRunnable2);
	     }
    }
    /**
     * Reloads the page into the given layout and rehooks the scroll listener like StartUp, but
     * keeps the existing event queue and starts no ticks.
     */
    public void Resume(RelativeLayout rl, HorizontalScrollView scrll,  String xml_start,int inst_id )
    {
    	rl_main = rl;
    	instance_id = inst_id;
         Log.v("XEN", " Open " + xml_start);
	     NewSoundPlayer();	    	
	     OpenX(xml_start);
		
		if(scrll!=null){
		       Log.v("XEN", "Have Scrll ");
			   HScrll = scrll;
			   scrll.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							switch (motionEvent.getAction()) {
							case MotionEvent.ACTION_DOWN:
								break_scroll=true;
								scroll_x_save =HScrll.getScrollX();
								break;
							case MotionEvent.ACTION_MOVE:
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								break_scroll=false;
								scroll_x = HScrll.getScrollX();
								if(scroll_x_save < scroll_x){
									move_side=true;
								}
								else{
									move_side=false;
								}
								slide_delay_sec = default_slide_delay_sec;
							}
							return false;
						}
		        	  
		          });
		    }
	        else{
	        Log.v("XEN", "No Have Scrll ");	    	
	        }
		 pause = false;
	    
    }
    public void Resume(int inst_id )
    {
    	
	     pause = false;
    }
    
    public void SetPOPUP(RelativeLayout p){rl_pop_up = p;}
    /**
     * GONE rather than INVISIBLE, so the hidden popup takes no layout space; nothing happens until
     * SetPOPUP supplies a layout.
     */
    public void show(boolean showx){
    	Log.v("XEN", "SHOW = "+ showx  + " id =" + instance_id+ " rl_pop_up "+ rl_pop_up );
    	if(rl_pop_up != null){
    	if(showx==true){
    		rl_pop_up.setVisibility(View.VISIBLE);
    	}
    	else{
    		rl_pop_up.setVisibility(View.GONE);
    	}
    	}
    }
    
	/**
	 * Replaces the current page: sound stops, the file is read with carriage returns and tabs
	 * removed, and the old tag tree is rebuilt. EventOpen runs before any view exists. Any
	 * exception is logged, and the finally block returns the permit, so a failed load does not
	 * block later ones.
	 */
	public void OpenX(String fn){
		try{
			semaphore.acquire(1);
			cache_image = false ;
			Evaluate.getInstance().isBreakParser[instance_id]=false;
			ClearPlay();
			String x = ReadFile2(fn);
			x = x.replaceAll("\\r", "");
			x = x.replaceAll("\\t", "");
			reset_xml_data();
            Parser(x);
            EvalTag("EventOpen");
	          Log.v("XEN", "rl_main = " + instance_id + " popup_mode="+popup_mode);
		if(popup_mode){
			if(rl_pop_up != null)
				{
					rl_pop_up.removeAllViews();
				}
		}
		else{
				rl_main.removeAllViews();
			}
			Draw(EngineX.getInstance().MainContext,rl_main,this);
			scroll_x =0;
		  }
		catch(Exception ndpcex){
			Log.v("XMLX", Log.getStackTraceString(ndpcex));
		}
		finally{
			semaphore.release(1);
		}
    }
	
	// Scans backwards: 0 if a ';' comes before any newline, 2 if a newline comes first, 1 if neither.
	private int HaveComment(String xc){
		int lens= xc.length();
		int off_st=0;
		
        char ch;
		for(int i = lens-1;i>=off_st;i--){
			ch	= xc.charAt(i);
		// Example: for a piece that ends in "; note" after its last newline, the scan meets ';'
		// first and returns 0. For a piece ending in ';' plus a newline, it meets the newline
		// first, returns 2 and counts one line.
		if(ch==';'){
				return 0;
			}
			else if(ch=='\n'){
				parser_line++;
				return 2;
			}
		}
		return 1;
		
	}
    /**
     * Builds tagList as a tree. Each piece after a '<' that Tag.isTag accepts becomes a child of
     * the innermost open tag, or a top-level entry when none is open, and is then pushed as open.
     * A piece starting with '/' closes one level. On any exception the parse stops, and the driver
     * shows the line count and the failing piece.
     */
    private void Parser(String x){
        int i;
    	parser_line = 0;
    	boolean next_ignore=false;
    	// Example: "<A>x < y</A>" splits into "", "A>x ", " y" and "/A>"; the loop below joins "
    	// y" back on to give "A>x < y".
    	String[] xml = x.split("<");
        
        // A '<' followed by a space or '=' is not a tag start; rejoin it with the previous piece.
        for (i = 0; i < xml.length; i++) {
            if(i>0 && xml[i].length()>0){
                if(xml[i].charAt(0)==' '){
                    xml[i-1]+= "<" + xml[i];
                    xml[i] = null;
                }
                else if(xml[i].charAt(0)=='='){
                    xml[i-1]+= "<" + xml[i];
                    xml[i] = null;
                }
            }
        }
        
        tag_depth_list = new Tag[1024];
        int lvx=-1;
        Tag at;
        i = 0;
        try{
       for (; i < xml.length; i++) {
           if(xml[i]==null)continue;
             // A ';' makes the rest of its line a comment. The current piece is still parsed, but
             // the pieces after it are skipped until one whose backward scan meets a newline
             // before any ';'.
             if(next_ignore){
            	 int tXXX= HaveComment(xml[i]);
            	 if(tXXX ==2)next_ignore=false;
                 continue;
             }
             int tXXX= HaveComment(xml[i]);
             if(tXXX ==0)next_ignore=true;
         
            if(xml[i].startsWith("/")){
                // lvx is the depth of the innermost open tag, or -1 when none is open; a closing
                // tag never checks its name.
                lvx--;
                continue;
            }

            if(Tag.isTag(xml[i])){
                 at = new Tag(xml[i],instance_id);
                 at.tagDepth = lvx;
                 at.tag_line = parser_line;
                 // Newlines inside the tag's cdata are added, so later tags report a later line in
                 // errors.
                 parser_line += countChar(at.cdata,'\n');
                if(lvx==-1) {
                    tagList.add(at);
                    lvx++;
                    tag_depth_list[lvx] = at;
                    continue;
                }
                else {
                    Tag fa = tag_depth_list[lvx];
                    fa.TagAdd(at);
                    lvx++;
                    tag_depth_list[lvx] = at;
                }
            }
            else{
            	Log.v("X", "Not tag " +xml[i] );
            }
               }// end for
        }
        catch(Exception ndpcex){
        	Log.v("X", Log.getStackTraceString(ndpcex));
        	EngineX.getInstance().GetDriver(instance_id).ShowError("At line "+ parser_line +"\r\n" +  xml[i]);
    		
        }
    }
    
    /**
     * The public layout fields are reset before any tag draws, because this engine is passed to
     * each Tag.Draw. With DisplayType 1 the result is shrunk by 0.6666: a 300 px width becomes
     * 199, since the product is truncated to an int.
     */
    private void Draw(Context ct,RelativeLayout rl, XmlEngineX x){
    	begin_x =0;
    	begin_y=0;
    	OverrideBackground = null;
    	new_relative_layout=null;
        for (int i = 0; i < tagList.size(); i++) {
        	Tag t = tagList.get(i);
        	t.Draw(ct,rl,x);
        	}
		
      	if(EngineX.getInstance().DisplayType == 1){
      		if(rl_pop_up !=  null){
      			Log.v("SCAL", "1Inst-id = " + instance_id);
      			scaleViewAndChildren(rl_pop_up, 0.6666f);
      		}
      		else{
      			Log.v("SCAL", "2Inst-id = " + instance_id);
      			scaleViewAndChildren(rl, 0.6666f);
      		}
      	}
      	
    }
    
    private void updateUI(Context ct,RelativeLayout rl,boolean refreshContent, XmlEngineX x){
        for (int i = 0; i < tagList.size(); i++) {
        	Tag t = tagList.get(i);
        	t.updateUI(ct,rl,refreshContent,x);
        	}
    }
    
    /**
     * Runs at once, handing the name and this instance's id to each top-level tag in document
     * order.
     */
    public void EvalTag(String tag_name){
    	for (int i = 0; i < tagList.size(); i++) {
    		Tag t = tagList.get(i);
        		t.EvalTagSub(instance_id,tag_name);	
        	}
    }

    
    /**
     * Deferred form of EvalTag: the name runs on the next 10 ms tick, or is dropped if the queue
     * does not exist yet.
     */
    public void EvalTagASync(String tag){
    	if(qe_event != null){
    	  qe_event.add(tag);
    	}
    	
    }
    private void reset_xml_data() {
        tagList.clear();
     }

    /**
     * Stops sound and cancels this instance's timers. Init must have run first, or indexing the
     * null arrays throws.
     */
    public void END(){
		ClearPlay();
    	if(mTt1[instance_id]!=null){
    		mTt1[instance_id].cancel();
    		 mTimer1[instance_id].cancel();
    	}
    	if(mTt2[instance_id] != null){
    		mTt2[instance_id].cancel();
    		mTimer2[instance_id].cancel();
    	}
    }
    
    /**
     * Stops sound and freezes the slide countdown; the 10 ms tick keeps running, so queued events
     * and timeouts still fire.
     */
    public void Pause(){
    	ClearPlay();
    	pause = true;
    }
    
    /**
     * Allocates the shared timer arrays with four slots, so instance ids 0 to 3 are valid, and
     * cancels any earlier main timer.
     */
    public static void Init(){
        mTimerHandler1 = new Handler[4];
    	mTimer1= new Timer[4];
    	mTt1= new TimerTask[4];
        mTimerHandler2 = new Handler[4];
    	mTimer2= new Timer[4];
    	mTt2= new TimerTask[4];
    	
    	if(main_Timer1!=null){
    		main_Timer1.cancel();
    	}
    	MainTimer1Sec();
    }
   
    private void init(){
    	mTimerHandler1[instance_id] = new Handler();
    	mTimerHandler2[instance_id] = new Handler();
    }
    
    
    private void Trick(){
    	mTimer1[instance_id]=new Timer();
    	// Like TrickFast, at the 10 ms step the Timeout tag counts in (its milliseconds / 10).
    	mTt1[instance_id] = new TimerTask() {
        	@Override
        	public void run() {
        		mTimerHandler1[instance_id].post(new Runnable() {
        		@Override
        		public void run() {
        			__trick();
        		}
        		});
        	}
        };
    	// First run after 1 ms, then every 10 ms; the TimerTask runs on the timer's own thread and
    	// posts its work to the handler.
    	mTimer1[instance_id].schedule(mTt1[instance_id], 1, 10);
    }    
    /**
     * Every 10 ms: opens the file OpenFile asked for, counts time_out down (at 0 it runs
     * EventTimeout and starts again from time_out_set) and runs the events EvalTagASync queued.
     */
    private void __trick(){
    	DoOpenFile();
    	// Example: with time_out_set and time_out at 50, EventTimeout fires after 50 ticks, about
    	// 500 ms, and the count reloads to 50. With time_out_set at 0 it fires once and stops.
    	if(time_out > 0){
    		time_out--;
    		if(time_out == 0){
    			time_out = time_out_set;
    			EvalTag("EventTimeout");
    		}
    	}
    	// Events queued during this loop run in the same loop, not on the next tick.
    	while(!qe_event.isEmpty()){
    		EvalTag(qe_event.poll());
    	}
    }
    private void TrickFast(){
    	mTimer2[instance_id]=new Timer();
    	mTt2[instance_id] = new TimerTask() {
        	@Override
        	public void run() {
        		mTimerHandler2[instance_id].post(new Runnable() {
        		@Override
        		public void run() {
        			__trick_1sec();
        		}
        		});
        	}
        };
    	mTimer2[instance_id].schedule(mTt2[instance_id], 1, 1000);
    }
    /**
     * Counts slide_delay_sec down to 0, one step per second, unless paused; a scroll release
     * resets it to default_slide_delay_sec.
     */
    private void __trick_1sec(){
    	if(pause==false){
    	if(slide_delay_sec > 0){
    		slide_delay_sec--;
    		}
    	}
    }    

	/**
	 * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset; a
	 * failure to open or read returns "".
	 */
	public static String ReadFile2(String filename) {

	    InputStream inputStream;
	    InputStreamReader inp;
		try {
			inputStream = new FileInputStream(filename);
		    inp = new InputStreamReader(inputStream);
		} catch (Exception e) {
	        Log.e("Common", "Readfile Error", e);
			return "";
		}
        ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        byte[] bufferByte = new byte[1024];
        int length;
        try {
			while ((length = inputStream.read(bufferByte)) != -1)   {
			    baos.write(bufferByte, 0, length);
			} 
			baos.close();  
			inputStream.close();
		} catch (IOException e) {

	        Log.v("Common", "Readfile Errorv " + filename, e);
			return "";
		}
	    return baos.toString();
	}
	
	/**
	 * Only records the request: DoOpenFile does the load on the next 10 ms tick, and break_event
	 * stays true until then.
	 */
	public void OpenFile(String fileName){
		openfile = true;
		OpenFileName = fileName;
		EngineX.getInstance().break_event = true;
	}
	
	private void DoOpenFile(){
		if(openfile==true){
			// The flag is cleared before loading, so a failing file is not retried on every tick.
			openfile =false;
			OpenFileName = EngineX.getInstance().translate_address(OpenFileName);
			alter_OpenFileName = OpenFileName;
			Log.v("X", " Open-File " + OpenFileName);
			OpenFileName = null;
			try{
				OpenX(alter_OpenFileName);
			}
			catch(Exception ex){
				
			}
			openfile_and_draw=false;
			EngineX.getInstance().break_event = false;
		}
	}
	public String GetCurrentOpenFile(){
		return(this.alter_OpenFileName);
	}
	
	
	public static void MainTimer1Sec(){
    }

	/**
	 * Lays a full-size TextView with the message over the current page in rl_main at 10 sp; if the
	 * colour fails to parse, the text falls back to opaque white.
	 */
	public void ShowError(String msg){
    	Log.v("XMLERR", "File " + alter_OpenFileName );
    	Log.v("XMLERR", "Error " + msg );
    	TextView tv = new TextView(EngineX.getInstance().MainContext);
    	int x=0;
    	int y=0;
    	int sizes=0;
    	int Widths=0;
    	

		String color_str = "#FF3E80F1".replace("0x", "#");
		int c=0xFFFFFFFF;
		
		 try {
	            c = Color.parseColor(color_str);
	        } catch (Exception ex) {
	            Log.v("XEN", Log.getStackTraceString(ex));
	        }
		    RelativeLayout.LayoutParams lp;
	        if(sizes==0){
	        	sizes=10;
	        }
	        if(Widths==0){
	                lp = new RelativeLayout.LayoutParams(
	                        RelativeLayout.LayoutParams.MATCH_PARENT,
	                        RelativeLayout.LayoutParams.MATCH_PARENT);
	        }
	        else{
	                lp = new RelativeLayout.LayoutParams(Widths,
	                        RelativeLayout.LayoutParams.MATCH_PARENT);
	        }
		    lp.leftMargin = x;
	        lp.topMargin = y;
	        tv.setText(msg);
		  	tv.setLayoutParams(lp);
			tv.setTextSize(sizes);
			tv.setTextColor(c);
			
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			rl_main.addView(tv);

    }
    
    public int countChar( String str,  char c){
        int count = 0;
        for(int i=0; i < str.length(); i++ ){
          if(str.charAt(i) == c )
        	  count++;
        }
        return count;
      }
    
	/**
	 * Returns the cached view for the name, or loads and caches a new one. An empty name or a
	 * failed setGif returns null, and failures are not cached, so the next call tries again.
	 */
	public GifFileView GetGIFCash(String fileName){
		if(fileName.length()==0){
			Log.v("GIF", "str len 0");
			return(null);
		}
		if(__gif_list==null){
			__gif_list = new HashMap<String,GifFileView>();
		}
		if(__gif_list==null){
			return(null);
		}
		GifFileView giff = __gif_list.get(fileName);
		if(giff!=null){
			return(giff);
		}
		giff= new GifFileView();
		if(giff.setGif(fileName)){
			Log.v("GIF", "Add file " + fileName + " to cache");
			__gif_list.put(fileName, giff);
			return(giff);
		}
		return(null);
	}
	/**
	 * Uses the smaller ratio so the root fits both ways: a 1200x1000 root in a 600x400 container
	 * gives 0.5 and 0.4, so 0.4.
	 */
	private void scaleContents(View rootView, View container) {
		// Compute the scaling ratio
		float xScale = (float)container.getWidth() / rootView.getWidth();
		float yScale = (float)container.getHeight() / rootView.getHeight();
		float scale = Math.min(xScale, yScale);
		scaleViewAndChildren(rootView, scale);
		}
		
		/**
		 * Scales in place, so calls compound: two calls at 0.5 leave a quarter of the size. The
		 * root must already have layout params. WRAP_CONTENT and MATCH_PARENT are skipped because
		 * they are negative markers, not sizes.
		 */
		public static void scaleViewAndChildren(View root, float scale) {
		// Retrieve the view's layout information
		ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
		// Scale the view itself
		if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT
		&& layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
			layoutParams.width *= scale;
		}
		if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
		&& layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			layoutParams.height *= scale;
		}
		// If this view has margins, scale those too
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
		ViewGroup.MarginLayoutParams marginParams =
		(ViewGroup.MarginLayoutParams)layoutParams;
		marginParams.leftMargin *= scale;
		marginParams.rightMargin *= scale;
		marginParams.topMargin *= scale;
		marginParams.bottomMargin *= scale;
		}
		// Apply the view parameters
		root.setLayoutParams(layoutParams);
		// If the root view has padding, then scale that too
		root.setPadding(
				(int) (root.getPaddingLeft() * scale),
				(int) (root.getPaddingTop() * scale),
				(int) (root.getPaddingRight() * scale),
				(int) (root.getPaddingBottom() * scale)
				);
		// If we have a text view, then scale its text as well
		if (root instanceof TextView) {
		TextView textView = (TextView)root;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
		}
		// Finally, scale the children as well
		if (root instanceof ViewGroup) {
		ViewGroup container = (ViewGroup)root;
		for (int cnt = 0; cnt < container.getChildCount(); ++cnt) {
		View child = container.getChildAt(cnt);
		scaleViewAndChildren(child, scale);
		}
		}
		}

		public MediaPlayer GetSoundPlayer() {
			return mp_sound;
		}

		public void NewSoundPlayer() {
			mp_sound = new MediaPlayer();
		}
		public boolean isPlay(){
			if(mp_sound!=null){
				return(mp_sound.isPlaying());
			}
			return(false);
		}
		/**
		 * A released player can't be reused, so the field is set to null; isPlay then returns
		 * false and a second call does nothing.
		 */
		public void ClearPlay(){
			if(mp_sound!=null){
				mp_sound.stop();
				mp_sound.release();
			}
			mp_sound = null;
		}
}
