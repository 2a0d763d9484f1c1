package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/**
 * Stand-in for the Meizu push SDK's result type of the same name (not served).
 */
public class UnRegisterStatus implements Serializable {
}
