package jp.co.zalrolin.draclock.utility;

import java.util.EventListener;

/**
 * ProgressListenerInterface.java
 */
public interface ProgressListenerInterface extends EventListener {

	/**
	 * ProgressCompletion
	 */
	void ProgressCompletion();

	/**
	 * ProgressFaild
	 */
	void ProgressFaild();
}
