/*
 * Single-method callback that receives an integer action id from views.
 */
package com.gh.jranking;

public interface ActionCallback {
  public void onAction(int id);
}
