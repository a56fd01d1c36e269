/*
 * Holds the action strings and helper calls that the kiosk code uses to reach other apps and
 * services through Android broadcasts and explicit service starts. Each Send, Reply or Bootup
 * method builds a new Intent. It sets either one of the constant actions below or an action the
 * caller supplies, packs its arguments as named extras, and hands the Intent to the shared static
 * Context. That Context is kept in CTX and must be set through setCTX before any sender runs,
 * because every sender and boot method dereferences it. The static mode field chooses which
 * package receives the permit broadcast and which package the network services in Bootup come
 * from. A few high-rate senders log only every Nth call, counted in the public counters.
 */
package com.calmeria.rd.kiosk.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

public class IntentCore
{

	/**
	 * TAG joins "IC" with this value to give "IC07". The log calls below write the literal "/IC07"
	 * after OWN rather than reading TAG.
	 */
	public static final String Version = "07";
	public static final String TAG = "IC" + Version;
	/**
	 * Every sendBroadcast, startService and stopService call goes through this one static Context.
	 * It stays null until setCTX runs, so calling any sender before that throws
	 * NullPointerException.
	 */
	private static Context CTX;

	/**
	 * Prefix for every log tag in this class, except the chain receive log. An OWN of "KIOSK"
	 * gives the tag "KIOSK/IC07". It stays "UNK" until a caller assigns its own name.
	 */
	public static String OWN = "UNK";

	public static Context getCTX() {
		return CTX;
	}

	/**
	 * Replaces the shared Context for all later calls. The last call wins, and nothing in this
	 * class clears it.
	 */
	public static void setCTX(Context ctx) {
		CTX = ctx;
	}

	//BrewCore
	public static final String mBroadcastBrewActionMakeDrinkV1 =  "com.tordenia.coffeemain.devicemanager.make.drinkv1";
	/**
	 * Receivers match these action values exactly in their intent filters. Changing a string here
	 * stops delivery to any app that still filters on the old value.
	 */
	public static final String mBroadcastBrewActionPrepareDrink =  "com.tordenia.coffeemain.devicemanager.prepare.drink";
	public static final String mBroadcastBrewActionToppingUpdate =  "com.tordenia.coffeemain.devicemanager.topping.update";
	public static final String mBroadcastBrewActionMachine =  "com.tordenia.coffeemain.devicemanager.machine";
	public static final String mBroadcastBrewActionTest = "com.tordenia.coffeemain.devicemanager.test";
	public static final String mBroadcastBrewActionNetCoreEvent = "com.tordenia.coffeemain.devicemanager.netcore.result";
	public static final String mBroadcastBrewActionCoffeeStatus =  "com.tordenia.coffeemain.coffee.status";
	public static final String mBroadcastBrewActionMaterialBlock = "com.tordenia.coffeemain.material.block";
	public static final String mBroadcastBrewActionUpgradeNow =  "com.tordenia.coffeemain.devicemanager.upgrade.now";
	public static final String mBroadcastBrewActionMyBoxID = "com.tordenia.coffeemain.my.boxid";

	//MainXML
	public static final String mBroadcastNativeUIActionVendingAccess = "com.tordenia.coffeemain.mainxml.action.vendingaccess";
	public static final String mBroadcastNativeUICassetteCoinIn = "com.tordenia.coffeemain.mainxml.cassette.coin.in";
	public static final String mBroadcastNativeUICassetteRemoved = "com.tordenia.coffeemain.mainxml.cassette.removed";

	//CoinBillService
	public static final String mBroadcastCoinBillActionOpen =  "com.tordenia.forthlib.mdbcontrol.action.open";
	public static final String mBroadcastCoinBillActionCoinVending =  "com.tordenia.forthlib.mdbcontrol.action.coin.vending";
	public static final String mBroadcastCoinBillActionPay =  "com.tordenia.forthlib.mdbcontrol.action.pay";
	public static final String mBroadcastCoinBillActionChange =  "com.tordenia.forthlib.mdbcontrol.action.change";
	public static final String mBroadcastCoinBillActionCoin =  "com.tordenia.forthlib.mdbcontrol.action.coin";

	//JXMLCore
	public static final String mBroadcastJXMLAddEventTag = "com.zalvoLia.eventtag.addeventtag";
	/**
	 * The value is spelled "evalute". Receivers must filter on it exactly as written.
	 */
	public static final String mBroadcastJXMLEventEvalute = "com.zalvoLia.eventtag.evalute";
	public static final String mBroadcastJXMLVarModuleBrew =  "com.zalvoLia.var.module.brew";
	public static final String mBroadcastJXMLVarModuleBrewUpdate =  "com.zalvoLia.var.module.brew.update";
	public static final String mBroadcastJXMLVarGlobal =  "com.zalvoLia.var.global";

	//KioskCore
	public static final String mStartServiceShutterAction = "com.calmeria.rd.module.shutter.action";
	public static final String mStartServiceShutterActionStart = "com.calmeria.rd.module.shutter.action.start";
	public static final String mStartServiceShutterActionTakePictureV1 = "com.calmeria.rd.module.shutter.action.takepicture.v1";
	public static final String mStartServiceShutterActionTakePictureV2 = "com.calmeria.rd.module.shutter.action.takepicture.v2";
	public static final String mComponentPackageShutter = "com.calmeria.rd.module.shutter";
	public static final String mComponentClassShutter = "com.calmeria.rd.module.shutter.ShutterService";

