/*
 * An empty class that declares no fields or methods.
 */
package com.tordenia.forthlib.Hardware;

public class MainControlBoard
{
}
