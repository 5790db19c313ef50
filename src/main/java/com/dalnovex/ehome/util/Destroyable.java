/*
 * Contract for teardown work that runs when a page is destroyed.
 */
package com.dalnovex.ehome.util;

/**
 * 页面销毁时执行的处理
 */
public interface Destroyable {

	void onDestroy();
}
