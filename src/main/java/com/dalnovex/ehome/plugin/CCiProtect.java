/*
 * Bridges page JavaScript to a fixed table of secure soft keyboards and answers each call with a
 * JSON object holding ErrorCode, ErrorMessage and Value. initialize fills kbdJSONArray with one
 * record per keyboard id, six in all, each pairing a fixed name and a changeable bind id with a
 * CKeyBoard and a CKeyBoardSet; it then computes the reported keyboard height and listens for
 * screen-off. execute stores the call's CallbackContext and dispatches on the action name, and
 * handlers check the argument count, find a keyboard by bind id, call it and reply through the
 * send helpers. Keyboard callbacks and handlers push 'passwordchanged' and 'keyboardheight'
 * document events into the page with webView.loadUrl. The pay action leaves the callback open,
 * starts CKbdForPayActivity and answers from onActivityResult.
 */
package com.dalnovex.ehome.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdForPayActivity;
import cn.zalreria.iprotect.plugin.CKeyBoard;
import cn.zalreria.iprotect.plugin.CKeyBoardStateInterface;
import cn.zalreria.iprotect.service.CKeyBoardFinishCallBack;
import cn.zalreria.iprotect.service.CKeyBoardUpdateCallBack;
import cn.zalreria.iprotect.utils.AlgUtils;
import cn.zalreria.iprotect.view.CKeyBoardSet;

