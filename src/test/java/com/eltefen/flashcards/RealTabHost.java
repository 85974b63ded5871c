/*
 * Robolectric shadow of TabHost, built on ShadowViewGroup, adding no methods.
 */
package com.eltefen.flashcards;
import org.robolectric.annotation.Implements;
@Implements(android.widget.TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}