	/**
	 * Of this group, only the permit broadcast is limited to a single package, in SendPermit. The
	 * other actions here go to any receiver that filters on them.
	 */
	public static final String mBroadcastNetPermit = "com.calmeria.rd.kiosk.net.permit";
	public static final String mBroadcastEnableNewPermit = "com.calmeria.rd.kiosk.net.permit.new";
	public static final String mBroadcastNetRefill = "com.calmeria.rd.kiosk.net.refill";
	public static final String mBroadcastNetPay = "com.calmeria.rd.kiosk.net.pay";
	public static final String mBroadcastNetOpen = "com.calmeria.rd.kiosk.net.open";
	public static final String mBroadcastNetOpenService = "com.calmeria.rd.kiosk.net.open.service";
	public static final String mBroadcastNetProblem = "com.calmeria.rd.kiosk.net.problem";
	public static final String mBroadcastNetAddData = "com.calmeria.rd.kiosk.net.add.data";
	public static final String mBroadcastNetFwCmd = "com.calmeria.rd.kiosk.net.fwcmd";
	public static final String mBroadcastNetGetAccountInfo = "com.calmeria.rd.kiosk.net.get.account.info";
	public static final String mBroadcastNetGetAccountExtra = "com.calmeria.rd.kiosk.net.get.account.extra";
	public static final String mBroadcastNetReplyAccountInfo = "com.calmeria.rd.kiosk.net.reply.account.info";
	public static final String mBroadcastNetGetPayInfo = "com.calmeria.rd.kiosk.net.get.pay.info";
	public static final String mBroadcastNetReplyPayInfo = "com.calmeria.rd.kiosk.net.reply.pay.info";
	public static final String mBroadcastNetLog = "com.calmeria.rd.kiosk.net.log";
	public static final String mBroadcastNetAlarm = "com.calmeria.rd.kiosk.net.alarm";
	public static final String mBroadcastNetEvent = "com.calmeria.rd.kiosk.net.event";
	public static final String mBroadcastNetGetBoxId = "com.calmeria.rd.kiosk.get.boxid";

	/**
	 * SendSetErrorCode uses the error action. SendClearAlarm and SendClearAlarmWithErrorCode share
	 * the alarm.clear action and differ only by the extra ErrorCode extra.
	 */
	public static final String mBroadcastNetErrorCode = "com.calmeria.rd.kiosk.net.error";
	public static final String mBroadcastNetClearAlarm = "com.calmeria.rd.kiosk.net.alarm.clear";
	public static final String mBroadcastNetServiceStatus = "com.calmeria.rd.kiosk.net.service.status";
	public static final String mBroadcastKioskKill = "com.calmeria.rd.kiosk.net.kill";
	public static final String mBroadcastKioskStart = "com.calmeria.rd.kiosk.net.start";
	public static final String mBroadcastKioskStartTest = "com.calmeria.rd.kiosk.net.start.test";
	public static final String mBroadcastKioskUpgradeProgress = "com.calmeria.rd.kiosk.net.upgrade.progress";
	public static final String mBroadcastKioskVar = "com.calmeria.rd.kiosk.net.var";
	public static final String mBroadcastKioskActionVarStr = "com.calmeria.rd.kiosk.net.action.var.str";
	public static final String mBroadcastKioskActionVarInt = "com.calmeria.rd.kiosk.net.action.var.int";

	public static final String mBroadcastKioskActionError = "com.calmeria.rd.kiosk.net.action.error";
	public static final String mBroadcastKioskActionOk = "com.calmeria.rd.kiosk.net.action.ok";

	public static final String mBroadcastCmdSyscall = "com.calmeria.rd.kiosk.net.cmd.syscall";
	public static final String mBroadcastCmdUpgrade = "com.calmeria.rd.kiosk.net.cmd.upgrade";
	public static final String mBroadcastClrReboot= "com.calmeria.rd.kiosk.net.cmd.clr.reboot";

	public static final String mBroadcastKioskLogSave = "com.calmeria.rd.kiosk.log.save";

	/**
	 * The coffee.status action carries the SendTOPUPStatus payload. reserve.status is shared by
	 * SendCoffeeReserveStatus and SendCoffeeReserveSTR1. reserve.status2 is shared by
	 * SendCoffeeReserveStatus2, SendCoffeeReserveStatus3 and SendCoffeeReserve2STR1. Receivers
	 * therefore have to tell the forms apart by which extras are present.
	 */
	public static final String mBroadcastNetCoffeeStatus = "com.calmeria.rd.kiosk.net.coffee.status";
	public static final String mBroadcastNetCoffeeDisable = "com.calmeria.rd.kiosk.net.coffee.disable";
	public static final String mBroadcastNetCoffeeReserveStatus = "com.calmeria.rd.kiosk.net.coffee.reserve.status";
	public static final String mBroadcastNetCoffeeReserveStatus2 = "com.calmeria.rd.kiosk.net.coffee.reserve.status2";

	//VendingService
	public static final String mBroadcastVendingXCoinModuleStart = "com.calmeria.rd.kiosk.engine.vending.xcoin.start";
	public static final String mBroadcastVendingXCoinModuleKill = "com.calmeria.rd.kiosk.engine.vending.xcoin.kill";
	public static final String mBroadcastVendingXCoinModuleVarInt = "com.calmeria.rd.kiosk.engine.vending.xcoin.int";
	public static final String mBroadcastVendingXCoinModuleVarStr = "com.calmeria.rd.kiosk.engine.vending.xcoin.str";

	//ChainCore
	public static final String mBroadcastChainModuleStart = "com.calmeria.rd.kiosk.engine.chain.start";
	/**
	 * The kill value ends in "kill2" while the start value ends in "start". Listeners must
	 * register the exact string.
	 */
	public static final String mBroadcastChainModuleKill = "com.calmeria.rd.kiosk.engine.chain.kill2";
	/**
	 * Send and Recv are prefixes, not complete actions. The chain senders append "." and a suffix,
	 * so a receiver registers the full string, for example
	 * "com.calmeria.rd.kiosk.engine.chain.mux.send.CHAIN".
	 */
	public static final String mBroadcastChainModuleMuxSend = "com.calmeria.rd.kiosk.engine.chain.mux.send";
	public static final String mBroadcastChainModuleMuxRecv = "com.calmeria.rd.kiosk.engine.chain.mux.recv";

