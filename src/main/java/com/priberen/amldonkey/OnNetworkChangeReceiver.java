/*
 * Adds nothing to AMLBroadcastReceiver, so its behavior is entirely inherited.
 */
package com.priberen.amldonkey;

public class OnNetworkChangeReceiver extends AMLBroadcastReceiver {
}
