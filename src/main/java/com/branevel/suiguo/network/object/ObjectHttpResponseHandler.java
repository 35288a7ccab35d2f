package com.branevel.suiguo.network.object;

/**
 * 
 * 网络连接解析数据基类回调<br>
 * 当数据解析返回后，通过此回调返回解析结果。<br>
 * 如果resultCode < 1000，是Http服务器层的错误<br>
 * 如果resultCode = 1000，是捕获到JSONException异常<br>
 * 如果resultCode = 1001，是数据返回结构不对<br>
 * 其他数值，都是正常的服务器层返回值。<br>
 * 
 */
public interface ObjectHttpResponseHandler {
	
	/**
	 * 当数据解析返回后
	 * 
	 * @param success			是否成功
	 * @param resultCode		返回码
	 * @param count				解析得到的条数
	 * @param e					throwable异常或者非200情况
	 */
	void onResult(final Boolean success, final int resultCode, final int count, final Throwable e);
}
