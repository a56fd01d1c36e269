/*
 * Interprets a small line-based script language one character at a time. Eval walks the text with
 * a state enum and handles ';' comments, var assignments with simple two-operand arithmetic,
 * if/Then/Else/EndIf blocks, and actions with parameters. Variables are read and stored through
 * xVar, actions are matched and run through Action, and errors go to the driver that EngineX
 * returns for the instance. An if branch is cut out of the text and run by a nested Eval on the
 * same singleton, with findEndIfBlock matching nesting by counting if and EndIf lines. Init must
 * run before Eval, because the per-instance stop and syntax-error flags live in arrays it
 * allocates.
 */
package com.zalvoLia;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Evaluate {
	
	
	
	/**
	 * Per-instance stop flags indexed by instance_id. Eval breaks its loop when the entry is true,
	 * and Eval sets it when a syntax error is seen or an action returns false.
	 */
	public boolean[] isBreakParser = null;
	/**
	 * Per-instance syntax-error flags. Eval only reads them and turns a true entry into a stop
	 * request.
	 */
	public boolean[] SyntaxError = null;
	/**
	 * When true, Eval and split_var_parameter trace states, tokens and comparisons through Log.v.
	 */
	public boolean  debug_eval_flow_if = false;
	/**
	 * Depth of nested Eval calls: it is raised on entry and lowered on exit, so it is 1 inside a
	 * top-level call and 2 inside an if branch.
	 */
	public int count_eval_recursive = 0;
	
	/**
	 * States of Eval's scanner. The NEXT_ states skip whitespace and then hand control to the
	 * state saved in save_stg, while the other states consume a part of a statement.
	 */
	private enum STATE_PASER_E
	{
		STATE_NONE_E,
		STATE_FIND_E,
		STATE_VAR_E,
		STATE_IF_E,
		STATE_THEN_E,
		STATE_ELSE_E,
		STATE_PROCESS_THEN_E,
		STATE_PROCESS_ELSE_E,
		STATE_PARAMETER_E,
		STATE_ASSIGN_E,
		NEXT_SPACE_BAR_E,
		NEXT_ACTION_PARAMETER,
		NEXT_ASSIGN_E,
	}
	
	/**
	 * Offsets into the text that follows Then, as findEndIfBlock returns them. Either one stays -1
	 * when no matching Else or EndIf is found.
	 */
	public class recursive_return
	{
		public int index_of_else;
		public int index_of_endif;
	}
	
	
	/**
	 * Condition text between if and Then. STATE_IF_E sets it and STATE_THEN_E reads it before any
	 * nested Eval runs, so a nested call overwriting this shared field leaves the outer one
	 * unaffected.
	 */
	private String condition = "";
	private int save_else_i = 0;
	private int depht_for_detect_else = 0;
	
	/**
	 * Runs script text for one instance; lines is the line number of str's first line and is added
	 * to line_count in error messages. Each loop pass handles one character in the current state.
	 * States that must re-read a character step i back by one, and states that jump set i to the
	 * last character to skip, so the loop's i++ lands just past it.
	 */
	public void Eval(int instance_id,String str,int lines)
	{
		STATE_PASER_E stg = STATE_PASER_E.STATE_FIND_E;
		// State that a NEXT_ state resumes once the whitespace ends.
		STATE_PASER_E save_stg = STATE_PASER_E.STATE_NONE_E;
		// Index in str of the last character of the matching EndIf, where processing resumes.
		int save_block_endif = 0;
		recursive_return block_ret = null;
		// Body of the current if, later cut down to its Then or Else branch.
		String if_endif_block = "";
		
		// Newlines consumed so far, used for error line numbers.
		int line_count = 0;
		/*For VAR*/
		vars vr = null;
		boolean isString = false;
		// Raw right-hand side of the current assignment, kept with its spaces and quotes for
		// split_var_parameter.
		String save_value ="";
		
		count_eval_recursive++;
		
		try
		{
			// Every statement must end in a newline: STATE_ASSIGN_E finishes only on '\n', and
			// STATE_PARAMETER_E's indexOf can then always find one.
			if (!str.endsWith("\n")) str = str + "\n";
			for (int i=0;i<str.length();i++)
			{
				// Checked before every character, so a stop set by a nested Eval also ends the
				// enclosing loops of the same instance on their next step.
				if (isBreakParser[instance_id]) break; //Stop requested
				if (SyntaxError[instance_id])
				{
					// A syntax error is turned into a stop so that enclosing Evals break too.
					isBreakParser[instance_id] = true;
					break;
				}
				
				String str2 = "";
				String rest = "";
				
				switch (stg)
				{
				case STATE_NONE_E:
					break;
				// Skips spaces and counts newlines. On the first other character it steps i back
				// so the saved state reads that character again.
				case NEXT_SPACE_BAR_E:
					str2 = str.substring(i, i+1);
					if (str2.compareTo(" ")==0)
					{
						
					}else if (str2.compareTo("\n")==0)
					{
						line_count++;
					}
					else
					{
						i--;
						stg = save_stg;
					}
					break;
				// Like NEXT_SPACE_BAR_E, but a newline also ends the skip and is consumed, so
				// STATE_PARAMETER_E then starts on the next line.
				case NEXT_ACTION_PARAMETER:
						str2 = str.substring(i, i+1);
						if (str2.compareTo(" ")==0)
						{
							
						}else if (str2.compareTo("\n")==0)
						{
							line_count++;
							stg = save_stg;
						}
						else
						{
							i--;
							stg = save_stg;
						}
						break;
				case NEXT_ASSIGN_E:
					//After assign save var
					save_value.replace(" ", "");
					retvars toset = new retvars();
					// Tokens are split on spaces outside quotes, so "x + 1" gives x, +, 1. An
					// empty value gives no tokens, so get(0) below throws and the outer catch
					// reports the line.
					List<String> strex = split_var_parameter(save_value);
					
					if (debug_eval_flow_if) Log.v("EVAL","strex=" + strex.size());
					
					// Exactly three tokens are read as left operand, operator and right operand.
					// Any other count assigns the first token's value.
					if (strex.size() == 3) //Operand operator operand
					{
						retvars rtv1 = xVar.getInstance().getValueExt(strex.get(0));	//Str1
						
						retvars rtv2 = xVar.getInstance().getValueExt(strex.get(2)); //Str2
						
						String opcode = strex.get(1);
						// + adds two ints, joins two strings, or appends an int to a string. Any
						// other pair of types leaves vr's value unchanged.
						if (opcode.compareTo("+")==0)
						{
							
							if (rtv1.type == retvars.RETURN_INT && rtv2.type == retvars.RETURN_INT)
							{
								if (debug_eval_flow_if) Log.v("EVAL","Plus with int int");
								toset.type = retvars.RETURN_INT;
								toset.ivalue = rtv1.ivalue + rtv2.ivalue;
								vr.SetValue(toset.ivalue);
							}else if (rtv1.type == retvars.RETURN_STRING && rtv2.type == retvars.RETURN_STRING)
							{
								if (debug_eval_flow_if) Log.v("EVAL","Plus with string string");
								toset.type = retvars.RETURN_STRING;
								toset.value = rtv1.value + rtv2.value;
								vr.SetValue(toset.value);
							}else if (rtv1.type == retvars.RETURN_STRING && rtv2.type == retvars.RETURN_INT)
							{
								if (debug_eval_flow_if) Log.v("EVAL","Plus with string int");
								toset.type = retvars.RETURN_STRING;
								toset.value = rtv1.value + rtv2.ivalue;
								vr.SetValue(toset.value);
							}
							
							
							
						}else
						if (opcode.compareTo("-")==0)
						{
							//check int
							if (rtv1.type == retvars.RETURN_INT && rtv2.type == retvars.RETURN_INT)
							{
								if (debug_eval_flow_if) Log.v("EVAL","Minus");
								
								toset.type = retvars.RETURN_INT;
								toset.ivalue = rtv1.ivalue - rtv2.ivalue;
								vr.SetValue(toset.ivalue);
							}
							
						}else
						if (opcode.compareTo("*")==0)
						{
							//check int
							if (rtv1.type == retvars.RETURN_INT && rtv2.type == retvars.RETURN_INT)
							{
								if (debug_eval_flow_if) Log.v("EVAL","Multi");
								toset.type = retvars.RETURN_INT;
								toset.ivalue = rtv1.ivalue * rtv2.ivalue;
								vr.SetValue(toset.ivalue);
							}
						}else
						if (opcode.compareTo("/")==0)
						{
							//check int
							if (rtv1.type == retvars.RETURN_INT && rtv2.type == retvars.RETURN_INT)
							{
								if (debug_eval_flow_if) Log.v("EVAL","Div");
								toset.type = retvars.RETURN_INT;
								// Integer division truncates, so 7 / 2 gives 3. A zero right
								// operand throws ArithmeticException, which the outer catch
								// reports at the current line.
								toset.ivalue = rtv1.ivalue / rtv2.ivalue;
								vr.SetValue(toset.ivalue);
							}
						}
					}else
					{
						
						if (debug_eval_flow_if) Log.v("EVAL","Assign xVar");
						
						
						// Value of the first token, copied as an int or a string according to its
						// type.
						retvars rtv1 = xVar.getInstance().getValueExt(strex.get(0));	//Str1
						if (rtv1.type == retvars.RETURN_INT) 
							vr.SetValue(rtv1.ivalue);
						else
							vr.SetValue(rtv1.value);
						
					}
					
					// Steps back onto the newline so that STATE_FIND_E reads and counts it.
					i--;
					// Stores the variable, which may have been newly created in STATE_VAR_E.
					xVar.getInstance().UpdateVar(vr);
					stg = STATE_PASER_E.STATE_FIND_E;
					
					break;
				// Collects the value one character at a time. Quotes toggle isString and are kept
				// in save_value, and a newline ends the value.
				case STATE_ASSIGN_E:
					String check_quat = "";
				
					check_quat = str.substring(i,i+1);
					//Check Quat [ " ]
				    int comp_result = check_quat.compareTo("\"");
				    if (  comp_result == 0 && !isString )
				    {
				    	
				    	isString = true;
				    	save_value = save_value.concat(check_quat); //Equal String
				    }else
				    if (check_quat.compareTo("\"") == 0 && isString)
				    {
						   isString = false;
						
						   save_value = save_value.concat(check_quat);
				    }else
					if (check_quat.compareToIgnoreCase("Var")!=0)
					{
						if (check_quat.compareToIgnoreCase("\n")==0)
						{
							stg = STATE_PASER_E.NEXT_ASSIGN_E;
							// Lets NEXT_ASSIGN_E see the newline again after the loop's increment.
							i--;
						}else
						{
							
							save_value = save_value.concat(check_quat);
							
						}
					}
					
					break;
					
				// Runs the chosen branch as a nested Eval on the same singleton, then jumps to the
				// last character of EndIf. The nested call receives this call's line_count as its
				// starting line.
				case STATE_PROCESS_THEN_E:
					if (debug_eval_flow_if) Log.v("EVAL","STATE_PROCESS_THEN_E = [ " + if_endif_block + "]");
					
					getInstance().Eval(instance_id,if_endif_block, line_count); //Eval It
					i = save_block_endif;
					stg = STATE_PASER_E.STATE_FIND_E;
					break;
				case STATE_PROCESS_ELSE_E:
					if (debug_eval_flow_if) Log.v("EVAL","STATE_PROCESS_ELSE_E = [ " + if_endif_block + "]");
					getInstance().Eval(instance_id,if_endif_block, line_count); //Eval It
					i = save_block_endif;
					stg = STATE_PASER_E.STATE_FIND_E;
					break;
				// Takes the name as the trimmed text before the first '=' in the remaining text.
				// An unknown name gets a new vars object, which is stored only when the assignment
				// completes.
				case STATE_VAR_E:
					str2 = str.substring(i);
					int pos_valueequ = str2.indexOf("=");
					
					
					
					String vname = str2.substring(0,pos_valueequ);
					vname = vname.trim();
					vr = xVar.getInstance().GetVar(vname);
					if (vr==null)
					{
					
						vr = new vars(vname);
					}
					
					stg = STATE_PASER_E.NEXT_SPACE_BAR_E;
					save_stg = STATE_PASER_E.STATE_ASSIGN_E;
					// Leaves i on '=' so the loop moves past it and NEXT_SPACE_BAR_E skips spaces
					// before STATE_ASSIGN_E. In "var x = 5", i is at x (4) and '=' is 2 ahead, so
					// i becomes 6 and the value starts at the 5.
					i=(i+pos_valueequ);
					save_value ="";
					break;
				// Splits the if into its condition and its body. With rest "a = 1
				// Then\nB\nEndIf\n" starting at i=3, Then is at 6 and the body starts at 13.
				// findEndIfBlock puts EndIf at 3 in "\nB\nEndIf\n", so the body is "\nB\n" and
				// save_block_endif is 13+3-1+5 = 20, the final f of EndIf.
				case STATE_IF_E:
					rest = str.substring(i);
					int block_then = findThen(rest);
					// +4 skips the word Then.
					String if_nothen = rest.substring(block_then+4);
					block_ret = findEndIfBlock(if_nothen);
					if (debug_eval_flow_if) Log.v("EVAL","Found IF and Then =" + block_then);
					
					if (block_then < 0) {
						Log.v("EVAL","Then -1 = " + rest);
						Log.v("EVAL","str = " + str);
					}
					
					if (block_then >=0)
					{
					
					condition = rest.substring(0, block_then);
					stg = STATE_PASER_E.STATE_THEN_E ;
					
					if_endif_block = str.substring((i+block_then)+4,((i+block_then)+4)+block_ret.index_of_endif);
					if (debug_eval_flow_if) Log.v("EVAL","Block1 [" + if_endif_block.replace(" ", "_") + "]");
			
					
					save_block_endif  = (i+block_then)+4+block_ret.index_of_endif-1+5;
					i = i+block_then;
					} else
					{
						EngineX.getInstance().GetDriver(instance_id).ShowError("At line " + (lines + line_count));
					}
					break;
				// Evaluates the condition from its first three non-empty tokens (left operand,
				// operator, right operand), with each operand resolved through xVar.getValue.
				case STATE_THEN_E:
					boolean condi_result = false;
				    
					condition = condition.trim(); //No space
					
					if (condition.contains("\n"))
						line_count++;
					
				    condition = condition.replace("\n", ""); //Remove LF
				    condition = condition.replace("\t", ""); //Remove Tabs
				    condition.split(" ");
				    
				    String varleft = null;
				    String condi = null;
				    String varRight = null;
				    
				    //For Strong String
				    String varleft_eval = null;
				    String varRight_eval = null;
				    
				    
				    
					List<String> condi_list = split_var_parameter(condition);
					
					if (condi_list.size() >=3 ) //Normal string
					{
						for (int ss=0;ss<condi_list.size();ss++)
						{
							String string_element = condi_list.get(ss);
							if (string_element.length() == 0) continue; //Miss space
							
							if (varleft == null) //6
								varleft = condi_list.get(ss);
							else if (condi == null) //>
								condi = condi_list.get(ss);
							else if (varRight == null) //Last or 1
								varRight = condi_list.get(ss);
						}
						if (debug_eval_flow_if) Log.v("COMPARE","Compare " + varleft_eval + " " + condi + " " + varRight_eval);
						
						varleft_eval = xVar.getInstance().getValue(varleft);
						varRight_eval = xVar.getInstance().getValue(varRight);
						
						if (debug_eval_flow_if) Log.v("COMPARE","After " + varleft_eval + " " + condi + " " + varRight_eval);
	
						condi_result = false;
						
						// = compares the resolved texts exactly. The other operators parse both
						// values as ints, and a value that is not a number leaves the result
						// false.
						if (condi.compareTo("=")==0)
						{
							if (varleft_eval.compareTo(varRight_eval)==0)
								condi_result = true;
						}else if (varleft_eval != null && varRight_eval !=null)
						{
							try
							{
								int intlef = Integer.parseInt(varleft_eval);
								int intright = Integer.parseInt(varRight_eval);
								
								if (debug_eval_flow_if) Log.v("EVAL","Compare " + intlef + " " + condi + " " + intright);
								
								//>=
								if (condi.compareTo(">=")==0)
								{
									if (intlef >= intright)
										condi_result = true;
								}
								
								if (condi.compareTo("<=")==0)
								{
									if (intlef <= intright)
										condi_result = true;
								}
								
								if (condi.compareTo(">")==0)
								{
									if (intlef > intright)
										condi_result = true;
								}
								if (condi.compareTo("<")==0)
								{
									if (intlef < intright)
										condi_result = true;
								}
								
							}catch(Exception ex)
							{
								Log.v("X", Log.getStackTraceString(ex));
							}
							
						}
						
						
						
					}
					else
					{
						// Fewer than three tokens is reported with the line number of the
						// condition.
						EngineX.getInstance().GetDriver(instance_id).ShowError("At line " + (lines + line_count));
						break;
					}
					
					// Picks the branch. block_ret offsets and if_endif_block both start right
					// after Then, so the offsets apply directly. For the body "\nA\nElse\nB\n",
					// Else is at 3 and EndIf at 10: true gives "\nA\n", and false gives
					// substring(7,10) = "\nB\n", where 4 is the length of Else.
					if (condi_result) //Check true
					{
							stg = STATE_PASER_E.STATE_PROCESS_THEN_E; //True
							if (debug_eval_flow_if) Log.v("EVAL"," True -> eval. [ " + condition + " ] else=" +block_ret.index_of_else);
							
							//Keep only the part before else
							if (block_ret.index_of_else >=0)
							{
								if_endif_block = if_endif_block.substring(0,block_ret.index_of_else);
								if (debug_eval_flow_if) Log.v("EVAL"," Block If.[ " + if_endif_block.replace(" ", "_") + " ] no else");
							}
							else
							{
								if (debug_eval_flow_if) Log.v("EVAL","if_endif_block = [ " + if_endif_block + "]");
							}
					}
					else
						{
							if (block_ret.index_of_else == -1) //Not found else
							{
								stg = STATE_PASER_E.STATE_FIND_E; //Next
								// Skips the whole block; the loop's increment lands just past
								// EndIf.
								i= save_block_endif; //go to endif
								
								
								if (debug_eval_flow_if) Log.v("EVAL"," False -> no else block [ " + condition + " ].");
							}
							else
							{
								stg = STATE_PASER_E.STATE_PROCESS_ELSE_E; //False
								if (debug_eval_flow_if) Log.v("EVAL"," False -> eval.[ " + condition + " ]");
								if_endif_block = if_endif_block.substring(block_ret.index_of_else+4,block_ret.index_of_endif); 
								
								if (debug_eval_flow_if) Log.v("Eval"," Block Else.[ " + if_endif_block.replace(" ","_") + " ]");
							}
						}
					break;
				// Looks for the start of a statement at i. Spaces are skipped, ';' starts a
				// comment that runs to the end of the line, a var or if prefix in three casings
				// starts those states, and anything else goes to Action.
				case STATE_FIND_E:
					str2 = str.substring(i, i+1);
					
					
					
					rest = str.substring(i);
					
					if (str2.compareTo(" ") == 0)
					{
						//Sapce Ignore it
						
					}else
					if (str2.compareTo(";") == 0)
					{
						//Comment, skip to end of line
						int posqua = rest.indexOf('\n');
						if (posqua < 0) posqua = rest.length();
						// Lands on the newline, which the loop then steps over, so the newline is
						// counted here.
						i=i+posqua;
						line_count++;
					}else
					if (str2.compareTo("\n") == 0)
					{
						line_count++;
					}
					else
					if (rest.startsWith("var") ||  rest.startsWith("Var") || rest.startsWith("VAR") ) 
					{
						stg = STATE_PASER_E.NEXT_SPACE_BAR_E;
						save_stg = STATE_PASER_E.STATE_VAR_E;
						// Moves to the r of var; the loop's increment then reaches the character
						// after it.
						i=i+2;
					} else 
					if (rest.startsWith("if") || rest.startsWith("If") || rest.startsWith("IF") ) 
					{
						stg = STATE_PASER_E.NEXT_SPACE_BAR_E;
						save_stg = STATE_PASER_E.STATE_IF_E;
						block_ret = null;
						save_block_endif = -1;
						// Moves to the f of if, as in the var case.
						i++; //Add if Length
					}
					else{
						//Check Next word is actions;
						int[] aerror = Action.getInstance().Act(rest);
						//Error of actions
						if (aerror[0]>=0)
						{
		
							i=i+aerror[0];
							if (aerror[1] == 0)
							{
								stg = STATE_PASER_E.STATE_FIND_E;
							}else
							{
								stg = STATE_PASER_E.NEXT_ACTION_PARAMETER;
								save_stg = STATE_PASER_E.STATE_PARAMETER_E;
							}
							
						}else
						{
								// The state is left unchanged, so scanning continues with the next
								// character.
								EngineX.getInstance().GetDriver(instance_id).ShowError("At line " + (line_count + lines) + " " + rest);
								Log.v("EVAL","Error action " + rest);
							
						}
					}
					
					break;
				// Takes the rest of the line as the parameter list, whose token count must equal
				// Action's NeedArgv. The action receives the values resolved through xVar and the
				// raw tokens side by side.
				case STATE_PARAMETER_E: //Find end of param and return point
					
					str2 = str.substring(i);
					int pos_pms = str2.indexOf("\n");
					String pms = null;
					// A newline at 0 (an empty line) takes the whole remaining text instead.
					if (pos_pms > 0)
					{
						line_count++;
						pms = str.substring(i, i+pos_pms);
					}else
					{
						pms = str2;
					}
					
					if (pms!=null)
					{
						if (debug_eval_flow_if) Log.v("PARAM","pms=" + pms + " LINE =" + (line_count + lines));
						
						List<String> strex2 = split_var_parameter(pms);
						for (int ztz=0;ztz<strex2.size();ztz++) if (debug_eval_flow_if) Log.v("PARAM","i=" + ztz + " = " + strex2.get(ztz));
						
						if (Action.getInstance().NeedArgv == strex2.size())
						{
							String[] tovalue = new String[strex2.size()];
							String[] pm2 = new String[strex2.size()];
							for (int rzt=0;rzt<strex2.size();rzt++)
							{
								String p = strex2.get(rzt);
								pm2[rzt] =  p;
								tovalue[rzt] = xVar.getInstance().getValue(p);
								
							}
							//Action exec par list
							if (Action.getInstance().ACTION(instance_id,tovalue, pm2))
							{
								
								// Moves to the newline so the loop steps past it; line_count has
								// already counted it.
								i=i+pos_pms;
								stg = STATE_PASER_E.STATE_FIND_E;
							}else
							{
								
								// A failed action stops this instance, including any enclosing
								// Evals.
								isBreakParser[instance_id] = true; //Stop
							}
						}
						else
						{
							if (debug_eval_flow_if) Log.v("EVAL","Param count error " + str2 + "NeedArgv=" + Action.getInstance().NeedArgv + " pm=" + strex2.size());
							EngineX.getInstance().GetDriver(instance_id).ShowError("At line " + (line_count + lines) + " " + pms);
							i=i+pos_pms;
							stg = STATE_PASER_E.STATE_FIND_E;
						}
						
					}
					
					break;
				}
			}
		}catch(Exception ex)
		{
			// Any exception, such as an index past the text or a division by zero, ends this call
			// and is reported with the current line. count_eval_recursive is still lowered
			// afterwards.
			Log.v("X", Log.getStackTraceString(ex));
			if (EngineX.getInstance().GetDriver(instance_id) != null) EngineX.getInstance().GetDriver(instance_id).ShowError("At line " + (line_count + lines));
		}
		count_eval_recursive--;
	}
	
	/**
	 * Returns the position of "If ", "if " or "IF ", trying them in that order and checking only
	 * the first hit of each, or -1 if none is found. A hit right after 'D' or 'd' is passed over,
	 * so a line such as "EndIf " does not count as an opening.
	 */
	private int findIF(String data){
		
		int block_if = data.indexOf("If ");
	
		if (block_if > 0 )
		{
			if ((data.charAt(block_if-1) != 'D' && data.charAt(block_if-1) != 'd'))
				return block_if;
		}else
		if (block_if == 0)
			return block_if;
		
		//Check IF in Word
		
		block_if = data.indexOf("if ");
	
		if (block_if > 0 )
		{
			if ((data.charAt(block_if-1) != 'D' && data.charAt(block_if-1) != 'd'))
				return block_if;
		}else
		if (block_if == 0)
			return block_if;
		
		block_if = data.indexOf("IF ");
		
		if (block_if > 0 )
		{
			if ((data.charAt(block_if-1) != 'D' && data.charAt(block_if-1) != 'd'))
				return block_if;
		}else
		if (block_if == 0)
			return block_if;
		return -1;
	}
	
	/**
	 * Returns the first index of Then, then or THEN, trying the casings in that order, so a later
	 * casing is used only when the earlier ones are absent; returns -1 if none is found.
	 */
	private int findThen(String data){
		int block_then = data.indexOf("Then");
		if (block_then >=0)
			return block_then;
		
		block_then = data.indexOf("then");
		if (block_then >=0)
			return block_then;
		block_then = data.indexOf("THEN");
		if (block_then >=0)
			return block_then;
		return -1;
	}
	
	/**
	 * Normalizes three casings to ELSE. All of them have four letters, so the index found is also
	 * valid in the original text.
	 */
	private int findElse(String data){
		String data2 = data.replace("else", "ELSE");
		data2 = data2.replace("Else", "ELSE");
		data2 = data2.replace("ElsE", "ELSE");
		
		
		int block_else = data2.indexOf("ELSE");
		if (block_else >=0)
			return block_else;
		
		return -1;
	}
		
	/**
	 * The same normalization for EndIf. All casings have five letters, so the index maps back
	 * unchanged.
	 */
	private int findEndIF(String data){
		String data2 = data.replace("endif", "ENDIF");
		data2 = data2.replace("Endif", "ENDIF");
		data2 = data2.replace("EndIf", "ENDIF");
		
		
		int block_endif = data2.indexOf("ENDIF");
		if (block_endif >=0)
			return block_endif;
	
		return -1;
	}
	
	/**
	 * Finds the Else and EndIf that match an opening if, given the text after its Then. The depth
	 * starts at 1: a line with an if raises it, and otherwise a line with an EndIf lowers it. An
	 * Else seen at depth 1 is recorded, and the first EndIf that brings the depth to 0 ends the
	 * scan.
	 */
	private recursive_return findEndIfBlock(String data)
	{
		String [] line_point = data.split("\n"); //Line
		recursive_return ret = new recursive_return();
		ret.index_of_endif = -1;
		ret.index_of_else = -1;
		int pos = 0;
		int if_count = 1; //First Found
		for (int i=0;i<line_point.length;i++)
		{
			String line = line_point[i];
			int i_if = findIF(line);
			int i_else = findElse(line);
			int i_endif = findEndIF(line);
			if (i_if>=0) 
				if_count++;
			else
				if ( i_endif >=0)
					if_count--;
			
			if (if_count == 1 && i_else>=0)
			{
				ret.index_of_else = pos+i_else;
			}
			
			if (if_count == 0)
			{
				if (i_else>=0)
				{
					ret.index_of_else = pos+i_else;
				}
				else if (i_endif>=0)
				{
					ret.index_of_endif = pos+i_endif;
					return ret;
				}
			}
			// +1 for the newline that split removed.
			pos = pos+ line_point[i].length()+1; //For LF
		}
		return ret;
	}
	
	/**
	 * Returns true when the first non-space character of str equals find, and false for an empty
	 * or all-space string.
	 */
	private boolean start_with(String str,char find)
	{
		for (int i=0;i<str.length();i++)
		{
			if (find == str.charAt(i))
				return true;
			else if (str.charAt(i)==' ')
			{
				
			}else
				return false;
		}
		return false;
	}
	
	//For Parameter and condition return 
	private List<String> split_var_parameter(String data)
	{
		// Splits text into tokens at spaces outside double quotes, keeps the quotes in the tokens,
		// and stops at the first newline. A run of spaces closes only one token, but a leading
		// space adds an empty token, so " a  > 1" gives "", a, >, 1.
		List<String> retmp = new ArrayList<String>();
		boolean is_string = false;
		String buf = new String();
		boolean was_space = false;
		for (int i=0;i<data.length();i++)
		{
			String c = "";
			c += data.charAt(i);
			
			
			if (c.compareTo("\n")==0) break;
			
			else
			if (c.compareTo(" ")==0 && !is_string) //White space
			{
				if (!was_space)
				{
					retmp.add(buf); //Add buffer to list
					buf = new String();
				}
				
							was_space = true;
							
			}
			
			else if (c.compareToIgnoreCase("\"")==0) //Quat String
			{
				buf += c;
				if (!is_string) //Start Quat
				{
					is_string = true;
				}
				
				else if (is_string) //End String
				{
					is_string = false;
					
				}
			}else
			{
				was_space = false;
				buf += c;
			}
			
		}
		
		// Adds the last token. A trailing space leaves buf empty, so nothing extra is added.
		if (buf.length()>0)
			retmp.add(buf);
		
		if (debug_eval_flow_if) 
		for (int i=0;i<retmp.size();i++)
			Log.v("EVAL",i + "=" + retmp.get(i));
		
		return retmp;
	}
	
	/**
	 * Holder class: the JVM creates the single Evaluate when getInstance first touches it.
	 */
	private static class staticEvaluate
	{
		private final static Evaluate instance = new Evaluate();
	}
	
	public static Evaluate getInstance()
	{
		return staticEvaluate.instance;
	}
	
	public void Init()
	{
		// Room for instance ids 0 to 3. All flags start false, and calling Init again clears them.
		isBreakParser = new boolean[4];
		SyntaxError = new boolean[4];
	}
	
	public boolean ParserValue(String str)
	{
		// Accepts any string.
		return true;
	}
	
}