	//XCoin
	public static final String mBroadcastXCoinBillActionCoin = "com.calmeria.rd.kiosk.chain.coin.action.on";
	public static final String mBroadcastXCoinBillActionCoinVending = "com.calmeria.rd.kiosk.chain.coin.action.on.vending";
	public static final String mBroadcastXCoinBillActionDoorOpen = "com.calmeria.rd.kiosk.chain.coin.action.door.open";
	public static final String mBroadcastXCoinBillActionPay = "com.calmeria.rd.kiosk.chain.coin.action.pay";
	public static final String mBroadcastXCoinBillActionCoinStandBy = "com.calmeria.rd.kiosk.chain.coin.action.standby";
	public static final String mBroadcastXCoinBillActionCassetteClear = "com.calmeria.rd.kiosk.chain.coin.action.cassette.clear";
	public static final String mBroadcastXCoinBillActionChange = "com.calmeria.rd.kiosk.chain.coin.action.change";

	//TaoSlave
	public static final String mBroadcastTaoSlaveReqMakeDrink = "com.forthrd.taoslave.req.makedrink";
	public static final String mBroadcastTaoSlaveResMakeDrink = "com.forthrd.taoslave.res.makedrink";
	public static final String mBroadcastTaoSlaveReqPickup = "com.forthrd.taoslave.req.pickup";
	public static final String mBroadcastTaoSlaveResPickup = "com.forthrd.taoslave.res.pickup";
	public static final String mBroadcastTaoSlaveReqMaterial = "com.forthrd.taoslave.req.material";
	public static final String mBroadcastTaoSlaveReqDrinkResult = "com.forthrd.taoslave.req.drinkresult";

	public static final String mBroadcastTaoSlaveEvent = "com.forthrd.taoslave.event";
	public static final String mBroadcastTaoSlaveEventBrewStatus = "com.forthrd.taoslave.event.brewstatus";

	/**
	 * Counters for throttled logging, each incremented before its modulo test, so the first log
	 * appears on the Nth call: 100 for SendVarGlobalStr, 1000 for SendUpdateVar and 200 for each
	 * chain sender. They are plain static ints with no locking, so concurrent callers can lose
	 * increments. That only shifts which call logs. After Integer.MAX_VALUE calls the value wraps
	 * negative; Java's % keeps the sign, so multiples of N still give 0 and logging continues.
	 */
	public static int count_SendUpdateVar = 0;
	public static int count_IntentUpdateVar = 0;
	public static int count_SendVarGlobalStr = 0;
	public static int count_SendDlpCmd = 0;
	public static int count_RecvChainCmd = 0;
	public static int count_IntentVarGlobalStr = 0;

	/**
	 * Deployment variant. Bootup and SendPermit read it to choose package and class names.
	 */
	public enum KIOSK_MODE
	{
		KIOSK_MODE_ANDROID_CHINA,
		KIOSK_MODE_ANDROID_THAI
	}

	/**
	 * Defaults to THAI. Unless it is changed first, Bootup starts the network services from the
	 * engine package and SendPermit targets that package. Set it before either call, because both
	 * read it at call time.
	 */
	public static KIOSK_MODE mode = KIOSK_MODE.KIOSK_MODE_ANDROID_THAI;


	/**
	 * Passes the two status strings through unchanged as MachineStatus and QueueStatus on the
	 * brew-status event action.
	 */
	public static void SendEventBrewStatusToTaoSlave( String machine_status, String queue_status)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendEventBrewStatusToTaoSlave("+machine_status+","+queue_status+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveEventBrewStatus);
		intent.putExtra("MachineStatus",machine_status);
		intent.putExtra("QueueStatus",queue_status);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Pickup request carrying only OrderId. SendResponsePickUp answers on the paired res.pickup
	 * action with the same key plus Result.
	 */
	public static void SendRequestPickUp(String order_id)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendRequestPickUp("+order_id +")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveReqPickup);
		intent.putExtra("OrderId",order_id);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Response side of the pickup pair. Receivers match it to the request through the OrderId
	 * value.
	 */
	public static void SendResponsePickUp(String order_id , String result)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendResponsePickUp("+order_id +","+result+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveResPickup );
		intent.putExtra("OrderId",order_id);
		intent.putExtra("Result",result);
		CTX.sendBroadcast(intent);
	}


	/**
	 * Material event. Only the id is logged; the JSON body travels as the extra JSON but stays out
	 * of logcat.
	 */
	public static void SendEventMatToTaoSlave( String id , String json)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendEventTaoSlave("+id+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveEvent);
		intent.putExtra("Id",id);
		intent.putExtra("JSON",json);
		CTX.sendBroadcast(intent);
	}


	/**
	 * Logs twice before broadcasting, first without arguments and then with the order id.
	 * ProductCode and Topping are never logged.
	 */
	public static void SendOrderMakeDrink( String orderid, String productcode , String topping)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendOrderMakeDrink(...) "+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveReqMakeDrink );
		intent.putExtra("OrderId",orderid);
		intent.putExtra("ProductCode",productcode);
		intent.putExtra("Topping",topping);

