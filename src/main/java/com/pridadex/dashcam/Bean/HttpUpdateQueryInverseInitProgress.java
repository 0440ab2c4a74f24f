/*
 * Holds only an int result field, with no methods.
 */
package com.pridadex.dashcam.Bean;

public class HttpUpdateQueryInverseInitProgress {

    public int result;
}
