/*
 * Serializable callback that hands the request code and typed response back from a worker-thread
 * network request.
 */
package com.dorrovik.pose.net;

import com.dorrovik.pose.model.ResponseBean;

import java.io.Serializable;

public interface ThreadCallBack  extends Serializable {

    /**
     * 开线程请求网络，请求回来的处理函数
     * @param requestCode
     * @param response
     */
    public void onCallbackFromThread(int requestCode, ResponseBean<?> response);

}