import com.zalreria.fpaas.h5container.plugin.H5SimplePlugin;
import com.zalreria.fpaas.h5container.view.CCWebView;
import com.blankj.utilcode.util.StringUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CCiProtectFinishCallBack;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CCiProtect extends H5SimplePlugin {
	/**
	 * execute compares action names with equals, so case matters. getProperty has no branch there
	 * and is answered with ErrorCode 2.
	 */
	private final String ACTION_DO_NOTHING = "dummy";
	private final String ACTION_GET_PROPERTY = "getProperty"; // not implement yet
	private final String ACTION_SET_PROPERTY = "setProperty";
	private final String ACTION_SHOW = "showKeyboard";
	private final String ACTION_HIDE = "hideKeyboard";
	private final String ACTION_SHOW_PAY = "showPayKeyboard";
	private final String ACTION_ID_VERIFY = "verify";
	private final String ACTION_ID_BIND = "bindKeyboard";

	private final String ACTION_SET_ALG_CODE = "setAlgorithmCode";
	private final String ACTION_GET_VALUE = "getValue";
	private final String ACTION_GET_PIN_VALUE = "getPinValue";
	private final String ACTION_GET_PAY_VALUE = "getPayValue";
	private final String ACTION_GET_CIPHERTEXT = "getCipherText";


	private final String ACTION_IS_EQUAL = "passwordIsEqual";
	private final String ACTION_GET_MEASURE_VALUE = "getMeasureValue";

	private final String ACTION_PUBLIC_MODULUS = "publicModulus";
	private final String ACTION_PUBLIC_APP_MODULUS = "publicAppModulus";
	private final String ACTION_PUBLIC_ECC = "publicKeyECC";

	private final String ACTION_LAST_ERROR = "lastError";
	private final String ACTION_CLEAR_CONTENT = "clear";

	/**
	 * Code 4 has no case in the static getResultObject, so it goes out with an empty ErrorMessage.
	 * Its Value carries the keyboard's lastError text.
	 */
	private final int ERRCODE_METHOD_FAILED = 4; // method failed
	/**
	 * Each code from here down to 105 gets its own fixed ErrorMessage. Any other code, such as 3,
	 * 4, 121 or 124, or a result code from the pay activity, is sent with an empty message.
	 */
	private static final int ERRCODE_NO_ERROR = 0;
	private static final int ERRCODE_INVALID_PARAM = 1;
	private static final int ERRCODE_INVALID_ID = 2;
	private static final int ERRCODE_INVALID_ATTR = 103;
	private static final int ERRCODE_INVALID_VALUE = 104;
	private static final int ERRCODE_ENCRYPT_FAILED = 105;

	private static final String ERRMSG_NO_ERROR = "NoError";
	private static final String ERRMSG_INVALID_PARAM = "InvalidArguments";
	private static final String ERRMSG_INVALID_ID = "Invalid method";
	private static final String ERRMSG_INVALID_ATTR = "Invalid property";
	private static final String ERRMSG_INVALID_VALUE = "Invalid property value";
	private static final String ERRMSG_ENCRYPT_FAILED = "Encryption failed";

	/**
	 * These three key names appear in every reply object built by either getResultObject overload.
	 */
	private static final String TAG_ERROR_CODE = "ErrorCode";
	private static final String TAG_ERROR_MESSAGE = "ErrorMessage";
	private static final String TAG_VALUE = "Value";

	// CKeyBoard ID
	private final String KEYBOARD1 = "KeyboardID1";
	private final String KEYBOARD2 = "KeyboardID2";
	private final String KEYBOARD3 = "KeyboardID3";
	private final String KEYBOARD4 = "KeyboardID4";
	/**
	 * initPayProperty gives this keyboard its pay defaults, and getPayValue always reads it. The
	 * lookup goes through getCKeyBoard, which matches bind ids, so it succeeds only while the
	 * record's bind id is still this string.
	 */
	private final String KEYBOARD5 = "KeyboardID5";
	/**
	 * initCCiProtect creates this record last, and bindKeyBoard's search stops one short of the
	 * end, so this keyboard is never rebound.
	 */
	private final String KEYBOARD9 = "KeyboardID9";
	
	// CKeyBoard property
	private final String kbdType = "KEYBOARD_TYPE";  private final String kbdStyle = "KEYBOARD_STYLE";
	/**
	 * These are the property keys that setKeyBoardProperty accepts. All except the content type
	 * and switch mode keys are matched ignoring case.
	 */
	private final String kbdInputView = "KEYBOARD_INPUT_VIEW";   private final String kbdClickMode = "KEYBOARD_MODE";
	private final String kbdMaskChar = "KEYBOARD_MASK_CHAR";  private final String kbdAccepts = "KEYBOARD_ACCEPTS";
	private final String kbdMinLength = "KEYBOARD_MINLENGTH";
	private final String kbdMaxLength = "KEYBOARD_MAXLENGTH";
	private final String kbdKeyRandom = "KEYBOARD_KEY_RANDOM";
	private final String kbdVibrator = "KEYBOARD_VIBRATOR";
	/**
	 * Unlike the keys above, setKeyBoardProperty matches these two with equals, so their case must
	 * be exact.
	 */
	private final String kbdContentType = "KEYBOARD_CONTENT_TYPE";
	private final String kbdSwitchMode = "KEYBOARD_SWITCH_MODE";
	
	/**
	 * Field names inside each kbdJSONArray record. NAME is fixed. BIND_ID is the id the page uses
	 * and starts equal to NAME. OBJECT and SET hold the live Java objects, which org.json stores
	 * as plain values.
	 */
	private final String KEYBOARD_NAME = "KEYBOARD_NAME";
	private final String KEYBOARD_OBJECT = "KEYBOARD_OBJECT";
	private final String KEYBOARD_SET = "KEYBOARD_SET";
	private final String KEYBOARD_BIND_ID = "KEYBOARD_BIND_ID";
	
	
	public final static String pluginName = "CCiProtect";

	private final int sumOfKeyBoard = 4;
	
	/**
	 * Records are kept in creation order, and every lookup scans them linearly from index 0. The
	 * first match wins, and bindKeyBoard depends on the last slot being KeyboardID9.
	 */
	private JSONArray kbdJSONArray = null;
	
	/**
	 * Every execute call overwrites this field, and each send helper replies through it.
	 */
	private CallbackContext callbackContext;
	
	/**
	 * onActivityResult answers only results that carry this request code and ignores all others.
	 */
	private final int CKBD_FOR_PAY_REQ_CODE = 0x49A2;
	
	/**
	 * This height is in density-independent units. It is computed once in initialize and reported
	 * for OpenInfo.
	 */
	private int cKbdHeight = 0;
	
	/**
	 * Answers through the callbackContext field as it stands when the pay activity returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// The pay activity's resultCode is passed straight through as ErrorCode; RESULT_CANCELED
		// (back, or the activity was killed) is reported like the Cancel button (3).
		// Activity.RESULT_OK (-1) falls to the default branch with an empty message.
		if (requestCode == CKBD_FOR_PAY_REQ_CODE) {
			sendResultSuccess(getResultObject(resultCode == Activity.RESULT_CANCELED ? 3 : resultCode, ""));
		}
	}

	@Override
	public void onDestroy() {
		// This pairs with registerScreenStateReceiver in initialize. Android throws if a receiver
		// that was never registered is unregistered.
		unregisterScreenStateReceiver();
		super.onDestroy();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The receiver is registered last, so kbdJSONArray already exists when the receiver walks
		// it.
		super.initialize(cordova, webView);
		
		initCCiProtect();
		
		initCKbdHeight();
		
		registerScreenStateReceiver();
	}
	
	private void initCKeyBoardCast()
	{	
	}
	
	public CCiProtect() {
	}

	/**
	 * Every branch writes the same three keys, and only the message text differs. JSON errors are
	 * swallowed, so the returned object may be partly filled. For example, (105, "encrypt
	 * failed:7") gives {ErrorCode:105, ErrorMessage:"Encryption failed", Value:"encrypt
	 * failed:7"}.
	 */
	public static JSONObject getResultObject(int errCode, String value) {
		JSONObject resultObject = new JSONObject();

		try {
			switch (errCode) {
			case ERRCODE_NO_ERROR:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_NO_ERROR);
				resultObject.put(TAG_VALUE, value);
				break;
			case ERRCODE_INVALID_PARAM:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_INVALID_PARAM);
				resultObject.put(TAG_VALUE, value);
				break;
			case ERRCODE_INVALID_ID:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_INVALID_ID);
				resultObject.put(TAG_VALUE, value);
				break;
			case ERRCODE_INVALID_ATTR:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_INVALID_ATTR);
				resultObject.put(TAG_VALUE, value);
				break;
			case ERRCODE_INVALID_VALUE:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_INVALID_VALUE);
				resultObject.put(TAG_VALUE, value);
				break;
			case ERRCODE_ENCRYPT_FAILED:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_ENCRYPT_FAILED);
				resultObject.put(TAG_VALUE, value);
				break;
			default:
				resultObject.put(TAG_ERROR_CODE, errCode);
				resultObject.put(TAG_ERROR_MESSAGE, "");
				resultObject.put(TAG_VALUE, value);
				break;
			}
		} catch (Exception e) {
		}
		return resultObject;
	}

	/**
	 * keepCallback false makes each of these sends the final answer for the call.
	 */
	private void sendResultSuccess() {
		JSONObject resultObject = getResultObject(ERRCODE_NO_ERROR, "");
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	/**
	 * Uses the one-argument getResultObject, so the int becomes the Value under ErrorCode 0.
	 * contentVerify reaches this overload because verify's short widens to int.
	 */
	private void sendResultSuccess(int value) {
		JSONObject resultObject = getResultObject(value);
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	/**
	 * contentCompare sends its boolean through here as the Value under ErrorCode 0.
	 */
	private void sendResultSuccess(boolean value) {
		JSONObject resultObject = getResultObject(value);
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	private void sendResultSuccess(JSONObject resultObject) {
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	private void sendResultSuccess(String value) {
		JSONObject resultObject = getResultObject(ERRCODE_NO_ERROR, value);
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	/**
	 * Failures still go out with Status.OK, so the page's success callback receives them and must
	 * read ErrorCode.
	 */
	private void sendResultFailure(int errCode) {
		JSONObject resultObject = getResultObject(errCode, "");
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	private void sendResultFailure(JSONObject resultObject) {
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	private void sendResultAndKeep(String value) {
		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, value);
		mPlugin.setKeepCallback(true);
		callbackContext.sendPluginResult(mPlugin);
	}

	/**
	 * This is the only helper that sends Status.ERROR, so the page's error callback receives
	 * ErrorCode 1 with an empty Value.
	 */
	private void sendResultForInvalidParams() {
		JSONObject resultObject = getResultObject(ERRCODE_INVALID_PARAM, "");
		PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, resultObject);
		mPlugin.setKeepCallback(false);
		callbackContext.sendPluginResult(mPlugin);
	}

	/**
	 * Unlike the static overload, the argument here is the Value and ErrorCode is always 0. On a
	 * JSON error it returns null instead of a partial object.
	 */
	private JSONObject getResultObject(int value) {
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject();
			resultObject.put(TAG_ERROR_CODE, ERRCODE_NO_ERROR);
			resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_NO_ERROR);
			resultObject.put(TAG_VALUE, value);
		} catch (Exception e) {
			resultObject = null;
		}
		return resultObject;
	}

	private JSONObject getResultObject(boolean value) {
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject();
			resultObject.put(TAG_ERROR_CODE, ERRCODE_NO_ERROR);
			resultObject.put(TAG_ERROR_MESSAGE, ERRMSG_NO_ERROR);
			resultObject.put(TAG_VALUE, value);
		} catch (Exception e) {
			resultObject = null;
		}
		return resultObject;
	}

	private void sendKeepState()
	{
		PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);
		callbackContext.sendPluginResult(mPlugin);
	}

	/**
	 * NO_RESULT with keepCallback true leaves the page's callback pending, so a later send on the
	 * same context, from onActivityResult, can still reach it.
	 */
	public void sendKeepStateResult()
	{
		PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);
		callbackContext.sendPluginResult(mPlugin);
	}
	/*
	 * 局部getCKBD for ease use. The rest call by action
	 */
	private void initPayProperty(String id) {
		CKeyBoard cKeyBoard = getCKeyBoard(id);
		if (cKeyBoard == null) {
			sendResultForInvalidParams();
			return;
		}

		// Pay defaults are an accepts pattern, a minimum of 6 and a maximum of 12. sendBack is
		// false because no page call is in progress during initialize.
		setKeyBoardProperty(cKeyBoard, kbdAccepts, "[:print:]+", false);
		setKeyBoardProperty(cKeyBoard, kbdMinLength, 6, false);
		setKeyBoardProperty(cKeyBoard, kbdMaxLength, 12, false);
	}

	private void initCCiProtect() {
		kbdJSONArray = new JSONArray();

		// The order matters: KeyboardID9 must stay last for bindKeyBoard, and the pay keyboard
		// must exist before initPayProperty looks it up.
		initCCiProtect(KEYBOARD1);
		initCCiProtect(KEYBOARD2); initCCiProtect(KEYBOARD3);
		initCCiProtect(KEYBOARD4); initCCiProtect(KEYBOARD5);
		initCCiProtect(KEYBOARD9);
		
		initPayProperty(KEYBOARD5); // properties of the pay keyboard
	}

	/**
	 * The keyboard and its keyboard set are initialised from the same attribute set with
	 * outsideClose on. Because the bind id starts equal to the name, getCKeyBoard(id) finds the
	 * record at once. If a put fails, the exception is swallowed and the record is left out.
	 */
	private void initCCiProtect(String id) {
		final CKeyBoard cKeyBoard = new CKeyBoard(this.cordova.getActivity(), id);
		CEditTextAttrSet pCAttrSet = new CEditTextAttrSet();
		pCAttrSet.outsideClose = true;
		cKeyBoard.initCSoftKeyBoard(pCAttrSet);

		CKeyBoardSet kbdSet = new CKeyBoardSet(this.cordova.getActivity());
		kbdSet.onInitialize(pCAttrSet);
		
		JSONObject kbdObject = new JSONObject();
		try {
			kbdObject.put(KEYBOARD_NAME, id);
			kbdObject.put(KEYBOARD_OBJECT, cKeyBoard);
			kbdObject.put(KEYBOARD_BIND_ID, id); // init bind id = id
			kbdObject.put(KEYBOARD_SET, kbdSet);
			
			kbdJSONArray.put(kbdObject);
		} catch (Exception e) {
		}
	}

	// the back button state belongs to the project's web view
	private void setBackButtonState(boolean state, CCiProtectFinishCallBack callBack) {
		// For any other view type nothing happens, so the callback passed in is never handed on.
		if (webView.getView() instanceof CCWebView) {
			((CCWebView) webView.getView()).setBackButtonState(state, callBack);
		}
	}

	private void initCKbdHeight()
	{
		// Worked example: if kbdH comes to 720 pixels at density 3.0, cKbdHeight = (int) (240 +
		// 0.5) = 240.
		int screenH = this.cordova.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// intValue truncates the float toward zero.
		int kbdH = Float.valueOf(screenH * CEditTextAttrSet.SOFT_KBD_HEIGHT_SCALE / 10.0F).intValue();

		float density = Resources.getSystem().getDisplayMetrics().density;

		// Adding 0.5 before the cast rounds positive values to the nearest integer. 721 / 3 =
		// 240.33 gives 240, and 722 / 3 = 240.67 gives 241.
		cKbdHeight = (int) (kbdH / density + 0.5f);
		
	}
	
	/*
	 * 适用于执行某一种操作，如显示键盘、清除键盘、获取键盘值
	 * 如：
	 * { method: getValue, id:xxxx, timestamp: 時間戳 }
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Only the first array element is used. org.json throws JSONException if the array is
		// empty or that element is not an object.
		return execute(action, args.getJSONObject(0), callbackContext);
	}

	@Override
	public boolean execute(String action, JSONObject args, final CallbackContext callbackContext) {
		LogUtil.w("CCiprotect action =" + action + "/args =" + args);
		// Every send helper replies through this field; work posted to the UI thread replies
		// through the call's own callbackContext, as a later call may have replaced the field.
		this.callbackContext = callbackContext;

		// The document event is queued before the reply, and both run on the UI thread.
		if (action.equals(ACTION_DO_NOTHING)) {

			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:cordova.fireDocumentEvent('cciprotectinitialized');");
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, getResultObject(ERRCODE_NO_ERROR, "")));
				}
			});
		} else if (action.equals(ACTION_SET_PROPERTY)) {
			setKeyBoardProperty(args);
		} else if (action.equals(ACTION_SHOW)) {
			showKeyBoard(args);
		} else if (action.equals(ACTION_HIDE)) {
			hideKeyBoard(args);
		} else if (action.equals(ACTION_SHOW_PAY)) {
			showPayKeyBoard(args);
		} else if (action.equals(ACTION_ID_VERIFY)) {
			contentVerify(args);
		} else if (action.equals(ACTION_ID_BIND)) {
			bindKeyBoard(args);
		} else if (action.equals(ACTION_GET_VALUE)) {
			getValue(args);
		} else if (action.equals(ACTION_GET_PAY_VALUE)) {
			getPayValue(args);
		} else if (action.equals(ACTION_GET_PIN_VALUE)) {
			getPinValue(args);
		} else if (action.equals(ACTION_GET_CIPHERTEXT)) {
			getCipherText(args);
		} else if (action.equals(ACTION_IS_EQUAL)) {
			contentCompare(args);
		} else if (action.equals(ACTION_GET_MEASURE_VALUE)) {
			getMeasureValue(args);
		} else if (action.equals(ACTION_PUBLIC_MODULUS)) {
			publicModulus(args);
		} else if (action.equals(ACTION_PUBLIC_APP_MODULUS)) {
			publicAppModulus(args);
		} else if (action.equals(ACTION_PUBLIC_ECC)) {
			publicKeyECC(args);
		} else if (action.equals(ACTION_CLEAR_CONTENT)) {
			clear(args);
		} else if (action.equals(ACTION_LAST_ERROR)) {
			lastError(args);
		} else if (action.equals(ACTION_SET_ALG_CODE)) {
			setAlgorithmCode(args);
		} else {
			// An unknown action gets ErrorCode 2 "Invalid method" under Status.OK.
			sendResultFailure(ERRCODE_INVALID_ID);
		}

		// Returning true for every action keeps Cordova from reporting an unknown action itself.
		// Those actions are answered through ErrorCode 2 instead.
		return true;
	}

	/**
	 * The call must carry exactly one key, "id". An extra key such as a timestamp is rejected as
	 * invalid params before any lookup.
	 */
	private void showKeyBoard(JSONObject args) {

		if (args.length() != 1) {
			sendResultForInvalidParams();
			return;
		}
		
		CKeyBoard cKeyBoard = null;
		String bindKbdId = null;
		CKeyBoardSet cKeyBoardSet = null;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
			bindKbdId = args.getString("id");
			cKeyBoardSet = getCKeyBoardSet(args.getString("id"));
			if (cKeyBoard == null) {
				sendResultForInvalidParams();
				return;
			}
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}

		final String keyBoardID = bindKbdId;
		
		// Hands the web view a callback that reports height 0 for this id when the web view calls
		// onFinished.
		setBackButtonState(false, new CCiProtectFinishCallBack(){

			@Override
			public void onFinished() {
				
				updateKeyboardHeight(keyBoardID, "CloseInfo");
			}
		
		});
		
		// The mask character is read once here. Later passwordchanged events from this showing
		// carry this value even if the mask is changed afterwards.
		char maskChar = cKeyBoard.getMaskChar();
		
		cKeyBoardSet.showCKeyBoardSet(new CKeyBoardUpdateCallBack(){

			@Override
			public void onUpdate(final String id, final int length, final char degree) {

				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
						String strMsg = "javascript:cordova.fireDocumentEvent('passwordchanged', {id:" + jsQuote(id) + ", length:'"
								+ length + "', degree:" + jsQuote(String.valueOf(degree)) + ", maskChar:" + jsQuote(String.valueOf(maskChar)) + "});";
						webView.loadUrl(strMsg);
					}
				});

			}
			
		}, new CKeyBoardFinishCallBack(){

			@Override
			public boolean onFinish() {
				
				// Closing the set re-enables the back button and queues height 0 on the UI thread.
				// The callback returns true.
				setBackButtonState(true, null);
				
				cordova.getActivity().runOnUiThread(new Runnable() { 

		            @Override 
		            public void run() {

		    			updateKeyboardHeight(keyBoardID, "CloseInfo");
		            } 
		        });

				return true;
			}
			
		});

		final CallbackContext reply = callbackContext;
		cordova.getActivity().runOnUiThread(new Runnable() {

			public void run() {

				// The reply is sent only after the OpenInfo height event is queued, so the page
				// sees the height before the call resolves.
				updateKeyboardHeight(keyBoardID, "OpenInfo");
				reply.sendPluginResult(new PluginResult(PluginResult.Status.OK, getResultObject(ERRCODE_NO_ERROR, "")));
			}

		});
	}
	
	/**
	 * The call must carry exactly one key, "id".
	 */
	private void hideKeyBoard(JSONObject args) {
		if (args.length() != 1) {
			sendResultForInvalidParams();
			return;
		}

		CKeyBoard cKeyBoard = null;
		String keyBoardID = null;
		CKeyBoardSet cKeyBoardSet = null;
		try {
			
			keyBoardID = args.getString("id");
			cKeyBoard = getCKeyBoard(keyBoardID);
			cKeyBoardSet = getCKeyBoardSet(keyBoardID);
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
		if (cKeyBoard == null)
		{
			sendResultForInvalidParams();
			return;
		}
		
		// The dismiss happens on the calling thread, while the height event is posted to the UI
		// thread. The success reply below can therefore reach the page before that event.
		cKeyBoardSet.dismiss();
		
		final String strkeyBoardID = keyBoardID;
		cordova.getActivity().runOnUiThread(new Runnable() { 

            @Override 
            public void run() {

            	updateKeyboardHeight(strkeyBoardID, "CloseInfo");
            } 
        });

		setBackButtonState(true, null);
		sendResultSuccess();
	}

	/**
	 * The call must carry exactly three keys: "id", "params" and "payInfo".
	 */
	private void showPayKeyBoard(JSONObject args) {
		if (args.length() != 3) {
			sendResultForInvalidParams();
			return;
		}

		CKeyBoard cKeyBoard = null;
		final JSONObject kbdParam;
		final JSONObject payInfo;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
			if (cKeyBoard == null) {
				sendResultForInvalidParams();
				return;
			}
			// The keyboard is cleared before its properties are applied, and cleared again just
			// before the activity starts.
			cKeyBoard.clear();

			// params and payInfo may come as a JSON object or as its string form
			if (args.get("params") instanceof JSONObject) {
				kbdParam = args.getJSONObject("params");
			} else {
				String params = args.getString("params");
				// An empty params string is treated as no properties, while an empty payInfo
				// string fails to parse and is reported as invalid params.
				if (StringUtils.isEmpty(params)) {
					kbdParam = new JSONObject();
				} else {
					kbdParam = new JSONObject(params);
				}
			}

			if (args.get("payInfo") instanceof JSONObject) {
				payInfo = args.getJSONObject("payInfo");
			} else {
				payInfo = new JSONObject(args.getString("payInfo"));
			}
			if (!checkPayInfo(payInfo)) {
				sendResultForInvalidParams();
				return;
			}
			// Each entry is applied with sendBack false. The first unknown key stops the loop with
			// invalid params, but properties set before it stay set on the keyboard.
			Iterator<String> iterator = kbdParam.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();

				if (!setKeyBoardProperty(cKeyBoard, key, kbdParam.getString(key), false)) {
					sendResultForInvalidParams();
					return;
				}
			}

		} catch (Exception e) {
			// Any parse or lookup exception in the block above ends here as invalid params.
			e.printStackTrace();
			sendResultForInvalidParams();

			return;
		}
		
		final CKeyBoard finalCKeyboard = cKeyBoard;

		// keep the callback open until the pay activity returns its result
		sendKeepStateResult();
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Both JSON objects are passed to the activity as strings. Passing this plugin to
				// startActivityForResult routes the result back to onActivityResult.
				finalCKeyboard.clear();
				Intent intent = new Intent();
				intent.setClass(cordova.getActivity(), CKbdForPayActivity.class);
				intent.putExtra("payInfo", payInfo.toString());
				intent.putExtra("kbdParam", kbdParam.toString());
				cordova.startActivityForResult(CCiProtect.this, intent, CKBD_FOR_PAY_REQ_CODE);
			}
		});
	}

	/**
	 * Worked example: {PayeeType:"2", TransPrice:"10.50", PayeeAcNo:"x"} passes without a name or
	 * bank name. The same object with PayeeType "1" fails, because both are then required. A
	 * missing key makes getString throw, which returns false.
	 */
	private boolean checkPayInfo(JSONObject payInfo) {
		try {
			// 判断收款类型
			String payeeType = payInfo.getString("PayeeType");
			if (!payeeType.equals("0") && !payeeType.equals("1") && !payeeType.equals("2")) {
				return false;
			}
			// 判断交易金额
			String transPrice = payInfo.getString("TransPrice");
			if (transPrice == null || transPrice.length() == 0) {
				return false;
			}
			// 判断收款账户
			String payeeAcNo = payInfo.getString("PayeeAcNo");
			if (payeeAcNo == null || payeeAcNo.length() == 0) {
				return false;
			}
			// payee name and bank name are required unless PayeeType is "2"
			if (!payeeType.equals("2")) {
				String payeeName = payInfo.getString("PayeeName");
				String bankName = payInfo.getString("BankName");
				if (payeeName == null || payeeName.length() == 0) {
					return false;
				}
				if (bankName == null || bankName.length() == 0) {
					return false;
				}
				// PayeeCost is required when PayeeType is "0"
				if (payeeType.equals("0")) {
					String payeeCost = payInfo.getString("PayeeCost");
					if (payeeCost == null || payeeCost.length() == 0 || !isMoneyNumber(payeeCost)) {
						return false;
					}
				}
			}

			// TransPrice is checked for money format last, after all the presence checks.
			if (!isMoneyNumber(transPrice)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public static boolean isMoneyNumber(String money) {

		// The integer part is either 0 or digits without a leading zero, and any fraction must
		// have exactly two digits. "0", "12" and "0.05" match, while "012", "12.5", "12." and "-1"
		// do not.
		String regex = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){2,2})?$"; // 判断小数点后2位的数字的正则表达式
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(money);
		if (!m.matches()) {
			return false;
		}
		return true;
	}

	private void bindKeyBoard(JSONObject args) {
		// The call must carry exactly one key, "id".
		if (args.length() != 1) {
			sendResultForInvalidParams();
			return;
		}
		
		try {
			bindKeyBoard(args.getString("id"));
			return;
		} catch (JSONException e) {
			sendResultForInvalidParams();
			return;
		}
	}
	
	/**
	 * Maps a fixed record name to its current bind id, returning null if no name matches or a JSON
	 * error occurs. With the initial records, "KeyboardID3" maps to "KeyboardID3".
	 */
	private String getBindId(String kbdName)
	{
		try
		{
			for (int i = 0; i < kbdJSONArray.length(); ++i)
			{
				JSONObject kbdObject = kbdJSONArray.getJSONObject(i);
				
				String kbd_name = kbdObject.getString(KEYBOARD_NAME);
				
				if (kbd_name.equals(kbdName))
				{
					String bind_id = kbdObject.getString(KEYBOARD_BIND_ID);
					
					return bind_id;
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
	
	/**
	 * Maps a bind id to its keyboard, returning the first record in array order whose non-empty
	 * bind id matches. A null or empty argument returns null without scanning.
	 */
	private CKeyBoard getCKeyBoard(String bind_id)
	{
		if (bind_id == null || bind_id.length() == 0)
			return null;
		
		try {
			for (int i = 0; i < kbdJSONArray.length(); ++i) {
				JSONObject kbdObject = kbdJSONArray.getJSONObject(i);

				String kbd_bind_id = kbdObject.getString(KEYBOARD_BIND_ID);

				if (kbd_bind_id.length() != 0 && kbd_bind_id.equals(bind_id)) {
					CKeyBoard cKeyBoard = (CKeyBoard) kbdObject.get(KEYBOARD_OBJECT);
					return cKeyBoard;
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Uses the same matching as getCKeyBoard but returns the record's keyboard set.
	 */
	private CKeyBoardSet getCKeyBoardSet(String bind_id)
	{
		if (bind_id == null || bind_id.length() == 0)
			return null;
		
		try {
			for (int i = 0; i < kbdJSONArray.length(); ++i) {
				JSONObject kbdObject = kbdJSONArray.getJSONObject(i);

				String kbd_bind_id = kbdObject.getString(KEYBOARD_BIND_ID);

				if (kbd_bind_id.length() != 0 && kbd_bind_id.equals(bind_id)) {
					CKeyBoardSet cKeyBoardSet = (CKeyBoardSet) kbdObject.get(KEYBOARD_SET);
					return cKeyBoardSet;
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	/**
	 * If a record already carries this bind id, its keyboard is rebuilt in place. Otherwise an
	 * empty slot takes the id. If neither exists, the reply is ErrorCode 2 under Status.OK.
	 */
	private void bindKeyBoard(final String bind_id) {
		if (bind_id == null || bind_id.length() == 0) {
			sendResultForInvalidParams();
			return;
		}
		
		try
		{
			// lookup a empty one for the first time binding with bind_id, return if not found
			int kbd_index = -1; // not found; search from 0 to kbdJSONArray.length() -1 (excl. KEYBOARD9)
			// The bound of length - 1 means that with six records only indices 0 to 4 are
			// examined.
			for (int i = 0; i < kbdJSONArray.length() - 1; ++i)
			{
				JSONObject kbdObject = kbdJSONArray.getJSONObject(i);
				
				String kbd_bind_id = kbdObject.getString(KEYBOARD_BIND_ID);
				
				if (kbd_bind_id.length() == 0) // empty
				{
					// The loop keeps going after an empty slot, so the last empty slot seen is
					// used. A later exact match still takes priority because it returns
					// immediately.
					kbd_index = i;
					continue;
				}
				else
				{
					if(kbd_bind_id.equals(bind_id))
					{
						// already bound: replace the keyboard with a new one
						CKeyBoard cKeyBoard = (CKeyBoard) kbdObject.get(KEYBOARD_OBJECT);
						// The old keyboard is removed and destroyed before its replacement is
						// stored. The record's keyboard set is kept. The new attribute set does
						// not get the outsideClose flag that initCCiProtect sets.
						kbdObject.remove(KEYBOARD_OBJECT);
						cKeyBoard.destroy();
						cKeyBoard = new CKeyBoard(this.cordova.getActivity(), kbdObject.getString(KEYBOARD_NAME));
						CEditTextAttrSet pCAttrSet = new CEditTextAttrSet();
						cKeyBoard.initCSoftKeyBoard(pCAttrSet);
						kbdObject.put(KEYBOARD_OBJECT, cKeyBoard);
						
						// The listener's bind_id parameter shadows the method's parameter.
						// updatePassword and updateKeyboardHeight both look that value up as a
						// KEYBOARD_NAME.
						cKeyBoard.setStateInterface(new CKeyBoardStateInterface(){

							@Override
							public void receive(String id, final String bind_id, String info, int extra) {
								
								if (info == null || info.length() == 0)
									return;
								
								// "UpdateInfo" carries the new input length in extra. Other
								// non-empty info reaches updateKeyboardHeight, which acts only on
								// OpenInfo and CloseInfo.
								if (info.equals("UpdateInfo"))
								{
									final int length = extra;
									
									updatePassword(bind_id, length);
								}
								else
								{
									final String keyboardID = bind_id;
									
									updateKeyboardHeight(keyboardID, info);
								}
							}
							
						}
	   				);
						sendResultSuccess();
						
					  return;
					}
				}
			}
				
			if (kbd_index == -1)
			{
				// empty not found, error
				sendResultFailure(getResultObject(ERRCODE_INVALID_ID, ""));
				return;
			}
			else
			{
				JSONObject kbdObject = kbdJSONArray.getJSONObject(kbd_index);
				kbdObject.remove(KEYBOARD_BIND_ID); // prepared for setup the value
				kbdObject.put(KEYBOARD_BIND_ID, bind_id);
				// clear the previous content
				CKeyBoard cKeyBoard = (CKeyBoard) kbdObject.get(KEYBOARD_OBJECT);
				
				// Content typed under the previous id is cleared before the new id's listener is
				// attached.
				cKeyBoard.clear();
				cKeyBoard.setStateInterface(new CKeyBoardStateInterface(){

					@Override
					public void receive(String id, final String bind_id, String info, int extra) {
						
						if (info == null || info.length() == 0)
							return;
						
						if (info.equals("UpdateInfo"))
						{
							final int length = extra;
							
							updatePassword(bind_id, length);
						}
						else
						{
							final String keyboardID = bind_id;
							
							updateKeyboardHeight(keyboardID, info);
						}
					}
					
				}
);
				
				sendResultSuccess();
			}
		}
		catch (Exception e)
		{
			sendResultForInvalidParams();
		}

		return;
	}

	private void setKeyBoardProperty(JSONObject args) {
		// The call must carry exactly three keys: "id", "property" and "value". The value may be
		// any JSON type and is converted to text in the overload below.
		if (args.length() != 3) {
			sendResultForInvalidParams();
			return;
		}

		String bind_id = null;
		String key = null;
		Object value = null;
		try {
			bind_id = args.getString("id");
			key = args.getString("property");
			value = args.get("value");

			CKeyBoard cKeyBoard = getCKeyBoard(bind_id);
			if (cKeyBoard == null) {
				sendResultForInvalidParams();
				return;
			}

			// replies itself (sendBack)
			setKeyBoardProperty(cKeyBoard, key, value, true);
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
	}
	
	/**
	 * Numbers are parsed with Integer.parseInt and cast to short, so 70000 becomes 4464 (70000 -
	 * 65536). Text such as "6.0" throws out of this method. An unknown key returns false, and a
	 * reply is sent only when sendBack is true.
	 */
	private boolean setKeyBoardProperty(CKeyBoard cKeyBoard, String key, Object value, boolean sendBack) {
		
		if (key.equalsIgnoreCase(kbdType)) {
			cKeyBoard.setSoftkbdType((short) Integer.parseInt(value.toString()));

		} else if (key.equalsIgnoreCase(kbdStyle)) {
			cKeyBoard.setSoftkbdStyle((short) Integer.parseInt(value.toString()));

		} else if (key.equalsIgnoreCase(kbdInputView)) {
			cKeyBoard.setSoftkbdView((short) Integer.parseInt(value.toString()));

		} else if (key.equalsIgnoreCase(kbdClickMode)) {
			cKeyBoard.setSoftkbdMode((short) Integer.parseInt(value.toString()));

		} else if (key.equalsIgnoreCase(kbdMaskChar)) {
			// Only the first character is used, so "**" sets '*'. An empty string throws.
			cKeyBoard.setMaskChar(value.toString().charAt(0));

		} else if (key.equalsIgnoreCase(kbdAccepts)) {
			cKeyBoard.setAccepts(value.toString());

		} else if (key.equalsIgnoreCase(kbdMinLength)) {
			cKeyBoard.setMinLength((short) Integer.parseInt(value.toString()));

		} else if (key.equalsIgnoreCase(kbdMaxLength)) {
			cKeyBoard.setMaxLength((short) Integer.parseInt(value.toString()));

		} else if (key.equalsIgnoreCase(kbdKeyRandom)) {
			// parseBoolean is true only for "true" in any case, so "1" sets false.
			cKeyBoard.setSoftkbdRandom(Boolean.parseBoolean(value.toString()));

		} else if (key.equalsIgnoreCase(kbdVibrator)) {
			cKeyBoard.setVibrator(Boolean.parseBoolean(value.toString()));
		} else if (key.equals(kbdContentType)) {
			cKeyBoard.setContentType((short) Integer.parseInt(value.toString()));

		} else if (key.equals(kbdSwitchMode)) {
			cKeyBoard.setSwitchMode((short) Integer.parseInt(value.toString()));

		} else {
			if (sendBack)
				sendResultForInvalidParams();
			return false;
		}
		
		if (sendBack)
			sendResultSuccess();
		
		return true;
	}

	/**
	 * The call must carry exactly one key, "id". verify's result is returned as the Value under
	 * ErrorCode 0 whatever it is.
	 */
	private void contentVerify(JSONObject args) {
		if (args.length() != 1) {
			sendResultForInvalidParams();
			return;
		}

		CKeyBoard cKeyBoard = null;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
		} catch (Exception e) {
		}
		if (cKeyBoard == null) {
			sendResultForInvalidParams();
			return;
		}

		sendResultSuccess(cKeyBoard.verify());
		return;
	}

	private void setAlgorithmCode(JSONObject args) {

		// The call must carry exactly two keys, "id" and "algorithmCode". An unknown id yields a
		// null keyboard, and the resulting exception lands in the catch as invalid params.
		if (args.length() != 2) {
			sendResultForInvalidParams();
			return;
		}

		CKeyBoard cKeyBoard = null;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
			cKeyBoard.setAlgorithmCode(args.getString("algorithmCode"));
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}

		sendResultSuccess();
		return;
	}

	private void getValue(JSONObject args) {
		// The call must carry exactly two keys, "id" and "timestamp". The timestamp must be
		// non-empty.
		if (args.length() != 2) {
			sendResultForInvalidParams();
			return;
		}
		CKeyBoard cKeyBoard = null;
		String tsStr;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
			tsStr = args.getString("timestamp");
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}

		if (cKeyBoard == null || tsStr == null || tsStr.length() == 0) {
			sendResultForInvalidParams();
			return;
		}

		short ret = cKeyBoard.verify();
		// Verify results other than 0 and -4 become ErrorCode 120 minus the result, so -1 gives
		// 121. A result of -4 still lets the value be read but reports ErrorCode 124 (120 - (-4)).
		if (ret != 0 && ret != -4)
		{
			sendResultFailure(getResultObject(120 - ret, ""));
			return;
		}

		String result = cKeyBoard.getValue(tsStr);
		if (result == null || result.length() == 0) {
			// An empty result is reported as ErrorCode 4, with the keyboard's lastError text as
			// the Value.
			sendResultFailure(getResultObject(ERRCODE_METHOD_FAILED, cKeyBoard.lastError()));
			return;
		}

		if (ret == 0) {
			sendResultSuccess(result);
		} else {
			sendResultSuccess(getResultObject(124, result));
		}

		return;
	}

	private void getPinValue(JSONObject args) {
		// Uses the same argument rules, verify gate and code mapping as getValue. Only the
		// keyboard call differs.
		if (args.length() != 2) {
			sendResultForInvalidParams();
			return;
		}
		CKeyBoard cKeyBoard = null;
		String tsStr;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
			tsStr = args.getString("timestamp");
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}

		if (cKeyBoard == null || tsStr == null || tsStr.length() == 0) {
			sendResultForInvalidParams();
			return;
		}

		short ret = cKeyBoard.verify();
		if (ret != 0 && ret != -4)
		{
			sendResultFailure(getResultObject(120 - ret, ""));
			return;
		}

		String result = cKeyBoard.getPinValue(tsStr);
		if (result == null || result.length() == 0) {
			sendResultFailure(getResultObject(ERRCODE_METHOD_FAILED, cKeyBoard.lastError()));
			return;
		}

		if (ret == 0) {
			sendResultSuccess(result);
		} else {
			sendResultSuccess(getResultObject(124, result));
		}

		return;
	}

	private void getPayValue(JSONObject args) {
		// The single "id" key is used as the timestamp argument. The keyboard is always the record
		// bound to "KeyboardID5".
		if (args.length() != 1) {
			sendResultForInvalidParams();
			return;
		}
		CKeyBoard cKeyBoard = null;
		String tsStr;
		try {
			cKeyBoard = getCKeyBoard(KEYBOARD5);
			tsStr = args.getString("id");
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}

		if (tsStr == null || tsStr.length() == 0) {
			sendResultForInvalidParams();
			return;
		}

		short ret = cKeyBoard.verify();
		if (ret != 0 && ret != -4)
		{
			sendResultFailure(getResultObject(120 - ret, ""));
			return;
		}

		String result = cKeyBoard.getValue(tsStr);
		if (result == null || result.length() == 0) {
			sendResultFailure(getResultObject(ERRCODE_METHOD_FAILED, cKeyBoard.lastError()));
			return;
		}

		if (ret == 0) {
			sendResultSuccess(result);
		} else {
			sendResultSuccess(getResultObject(124, result));
		}

		return;
	}

	private void getMeasureValue(JSONObject args) {
		// The call must carry exactly one key, "id". There is no verify gate here, and the measure
		// value is sent as it comes under ErrorCode 0.
		if (args.length() != 1) {
			sendResultForInvalidParams();
			return;
		}
		CKeyBoard cKeyBoard = null;
		try {
			cKeyBoard = getCKeyBoard(args.getString("id"));
		} catch (Exception e) {
		}
		if (cKeyBoard == null) {
			sendResultForInvalidParams();
			return;
		}

		String result = cKeyBoard.getMeasureValue();
		sendResultSuccess(result);

		return;
	}

	private void publicModulus(JSONObject args) {
		// The call must carry exactly two keys, "id" and "modulus". An empty modulus, an unknown
		// id or an exception from the keyboard call are all reported as invalid params.
		if (args.length() != 2) {
			sendResultForInvalidParams();
			return;
		}
		try {
			CKeyBoard cKeyBoard = getCKeyBoard(args.getString("id"));
			String modulus = args.getString("modulus");

			if (modulus == null || modulus.length() == 0 || cKeyBoard == null) {
				sendResultForInvalidParams();
				return;
			}

			cKeyBoard.publicKeyModulus(modulus);
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
		sendResultSuccess();
		return;
	}

	private void publicAppModulus(JSONObject args) {
		// Uses the same argument rules as publicModulus but calls the app modulus setter.
		if (args.length() != 2) {
			sendResultForInvalidParams();
			return;
		}

		try {
			CKeyBoard cKeyBoard = getCKeyBoard(args.getString("id"));
			String modulus = args.getString("modulus");

			if (modulus == null || modulus.length() == 0 || cKeyBoard == null) {
				sendResultForInvalidParams();
				return;
			}

			cKeyBoard.publicKeyAppModulus(modulus);
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
		sendResultSuccess();

		return;
	}

	private void publicKeyECC(JSONObject args) {
		// The call must carry exactly three keys: "id", "eccX" and "eccY". Both coordinates must
		// be non-empty.
		if (args.length() != 3) {
			sendResultForInvalidParams();
			return;
		}

		try {
			CKeyBoard cKeyBoard = getCKeyBoard(args.getString("id"));
			String eccX = args.getString("eccX");
			String eccY = args.getString("eccY");

			if (eccX == null || eccX.length() == 0 || eccY == null || eccY.length() == 0 || cKeyBoard == null) {
				sendResultForInvalidParams();
				return;
			}

			cKeyBoard.publicKeyECC(eccX, eccY);
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
		sendResultSuccess();

		return;
	}

	private void getCipherText(JSONObject args) {
		// The call must carry exactly four keys: "appPubKey", "encPubKey", "timestamp" and
		// "jsonStr". No keyboard is involved in this action.
		if (args.length() != 4) {
			sendResultForInvalidParams();
			return;
		}

		String appPublicKey = "";
		String encPublicKey = "";
		String timeStamp = "";
		String jsonStr = "";
		try {
			appPublicKey = args.getString("appPubKey");
			encPublicKey = args.getString("encPubKey");
			timeStamp = args.getString("timestamp");
			jsonStr = args.getString("jsonStr");
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
		if (timeStamp == null || timeStamp.length() == 0) {
			sendResultForInvalidParams();
			return;
		}

		JSONObject jsonObj = null;

		try {
			// jsonStr must parse as an object. Its re-serialised form is what gets encrypted, so
			// formatting such as whitespace can differ from the input.
			jsonObj = new JSONObject(jsonStr);
		} catch (Exception e1) {
			sendResultForInvalidParams();
			return;
		}

		// encJson is passed in and read back after the call, so it serves as the output buffer.
		StringBuffer encJson = new StringBuffer();

		int resultCode = AlgUtils.getCipherText(appPublicKey, encPublicKey, timeStamp, jsonObj.toString(), encJson);
		if (0 == resultCode) {
			JSONObject encJsonObj = CCiProtect.getResultObject(ERRCODE_NO_ERROR, encJson.toString());
			sendResultSuccess(encJsonObj);
		} else if (100 == resultCode) {
			sendResultForInvalidParams();
		} else if (101 == resultCode) {
			sendResultForInvalidParams();
		} else {
			JSONObject encJsonObj = CCiProtect.getResultObject(ERRCODE_ENCRYPT_FAILED,
					"encrypt failed:" + resultCode);
			sendResultSuccess(encJsonObj);
		}
		return;
	}

	private void contentCompare(JSONObject args) {
		// The call must carry exactly two keys, "id1" and "id2". The reply Value is a boolean
		// comparing the two keyboards' measure values.
		if (args.length() != 2) {
			sendResultForInvalidParams();
			return;
		}

		CKeyBoard cKeyBoard1 = null, cKeyBoard2 = null;
		try {
			cKeyBoard1 = getCKeyBoard(args.getString("id1"));
			cKeyBoard2 = getCKeyBoard(args.getString("id2"));
		} catch (Exception e) {
		}
		if (cKeyBoard1 == null || cKeyBoard2 == null) {
			sendResultForInvalidParams();
			return;
		}

		String val1 = cKeyBoard1.getMeasureValue();
		String val2 = cKeyBoard2.getMeasureValue();
		// The reference check makes two null measure values count as equal. Otherwise equals
		// decides.
		if (val1 == val2) {
			sendResultSuccess(true);
		} else if (val1.equals(val2)) {
			sendResultSuccess(true);
		} else {
			sendResultSuccess(false);
		}
		return;
	}

	private void clear(JSONObject jsonObject) {
		// The call must carry exactly one key, "id". An unknown id gives a null keyboard, and the
		// exception is answered as invalid params.
		if (jsonObject.length() != 1) {
			sendResultForInvalidParams();
			return;
		}
		String id = null;
		try {
			id = jsonObject.getString("id");
			CKeyBoard cKeyBoard = getCKeyBoard(id);
			cKeyBoard.clear();
			sendResultSuccess();
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}

		// The success reply is sent before this passwordchanged event with length 0 is queued.
		final String responseID = id;
		cordova.getActivity().runOnUiThread(new Runnable() {

			public void run() {

				updatePassword(responseID, 0);
			}

		});

	}

	private void lastError(JSONObject jsonObject) {
		// The call must carry exactly one key, "id". The keyboard's lastError text is returned as
		// the Value under ErrorCode 0.
		if (jsonObject.length() != 1) {
			sendResultForInvalidParams();
			return;
		}
		CKeyBoard cKeyBoard = null;
		try {
			cKeyBoard = getCKeyBoard(jsonObject.getString("id"));
		} catch (Exception e) {
			sendResultForInvalidParams();
			return;
		}
		if (cKeyBoard == null) {
			sendResultForInvalidParams();
			return;
		}

		String errMsg = cKeyBoard.lastError();
		sendResultSuccess(errMsg);

		return;
	}

	/**
	 * The argument is matched against record names, not bind ids. A matching record with an empty
	 * bind id sends nothing. If no name matches, the event still fires with the defaults 'w' and
	 * '#', and jsQuote turns the null id into the text null.
	 */
	private void updatePassword(String bind_id, int length) {
		String id = null;
		char degree = 'w';
		char maskChar = '#';
		try {
			for (int i = 0; i < kbdJSONArray.length(); ++i) {
				JSONObject kbdObject = kbdJSONArray.getJSONObject(i);
				String kbd_name = kbdObject.getString(KEYBOARD_NAME);
				if (kbd_name.equals(bind_id)) {
					id = kbdObject.getString(KEYBOARD_BIND_ID);
					if (id == null || id.length() == 0) {
						return;
					}

					CKeyBoard cKeyBoard = (CKeyBoard) kbdObject.get(KEYBOARD_OBJECT);
					degree = cKeyBoard.getComplexDegree();
					maskChar = cKeyBoard.getMaskChar();
				}
			}

		} catch (Exception e) {
			// A JSON error anywhere in the scan suppresses the event entirely.
			return;
		}

		String msg = "javascript:cordova.fireDocumentEvent('passwordchanged', {id:" + jsQuote(id) + ", length:'" + length
				+ "', degree:" + jsQuote(String.valueOf(degree)) + ", maskChar:" + jsQuote(String.valueOf(maskChar)) + "});";
		webView.loadUrl(msg);
	}
	
	/**
	 * CloseInfo sends height 0 and OpenInfo sends cKbdHeight; any other info returns without an
	 * event. The id is translated from record name to bind id through getBindId, so OpenInfo for
	 * "KeyboardID2" with a height of 240 sends {height:'240', id:'KeyboardID2'}.
	 */
	private void updateKeyboardHeight(String bind_id, String info)
	{
		int height = 0;
		
		if (info.equals("CloseInfo"))
			height = 0;
		else
		if (info.equals("OpenInfo"))
			height = cKbdHeight;
		else
			return;
		
		String msg = "javascript:cordova.fireDocumentEvent('keyboardheight', {height:'" + height + "', id:" + jsQuote(getBindId(bind_id)) + "});";
		webView.loadUrl(msg);
	}

	// builds a single-quoted JavaScript string literal, escaping every character that is not a letter or digit
	private static String jsQuote(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// A char is at most 0xFFFF, so its hex string has one to four digits and is
				// left-padded with zeros to exactly four.
				for (int k = hex.length(); k < 4; ++k) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	// dismisses every showing keyboard when the screen turns off
	private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only screen-off is handled. The height event for each showing set is queued before
			// that set is dismissed.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							for (int i = 0; i < kbdJSONArray.length(); ++i) {
								JSONObject kbdObject = kbdJSONArray.getJSONObject(i);
								CKeyBoardSet cKeyBoardSet = (CKeyBoardSet)kbdObject.get(KEYBOARD_SET);
								// This variable holds the record name, which updateKeyboardHeight
								// converts to the current bind id. An exception on any record
								// stops the loop for the records after it.
								String bind_id = kbdObject.getString(KEYBOARD_NAME);
								if (cKeyBoardSet.isShowing())
								{
									updateKeyboardHeight(bind_id, "CloseInfo");
									cKeyBoardSet.dismiss();
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	};

	/**
	 * Android delivers ACTION_SCREEN_OFF only to receivers registered at runtime, which is why the
	 * receiver is registered here in code.
	 */
	private void registerScreenStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		
		this.cordova.getActivity().registerReceiver(screenStateReceiver, filter);
	}

	private void unregisterScreenStateReceiver() {
		this.cordova.getActivity().unregisterReceiver(screenStateReceiver);
	}

}
