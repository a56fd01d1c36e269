/*
 * Describes one purchase: how it is paid, the amount, product, slot and discount. It also holds a
 * data object whose type depends on the payment type. Cash payments carry a CashData whose counts
 * the getters read, and KBank QR payments carry a reference string. Getters called for another
 * payment type return 0 or an empty string instead of casting.
 */
package com.tordenia.forthlib.Finance;

import android.util.Log;

public class Payment 
{
   
   public enum PAYMENT_TYPE_ENUM
   {  
	  NO_IS_FREE_E,
	  CASH_TYPE_E,
	  QR_CODE_KBANK_TYPE_E,
	  FACE_PAY_TYPEe,   
   };
      
   private PAYMENT_TYPE_ENUM  paytype;
   private int                 slot;
   private int 				   amount;
   private String               product_code;
   private int					discount;
   
   
   private Object			   data;
   private String 			MenuData=null;
   private String              payment_qr_via="";
   
   public boolean 			WasSent=false;
     
   public int  get_amount()
   {
	    return amount;
   }
   
   public String get_product_code()
   {
	   return product_code;
   }
   
   public void set_discount(int d)
   {
	    discount = d;
   }
   
   public int get_discount()
   {
	   return discount;
   }
   public void SetSlotID(int s)
   {
	   slot =s;
   }
   public int  get_slot()
   {
	    return slot;
   }
   public PAYMENT_TYPE_ENUM get_paytype()
   {
	   return paytype;
   }
   
   public  void SetProductCode(String s)
   {
	   product_code = s;
   }
   
   public Payment(PAYMENT_TYPE_ENUM type,int amound,String product_code,int discount,int slot)
   {
	   paytype = type;
	   this.amount = amound;
	   this.product_code=product_code;
       this.discount = discount;
       this.slot = slot;
       
       // Only the QR type sets the via code; every other type keeps the empty default.
       if(type == PAYMENT_TYPE_ENUM.QR_CODE_KBANK_TYPE_E)
       {
    	   payment_qr_via = "KBA";
       }
   }
   

   /**
    * passData must be a CashData for the cash type and a String for the QR type, since it is cast
    * to that type here and in the getters. Other types store it unchecked.
    */
   public Payment(PAYMENT_TYPE_ENUM type,Object passData,int passamount)
   {
	   paytype = type;
	   data    = passData;
	   amount = passamount;
	   if(type == PAYMENT_TYPE_ENUM.CASH_TYPE_E)
	   {
			CashData bc = (CashData) data;
			Log.v("Payment","Pay with cash.");
			bc.printdebug();
			
			// These logs pass 1 for coins and 2 for bills as the type, so getCoinInsertCount(2,20)
			// counts 20 bills inserted.
			Log.v("Payment","Cash insert coin "+getCoinInsertCount(1,1)+"/"+getCoinInsertCount(1,5)+"/"+getCoinInsertCount(1,10)+"/");
			Log.v("Payment","Cash insert bill "+getCoinInsertCount(2,20)+"/"+getCoinInsertCount(2,50)+"/"+getCoinInsertCount(2,100)+"/");
			Log.v("Payment"," Cash refund coin "+getCoinRefundCount(1,1)+"/"+getCoinRefundCount(1,5)+"/"+getCoinRefundCount(1,10)+"/");
	   }else if(paytype == PAYMENT_TYPE_ENUM.QR_CODE_KBANK_TYPE_E)
	   {
		    String ref = (String) data;
		    Log.v("Payment","Ref = "+ref);
	   }
   }
   
   
   
   public void SetMenuData(String data)
   {
	  MenuData = data; 
	  Log.v("PAY","Set data "+MenuData);
   }
   
   public String get_menu_data()
   {
	   return MenuData;
   }
   
   public String get_payment_qr_via()
   {
	   return this.payment_qr_via;
   }
   
   
   public String getRefID()
   {
	   if(paytype == PAYMENT_TYPE_ENUM.QR_CODE_KBANK_TYPE_E)
	   {
		   String ref = (String) data;
		   return ref;
	   }
	   return "";
   }
   /**
    * type is 1 for a coin or 2 for a bill, and coin is the face value; direction 1 selects
    * received entries and 2 selects refunded ones.
    */
   public int getCoinInsertCount(int type,int coin)
   {
	   if(paytype == PAYMENT_TYPE_ENUM.CASH_TYPE_E)
	   {
	      return ((CashData)data).GetCount(1,type,coin);
	   }
	   return 0;
   }

   public int getCoinRefundCount(int type,int coin)
   {
       if(paytype == PAYMENT_TYPE_ENUM.CASH_TYPE_E)
       {
           return ((CashData)data).GetCount(2,type,coin);
       }
       return 0;
   }
}