		Log.d(OWN + "/IC07" , "IntentCore.SendOrderMakeDrink "+orderid +"\r\n");
		CTX.sendBroadcast(intent);
	}

	/**
	 * Pairs with SendOrderMakeDrink through OrderId. Result and Detail are free-form strings
	 * passed through as given.
	 */
	public static void SendResponseMakeDrink( String orderid, String result, String Detail)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendResponseMakeDrink(."+result+".) "+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveResMakeDrink);
		intent.putExtra("OrderId",orderid);
		intent.putExtra("Result",result);
		intent.putExtra("Detail",Detail);

		Log.d(OWN + "/IC07" , "IntentCore.SendResponseMakeDrink "+orderid +"\r\n");
		CTX.sendBroadcast(intent);
	}

	/**
	 * Broadcast on the drinkresult request action with OrderId and Result. Both values are logged
	 * before sending.
	 */
	public static void SendRequestDrinkResult( String orderid, String result)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendRequestDrinkResult(."+result+".) "+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastTaoSlaveReqDrinkResult);
		intent.putExtra("OrderId",orderid);
		intent.putExtra("Result",result);
		Log.d(OWN + "/IC07" , "IntentCore.SendRequestDrinkResult "+orderid +"\r\n");
		CTX.sendBroadcast(intent);
	}

	/**
	 * DISABLE is sent as a String, not a boolean. The receiver parses whatever text the caller
	 * gives.
	 */
	public static void SendCoffeeDisable(String disable) {
		Log.d(OWN + "/IC07" , "IntentCore.SendCoffeeDisable("+disable+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeDisable);
		intent.putExtra("DISABLE",disable);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Carries no extras; the action alone is the request.
	 */
	public static void SendReqBoxID()
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendReqBoxID()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetGetBoxId);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Sends the upgrade command action with no extras.
	 */
	public static void SendStartUpgrade()
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendStartUpgrade()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastCmdUpgrade);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Sends the syscall command action with no extras. Any command detail must come from the
	 * receiver's own state.
	 */
	public static void SendRunCmd() {
		Log.d(OWN + "/IC07" , "IntentCore.SendRunCmd()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastCmdSyscall);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Sends a single Status string on the net event action.
	 */
	public static void SendEventNet(String status) {
		Log.d(OWN + "/IC07" , "IntentCore.SendEventNet("+status+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetEvent);
		intent.putExtra("Status",status);
		CTX.sendBroadcast(intent);
	}

	/**
	 * OK and Error are separate actions with no extras, so a receiver tells the outcome from the
	 * action alone.
	 */
	public static void SendEventOk()
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendEventOk()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskActionOk);
		CTX.sendBroadcast(intent);
	}

	public static void SendEventError()
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendEventError()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskActionError);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Reads value.length() while building the log text. A null value therefore throws
	 * NullPointerException before anything is broadcast. A null key only shows up as "null" in the
	 * log.
	 */
	public static void SendVarStr(String key, String value)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendVarStr("+key+",\""+value+"\") LEN="+value.length()+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskActionVarStr);
		intent.putExtra("Key",key);
		intent.putExtra("Value",value);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Uses the same Key and Value names as SendVarStr but on the int action, and stores Value as
	 * an int extra. A receiver must read it with getIntExtra, because reading it as a String
	 * returns null.
	 */
	public static void SendVarInt(String key, int value) {
		Log.d(OWN + "/IC07" , "IntentCore.SendVarInt(" + key + "," + value + ")" + "\r\n" );
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskActionVarInt);
		intent.putExtra("Key", key);
		intent.putExtra("Value", value);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Same Key/Value layout as SendVarInt, but sent on the vending XCoin channel instead of the
	 * kiosk var channel.
	 */
	public static void SendVarXCoinInt(String key, int value) {
		Log.d(OWN + "/IC07" , "IntentCore.SendVarXCoinInt(" + key + "," + value + ")" + "\r\n" );
		Intent intent = new Intent();
		intent.setAction(mBroadcastVendingXCoinModuleVarInt);
		intent.putExtra("Key", key);
		intent.putExtra("Value", value);
		CTX.sendBroadcast(intent);
	}

	/**
	 * String counterpart of SendVarXCoinInt on the XCoin str channel.
	 */
	public static void SendVarXCoinStr(String key, String value) {
		Log.d(OWN + "/IC07" , "IntentCore.SendVarXCoinStr(" + key + "," + value + ")" + "\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastVendingXCoinModuleVarStr);
		intent.putExtra("Key",key);
		intent.putExtra("Value",value);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Sends the door-open action with the caller's Mode string. No check is made on its value.
	 */
	public static void SendXCoinOpen(String mode) {
		Log.d(OWN + "/IC07" , "IntentCore.SendXCoinOpen(" + mode + ")" + "\r\n" );
		Intent intent = new Intent();
		intent.setAction(mBroadcastXCoinBillActionDoorOpen);
		intent.putExtra("Mode", mode);
		CTX.sendBroadcast(intent);
	}



	/**
	 * Sends the cassette clear action with no extras. The log line names it CassetteClear.
	 */
	public static void SendXCoinCassetteClear() {

		Log.d(OWN + "/IC07" , "IntentCore.CassetteClear()" + "\r\n" );
		Intent intent = new Intent();
		intent.setAction(mBroadcastXCoinBillActionCassetteClear);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Credit, Point and TransactionCount go out as int extras and the rest as Strings. Receivers
	 * must use the matching getter types, otherwise they get default values.
	 */
	public static void ReplyAccInfo(String account_id , String operator_name , int credit , String operator_status ,
		String account_type , int point , int transaction_count )
	{
		Log.d(OWN + "/IC07" , "IntentCore.ReplyAccInfo(...)"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetReplyAccountInfo);
		intent.putExtra("AccountID",account_id);
		intent.putExtra("OperatorName",operator_name);
		intent.putExtra("Credit",credit);
		intent.putExtra("OperatorStatus",operator_status);
		intent.putExtra("AccountType",account_type);
		intent.putExtra("Point",point);
		intent.putExtra("TransactionCount",transaction_count);
		CTX.sendBroadcast(intent);
	}

	/**
	 * ServiceAmount is the only double extra in this class, so a receiver has to read it with
	 * getDoubleExtra. The operater_name parameter is stored under the key OperatorName.
	 */
	public static void ReplyPayInfo(String account_id , String target_id , String session_id , String operater_name ,
		int credit , double service_amount , int point , int transaction_count  )
	{
		Log.d(OWN + "/IC07" , "IntentCore.ReplyPayInfo(...)"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetReplyPayInfo);
		intent.putExtra("AccountID",account_id);
		intent.putExtra("TargetID",target_id);
		intent.putExtra("SessionID",session_id);
		intent.putExtra("OperatorName",operater_name);
		intent.putExtra("Credit",credit);
		intent.putExtra("ServiceAmount",service_amount);
		intent.putExtra("Point",point);
		intent.putExtra("TransactionCount",transaction_count);
		CTX.sendBroadcast(intent);
	}

	/**
	 * BoxID is an int extra and ServerIP a String. Starting the chain module is a separate
	 * broadcast, sent by SendChainStart.
	 */
	public static void SendKioskStart(int box_id, String server_ip) {
		Log.d(OWN + "/IC07" , "IntentCore.SendKioskStart(" + box_id + "," + server_ip + ") with CHAIN"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskStart);
		intent.putExtra("BoxID", box_id);
		intent.putExtra("ServerIP", server_ip);

		CTX.sendBroadcast(intent);
	}

	/**
	 * Requests a chain module start by broadcast with no extras. This differs from Bootup, which
	 * starts the ChainCore service directly by component.
	 */
	public static void SendChainStart() {
		Log.d(OWN + "/IC07" , "IntentCore.SendChainStart()"+"\r\n");
		Intent intent_chain = new Intent();
		intent_chain.setAction(mBroadcastChainModuleStart);
		CTX.sendBroadcast(intent_chain);
	}

	/**
	 * XCoin counterpart of SendChainStart: a bare broadcast, not a service start.
	 */
	public static void SendXCoinStart() {
		Log.d(OWN + "/IC07" , "IntentCore.SendXCoinStart()"+"\r\n");
		Intent intent_chain = new Intent();
		intent_chain.setAction(mBroadcastVendingXCoinModuleStart);
		CTX.sendBroadcast(intent_chain);
	}


	/**
	 * Sends the caller's service type string as ServiceType on the service.status action.
	 */
	public static void SendServiceStatus(String service_type) {
		Log.d(OWN + "/IC07" , "IntentCore.SendServiceStatus("+service_type+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetServiceStatus);
		intent.putExtra("ServiceType",service_type);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Both the account id and the message are written to logcat before the broadcast.
	 */
	public static void SendProblem(String account_id , String message)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendProblem("+account_id+","+message+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetProblem);
		intent.putExtra("AccountID",account_id);
		intent.putExtra("Message",message);
		CTX.sendBroadcast(intent);
	}

	/**
	 * The parameters value1..value3 are stored as Var1..Var3 and cid as the int extra Cid. Only
	 * cid is logged.
	 */
	public static void SendAddData(int cid ,  String account_id , String value1 , String value2 , String value3 )
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendAddData("+cid+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetAddData);
		intent.putExtra("Cid",cid);
		intent.putExtra("AccountID",account_id);
		intent.putExtra("Var1",value1);
		intent.putExtra("Var2",value2);
		intent.putExtra("Var3",value3);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Request with only the AccountID extra.
	 */
	public static void SendGetAccountInfo(String account_id)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendGetAccountInfo("+account_id+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetGetAccountInfo);
		intent.putExtra("AccountID",account_id);
		CTX.sendBroadcast(intent);
	}




	/**
	 * Carries four String extras. Only account_id is logged.
	 */
	public static void SendGetPayInfo(String account_id , String target_id , String service_type , String service_param)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendGetPayInfo("+account_id+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetGetPayInfo);
		intent.putExtra("AccountID",account_id);
		intent.putExtra("TargetID",target_id);
		intent.putExtra("ServiceType",service_type);
		intent.putExtra("ServiceParam",service_param);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Goes to the net log action under Msg. This is separate from LogSave, which uses the kiosk
	 * log.save action.
	 */
	public static void SendLog( String msg )
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendLog("+msg+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetLog);
		intent.putExtra("Msg",msg);
		CTX.sendBroadcast(intent);
	}

	/**
	 * SendSetAlarm and SendClearAlarm both use the Alarm extra key but different actions. The
	 * action decides whether the alarm is set or cleared.
	 */
	public static void SendSetAlarm(String msg )
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendSetAlarm("+msg+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetAlarm);
		intent.putExtra("Alarm",msg);
		CTX.sendBroadcast(intent);
	}

	public static void SendClearAlarm(String msg) {
		Log.d(OWN + "/IC07" , "IntentCore.SendClearAlarm("+msg+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetClearAlarm);
		intent.putExtra("Alarm",msg);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Same action as SendClearAlarm plus an int ErrorCode. A receiver that reads ErrorCode from a
	 * plain SendClearAlarm gets its default value.
	 */
	public static void SendClearAlarmWithErrorCode(String msg, int errorcode)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendClearAlarmWithErrorCode("+msg+")("+errorcode+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetClearAlarm);
		intent.putExtra("Alarm",msg);
		intent.putExtra("ErrorCode",errorcode);
		CTX.sendBroadcast(intent);
	}

	/**
	 * The Alarm extra is always the fixed text "coffee" here; only ErrorCode varies.
	 */
	public static void SendSetErrorCode(int errorcode)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendSetErrorCode("+errorcode+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetErrorCode);
		intent.putExtra("Alarm", "coffee");
		intent.putExtra("ErrorCode",errorcode);
		CTX.sendBroadcast(intent);
	}

	/**
	 * The only sender with no logcat line. It just broadcasts Msg on the log.save action.
	 */
	public static void LogSave(String msg) {
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskLogSave);
		intent.putExtra("Msg",msg);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Uses the kiosk.net.var action, which is distinct from the action.var.str action used by
	 * SendVarStr, even though both carry Key and Value.
	 */
	public static void SendSetVar(String key, String value) {
		Log.d(OWN + "/IC07" , "IntentCore.SendSetVar("+key+","+value+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskVar);
		intent.putExtra("Key",key);
		intent.putExtra("Value",value);
		CTX.sendBroadcast(intent);
	}

	/**
	 * AccountID is a String extra and ServiceID an int extra.
	 */
	public static void SendGetAccExt(String account_id, int service_id) {
			Log.d(OWN + "/IC07" , "IntentCore.SendGetAccExt("+account_id+","+service_id+")"+"\r\n");

			Intent intent = new Intent();
			intent.setAction(mBroadcastNetGetAccountExtra);
			intent.putExtra("AccountID",account_id);
			intent.putExtra("ServiceID",service_id);
			CTX.sendBroadcast(intent);

	}

	/**
	 * Bare kill broadcast on the kiosk kill action.
	 */
	public static void SendKioskKill() {
		Log.d(OWN + "/IC07", "IntentCore.SendKioskKill()" + "\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastKioskKill);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Bare broadcast on the chain kill action, whose value ends in "kill2".
	 */
	public static void SendChainKill() {
		Log.d(OWN + "/IC07" , "IntentCore.SendChainKill()"+"\r\n");
		Intent intent = new Intent();

		intent.setAction(mBroadcastChainModuleKill);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Issues four startService calls in this order: Network, Netcore, ChainCore, XCoin. The first
	 * two come from the mode-specific package; the last two always come from the engine package.
	 * startService only queues each request and returns null for a component it cannot find. The
	 * return value is ignored here, so a missing package fails silently. On Android 8 and later
	 * the call throws IllegalStateException if the app is in the background.
	 */
	public static void Bootup() {
		Log.d(OWN + "/IC07", "IntentCore.Bootup()" + "\r\n");
		Log.d(OWN + "/IC07", "IntentCore.BootupKioskCore()" + "\r\n");

		// CHINA mode uses the standalone net package with the classes at its root. Every other
		// mode uses the engine package's net subpackage.
		Intent i2 = new Intent();
		if (mode == KIOSK_MODE.KIOSK_MODE_ANDROID_CHINA)
		{
			i2.setComponent(new ComponentName("com.calmeria.rd.kiosk.net", "com.calmeria.rd.kiosk.net.Network"));
		}
		else
		{
			i2.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.net.Network"));
		}
		CTX.startService(i2);

		Intent i3 = new Intent();
		if (mode == KIOSK_MODE.KIOSK_MODE_ANDROID_CHINA)
		{
			i3.setComponent(new ComponentName("com.calmeria.rd.kiosk.net", "com.calmeria.rd.kiosk.net.Netcore"));
		}
		else
		{
			i3.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.net.Netcore"));
		}
		CTX.startService(i3);

		// ChainCore and XCoin do not depend on mode.
		Intent i4 = new Intent();
		i4.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.module.chain.ChainCore"));
		CTX.startService(i4);

		Intent i5 = new Intent();
		i5.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.module.vending.XCoin"));
		CTX.startService(i5);
	}

	/**
	 * Always targets the engine package's Netcore, whatever mode is set. This differs from Bootup.
	 */
	public static void BootupNetCore() {
		Log.d(OWN + "/IC07", "IntentCore.BootupNetCore()" + "\r\n");

		Intent i2 = new Intent();
		i2.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.net.Netcore"));

		CTX.startService(i2);

	}

	/**
	 * Only writes a log line; it starts nothing.
	 */
	public static void BootupAll() {
		Log.d(OWN + "/IC07" , "IntentCore.BootupAll()"+"\r\n");
	}


	/**
	 * Registers an event tag by Id on the add-event-tag action.
	 */
	public static void SendAddEventTag(String id) {
			Log.d(OWN + "/IC07" , "IntentCore.SendAddEventTag("+id+")"+"\r\n");
			Intent intent = new Intent();
			intent.setAction(mBroadcastJXMLAddEventTag);
			intent.putExtra("Id",id);
			CTX.sendBroadcast(intent);
	}

	/**
	 * Sends the evaluate request for one event tag Id.
	 */
	public static void SendEventEvaluate(String id) {
		Log.d(OWN + "/IC07" , "IntentCore.SendEventEvaluate("+id+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastJXMLEventEvalute);
		intent.putExtra("Id",id);
		CTX.sendBroadcast(intent);
	}

	/**
	 * The caller supplies the action itself. json.length() is logged on every call, so a null json
	 * throws before the broadcast.
	 */
	public static void SendVarList(String id , String json )
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendVarList("+id+", LEN="+ json.length() +")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(id);
		intent.putExtra("JSON",json);
		CTX.sendBroadcast(intent);
	}

	/**
	 * With the counter at 99, the next call makes it 100, and 100 % 100 == 0, so that call logs.
	 * Calls 101 to 199 stay silent.
	 */
	public static void SendVarGlobalStr( String key, String value)
	{
		if ( (++ count_SendVarGlobalStr % 100)==0)
			Log.d(OWN + "/IC07" , "IntentCore.SendVarGlobalStr("+key+", "+value+") c="+count_SendVarGlobalStr+"\r\n");

		Intent intent = new Intent();
		intent.setAction(mBroadcastJXMLVarGlobal);
		intent.putExtra("Key",key);
		intent.putExtra("Value",value);
		CTX.sendBroadcast(intent);
	}

	/**
	 * json is dereferenced only on the logged calls. A null json broadcasts without error on calls
	 * 1 to 999, then throws NullPointerException on the 1000th.
	 */
	public static void SendUpdateVar(String id , String json )
	{
		if ( (++ count_SendUpdateVar % 1000)==0)
			Log.d(OWN + "/IC07" , "IntentCore.SendUpdateVar("+id+", LEN="+ json.length() +") c="+count_SendUpdateVar+"\r\n");

		Intent intent = new Intent();
		intent.setAction(id);
		intent.putExtra("JSON",json);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Sends Input on the vending access action without any logging.
	 */
	public static void SendVendingAccess( String input )
	{
		Intent intent = new Intent();
		intent.setAction(mBroadcastNativeUIActionVendingAccess);
		intent.putExtra("Input",input);
		CTX.sendBroadcast(intent);
	}

	/**
	 * id becomes the action. Act is stored as a Serializable extra, so the receiving app must be
	 * able to load that class to read it back. Var is a String array extra.
	 */
	public static void SendAction(String id , Serializable act  , String[] var)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendAction("+id+", ... , ... )"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(id);
		intent.putExtra("Act",act);
		intent.putExtra("Var",var);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Stops the shutter service by explicit component. No action extra is needed for stopService.
	 */
	public static void SendShutterKill() {
		Log.d(OWN + "/IC07" , "IntentCore.SendShutterKill()"+"\r\n");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(mComponentPackageShutter,mComponentClassShutter));
		CTX.stopService(intent);
	}

	/**
	 * Starts the shutter service with the shutter action key set to the start value. The service
	 * reads that extra, not the Intent action.
	 */
	public static void SendShutterStart()
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendShutterStart()"+"\r\n");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(mComponentPackageShutter,mComponentClassShutter));
		intent.putExtra(mStartServiceShutterAction,mStartServiceShutterActionStart );
		CTX.startService(intent);
	}

	/**
	 * V1 and V2 differ only in the action value stored under the shutter action key. Both write
	 * the same log text, so logcat alone cannot tell them apart.
	 */
	public static void SendShutterTakePictureV1(String box_id , String directory , String filename, String cmd)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendShutterTakePicture()"+"\r\n");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(mComponentPackageShutter,mComponentClassShutter));
		intent.putExtra(mStartServiceShutterAction,mStartServiceShutterActionTakePictureV1 );
		intent.putExtra("BoxID",box_id);
		intent.putExtra("Directory",directory);
		intent.putExtra("Filename",filename);
		intent.putExtra("Cmd", cmd );
		CTX.startService(intent);
	}

	public static void SendShutterTakePictureV2(String box_id , String directory , String filename,String cmd)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendShutterTakePicture()"+"\r\n");
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(mComponentPackageShutter,mComponentClassShutter));
		intent.putExtra(mStartServiceShutterAction,mStartServiceShutterActionTakePictureV2 );
		intent.putExtra("BoxID",box_id);
		intent.putExtra("Directory",directory);
		intent.putExtra("Filename",filename);
		intent.putExtra("Cmd",cmd);
		CTX.startService(intent);
	}

	/**
	 * Copies exactly size bytes. With a 64-byte msg, size 10 sends 10 bytes, while size 80 sends
	 * 80 bytes whose last 16 are zero. A negative size throws IllegalArgumentException and a null
	 * msg throws NullPointerException. The action suffix is always ".CHAIN", whatever id is; id
	 * travels only as an extra.
	 */
	public static void SendDlpCmdFromChainApp(String id, byte[] msg, int size) {

		if ((++count_SendDlpCmd % 200) == 0)
			Log.d(OWN + "/IC07", "IntentCore.SendDlpCmdFromChainApp(" + id + ", ...,  LEN=" + size + ") (all)c=" + count_SendDlpCmd + "\r\n");

		byte[] msgDlpCmd = Arrays.copyOfRange(msg, 0, size);
		Intent intent = new Intent();
		intent.setAction(IntentCore.mBroadcastChainModuleMuxSend + "." + "CHAIN");
		intent.putExtra("Id", id);
		intent.putExtra("DlpMsg", msgDlpCmd);
		intent.putExtra("Size",size);

		CTX.sendBroadcast(intent);
	}

	/**
	 * The action suffix is the id, so id "XCOIN" yields
	 * "com.calmeria.rd.kiosk.engine.chain.mux.recv.XCOIN". Each app can then filter for its own
	 * frames. The byte copy follows the same size rules as SendDlpCmdFromChainApp, and the log tag
	 * is the fixed "CHAIN-ONLY/IC07" rather than OWN.
	 */
	public static void SendChainRecvForApp(String id, byte[] msg, int size) {
		if ((++count_RecvChainCmd % 200) == 0)
			Log.d("CHAIN-ONLY/IC07", "IntentCore.SendChainRecvForApp(" + id + ", ..., LEN=" + size + ") (all)c=" + count_RecvChainCmd + "\r\n");

		byte[] msgDlpCmd = Arrays.copyOfRange(msg, 0, size);
		Intent intent = new Intent();
		intent.setAction(IntentCore.mBroadcastChainModuleMuxRecv + "." + id);
		intent.putExtra("Id", id);
		intent.putExtra("DlpMsg", msgDlpCmd);
		intent.putExtra("Size", size);

		CTX.sendBroadcast(intent);
	}

	/**
	 * Shares the refill action with SendCoffeeRefill. This one carries Refill and that one carries
	 * SessionID, so receivers distinguish them by which extra is present.
	 */
	public static void SendRefill(String mode)
	{
		Log.d(OWN + "/IC07" , "IntentCore.Refill()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetRefill);
		intent.putExtra("Refill",mode);
		CTX.sendBroadcast(intent);
	}

	/**
	 * setPackage limits delivery to the one package chosen by mode. The Password extra is never
	 * written to the log; only the method name is.
	 */
	public static void SendPermit( String pass ) {


		Log.d(OWN + "/IC07" , "IntentCore.permit()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetPermit);
		if (mode == KIOSK_MODE.KIOSK_MODE_ANDROID_CHINA)
		{
			intent.setPackage("com.calmeria.rd.kiosk.net");
		}
		else
		{
			intent.setPackage("com.calmeria.rd.kiosk.engine");
		}
		intent.putExtra("Password",pass);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Same refill action as SendRefill, carrying only SessionID.
	 */
	public static void SendCoffeeRefill(String sessID) {

		Log.d(OWN + "/IC07" , "IntentCore.CoffeeRefill(" + sessID + ")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetRefill);
		intent.putExtra("SessionID",sessID);
		CTX.sendBroadcast(intent);

	}

	/**
	 * Each status int is stored under a key that can differ from its parameter name; for example
	 * hot_temp goes to BoilerTemp and ice_full to IceStatus. Nothing is logged.
	 */
	public static void SendTOPUPStatus(int hot_temp, int ice_temp, int ice_full, int ice_comp_st, int ice_percent, int soda_temp, int soda_full, int soda_psi,int soda_probe1, int soda_probe2, int door_main, int door_cash, float ice_temp_f  ,float soda_temp_f , int soda_water_probe1,boolean stopnow , int WastePercent,int coffee_ground) {

		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeStatus);
		intent.putExtra("BoilerTemp", 	hot_temp);
		intent.putExtra("IceTemp", 		ice_temp);
		intent.putExtra("IceStatus", 	ice_full);
		intent.putExtra("IceCompStatus",ice_comp_st);
		intent.putExtra("IcePercent", 	ice_percent);
		intent.putExtra("SodaTemp", 	soda_temp);
		intent.putExtra("SodaStatus", 	soda_full);
		intent.putExtra("SodaPsi", 		soda_psi);
		intent.putExtra("SodaProbe1",	soda_probe1);
		intent.putExtra("SodaProbe2",	soda_probe2);
		intent.putExtra("DoorMain", 	door_main);
		intent.putExtra("DoorCash", 	door_cash);
		intent.putExtra("WastePercent",WastePercent);


		// Floats are scaled by 100 and truncated toward zero. 23.456 becomes 2345, and -1.239
		// becomes -123. By Java's narrowing rules, NaN becomes 0 and values beyond int range clamp
		// to Integer.MIN_VALUE or Integer.MAX_VALUE.
		intent.putExtra("IceTempF",(int)(ice_temp_f*100));
		intent.putExtra("SodaTempF",(int)(soda_temp_f*100));
		intent.putExtra("SodaWaterProbe1",soda_water_probe1);


		CTX.sendBroadcast(intent);

	}

	/**
	 * Shares the reserve.status action with SendCoffeeReserveStatus, carrying RSTR1 instead of
	 * R1..R5.
	 */
	public static void SendCoffeeReserveSTR1(String reserveStr) {
		Log.d(OWN + "/IC07" , "IntentCore.SendCoffeeReserveSTR1("+reserveStr+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeReserveStatus);
		intent.putExtra("RSTR1",reserveStr);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Five int extras, R1 to R5, on the reserve.status action.
	 */
	public static void SendCoffeeReserveStatus( int r1 , int r2 , int r3 , int r4 , int r5 )
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendCoffeeReserveStatus("+r1+","+r2+","+r3+","+r4+","+r5+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeReserveStatus);
		intent.putExtra("R1",r1);
		intent.putExtra("R2",r2);
		intent.putExtra("R3",r3);
		intent.putExtra("R4",r4);
		intent.putExtra("R5",r5);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Ten int extras, R1 to R10, on the reserve.status2 action.
	 */
	public static void SendCoffeeReserveStatus2( int r1 , int r2 , int r3 , int r4 , int r5,int r6 , int r7 , int r8 , int r9 , int r10)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendCoffeeReserveStatus2("+r1+","+r2+","+r3+","+r4+","+r5+","+r6+","+r7+","+r8+","+r9+","+r10+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeReserveStatus2);
		intent.putExtra("R1",r1);
		intent.putExtra("R2",r2);
		intent.putExtra("R3",r3);
		intent.putExtra("R4",r4);
		intent.putExtra("R5",r5);
		intent.putExtra("R6",r6);
		intent.putExtra("R7",r7);
		intent.putExtra("R8",r8);
		intent.putExtra("R9",r9);
		intent.putExtra("R10",r10);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Uses the same status2 action as SendCoffeeReserveStatus2 but adds R11 to R13 and the marker
	 * FLAGMAX set to "MAX". A receiver can check FLAGMAX to know that the 13-value form arrived.
	 */
	public static void SendCoffeeReserveStatus3( int r1 , int r2 , int r3 , int r4 , int r5,int r6 , int r7 , int r8 , int r9 , int r10,int r11 , int r12 , int r13)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendCoffeeReserveStatus3("+r1+","+r2+","+r3+","+r4+","+r5+","+r6+","+r7+","+r8+","+r9+","+r10+","+r11+","+r12+","+r13+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeReserveStatus2);
		intent.putExtra("R1",r1);
		intent.putExtra("R2",r2);
		intent.putExtra("R3",r3);
		intent.putExtra("R4",r4);
		intent.putExtra("R5",r5);
		intent.putExtra("R6",r6);
		intent.putExtra("R7",r7);
		intent.putExtra("R8",r8);
		intent.putExtra("R9",r9);
		intent.putExtra("R10",r10);
		intent.putExtra("FLAGMAX","MAX");
		intent.putExtra("R11",r11);
		intent.putExtra("R12",r12);
		intent.putExtra("R13",r13);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Third sender on the status2 action, carrying only the RSTR1 string.
	 */
	public static void SendCoffeeReserve2STR1(String reserveStr) {
		Log.d(OWN + "/IC07" , "IntentCore.SendCoffeeReserve2STR1("+reserveStr+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetCoffeeReserveStatus2);
		intent.putExtra("RSTR1",reserveStr);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Cid and Dbid are int extras and Cmd a String. All three are logged.
	 */
	public static void SendFwCmd(int cid, String cmd, int dbid) {
		Log.d(OWN + "/IC07" , "IntentCore.SendFwCmd(" + cid + "," + cmd + ","+ dbid + ")" +"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetFwCmd);
		intent.putExtra("Cid",cid);
		intent.putExtra("Cmd",cmd);
		intent.putExtra("Dbid",dbid);
		CTX.sendBroadcast(intent);
	}

	/**
	 * Sends Version on the permit.new action. Unlike SendPermit, it is not limited to one package.
	 */
	public static void SendPermitVersion(String version)
	{
		Log.d(OWN + "/IC07" , "IntentCore.SendPermitVersion("+version+")"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastEnableNewPermit);
		intent.putExtra("Version",version);
		CTX.sendBroadcast(intent);
	}

	/**
	 * The OPMSG text is broadcast but not logged.
	 */
	public static void SendOpenService(String opmsg) {

		Log.d(OWN + "/IC07" , "IntentCore.SendOpenService()"+"\r\n");
		Intent intent = new Intent();
		intent.setAction(mBroadcastNetOpenService);
		intent.putExtra("OPMSG",opmsg);
		CTX.sendBroadcast(intent);
	}
}
