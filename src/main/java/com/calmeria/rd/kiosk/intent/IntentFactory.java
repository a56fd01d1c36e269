/*
 * Builds the IntentFilter objects that kiosk components register their broadcast receivers with.
 * Each factory method adds a fixed list of action strings to a new filter and returns it. Several
 * methods also write IntentCore.OWN, a static shared by every caller, so the value left there
 * comes from whichever of those methods ran last. The two methods that take a Context also pass it
 * to IntentCore.setCTX. The chain and XCoin filters build one action from a caller-supplied
 * suffix, so each filter matches only the mux channel named by that suffix.
 */
package com.calmeria.rd.kiosk.intent;

import android.content.Context;
import android.content.IntentFilter;

public class IntentFactory {
	
	/**
	 * Stores the Context and the caller's own tag in IntentCore before building the filter, so
	 * later IntentCore users see this peer's identity. The filter matches the net event, ok/error
	 * and string/int variable actions, plus the account and pay reply actions.
	 */
	public final static  IntentFilter CreateIntentFilterForNetPeer(String own, Context ctx)
	{
		IntentCore.setCTX(ctx);
		IntentCore.OWN = own;
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.event");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.ok");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.error");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.var.str");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.var.int");
		
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.reply.account.info");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.reply.pay.info");
		
		return mIntentFilter;
		
	}

    /**
     * Sets the shared Context and fixes OWN to "JXML", then delegates to the no-argument overload,
     * so both overloads return the same action set.
     */
    public static IntentFilter CreateIntentFilterForJXML(Context ctx)
    {
        IntentCore.setCTX(ctx);
        IntentCore.OWN = "JXML";
        return CreateIntentFilterForJXML();
    }


	/**
	 * Leaves IntentCore untouched, so calling this overload directly keeps whatever OWN and
	 * Context an earlier call stored.
	 */
	public static IntentFilter CreateIntentFilterForJXML()
	{
		IntentFilter mIntentFilter = new IntentFilter();
		
		mIntentFilter.addAction("com.zalvoLia.eventtag.addeventtag");
		mIntentFilter.addAction("com.zalvoLia.eventtag.evalute");
		
		
		
		mIntentFilter.addAction("com.zalvoLia.var.module.brew");
		mIntentFilter.addAction("com.zalvoLia.var.module.brew.update");

		
		return mIntentFilter;
	}
	
	
/**
 * Overwrites OWN with "NC" but, unlike the Context-taking methods, does not set a Context. The
 * filter covers the net core's control, command, alarm, payment and account requests.
 */
public static IntentFilter CreateIntentFilterForNetCore()
	{
		IntentCore.OWN = "NC";
		IntentFilter mIntentFilter = new IntentFilter();
		
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.kill");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.var");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.start");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.start.test");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.log.save");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.log");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.upgrade");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.syscall");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.clr.reboot");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.open");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.alarm");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.alarm.clear");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.error");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.get.account.info");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.get.pay.info");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.pay");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.open");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.service.status");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.problem");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.get.account.extra");
        mIntentFilter.addAction("com.calmeria.rd.kiosk.net.add.data");
		return mIntentFilter;
	}

/**
 * Touches no shared state and matches the five mdbcontrol coin, coin vending, change, pay and open
 * actions.
 */
public static IntentFilter CreateIntentFilterForCoinBill()
{
	IntentFilter mIntentFilter = new IntentFilter();
	mIntentFilter.addAction("com.tordenia.forthlib.mdbcontrol.action.coin");
	mIntentFilter.addAction("com.tordenia.forthlib.mdbcontrol.action.coin.vending");
	mIntentFilter.addAction("com.tordenia.forthlib.mdbcontrol.action.change");
	mIntentFilter.addAction("com.tordenia.forthlib.mdbcontrol.action.pay");
	mIntentFilter.addAction("com.tordenia.forthlib.mdbcontrol.action.open");
	return mIntentFilter;
}


	
/**
 * Does not change OWN. The filter combines device manager commands, the seven chain mux receive
 * channels listed below, upgrade progress, coffee status, material and box id actions, a net
 * firmware command and three taoslave requests.
 */
public static IntentFilter CreateIntentFilterForBrewMachine()
{
	IntentFilter mIntentFilter = new IntentFilter();
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.machine");
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.make.drinkv1");
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.test");
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.prepare.drink");
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.upgrade.now");
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.topping.update");
	mIntentFilter.addAction("com.zalvoLia.var.global");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.ICE");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.BREW");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.ACH");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.WSC");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.ICEC");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.BREWC");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.BD1");


	mIntentFilter.addAction("com.calmeria.rd.kiosk.net.upgrade.progress");
	mIntentFilter.addAction("com.tordenia.coffeemain.devicemanager.netcore.result");
	mIntentFilter.addAction("com.tordenia.coffeemain.coffee.status");
	
	mIntentFilter.addAction("com.tordenia.coffeemain.material.block");
	mIntentFilter.addAction("com.tordenia.coffeemain.my.boxid");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.net.fwcmd");
	
	mIntentFilter.addAction("com.forthrd.taoslave.req.material");
	mIntentFilter.addAction("com.forthrd.taoslave.req.makedrink");
	mIntentFilter.addAction("com.forthrd.taoslave.req.pickup");



	return mIntentFilter;
}




/**
 * Matches the three mainxml vending-access and cassette actions and leaves IntentCore unchanged.
 */
public static IntentFilter CreateIntentFilterForNativeUI()
{
	IntentFilter mIntentFilter = new IntentFilter();
	mIntentFilter.addAction("com.tordenia.coffeemain.mainxml.action.vendingaccess");
	mIntentFilter.addAction("com.tordenia.coffeemain.mainxml.cassette.coin.in");
	mIntentFilter.addAction("com.tordenia.coffeemain.mainxml.cassette.removed");
	
	return mIntentFilter;
}




/**
 * Example: of_we "BREW" adds "...chain.mux.send.BREW", so this filter receives only sends
 * addressed to that channel, plus the chain start and kill2 actions. OWN becomes "CHAIN". A null
 * suffix produces an action ending in ".null", because string concatenation turns null into that
 * text.
 */
public static IntentFilter CreateIntentFilterForChain(String of_we)
{
	IntentCore.OWN = "CHAIN";
	IntentFilter mIntentFilter = new IntentFilter();
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.kill2");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.start");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.send." + of_we);
	
	return mIntentFilter;
}



/**
 * Listens on the mux receive channel named by of_we; for example, "ACH" gives
 * "...chain.mux.recv.ACH". It also matches XCoin start/kill, the int/str variable actions and the
 * chain coin actions, and sets OWN to "XCOIN".
 */
public static IntentFilter CreateIntentFilterForXCoin(String of_we)
{
	IntentCore.OWN = "XCOIN";
	IntentFilter mIntentFilter = new IntentFilter();
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.kill");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.start");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv." + of_we);

	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.int");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.str");
	
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.on");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.on.vending");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.standby");
	
	
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.change");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.pay");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.door.open");
	mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.cassette.clear");

	
	return mIntentFilter;
}

}
