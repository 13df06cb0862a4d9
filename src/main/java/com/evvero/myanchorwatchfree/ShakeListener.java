/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.evvero.myanchorwatchfree;

public interface ShakeListener
{
}
