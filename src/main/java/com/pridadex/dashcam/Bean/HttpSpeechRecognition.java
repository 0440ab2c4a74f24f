/*
 * Holds an int result and an int parm, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpSpeechRecognition {

    public int result;
    public int parm;
}
