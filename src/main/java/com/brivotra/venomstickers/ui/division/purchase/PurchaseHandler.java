/*
 * Declares an empty public class with no fields or methods.
 */
package com.brivotra.venomstickers.ui.division.purchase;

public class PurchaseHandler {
}
