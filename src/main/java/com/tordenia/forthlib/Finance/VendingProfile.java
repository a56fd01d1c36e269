/*
 * Declares an empty class with no fields or methods.
 */
package com.tordenia.forthlib.Finance;

public class VendingProfile 
{
}
