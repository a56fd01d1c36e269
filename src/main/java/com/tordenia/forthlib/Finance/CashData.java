/*
 * Records each coin or bill that a cash sale takes in or pays back as one entry of direction, kind
 * and face value, and counts matching entries on request. add logs money received and add_refund
 * logs money refunded. Payment reads the counts through GetCount.
 */
package com.tordenia.forthlib.Finance;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CashData
{
     private List<counterBillCoin> cbillcoin;

     public CashData()
     {
    		cbillcoin = new ArrayList<counterBillCoin>();
    		cbillcoin.clear();
     }

     /**
      * One call may log a coin and a bill together; zero or negative values are skipped.
      */
     public void add(int coin_value,int bill_value)
     {
    		if (coin_value > 0)
    		{
    		      counterBillCoin c = new counterBillCoin(1,1,coin_value);
                  cbillcoin.add(c);
    		}

    		if (bill_value > 0)
    		{
    			  counterBillCoin c = new counterBillCoin(1,2,bill_value);
    			  cbillcoin.add(c);
    		}
            printdebug();
     }

     public  void add_refund(int coin_value,int bill_value)
     {
            if (coin_value > 0)
            {
                  counterBillCoin c = new counterBillCoin(2,1,coin_value);
                  cbillcoin.add(c);
            }

            if (bill_value > 0)
            {
                  counterBillCoin c = new counterBillCoin(2,2,bill_value);
                  cbillcoin.add(c);
            }
            printdebug();
     }

     /**
      * Counts entries that match all three fields, using the codes noted on counterBillCoin;
      * GetCount(1,2,100) counts the 100 bills received.
      */
     public int GetCount(int dir,int type,int value)
     {
            int v=0;
            for(int i=0;i<cbillcoin.size();i++)
            {
                  counterBillCoin check = cbillcoin.get(i);
                  if ((check.recv == dir) && (check.type == type) && check.value == value)
                  {
                        v++;
                  }
            }

            return v;
     }

    public void printdebug()
    {
        Log.v("Cash","=====================================");
        for(int i=0;i<cbillcoin.size();i++)
        {
                  counterBillCoin check = cbillcoin.get(i);
                  Log.v("Cash","Dir="+check.recv+" Type="+check.type+" value="+check.value);
        }
    }

    /**
     * Inner, non-static class, so each entry holds a reference to its CashData.
     */
    class counterBillCoin
    {
        public counterBillCoin(int r,int t,int v)
        {
            recv =r;
            type = t;
            value = v;
        }

        private int recv;   //1=RECV 2=REFUND
        private int type;   //1=coin 2=bill
        private int value;
    }


}
