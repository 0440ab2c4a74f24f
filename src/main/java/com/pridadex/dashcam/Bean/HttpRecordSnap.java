/*
 * Serializable holder for an int result and an int parm, with no methods.
 */
package com.pridadex.dashcam.Bean;

import java.io.Serializable;

public class HttpRecordSnap implements Serializable {

    public int result;
    public int parm;
}
