/*
 * Serializable holder for an int result and an int parm, with no methods.
 */
package com.pridadex.dashcam.Bean;

import java.io.Serializable;

//获取信息接口的返回值
public class HttpResult implements Serializable {

    public int result;
    public int parm;
}
