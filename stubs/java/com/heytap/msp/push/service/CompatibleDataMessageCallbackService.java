package com.heytap.msp.push.service;

/**
 * Stand-in for the Heytap push SDK's service for older systems (not served); it is started with
 * ACTION and works as DataMessageCallbackService does.
 */
public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
    public static final String ACTION = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
}
