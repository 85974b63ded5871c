/*
 * Robolectric shadow of TabHost.TabSpec that replaces none of its methods.
 */
package com.eltefen.flashcards;
import org.robolectric.annotation.Implements;
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {}
