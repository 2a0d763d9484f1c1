/*
 * Serializable record of a request id with request and response lengths, all held in public
 * fields.
 */
package com.sy.perfermence.bean;

import java.io.Serializable;

public class NetworkRecord implements Serializable {
    public int mRequestId;
    public long requestLength;
    public long responseLength;

}
