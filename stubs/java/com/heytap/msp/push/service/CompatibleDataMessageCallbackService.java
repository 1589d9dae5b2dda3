// Stand-in for OPPO (HeyTap) Push SDK (com.heytap.msp:push): data-message service for older ColorOS push; handles intents as DataMessageCallbackService does.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
