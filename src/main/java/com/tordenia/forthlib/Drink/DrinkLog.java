/*
 * Gathers one drink sale into a drinkdatas record and renders it as JSON through Gson. The
 * constructor stamps the current local time. addRecipe, addPaymentData and addDrinkResult then
 * fill the product, payment and outcome fields in any order. toString serializes whatever is set
 * at that moment.
 */
package com.tordenia.forthlib.Drink;

import com.tordenia.forthlib.Finance.Payment;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DrinkLog 
{
	private drinkdatas data;
	public  DrinkLog()
	{
		data = new drinkdatas();
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		data.date = dateFormat.format(d); 
	}
	
	public  void addPaymentData(Payment pm,float ext)
	{
		// With a null payment nothing is recorded, extra included; payment types other than cash
		// and QR keep only extra.
		if (pm != null)
		{
			if(pm.get_paytype() == Payment.PAYMENT_TYPE_ENUM.CASH_TYPE_E)
			{
				data.paymethod = "cash";
				// The cash detail lists slash-separated counts for coin values 1, 2, 5 and 10,
				// then bill values 20, 50, 100 and 500, then refunded coins of 1 to 10.
				data.paydata = "InsertCoin["+pm.getCoinInsertCount(1,1)+"/"+pm.getCoinInsertCount(1,2)+"/"+pm.getCoinInsertCount(1,5)+"/"+pm.getCoinInsertCount(1,10)+"/";
				data.paydata = data.paydata + " InsertBill["+pm.getCoinInsertCount(2,20)+"/"+pm.getCoinInsertCount(2,50)+"/"+pm.getCoinInsertCount(2,100)+"/"+pm.getCoinInsertCount(2,500)+"/";
				data.paydata = data.paydata + " RefundCoin["+pm.getCoinRefundCount(1,1)+"/"+pm.getCoinRefundCount(1,2)+"/"+pm.getCoinRefundCount(1,5)+"/"+pm.getCoinRefundCount(1,10)+"/";
			}else if (pm.get_paytype() == Payment.PAYMENT_TYPE_ENUM.QR_CODE_KBANK_TYPE_E)
			{
				data.paymethod = "QRCode";
				data.paydata = "ref="+pm.getRefID();
			}
		
			data.extra = ext;
		}
	}
	
	public void addRecipe(Recipe.recipes recipe, int idx, int userSugarID,boolean shot)
	{
		data.drinkname = recipe.otherName;
		data.drinkcode = idx;
		data.UserSugarID = userSugarID;
		data.addshot = shot;
		 
		data.price = recipe.cashPrice;
		// Each addRecipe call draws a fresh order number.
		data.orderNumber = common.GenerateOrderNumber();
	}
	
	public void addDrinkResult(String result)
	{
		data.drinkresult = result;
	}
	
	@Override
	public String toString()
	{
		GsonBuilder gb = new GsonBuilder();
        Type vtype = new TypeToken<drinkdatas>() {}.getType();
        String json = gb.create().toJson(data,vtype);
      
		return json;
	}
}
