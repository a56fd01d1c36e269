/*
 * Declares an empty public class with no fields or methods.
 */
package com.tordenia.forthlib;

public class MaintananceService {

}
