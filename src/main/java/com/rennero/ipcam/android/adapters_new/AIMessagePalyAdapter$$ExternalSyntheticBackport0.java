/*
 * Declares an empty final class that has no fields and no methods.
 */
package com.rennero.ipcam.android.adapters_new;

public final class AIMessagePalyAdapter$$ExternalSyntheticBackport0 {}
