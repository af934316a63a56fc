/*
 * Abstract base adding nothing to ActionCallback; the list and view callbacks extend it.
 */
package com.gh.jranking;

public abstract class ActionCallbackBase implements ActionCallback {
}
