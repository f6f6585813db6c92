package com.brideno.core;

/**
 * Implemented by the tabs that are told which of their buttons was touched.
 */
public interface LVAButtonTouchHandlerInterface {

	void processButtonTouch(String buttonTouched);
}
