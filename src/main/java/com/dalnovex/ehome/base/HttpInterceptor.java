/*
 * Three static interceptors for the RPC layer each take an HttpInfo, change it in place and return
 * the same object. The request interceptor adds channel, user and customer headers and shows the
 * shared progress dialog when the headers carry CC_MASK=YES. The result interceptor dismisses the
 * dialog under that same header and logs the exchange. The exception interceptor rewrites the
 * detail text by return code and logs at error level; the dialog helpers pass the HttpInfo on to
 * ProgressDialogUtils.
 */
package com.dalnovex.ehome.base;

import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.interceptor.ExceptionInterceptor;
import com.zalreria.fpaas.rpc.interceptor.RequestInterceptor;
import com.zalreria.fpaas.rpc.interceptor.ResultInterceptor;
import com.dalnovex.ehome.constant.Constant;
import com.dalnovex.ehome.util.ProgressDialogUtils;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求/结果拦截器处理
 */
public class HttpInterceptor {

	public static ResultInterceptor ResultInterceptor = new ResultInterceptor() {

		@Override
		public HttpInfo intercept(HttpInfo httpInfo) throws Exception {
			final Map<String, String> heads = httpInfo.getHeads();
			// Dismissal and logging happen only when the response has at least one header; a null
			// or empty map returns the info untouched.
			if (heads != null && heads.size() != 0) {
				final Iterator<String> keys = heads.keySet().iterator();
				while (keys.hasNext()) {
					final String key = keys.next();
					// Key and value both compare without case, so cc_mask=yes also matches.
					if ("CC_MASK".equalsIgnoreCase(key) && "YES".equalsIgnoreCase(heads.get(key))) {
						dismissProgressDialog(httpInfo);

					}
				}
				// invalid session marker is checked, but no action is taken on it
				httpInfo.getRetDetail().contains("atb.invalid_sid");
				log("ResultInterceptor", httpInfo);
			}

			return httpInfo;
		}
	};

	public static ExceptionInterceptor ExceptionInterceptor = new ExceptionInterceptor() {

		@Override
		public HttpInfo intercept(HttpInfo httpInfo) throws Exception {

			String retDetail = httpInfo.getRetDetail();
			// Codes 7 and 8 replace the detail outright; the other listed codes put a message
			// before the old detail, some with the net code in brackets, and unlisted codes keep
			// it as is. For example, code 2 with detail "x" becomes the interruption message
			// followed by "x".
			switch (httpInfo.getRetCode()) {
			case 5:
				// 网络地址错误
				httpInfo.setRetDetail("网络地址错误[" + httpInfo.getNetCode() + "]："+retDetail);
				break;
			case 2:
				// 网络中断
				httpInfo.setRetDetail("网络中断："+retDetail);
				break;
			case 3:
				// 协议类型错误
				httpInfo.setRetDetail("协议类型错误[" + httpInfo.getNetCode() + "]："+retDetail);
				break;
			case 6:
				// 网络连接异常
				httpInfo.setRetDetail("请检查网络连接是否正常[" + httpInfo.getNetCode() + "]："+retDetail);
				break;
			case 9:
				// 连接中断
				httpInfo.setRetDetail("连接中断："+retDetail);
				break;
			case 7:
				// 连接超时
				httpInfo.setRetDetail("连接超时");
				break;
			case 8:
				// 读写超时
				httpInfo.setRetDetail("读写超时");
				break;
			default:
				break;
			}
			// Logged whether or not the code matched a case.
			log("ExceptionInterceptor", httpInfo);
			return httpInfo;
		}
	};

	public static RequestInterceptor RequestInterceptor = new RequestInterceptor() {

		@Override
		public HttpInfo intercept(HttpInfo httpInfo) throws Exception {
			Map<String, String> heads = httpInfo.getHeads();
			
			// Headers are added only if the request already has some; with a null or empty map
			// nothing is added and no dialog shows.
			if (heads != null && heads.size() != 0) {
			// Constant.isPer_Ent selects channel-id PMBS, otherwise EMBS.
			if(Constant.isPer_Ent)
			{
				httpInfo.addHead("channel-id", "PMBS");
				
			}else{
				httpInfo.addHead("channel-id", "EMBS");
			}
			
			// user-id and cif-no are sent as empty strings.
			httpInfo.addHead("user-id", "");


			
			httpInfo.addHead("cif-no", "" );

				final Iterator<String> keys = heads.keySet().iterator();
				while (keys.hasNext()) {
					final String key = keys.next();
					// 如果当前需要进行进度条显示，则需要进行统一的显示操作
					if ("CC_MASK".equalsIgnoreCase(key)&&"YES".equalsIgnoreCase(heads.get(key))) {
						showProgressDialog(httpInfo);
						LogUtil.i("CC_MASK show:" );
					}
				}
			}

			return httpInfo;
		}

	};

	/**
	 * Shown on whichever activity is on top when the request starts, with an empty message.
	 */
	private static void showProgressDialog(HttpInfo httpInfo) {
		// The dialog is shown on the top activity from ActivityUtils, not on a passed activity,
		// with an empty message.
		ProgressDialogUtils.showProgressDialog(ActivityUtils.getTopActivity(), "", httpInfo);
		LogUtil.d("---- show progress time:" + System.currentTimeMillis());
	}

	private static void dismissProgressDialog(HttpInfo httpInfo) {
		ProgressDialogUtils.dismissProgressDialog(httpInfo);
		LogUtil.d("---- dismiss progress time:" + System.currentTimeMillis());
	}

	/**
	 * Builds a multi-line summary of the URL, content type and net code, plus the payload, headers
	 * and response when each is present; exception output goes to the error level and everything
	 * else to debug.
	 */
	private static void log(String flag, HttpInfo httpInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Request: %1$s.", httpInfo.getUrl()));
		sb.append(String.format("\nContent-Type: %1$s.", httpInfo.getContentType()));
		sb.append(String.format("\ncode: %1$s.", httpInfo.getNetCode()));

		if (httpInfo.getParamJson() != null) {
			sb.append(String.format("\npayload: %1$s.", httpInfo.getParamJson()));
		}

		if (httpInfo.getHeads() != null) {
			// Wrapping the header map in a JSONObject prints all headers as one JSON text.
			sb.append(String.format("\nheaders: %1$s.", new JSONObject(httpInfo.getHeads()).toString()));
		}

		if (httpInfo.getRetDetail() != null) {
			sb.append(String.format("\nresponse: %1$s.", httpInfo.getRetDetail()));
		}
		if ("ExceptionInterceptor".equals(flag)) {
			LogUtil.e(flag + "：\n" + sb.toString());
		} else {
			LogUtil.d(flag + "：\n" + sb.toString());
		}
	}
}
