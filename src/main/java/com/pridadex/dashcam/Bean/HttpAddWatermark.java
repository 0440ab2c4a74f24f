/*
 * Carries an int result and a String parm in public fields, with no behaviour.
 */
package com.pridadex.dashcam.Bean;

public class HttpAddWatermark {

    public int result;
    public String parm;
}
