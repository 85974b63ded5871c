/*
 * Robolectric shadow of TabActivity, built on ShadowActivity, adding no methods.
 */
package com.eltefen.flashcards;
import org.robolectric.annotation.Implements;
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends org.robolectric.shadows.ShadowActivity {}
