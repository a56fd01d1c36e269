/*
 * Declares an empty public class with no fields or methods.
 */
package com.tordenia.forthlib;

public class Recipe_$$ExternalSynthetic0 {
}
