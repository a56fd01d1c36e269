/*
 * Holds one drink-log entry in two forms: the database id with its stored text, and the decoded
 * fields whose SerializedName keys give the JSON names. toStruct parses the stored text back into
 * a new object with Gson, so value must hold that JSON.
 */
package com.tordenia.forthlib.Drink;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class drinkdatas 
{
	/**
	 * id and value have no annotation, but Gson still writes them: id as 0 when unset, and value
	 * is dropped while it is null.
	 */
	private int 	id;
	private String 	value;
	
	@SerializedName("code")
	public int	    drinkcode;
	
	@SerializedName("name")
	public String   drinkname;
	
	@SerializedName("paydata")
	public String 	paydata;
	
	@SerializedName("paymethod")
	public String 	paymethod;
	
	@SerializedName("price")
	public float    price;
	
	@SerializedName("ice")
	public int      IceID;
	
	@SerializedName("sugar")
	public int      SugarType;
	
	@SerializedName("sugarSel")
	public int      UserSugarID;
	
	@SerializedName("shot")
	public boolean  addshot;
	
	
	@SerializedName("result")
	public String   drinkresult;
	
	@SerializedName("datetime")
	public String 	date;
	
	@SerializedName("extra")
	public float   	extra;
	
	@SerializedName("orderNumber")
	public String   orderNumber;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public void setValue(String dv) {
		this.value = dv;
	}

	public String getValue() {
		return this.value;
	}
	
	/**
	 * Returns a new object without this one's id and value; a null value yields null.
	 */
	public drinkdatas toStruct()
	{
		GsonBuilder gb = new GsonBuilder();
        Type vtype = new TypeToken<drinkdatas>() {}.getType();
        drinkdatas d = gb.create().fromJson(value,vtype);
        return d;
	}
}
